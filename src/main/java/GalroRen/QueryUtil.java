package GalroRen;

import General.DBUtil;

import edu.uml.ssl.db.fb.DBConnect;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class QueryUtil {

  /**
   * The IDENT of the session that starts at met (100 ms units), or -1. The window allows for a
   * MET that was truncated from 10 * MET_IN_SEC.
   */
  public static int getSessionIdent(RPIConnect connect, long met) {
    PreparedStatement ps = null;
    try {
      ps = connect.prepareStatement("SELECT IDENT FROM SESSIONHEAD WHERE MET_IN_SEC >= ? AND MET_IN_SEC < ?");
      ps.setDouble(1, (met - 0.5) / 10);
      ps.setDouble(2, (met + 1.5) / 10);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getInt(1) : -1;
    } catch (SQLException e) {
      DBUtil.showSQLError(e, "Unable to find the session of MET " + MET.toString(met));
      return -1;
    } finally {
      DBConnect.close(ps);
    }
  }

  /** The whole text of a text blob; a null blob gives "". */
  public static String getTextBlobToString(InputStream is, String charsetName) throws IOException {
    return is == null ? "" : new String(is.readAllBytes(), charsetName);
  }
}
