package ResonanceDetector;

import LORDELIA.PlasmagramContent;
import LORDELIA.RS_Plasmagram2Image;

import Recognizer.ImageContent;
import Recognizer.RecognitionStep;

/**
 * The resonance detector SignatureMatching_RD as a recognition step over a PlasmagramContent, one
 * detector step per sub-step. While steps remain the output is a PlasmagramContentWithRD_SM (the
 * plasmagram image and the detector); after the last it is the input plasmagram, its local plasma
 * set. Properties: "level=N fraction=N" (dB above the median, default 6; part of the ranges, 0.8).
 */
public class RS_RD_SignatureMatching extends RecognitionStep {
  private final SignatureMatching_RD rd = new SignatureMatching_RD();
  private double[][] image;

  @Override
  public void setProrerties(String properties) {
    rd.level = value(properties, "level", rd.level);
    rd.fraction = value(properties, "fraction", rd.fraction);
  }

  @Override
  public void startOver() {
    super.startOver();
    rd.startOver(((PlasmagramContent)inputContent).getPlasmagram());
    RS_Plasmagram2Image p2i = new RS_Plasmagram2Image();
    p2i.setInputContent(inputContent);
    p2i.nextStep();
    image = ((ImageContent)p2i.getOutputContent()).data;
  }

  @Override
  public boolean nextStep() {
    stepNumber++;
    boolean more = rd.nextStep();
    outputContent = more ? new PlasmagramContentWithRD_SM(image, rd) : inputContent;
    return more;
  }
}
