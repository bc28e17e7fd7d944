// Stand-in for the General library's DBUtil: reporting SQL errors.
package General;

import java.sql.SQLException;

public class DBUtil {
  public static void showSQLError(SQLException e) { showSQLError(e, null); }

  /** Prints msg and every exception of the chain with its SQL state and error code. */
  public static void showSQLError(SQLException e, String msg) {
    if (msg != null) System.err.println(msg);
    for (SQLException x = e; x != null; x = x.getNextException())
      System.err.println("SQL error " + x.getErrorCode() + " (state " + x.getSQLState() + "): " + x.getMessage());
  }
}
