package GalroRen;

import java.util.Arrays;

/**
 * A databin kind: the float32 natural elements its readers store per databin (RpiLXX.oneFreqBuffer,
 * raw and data), and the representations getBin computes from them. Natural elements by form:
 *   COMPLEX (LTD): X re, X im, Y re, Y im, Z re, Z im, the complex voltages in uV (transformed
 *     along range by RpiLXX for chirp waveforms);
 *   SMD: X dB, X phase deg, Y dB, Y phase deg, Z dB, peak Doppler line; phases relative to Z;
 *   AMPS (the other kinds): X dB, Y dB, Z dB.
 * Amplitudes in dB are 20 log10 of the voltage in uV, as recorded on board, with the receiver gain
 * RpiLXX.getGain(freq) included; uncalibration removes it. Float.MIN_VALUE in element 0 marks a
 * bin without data, and getBin then gives Float.MIN_VALUE in every element.
 * A representation is an index into the kind's list of RepresentationCodes views; representation 0
 * is always the amplitudes (X, Y, Z, XY dB). domainType: 0 range (echoes), 1 spectrum (passive).
 */
public abstract class DatabinSpecs {
  public static final double LN_TO_20LOG10 = 20 / Math.log(10);
  static final int COMPLEX = 0, SMD = 1, AMPS = 2;
  static final int[] PLAIN = {0, 3, 5, 7, 8};
  public String[] names;
  public int[][] precision;
  public float[] maxData, minData;
  public int totalElements, naturalTotalElements, currentRepresentation, domainType;
  final int form;
  final int[] reps;
  boolean uncalibrated;
  private final double[] c = new double[6];

  DatabinSpecs(int form, int domainType, int[] reps) {
    this.form = form;
    this.domainType = domainType;
    this.reps = reps;
    naturalTotalElements = form == AMPS ? 3 : 6;
  }

  public void setRepresentation(int rep, RpiLXX lxx) {
    currentRepresentation = rep;
    int v = reps[rep];
    names = RepresentationCodes.NAMES[v];
    totalElements = names.length;
    precision = new int[totalElements][];
    Arrays.fill(precision, new int[] {10, RepresentationCodes.DEC[v]});
    minData = new float[totalElements];
    maxData = new float[totalElements];
    Arrays.fill(minData, RepresentationCodes.MIN[v]);
    Arrays.fill(maxData, RepresentationCodes.MAX[v]);
  }

  public int getRepresentation() {
    return currentRepresentation;
  }

  /** The amplitudes, element 0 the X amplitude that MPA thresholding compares. */
  public int level1Representation() {
    return 0;
  }

  public boolean echomapPossible() {
    return form != AMPS;
  }

  /** The echo direction view, fifth in the LTD and SMD lists. */
  public int echomapRepresentation() {
    return 4;
  }

  public void setUncalibration(boolean flag, RpiLXX lxx) {
    uncalibrated = flag;
    OnboardCorrectionTable.reset(lxx);
  }

  /** Fills out with the current representation of the bin whose natural elements are n. */
  public void getBin(float[] n, float[] out, int freq, RpiLXX lxx) {
    if (n[0] == Float.MIN_VALUE) {
      Arrays.fill(out, 0, totalElements, Float.MIN_VALUE);
      return;
    }
    double g = uncalibrated ? OnboardCorrectionTable.dB(lxx, freq) : 0, s = Math.pow(10, -g / 20);
    for (int i = 0; i < 6; i += 2) {
      if (form == COMPLEX) {
        c[i] = n[i] * s;
        c[i + 1] = n[i + 1] * s;
      } else {
        double a = Math.pow(10, ((form == SMD ? n[i] : n[i / 2]) - g) / 20);
        double p = form == SMD && i < 4 ? Math.toRadians(n[i + 1]) : 0;
        c[i] = a * Math.cos(p);
        c[i + 1] = a * Math.sin(p);
      }
    }
    RepresentationCodes.compute(reps[currentRepresentation], c, n, out, freq, lxx);
  }
}
