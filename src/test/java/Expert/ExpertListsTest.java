/*
 * Runs against a Firebird database on localhost, logged in as E1. Before each test it adds session
 * 9101, experts 9102 and 9103 and rates by 25 and 9103, then reloads the Experts snapshot so it
 * holds them. After each test those rows are deleted and committed and the connection is closed;
 * st is shared by setup, tests and cleanup.
 */
package Expert;

import static org.junit.jupiter.api.Assertions.*;

import GalroRen.RPIConnect;
import GalroRen.RPI_ControlPar;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Session 9101 (MET 1234567) rated by V1 (25) and Ann Able (9103); logged in as E1. */
class ExpertListsTest {
  private RPIConnect c = new RPIConnect();
  private RPI_ControlPar cp = new RPI_ControlPar(c);
  private Statement st;

  @BeforeEach
  void insert() throws SQLException {
    c.connectRPIExpert("jdbc:firebirdsql://localhost/rpi", "E1", "EXPERT_PASSWORD");
    st = c.createStatement();
    st.executeUpdate("INSERT INTO SESSIONHEAD (IDENT, MET_IN_SEC) VALUES (9101, 123456.7)");
    st.executeUpdate("INSERT INTO EXPERT VALUES (9102, 'T_ZED', 'Zed', 'Tester', 0)");
    st.executeUpdate("INSERT INTO EXPERT VALUES (9103, 'T_ANN', 'Ann', 'Able', 0)");
    // rate commits, which also commits the two expert rows inserted before it.
    rate(25);
    rate(9103);
    new Experts(cp, false).reload();
  }

  @AfterEach
  void delete() throws SQLException {
    st.executeUpdate("DELETE FROM ALLRATES WHERE SESSION_ID = 9101");
    st.executeUpdate("DELETE FROM ALLSNCOMM WHERE SESSION_ID = 9101");
    // The ident range also removes experts 9104 and 9105 added inside a test.
    st.executeUpdate("DELETE FROM EXPERT WHERE IDENT BETWEEN 9102 AND 9199");
    st.executeUpdate("DELETE FROM SESSIONHEAD WHERE IDENT = 9101");
    c.dbCommit();
    c.close();
  }

  private void rate(int expert) throws SQLException {
    st.executeUpdate("INSERT INTO ALLRATES VALUES (9101, " + expert + ", 8, 1)");
    c.dbCommit();
  }

  private static List<Integer> idents(Experts experts) {
    List<Integer> l = new ArrayList<Integer>();
    for (Experts.ExpertsEnumeration e = experts.getEnum(); e.hasMoreElements(); ) l.add(e.nextElement().getIdent());
    return l;
  }

  @Test
  void sessionListAddsForcedAndLoggedInExpertsSortedAfterAggregates() {
    // The four aggregates come first, then experts sorted by name: rated 9103 and 25, logged-in
    // expert 1 and forced 9102, which ends at index 7 of 8.
    ArrayOfExperts a = new ArrayOfExperts(cp, 1234567L, 9102);
    assertEquals(List.of("Average", "Median", "Maximum", "Minimum", "Ann Able", "Expert One", "LORDELIA V1", "Zed Tester"),
        a.getNames());
    assertEquals(1, a.getIdentByName("Expert One"));
    assertEquals(9102, a.getIdent(7));
  }

  @Test
  void activeExpertsFollowTheRatesAndTheSnapshot() throws SQLException {
    ActiveOnSessionExperts a = new ActiveOnSessionExperts(cp, 9101);
    assertEquals(List.of(25, 9103), idents(a));
    assertNull(a.getByIdent(1));
    // a reloaded snapshot makes the list read its rates again
    st.executeUpdate("INSERT INTO EXPERT VALUES (9104, 'T_BOB', 'Bob', 'B', 0)");
    rate(9104);
    new Experts(cp, false).reload();
    assertEquals(3, a.getQty());
    // an expert missing from the snapshot makes a new list reload it
    st.executeUpdate("INSERT INTO EXPERT VALUES (9105, 'T_CY', 'Cy', 'C', 0)");
    rate(9105);
    assertEquals(List.of(25, 9103, 9104, 9105), idents(new ActiveOnSessionExperts(cp, 9101)));
    // ... and the first list, which did not reload it, reads its rates again too
    assertEquals(List.of(25, 9103, 9104, 9105), idents(a));
  }

  @Test
  void commentPanelSavesChangesOfTheLoggedInExpertOnly() throws SQLException {
    st.executeUpdate("INSERT INTO ALLSNCOMM VALUES (9101, 1, 'old', 0)");
    SessionCommentPanel p = new SessionCommentPanel(cp);
    // Expert 1 is the logged-in E1, so its edits are saved; the stored row holds "old" with flag
    // 0.
    p.setup(1234567L, 1, true);
    // Surrounding blanks do not count as a change: " old " matches the stored "old".
    p.setComment(" old ");
    assertFalse(p.isModified());
    p.setPublished(true);
    assertTrue(p.isModified());
    // Only the flag changed, so the row becomes old/1.
    p.save();
    assertEquals("old/1", comment(1));
    p.setComment("new");
    p.save();
    assertEquals("new/1", comment(1));
    // A blank comment removes the row.
    p.setComment(" ");
    p.save();
    assertNull(comment(1));
    assertFalse(p.isModified()); // the box still ticked: the flag alone of an empty comment
    // Expert 25 is not the logged-in one: its edit is not marked modified and save writes no row.
    p.setup(1234567L, 25, true);
    p.setComment("x");
    assertFalse(p.isModified());
    p.save();
    assertNull(comment(25));
  }

  private String comment(int expert) throws SQLException {
    ResultSet rs = st.executeQuery("SELECT COMMENT, PUBLISHED FROM ALLSNCOMM WHERE SESSION_ID = 9101 AND EXPERT_ID = " + expert);
    // Gives "comment/published" for the row, or null when there is none.
    return rs.next() ? rs.getString(1) + "/" + rs.getInt(2) : null;
  }
}
