// Stand-in for the General library's Geopack: the rotations from GEI into GSM, SM and MAG
// coordinates at a given time. The dipole axis is IGRF 2000's (pole at 79.5 N, 71.6 W),
// the sun direction the Astronomical Almanac's low-precision one (about 0.01 degree), the sidereal
// time the GMST formula; precession is ignored.
package General;

public class Geopack {
  // rows: the GSM, SM and MAG axes in GEI
  private final double[][] gsm = new double[3][], sm = new double[3][], mag = new double[3][];

  public void recalc(TimeScale t) {
    double d = (t.getTimeInMillis() - 946728000000L) / 86400000.0, r = Math.PI / 180; // J2000 days
    double g = (357.528 + 0.9856003 * d) * r, e = (23.439 - 4e-7 * d) * r;
    double l = (280.460 + 0.9856474 * d + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)) * r;
    double[] s = {Math.cos(l), Math.cos(e) * Math.sin(l), Math.sin(e) * Math.sin(l)};
    // northern dipole axis in GEO, -(g11, h11, g10) of IGRF 2000, turned into GEI by GMST
    double gm = (280.46061837 + 360.98564736629 * d) * r, x = 1728.2, y = -5186.1, z = 29619.4;
    double n = Math.sqrt(x * x + y * y + z * z), c = Math.cos(gm) / n, sn = Math.sin(gm) / n;
    double[] dip = {x * c - y * sn, x * sn + y * c, z / n};
    double[] ya = unit(cross(dip, s));
    gsm[0] = s; gsm[1] = ya; gsm[2] = cross(s, ya);
    sm[0] = cross(ya, dip); sm[1] = ya; sm[2] = dip;
    mag[1] = unit(cross(new double[] {0, 0, 1}, dip)); mag[0] = cross(mag[1], dip); mag[2] = dip;
  }

  public double[] geiToGsm(double[] v) { return rot(gsm, v); }
  public double[] geiToSm(double[] v) { return rot(sm, v); }
  public double[] geiToMag(double[] v) { return rot(mag, v); }

  private static double[] rot(double[][] m, double[] v) {
    double[] o = new double[3];
    for (int i = 0; i < 3; i++) o[i] = m[i][0] * v[0] + m[i][1] * v[1] + m[i][2] * v[2];
    return o;
  }

  private static double[] cross(double[] a, double[] b) {
    return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
  }

  private static double[] unit(double[] a) {
    double n = Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
    return new double[] {a[0] / n, a[1] / n, a[2] / n};
  }
}
