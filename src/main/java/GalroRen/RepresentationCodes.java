package GalroRen;

/**
 * The views a representation shows, by code: element names, decimals, display limits, and their
 * computation from one bin's complex voltages c = X re, X im, Y re, Y im, Z re, Z im (uV) on the
 * antennas X, Y (spin plane) and Z (spin axis). Amplitudes in dB are 20 log10 of the voltage in uV.
 */
public class RepresentationCodes {
  static final String[][] NAMES = {
    {"X dB", "Y dB", "Z dB", "XY dB"},                  // 0 amplitudes; XY from |X|^2 + |Y|^2
    {"X deg", "Y deg", "Z deg"},                        // 1 phases
    {"X re", "X im", "Y re", "Y im", "Z re", "Z im"},   // 2 complex voltages
    {"X uV", "Y uV", "Z uV"},                           // 3 voltage amplitudes
    {"Amp dB", "Azimuth", "Theta"},                     // 4 echo direction (echomap)
    {"X uV/m", "Y uV/m", "Z uV/m"},                     // 5 field strength (UnitsConverter)
    {"X dB", "Y dB", "Z dB", "XY dB"},                  // 6 as 0, median noise in last row (RpiLXX)
    {"E uV/m", "S dBW/m2"},                             // 7 total field, power flux density E^2/Z0
    {"X-Y dB", "Y-Z dB", "Z-X dB"},                     // 8 amplitude differences
    {"X-Y deg", "Y-Z deg", "Z-X deg"},                  // 9 phase differences
    {"I dB", "Q/I", "U/I", "V/I"},                      // 10 Stokes parameters of X, Y
    {"Tilt deg", "Ellip deg"},                          // 11 polarization ellipse of X, Y
    {"nx", "ny", "nz"},                                 // 12 unit wave normal
    {"X dB", "X deg", "Y dB", "Y deg", "Z dB", "Z deg"},// 13 amplitudes and phases
    {"X dB", "Y dB", "Z dB", "XY dB"},                  // 14 as 0, running range medians (RpiLXX)
    {"Doppler #", "Doppler Hz", "V m/s"}};              // 15 peak Doppler line, shift, velocity
  static final int[] DEC = {2, 1, 3, 3, 1, 3, 2, 2, 2, 1, 3, 1, 3, 1, 2, 2};
  static final float[] MIN = {0, -180, -1e6f, 0, 0, 0, 0, 0, -60, -180, 0, -90, -1, 0, 0, -100};
  static final float[] MAX =
      {120, 180, 1e6f, 1e6f, 120, 1e4f, 120, 1e4f, 60, 180, 120, 90, 1, 120, 120, 100};

  /** Puts every databin kind of a new session into its first representation. */
  static void setLXX(RpiLXX lxx) {
    for (DatabinSpecs s : new DatabinSpecs[] {lxx.LTD, lxx.SSD, lxx.SMD, lxx.DBD, lxx.SBD, lxx.PRD,
        lxx.TTD, lxx.RPIPL, lxx.RPIDS, lxx.RPIFF})
      s.setRepresentation(0, lxx);
  }

  static float dB(double power) {
    return power > 0 ? (float)(10 * Math.log10(power)) : 0;
  }

  static float deg(double y, double x) {
    return (float)Math.toDegrees(Math.atan2(y, x));
  }

  /** Fills out with view v of the bin c; n is the bin's natural elements, freq its index. */
  static void compute(int v, double[] c, float[] n, float[] out, int freq, RpiLXX lxx) {
    double[] p = new double[3];
    for (int i = 0; i < 3; i++) p[i] = c[2 * i] * c[2 * i] + c[2 * i + 1] * c[2 * i + 1];
    // Normal a x b of the polarization ellipse traced by a = Re E and b = Im E; its sign follows
    // the sense of rotation.
    double nx = c[2] * c[5] - c[4] * c[3], ny = c[4] * c[1] - c[0] * c[5];
    double nz = c[0] * c[3] - c[2] * c[1];
    double nn = Math.sqrt(nx * nx + ny * ny + nz * nz);
    // Stokes parameters of the X, Y pair: U = 2 Re(X Y*), V = 2 Im(X* Y).
    double i0 = p[0] + p[1], k = i0 > 0 ? 1 / i0 : 0;
    double u = 2 * (c[0] * c[2] + c[1] * c[3]), w = 2 * (c[0] * c[3] - c[1] * c[2]);
    for (int i = 0; i < 3; i++) {
      int j = (i + 1) % 3, a = 2 * i, b = 2 * j;
      switch (v) {
        case 0: case 6: case 14: out[i] = dB(p[i]); out[3] = dB(i0); break;
        case 1: out[i] = deg(c[a + 1], c[a]); break;
        case 2: out[a] = (float)c[a]; out[a + 1] = (float)c[a + 1]; break;
        case 3: out[i] = (float)Math.sqrt(p[i]); break;
        case 5: out[i] = (float)UnitsConverter.field(i, Math.sqrt(p[i])); break;
        case 8: out[i] = dB(p[i]) - dB(p[j]); break;
        case 9: out[i] = deg(c[a + 1] * c[b] - c[a] * c[b + 1], c[a] * c[b] + c[a + 1] * c[b + 1]);
          break;
        case 12: out[i] = (float)(nn > 0 ? (i == 0 ? nx : i == 1 ? ny : nz) / nn : 0); break;
        case 13: out[a] = dB(p[i]); out[a + 1] = deg(c[a + 1], c[a]); break;
      }
    }
    switch (v) {
      case 4:
        out[0] = dB(p[0] + p[1] + p[2]);
        out[1] = deg(ny, nx);
        out[2] = deg(Math.hypot(nx, ny), nz);
        break;
      case 7:
        double e2 = 0;
        for (int i = 0; i < 3; i++) e2 += Math.pow(UnitsConverter.field(i, Math.sqrt(p[i])), 2);
        out[0] = (float)Math.sqrt(e2);
        out[1] = dB(e2 * 1e-12 / UnitsConverter.Z0);
        break;
      case 10:
        out[0] = dB(i0);
        out[1] = (float)((p[0] - p[1]) * k);
        out[2] = (float)(u * k);
        out[3] = (float)(w * k);
        break;
      case 11:
        out[0] = deg(u, p[0] - p[1]) / 2;
        out[1] = (float)Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, w * k)))) / 2;
        break;
      case 15:
        // Lines are centred on zero Doppler at N/2; the line spacing is 1/CIT, and the two-way
        // shift gives v = c fD / (2 f).
        int nd = lxx.preface.totalDopplers();
        double fD = (n[5] - nd / 2) / lxx.preface.cit[0];
        out[0] = n[5];
        out[1] = (float)fD;
        out[2] = (float)(299792458 * fD / (2e3 * lxx.preface.indexToFrequency(freq)));
    }
  }
}
