// Stand-in for the Recognizer library's RecognitionStep: one step of a recognition conveyor that
// turns its input content into output content, one sub-step per nextStep call.
package Recognizer;

public abstract class RecognitionStep {
  protected Content inputContent, outputContent;
  protected boolean stepMode;
  protected int stepNumber;

  public void setInputContent(Content inputContent) {
    this.inputContent = inputContent;
  }

  public Content getOutputContent() {
    return outputContent;
  }

  // Steps with settings parse them here.
  public void setProrerties(String properties) {
  }

  public void setStepMode(boolean stepMode) {
    this.stepMode = stepMode;
  }

  public void startOver() {
    stepNumber = 0;
  }

  // Runs the next sub-step and sets the output; true while more sub-steps remain.
  public abstract boolean nextStep();
}
