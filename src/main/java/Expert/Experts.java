package Expert;

import General.DBUtil;

import GalroRen.RPIConnect;
import GalroRen.RPI_ControlPar;

import edu.uml.ssl.db.fb.DBConnect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * The experts of the EXPERT table. All instances share one snapshot, EXPERTS_RPI, ordered by
 * ident; reload replaces it with a new one, so holders of the old one can tell it changed.
 */
public class Experts {
  protected static Experts EXPERTS_RPI = null;

  protected RPIConnect connect;
  private Expert[] experts;

  /** With load, the snapshot is read from the database when there is none yet. */
  public Experts(RPI_ControlPar cp, boolean load) {
    connect = cp.getDbConnect();
    if (load && EXPERTS_RPI == null) load(connect);
  }

  private Experts(Expert[] experts) { this.experts = experts; }

  public void reload() { load(connect); }

  /** On an SQL error the snapshot stays as it was. */
  private static void load(RPIConnect connect) {
    List<Expert> list = new ArrayList<Expert>();
    Statement st = null;
    try {
      st = connect.createStatement();
      ResultSet rs = st.executeQuery("SELECT IDENT, FIRST_NAME, LAST_NAME, LOG_NAME FROM EXPERT ORDER BY IDENT");
      while (rs.next()) list.add(new Expert(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4)));
      EXPERTS_RPI = new Experts(list.toArray(new Expert[0]));
    } catch (SQLException e) {
      DBUtil.showSQLError(e, "Unable to read the experts from RPI database");
    } finally {
      DBConnect.close(st);
    }
  }

  public Expert[] getSnapshotOfExperts() {
    return EXPERTS_RPI == null ? new Expert[0] : EXPERTS_RPI.experts;
  }

  protected static int getIndex(Expert[] experts, int ident) {
    for (int i = 0; i < experts.length; i++)
      if (experts[i].getIdent() == ident) return i;
    return -1;
  }

  /** Index of the expert in the snapshot, -1 when not one of these experts. */
  protected int getIndex(int ident) { return getIndex(getSnapshotOfExperts(), ident); }

  /** Null when not one of these experts. */
  public Expert getByIdent(int ident) {
    int i = getIndex(ident);
    return i < 0 ? null : getSnapshotOfExperts()[i];
  }

  /** Ident of the expert with this log name (case ignored, as database users), -1 when none. */
  public int getIdent(String logName) {
    for (Expert e : getSnapshotOfExperts())
      if (logName.equalsIgnoreCase(e.getLogName())) return e.getIdent();
    return -1;
  }

  public ExpertsEnumeration getEnum() { return new ExpertsEnumeration(); }

  /** Walks the snapshot from index next on. */
  public class ExpertsEnumeration implements Enumeration<Expert> {
    protected int next = 0;
    private Expert[] experts = getSnapshotOfExperts();

    public boolean hasMoreElements() { return next < experts.length; }

    public Expert nextElement() { return experts[next++]; }
  }
}
