package GalroRen;

/**
 * The local plasma resonances of one session: the electron gyrofrequency fce and plasma frequency
 * fpe as scaled on the plasmagram (kHz), each with the time since the measurement start at which
 * the sounder passed that frequency. Values at the start subtract the ChangingMedium drift over
 * that time. Without a scaled fce the field model bf gives it at the spacecraft. fuh, fx and fz
 * follow from fpe and fce.
 */
public class LocalPlasma {
  public static final String[] STATUS = {"None", "Scaled", "Recomputed"};
  int status;
  double fce, fceTime, fpe, fpeTime;
  public int firstQHarmonicWithinPlasmagram, lastQHarmonicWithinPlasmagram;
  public BField bf = new BField();
  private final ScalingInfo si;

  /** Magnetic field model at the spacecraft: 0 none, 1 centred dipole (IGRF 2000 moment). */
  public static class BField {
    int model = 1;

    public int getModel() { return model; }

    /** fce [kHz] = 0.028 kHz/nT * B, B = B0 (Re/r)^3 sqrt(1 + 3 sin^2(mlat)), p in SM km. */
    public double fce_kHz(double[] p) {
      double r = Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
      if (model == 0 || r == 0) return 0;
      double s = p[2] / r, q = 6371.2 / r;
      return 0.027992 * 30118 * q * q * q * Math.sqrt(1 + 3 * s * s);
    }
  }

  LocalPlasma(ScalingInfo si) { this.si = si; }

  public void reset() {
    status = 0;
    fce = fceTime = fpe = fpeTime = 0;
    firstQHarmonicWithinPlasmagram = lastQHarmonicWithinPlasmagram = 0;
  }

  public boolean isAvailable() { return fpe > 0 || fce > 0; }

  public String statusToString() { return STATUS[status]; }

  /** Unknown names give status 0. */
  public void setStatus(String s) { status = Math.max(0, java.util.Arrays.asList(STATUS).indexOf(s)); }

  private double modelFce() { return bf.fce_kHz(si.LXX.SD.position_SM_km); }

  public double gyroFrequency_kHz() { return fce > 0 ? fce : modelFce(); }
  public double plasmaFrequency_kHz() { return fpe; }

  public double gyroFrequencyAtStart_kHz() {
    return fce > 0 ? fce - si.LXX.CM.fceDriftPerSec_kHz * fceTime : modelFce();
  }

  public double plasmaFrequencyAtStart_kHz() {
    return fpe > 0 ? fpe - si.LXX.CM.fpeDriftPerSec_kHz * fpeTime : 0;
  }

  /** A value given at the start counts as seen at time 0. */
  public void setGyroFrequencyAtStart(double v) { fce = v; fceTime = 0; }
  public void setPlasmaFrequencyAtStart(double v) { fpe = v; fpeTime = 0; }

  /**
   * Recomputes what follows from the scaled fce and fpe along the orbit: the drift rates, hence the
   * values at the measurement start, and the range of fce harmonics n within the plasmagram,
   * harmonic n seen at f = n fce(t(f)). Status becomes Recomputed.
   */
  public void recompute() {
    RpiLXX l = si.LXX;
    l.CM.recalculate();
    double lo = l.preface.indexToFrequency(0), hi = l.preface.indexToFrequency(l.preface.totalFreqs() - 1);
    double h = gyroFrequencyAtStart_kHz();
    firstQHarmonicWithinPlasmagram = lastQHarmonicWithinPlasmagram = 0;
    for (int n = 1; h > 0 && n * h <= 2 * hi; n++) {
      double f = n * (h + l.CM.fceDriftPerSec_kHz * l.timeSinceStart_sec(n * h));
      if (f < lo || f > hi) continue;
      if (firstQHarmonicWithinPlasmagram == 0) firstQHarmonicWithinPlasmagram = n;
      lastQHarmonicWithinPlasmagram = n;
    }
    status = 2;
  }

  public double upperHybridFrequency_kHz() {
    double h = gyroFrequency_kHz();
    return Math.sqrt(fpe * fpe + h * h);
  }

  public double xCutoffFrequency_kHz() {
    double h = gyroFrequency_kHz() / 2;
    return h + Math.sqrt(fpe * fpe + h * h);
  }

  public double zCutoffFrequency_kHz() {
    double h = gyroFrequency_kHz() / 2;
    return -h + Math.sqrt(fpe * fpe + h * h);
  }
}
