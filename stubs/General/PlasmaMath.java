// Stand-in for the General library's PlasmaMath: plasma frequency from electron density.
package General;

public class PlasmaMath {
  /** Plasma frequency in MHz of the electron density n in cm^-3: f = 8.98e-3 sqrt(n). */
  public static double concentraion2Freq(double n) {
    return 8.98e-3 * Math.sqrt(n);
  }
}
