// Stand-in for the Recognizer library's Recognizer: a recogniser as its host drives it (modes,
// start over, one step at a time) and describes it.
package Recognizer;

import java.awt.Frame;

public interface Recognizer {
  void setHostFrame(Frame hostFrame);
  void setConsoleMode(boolean b);
  void setStepMode(boolean b);
  void setVerboseOption(boolean b);
  void startOver();
  boolean nextStep();

  String getStepShortName();
  String getInputContentClassName();
  String getOutputContentClassName();
  String getParamDesc();
  void loadParameters();
  void tuneParameters();
  Dots getDots();
  int getQtyOfDotsPattern();
  Dot[] getDotsPattern(int i);
}
