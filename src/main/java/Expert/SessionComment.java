package Expert;

import General.DBUtil;

import GalroRen.RPIConnect;
import GalroRen.RPI_ControlPar;

import edu.uml.ssl.db.fb.DBConnect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** One expert's comment on one session (ALLSNCOMM) and whether it is public; another expert's is
 *  read only when public. */
public class SessionComment {
  private RPIConnect connect;
  private int expertIdent = -1, sessionIdent = -1;
  private String comment = "";
  private boolean published;

  public SessionComment(RPI_ControlPar cp) { connect = cp.getDbConnect(); }

  /** Reads the comment; none, another's unpublished one (or an SQL error) gives "" and not published. */
  public void setup(int expertIdent, int sessionIdent) {
    this.expertIdent = expertIdent;
    this.sessionIdent = sessionIdent;
    comment = "";
    published = false;
    PreparedStatement ps = null;
    try {
      ps = connect.prepare("SELECT COMMENT, PUBLISHED FROM ALLSNCOMM WHERE SESSION_ID = ? AND EXPERT_ID = ?"
          + " AND (PUBLISHED <> 0 OR EXPERT_ID = ?)", sessionIdent, expertIdent);
      ps.setInt(3, connect.isExpert() ? connect.getExpertIdent() : -1);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        comment = rs.getString(1) == null ? "" : rs.getString(1);
        published = rs.getInt(2) != 0;
      }
    } catch (SQLException e) {
      DBUtil.showSQLError(e, "Unable to read the session comment from RPI database");
    } finally {
      DBConnect.close(ps);
    }
  }

  public String getComment() { return comment; }

  public boolean getPublished() { return published; }

  /** Writes and commits the comment; an empty comment deletes the row. */
  public void save(String comment, boolean published) throws SQLException {
    PreparedStatement ps = connect.prepare(comment.isEmpty()
        ? "DELETE FROM ALLSNCOMM WHERE SESSION_ID = ? AND EXPERT_ID = ?"
        : "UPDATE OR INSERT INTO ALLSNCOMM (SESSION_ID, EXPERT_ID, COMMENT, PUBLISHED) VALUES (?, ?, ?, ?)"
          + " MATCHING (SESSION_ID, EXPERT_ID)", sessionIdent, expertIdent);
    try {
      if (!comment.isEmpty()) {
        ps.setString(3, comment);
        ps.setInt(4, published ? 1 : 0);
      }
      ps.executeUpdate();
      connect.dbCommit();
    } finally {
      ps.close();
    }
    this.comment = comment;
    this.published = published && !comment.isEmpty();
  }
}
