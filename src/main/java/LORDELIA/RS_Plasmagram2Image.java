package LORDELIA;

import Recognizer.ImageContent;
import Recognizer.RecognitionStep;

import ZendeTix.PlasmagramImage;

import GalroRen.RpiLXX;

/**
 * Turns a PlasmagramContent into an ImageContent of the plasmagram colours: data[freq][range] =
 * plasmagramData[freq][range][0], cells without data (Float.MIN_VALUE) become Double.MAX_VALUE;
 * gridY holds the ranges in Earth radii.
 */
public class RS_Plasmagram2Image extends RecognitionStep {
  @Override
  public boolean nextStep() {
    RpiLXX lxx = ((PlasmagramContent) inputContent).getPlasmagram();
    float[][][] p = lxx.plasmagramData;
    double[][] d = new double[p.length][p[0].length];
    double[] y = new double[p[0].length];
    for (int k = 0; k < y.length; k++) y[k] = PlasmagramImage.range_Re(lxx.preface, k);
    for (int i = 0; i < p.length; i++)
      for (int k = 0; k < p[0].length; k++)
        d[i][k] = p[i][k][0] == Float.MIN_VALUE ? Double.MAX_VALUE : p[i][k][0];
    ImageContent out = new ImageContent(d);
    out.gridY = y;
    outputContent = out;
    return false;
  }
}
