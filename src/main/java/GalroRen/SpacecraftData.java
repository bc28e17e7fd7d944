package GalroRen;

import General.Geopack;

import edu.uml.ssl.db.fb.DBConnect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The spacecraft position at a time: a Keplerian orbit from the preface elements, or, with orbital
 * data from the database, linear interpolation between the ORBIT rows (GEI km) around that time.
 * Positions in km in GEI, GSM and SM (through the geopack set to the session time), the orbit
 * normal, and the osculating semimajor axis and eccentricity.
 */
public class SpacecraftData {
  static final double MU = 398600.4418; // km^3/s^2
  public double[] position_GEI_km = new double[3], position_GSM_km = new double[3],
      position_SM_km = new double[3], velocity_SM_km_s = new double[3];
  public double[] orbitNormal_GEI = new double[3], orbitNormal_GSM = new double[3],
      orbitNormal_SM = new double[3];
  public double distanceToEarth_km, semiMajorAxis, eccentricity;
  private boolean orbitalDataFromDB;
  private final RPI_ControlPar cp;
  private final Geopack geopack;

  public SpacecraftData(RPI_ControlPar cp, Geopack geopack) {
    this.cp = cp;
    this.geopack = geopack;
  }

  public void setOrbitalDataFromDB(boolean b) { orbitalDataFromDB = b; }

  /** t: MET in seconds. The preface elements are used when the database has no rows around t. */
  public void calculate(double t, Preface pf) throws SQLException {
    double[][] rv = orbitalDataFromDB ? fromDB(t) : null;
    if (rv == null) {
      if (pf.semiMajorAxis <= 0) rv = new double[][] {{0, 0, 0}, {0, 0, 0}};
      else rv = kepler(t - pf.periapseMet / 10.0, pf.semiMajorAxis, pf.getEccentricity(),
          Math.acos(pf.getCosineOfAngleOfInclination()), Math.toRadians(pf.getLongitudeAscendingNode()),
          Math.toRadians(pf.getArgumentOfPerigee()));
    }
    double[] r = rv[0], v = rv[1], h = cross(r, v);
    double hn = norm(h), rn = norm(r);
    position_GEI_km = r;
    orbitNormal_GEI = hn == 0 ? h : new double[] {h[0] / hn, h[1] / hn, h[2] / hn};
    // vis-viva and p = h^2/mu = a (1 - e^2)
    semiMajorAxis = rn == 0 ? 0 : 1 / (2 / rn - (v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) / MU);
    eccentricity = rn == 0 ? 0 : Math.sqrt(Math.max(0, 1 - hn * hn / (MU * semiMajorAxis)));
    position_GSM_km = geopack.geiToGsm(r);
    position_SM_km = geopack.geiToSm(r);
    velocity_SM_km_s = geopack.geiToSm(v);
    orbitNormal_GSM = geopack.geiToGsm(orbitNormal_GEI);
    orbitNormal_SM = geopack.geiToSm(orbitNormal_GEI);
  }

  public void setupSpacecraftCoordinates() { distanceToEarth_km = norm(position_GEI_km); }

  /** Position and velocity in GEI, dt seconds after periapsis. */
  static double[][] kepler(double dt, double a, double e, double i, double node, double w) {
    double m = Math.IEEEremainder(Math.sqrt(MU / (a * a * a)) * dt, 2 * Math.PI), E = m;
    for (int k = 0; k < 30; k++) E -= (E - e * Math.sin(E) - m) / (1 - e * Math.cos(E));
    double c = Math.cos(E), s = Math.sin(E), q = Math.sqrt(1 - e * e), rr = a * (1 - e * c);
    double x = a * (c - e), y = a * q * s, k = Math.sqrt(MU * a) / rr, vx = -k * s, vy = k * q * c;
    double cn = Math.cos(node), sn = Math.sin(node), cw = Math.cos(w), sw = Math.sin(w);
    double ci = Math.cos(i), si = Math.sin(i);
    double[] P = {cn * cw - sn * sw * ci, sn * cw + cn * sw * ci, sw * si};
    double[] Q = {-cn * sw - sn * cw * ci, -sn * sw + cn * cw * ci, cw * si};
    double[][] rv = new double[2][3];
    for (int j = 0; j < 3; j++) {
      rv[0][j] = x * P[j] + y * Q[j];
      rv[1][j] = vx * P[j] + vy * Q[j];
    }
    return rv;
  }

  /** The ORBIT rows at or before t and after t, interpolated; null when either is missing. */
  private double[][] fromDB(double t) throws SQLException {
    String q = "SELECT FIRST 1 MET_IN_SEC, X, Y, Z FROM ORBIT WHERE MET_IN_SEC ";
    String[] sql = {q + "<= ? ORDER BY MET_IN_SEC DESC", q + "> ? ORDER BY MET_IN_SEC"};
    double[][] p = new double[2][4];
    for (int k = 0; k < 2; k++) {
      PreparedStatement ps = cp.getDbConnect().prepareStatement(sql[k]);
      try {
        ps.setDouble(1, t);
        ResultSet rs = ps.executeQuery();
        if (!rs.next()) return null;
        for (int j = 0; j < 4; j++) p[k][j] = rs.getDouble(j + 1);
      } finally {
        DBConnect.close(ps);
      }
    }
    double dt = p[1][0] - p[0][0], w = (t - p[0][0]) / dt;
    double[][] rv = new double[2][3];
    for (int j = 0; j < 3; j++) {
      rv[0][j] = p[0][j + 1] + w * (p[1][j + 1] - p[0][j + 1]);
      rv[1][j] = (p[1][j + 1] - p[0][j + 1]) / dt;
    }
    return rv;
  }

  private static double[] cross(double[] a, double[] b) {
    return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
  }

  private static double norm(double[] a) { return Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]); }
}
