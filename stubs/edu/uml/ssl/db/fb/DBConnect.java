// Stand-in for the edu.uml.ssl.db.fb library's DBConnect: a JDBC connection to Firebird through
// Jaybird. The system property DatabaseURL, when set, replaces any URL given to open.
package edu.uml.ssl.db.fb;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class DBConnect {
  protected Connection connection;

  // Auto-commit is off, so each transaction lasts until dbCommit. The role may be null. Text comes
  // in the database's character set, ISO8859_1, as callers read text blobs' bytes.
  public void open(String url, String user, String password, String role) throws SQLException {
    Properties p = new Properties();
    p.setProperty("user", user);
    p.setProperty("password", password);
    p.setProperty("encoding", "ISO8859_1");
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

  // Its result sets give a blob's getBinaryStream as a ByteArrayInputStream, whose available()
  // is the blob's size, as callers expect (Jaybird's blob stream reports 0 before the first read).
  // Null when not connected, so that callers reading only files work without a database.
  public Statement createStatement() throws SQLException {
    return connection == null ? null : wrap(connection.createStatement(), Statement.class);
  }

  private static <T> T wrap(Object target, Class<T> type) {
    return type.cast(Proxy.newProxyInstance(DBConnect.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      try {
        if (m.getName().equals("getBinaryStream")) {
          byte[] b = (byte[])ResultSet.class.getMethod("getBytes", m.getParameterTypes()).invoke(target, a);
          return b == null ? null : new ByteArrayInputStream(b);
        }
        Object r = m.invoke(target, a);
        return r instanceof ResultSet ? wrap(r, ResultSet.class) : r;
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }));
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
