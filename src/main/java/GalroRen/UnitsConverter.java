package GalroRen;

/**
 * Voltage (uV) to field strength (uV/m) through the effective length of each antenna (X, Y, Z):
 * half the tip-to-tip length of a short dipole, X and Y 500 m, Z 20 m. With the X and Y dipoles
 * coupled (Preface.couplerMode 1) each reaches the receiver through a 90 degree hybrid, which
 * passes 1/sqrt(2) of its voltage.
 */
public class UnitsConverter {
  /** Impedance of free space (ohm), mu0 c. */
  static final double Z0 = 4e-7 * Math.PI * 299792458;
  static final double[][] TABLE = {{250, 250, 10}, {250 / Math.sqrt(2), 250 / Math.sqrt(2), 10}};
  static double[] metres = TABLE[0];

  public static void switchTable(int couplerMode) {
    metres = TABLE[couplerMode];
  }

  static double field(int antenna, double uV) {
    return uV / metres[antenna];
  }
}
