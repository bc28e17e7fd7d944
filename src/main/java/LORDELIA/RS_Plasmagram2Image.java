package LORDELIA;

import Recognizer.ImageContent;
import Recognizer.RecognitionStep;

/**
 * Turns a PlasmagramContent into an ImageContent of the plasmagram colours: data[freq][range] =
 * plasmagramData[freq][range][0], cells without data (Float.MIN_VALUE) become Double.MAX_VALUE.
 */
public class RS_Plasmagram2Image extends RecognitionStep {
  @Override
  public boolean nextStep() {
    float[][][] p = ((PlasmagramContent) inputContent).getPlasmagram().plasmagramData;
    double[][] d = new double[p.length][p[0].length];
    for (int i = 0; i < p.length; i++)
      for (int k = 0; k < p[0].length; k++)
        d[i][k] = p[i][k][0] == Float.MIN_VALUE ? Double.MAX_VALUE : p[i][k][0];
    outputContent = new ImageContent(d);
    return false;
  }
}
