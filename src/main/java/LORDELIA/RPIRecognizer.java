package LORDELIA;

import Recognizer.Recognizer;

import GalroRen.RpiLXX;

public interface RPIRecognizer extends Recognizer {
  /**
   * Must be set before startOver, which wraps this plasmagram as the first input.
   */
  void setLXX(RpiLXX lxx);

  void setPlasmagramImage(PlasmagramImageLordelia plasmagramImage);
  
  // draw plasmagram with labels
  void drawPlasmagram(String label);
  
  // fixation options
  void setFixThresholder(boolean fixThresholder);
  void setFixRecognizer(boolean fixRecognizer);
  
  // Unify algorithms selection and options tuning into one method 
  void selectAlgorithms();

  // returns true when current data can be edited
  boolean dataEditable();
}
