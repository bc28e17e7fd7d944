package ResonanceDetector;

import Recognizer.ImageContent;

/** The plasmagram image with the resonance detector working on it. */
public class PlasmagramContentWithRD_SM extends ImageContent {
  public SignatureMatching_RD resonanceDetector;

  public PlasmagramContentWithRD_SM(double[][] image, SignatureMatching_RD resonanceDetector) {
    super(image);
    this.resonanceDetector = resonanceDetector;
  }
}
