package GalroRen;

/**
 * How the local plasma changes while the spacecraft moves during a sounding: fce drifts as the
 * field model along the orbit (one second of the spacecraft velocity), fpe as sqrt(B) (density
 * taken proportional to B along the path), in kHz per second.
 */
public class ChangingMedium {
  public double fceDriftPerSec_kHz, fpeDriftPerSec_kHz;
  private final RpiLXX lxx;

  public ChangingMedium(RpiLXX lxx) { this.lxx = lxx; }

  public void setPerSecGradients(double fce_kHz_per_s, double fpe_kHz_per_s) {
    fceDriftPerSec_kHz = fce_kHz_per_s;
    fpeDriftPerSec_kHz = fpe_kHz_per_s;
  }

  public void recalculate() {
    LocalPlasma lp = lxx.si.localPlasma;
    double[] p = lxx.SD.position_SM_km, v = lxx.SD.velocity_SM_km_s;
    double f0 = lp.bf.fce_kHz(p);
    fceDriftPerSec_kHz = lp.bf.fce_kHz(new double[] {p[0] + v[0], p[1] + v[1], p[2] + v[2]}) - f0;
    fpeDriftPerSec_kHz = f0 > 0 ? 0.5 * lp.fpe * fceDriftPerSec_kHz / f0 : 0;
  }
}
