package LORDELIA;

import Recognizer.RecognitionStep;

import ZendeTix.PlasmagramImage;

/**
 * Turns a PlasmagramContent into an ImageContent of the plasmagram colours (PlasmagramImage.image):
 * data[freq][range] = plasmagramData[freq][range][0], cells without data (Float.MIN_VALUE) become
 * Double.MAX_VALUE; gridY holds the ranges in Earth radii.
 */
public class RS_Plasmagram2Image extends RecognitionStep {
  @Override
  public boolean nextStep() {
    outputContent = PlasmagramImage.image(((PlasmagramContent) inputContent).getPlasmagram());
    return false;
  }
}
