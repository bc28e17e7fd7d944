package GalroRen;

/**
 * The onboard receiver gain in dB per frequency step (RpiLXX.getGain) of one session, which
 * uncalibration takes off the amplitudes. Built on first use after reset, or for another session.
 */
public class OnboardCorrectionTable {
  private static RpiLXX owner;
  private static float[] table;

  public static void reset(RpiLXX lxx) {
    owner = lxx;
    table = null;
  }

  static float dB(RpiLXX lxx, int freq) {
    if (table == null || owner != lxx) {
      owner = lxx;
      table = new float[lxx.freqHeader.length];
      for (int i = 0; i < table.length; i++) table[i] = lxx.getGain(i);
    }
    return table[freq];
  }
}
