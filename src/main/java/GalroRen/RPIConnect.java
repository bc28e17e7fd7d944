package GalroRen;

import edu.uml.ssl.db.fb.DBConnect;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A connection to the RPI database that knows its user and, when that user has a row in EXPERT
 * (LOG_NAME), the expert's ident and name.
 */
public class RPIConnect extends DBConnect {
  private String url, user, expertFirstName, expertLastName;
  private int expertIdent = -1;

  @Override
  public void open(String url, String user, String password, String role) throws SQLException {
    super.open(url, user, password, role);
    this.url = System.getProperty("DatabaseURL", url);
    this.user = user;
    expertIdent = -1;
  }

  /** Connects as the database user user; true when connected. */
  public boolean connectRPIExpert(String url, String user, String password) throws SQLException {
    close();
    open(url, user, password, null);
    PreparedStatement ps = prepareStatement(
        "SELECT IDENT, FIRST_NAME, LAST_NAME FROM EXPERT WHERE UPPER(LOG_NAME) = UPPER(?)");
    try {
      ps.setString(1, user);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        expertIdent = rs.getInt(1);
        expertFirstName = rs.getString(2);
        expertLastName = rs.getString(3);
      }
    } finally {
      ps.close();
    }
    return isConnected();
  }

  public boolean isTable(String name) throws SQLException {
    PreparedStatement ps = prepareStatement("SELECT 1 FROM RDB$RELATIONS WHERE RDB$RELATION_NAME = ?");
    try {
      ps.setString(1, name.toUpperCase());
      return ps.executeQuery().next();
    } finally {
      ps.close();
    }
  }

  /** sql with its first two parameters, SESSION_ID and EXPERT_ID, set. */
  public PreparedStatement prepare(String sql, int session, int expert) throws SQLException {
    PreparedStatement ps = prepareStatement(sql);
    ps.setInt(1, session);
    ps.setInt(2, expert);
    return ps;
  }

  public boolean isExpert() { return isConnected() && expertIdent > 0; }

  public int getExpertIdent() { return expertIdent; }

  public String getExpertFirstName() { return expertFirstName; }

  public String getExpertLastName() { return expertLastName; }

  public String getUser() { return user; }

  /** True when the database server is this machine or on a private network. */
  public boolean isLocalNetwork() {
    try {
      InetAddress a = InetAddress.getByName(url.replaceFirst("^jdbc:firebirdsql:(//)?([^/:]*).*$", "$2"));
      return a.isLoopbackAddress() || a.isSiteLocalAddress();
    } catch (UnknownHostException e) {
      return false;
    }
  }
}
