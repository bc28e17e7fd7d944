// Stand-in for the Recognizer library's RecognitionStep: one step of a recognition conveyor that
// turns its input content into output content, one sub-step per nextStep call. Steps are made by
// class name; a step's settings file is <host name>_<name>.ini (<name>.ini without a host name) in
// the working folder; the modes are set by its host.
package Recognizer;

import General.ApplicationProperties;

import java.awt.Frame;

public abstract class RecognitionStep {
  protected Content inputContent, outputContent;
  protected boolean stepMode, verboseOption, consoleMode, batchMode;
  protected int stepNumber;
  protected String hostName = "";
  protected Frame hostFrame;
  protected ApplicationProperties properties;

  /** A new step of the named class (package.Class with a no-argument constructor). */
  public static RecognitionStep createRecognitionStep(String className) {
    try {
      return (RecognitionStep)Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("No recognition step " + className, e);
    }
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
    properties = new ApplicationProperties((hostName.isEmpty() ? "" : hostName + "_") + getName() + ".ini", getName());
  }

  public void setHostFrame(Frame hostFrame) { this.hostFrame = hostFrame; }
  public void setBatchMode(boolean b) { batchMode = b; }
  public void setConsoleMode(boolean b) { consoleMode = b; }
  public void setStepMode(boolean stepMode) { this.stepMode = stepMode; }
  public void setVerboseOption(boolean b) { verboseOption = b; }

  public String getName() { return getClass().getSimpleName(); }

  /** The name and the sub-steps done. */
  public String getStepFullName() { return getName() + " " + stepNumber; }

  public void setInputContent(Content inputContent) {
    this.inputContent = inputContent;
  }

  public Content getOutputContent() {
    return outputContent;
  }

  // Steps with settings parse them here.
  public void setProrerties(String properties) {
  }

  /** The number after key= in "key=value key=value" properties, or def. */
  protected static double value(String properties, String key, double def) {
    for (String p : properties.trim().split("[\\s,;]+"))
      if (p.startsWith(key + "=")) return Double.parseDouble(p.substring(key.length() + 1));
    return def;
  }

  public void startOver() {
    stepNumber = 0;
  }

  // Runs the next sub-step and sets the output; true while more sub-steps remain.
  public abstract boolean nextStep();
}
