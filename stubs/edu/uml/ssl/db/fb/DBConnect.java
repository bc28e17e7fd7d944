// Stand-in for the edu.uml.ssl.db.fb library's DBConnect: a JDBC connection to Firebird through
// Jaybird. The system property DatabaseURL, when set, replaces any URL given to open.
package edu.uml.ssl.db.fb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class DBConnect {
  protected Connection connection;

  // Auto-commit is off, so each transaction lasts until dbCommit. The role may be null.
  public void open(String url, String user, String password, String role) throws SQLException {
    Properties p = new Properties();
    p.setProperty("user", user);
    p.setProperty("password", password);
    p.setProperty("encoding", "UTF8");
    if (role != null)
      p.setProperty("roleName", role);
    connection = DriverManager.getConnection(System.getProperty("DatabaseURL", url), p);
    connection.setAutoCommit(false);
  }

  public boolean isConnected() {
    return connection != null;
  }

  public void close() throws SQLException {
    if (connection != null)
      connection.close();
    connection = null;
  }

  public Statement createStatement() throws SQLException {
    return connection.createStatement();
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return connection.prepareStatement(sql);
  }

  public void dbCommit() throws SQLException {
    connection.commit();
  }

  // Closes a statement that may be null; errors on closing are ignored.
  public static void close(Statement st) {
    if (st != null)
      try {
        st.close();
      } catch (SQLException e) {
      }
  }
}
