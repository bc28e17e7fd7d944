package GalroRen;

import General.GroundCoord;
import General.R3;

/**
 * One scaled echo trace: a range in Earth radii for each frequency index from the start to the end
 * index, and the field-aligned density profile inverted from it (profileLength points).
 */
public class Trace {
  /** Room for frequency indices and profile points. */
  public static final int MAX_POINTS = 2048;
  private int startFreq = -1, endFreq = -1;
  private final float[] range = new float[MAX_POINTS];

  public int profileLength;
  /** Density [cm^-3], plasma frequency [kHz], range from the spacecraft and from the Earth's
   *  centre [Earth radii], gyrofrequency [kHz] and angle to B [deg] of each profile point. */
  public float[] profileNE = new float[MAX_POINTS], profileFN = new float[MAX_POINTS],
      profileRFS = new float[MAX_POINTS], profileRFE = new float[MAX_POINTS],
      profileFH = new float[MAX_POINTS], profileBK = new float[MAX_POINTS];
  /** Profile point positions in Earth radii, and magnetic latitude and longitude. */
  public R3[] profileGSM = new R3[MAX_POINTS], profileSM = new R3[MAX_POINTS];
  public GroundCoord[] profileGM = new GroundCoord[MAX_POINTS];

  public int getStartFreqIndex() { return startFreq; }
  public int getEndFreqIndex() { return endFreq; }

  /** A trace of one point ends where it starts. */
  public void setStartFreq(int i) {
    startFreq = i;
    if (endFreq < i) endFreq = i;
  }

  public void setEndFreq(int i) { endFreq = i; }

  public double getRangeValue(int freqIndex) { return range[freqIndex]; }
  public void setRangeValue(int freqIndex, double value) { range[freqIndex] = (float)value; }

  /**
   * Lamination inversion of the trace, the echo's virtual range R'(f), into the density profile
   * along the dipole field line from the spacecraft toward the nearer foot: the echo reflects where
   * fpe = f, so N = (f[MHz] / 8.98e-3)^2. fpe rises linearly across each slab, from fpe0 [kHz] at
   * the spacecraft (0 unless below the first trace frequency); the group index
   * 1 / sqrt(1 - (fpe/f)^2) integrates over a slab of width d from fa to fb to
   * d f (asin(fb/f) - asin(fa/f)) / (fb - fa), and R'(f_i) over slabs 1..i gives slab i's width
   * (0 when negative). Frequencies that do not rise are skipped.
   */
  public void invert(RpiLXX lxx, double fpe0) {
    double[] f = new double[MAX_POINTS + 1], d = new double[MAX_POINTS + 1];
    double[] p = lxx.SD.position_SM_km.clone(), sc = p.clone();
    for (int k = 0; k < 3; k++) p[k] = sc[k] /= RE;
    f[0] = fpe0 < lxx.preface.indexToFrequency(startFreq) ? fpe0 : 0;
    // column j of the GEI to SM rotation, to turn SM positions back into GEI
    double[][] smCols = new double[3][];
    for (int j = 0; j < 3; j++) smCols[j] = lxx.geopack.geiToSm(new double[] {j == 0 ? 1 : 0, j == 1 ? 1 : 0, j == 2 ? 1 : 0});
    int n = 0;
    double walked = 0, r = 0;
    for (int i = startFreq; i <= endFreq; i++) {
      double fi = lxx.preface.indexToFrequency(i), rest = range[i];
      if (fi <= f[n]) continue;
      for (int j = 1; j <= n; j++) rest -= d[j] * slab(f[j - 1], f[j], fi);
      f[++n] = fi;
      r += d[n] = Math.max(0, rest / slab(f[n - 1], fi, fi));
      while (walked < r) {
        double w = Math.min(r, walked + STEP);
        step(p, w - walked, sc[2]);
        walked = w;
      }
      int k = n - 1;
      profileNE[k] = (float)Math.pow(fi / 1000 / 8.98e-3, 2);
      profileFN[k] = (float)fi;
      profileRFS[k] = (float)r;
      profileRFE[k] = (float)Math.sqrt(dot(p, p));
      double[] gei = new double[3], b = dipole(p);
      for (int j = 0; j < 3; j++) gei[j] = dot(smCols[j], p);
      double[] gsm = lxx.geopack.geiToGsm(gei), mag = lxx.geopack.geiToMag(gei);
      profileSM[k] = new R3(p[0], p[1], p[2]);
      profileGSM[k] = new R3(gsm[0], gsm[1], gsm[2]);
      profileGM[k] = new GroundCoord(Math.toDegrees(Math.asin(profileRFE[k] == 0 ? 0 : mag[2] / profileRFE[k])),
          Math.toDegrees(Math.atan2(mag[1], mag[0])));
      profileFH[k] = (float)lxx.si.localPlasma.bf.fce_kHz(new double[] {p[0] * RE, p[1] * RE, p[2] * RE});
      double[] los = {p[0] - sc[0], p[1] - sc[1], p[2] - sc[2]};
      double c = Math.sqrt(dot(los, los) * dot(b, b));
      profileBK[k] = (float)(c == 0 ? 0 : Math.toDegrees(Math.acos(Math.min(1, Math.abs(dot(los, b)) / c))));
    }
    profileLength = n;
  }

  private static final double RE = 6371.2, STEP = 1e-3;

  private static double slab(double fa, double fb, double f) {
    return f * (Math.asin(fb / f) - Math.asin(fa / f)) / (fb - fa);
  }

  private static double dot(double[] a, double[] b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }

  /** Direction of the dipole field line (pointing to the south at the equator), SM. */
  private static double[] dipole(double[] p) {
    double z = p[2], r2 = dot(p, p);
    return new double[] {3 * p[0] * z, 3 * p[1] * z, 3 * z * z - r2};
  }

  /** Moves p by h along the field line, towards the foot in the hemisphere of z0 (midpoint rule). */
  private static void step(double[] p, double h, double z0) {
    if (dot(p, p) == 0) return;
    double s = z0 >= 0 ? -1 : 1;
    double[] b = dipole(p), m = new double[3];
    double n = Math.sqrt(dot(b, b));
    for (int k = 0; k < 3; k++) m[k] = p[k] + s * h / 2 * b[k] / n;
    b = dipole(m);
    n = Math.sqrt(dot(b, b));
    for (int k = 0; k < 3; k++) p[k] += s * h * b[k] / n;
  }
}
