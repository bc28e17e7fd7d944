/*
 * Shows and edits one expert's rates for one session in a two-column table, with one fixed row per
 * category. setup finds the session ident from its MET, decides whether the value column is
 * editable, and reads the stored rates into stored and the table. save compares each cell with
 * stored and deletes, updates or inserts only the changed rows in ALLRATES, then commits once.
 * After each setup or successful save, stored mirrors the database.
 */
package Expert;

import General.DBUtil;
import General.FC;

import GalroRen.QueryUtil;
import GalroRen.RPIConnect;
import GalroRen.RPI_ControlPar;

import edu.uml.ssl.db.fb.DBConnect;

import java.awt.BorderLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * One expert's rates of one session, a row per rate category: 8 the number of traces, 13 a
 * profile, 18 a spectacular plasmagram. An empty value means no rate row.
 */
public class RatePanel extends JPanel {
  /**
   * Must stay ascending for binarySearch in setup; index i matches NAMES[i] and table row i.
   */
  private static final int[] CATEGORIES = {8, 13, 18};
  private static final String[] NAMES = {"Traces", "Profile", "Spectacular"};

  private RPIConnect connect;
  private int sessionIdent = -1, expertIdent = -1;
  private boolean editable;
  /**
   * The text last read or written per category, compared with each cell to find changes.
   */
  private String[] stored = new String[CATEGORIES.length];
  private DefaultTableModel model = new DefaultTableModel(new String[] {"Rate", "Value"}, 0) {
    public boolean isCellEditable(int row, int column) { return column == 1 && editable; }
  };
  private JTable table = new JTable(model);

  public RatePanel(RPI_ControlPar cp) {
    super(new BorderLayout());
    connect = cp.getDbConnect();
    for (String name : NAMES) model.addRow(new Object[] {name, ""});
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  /** Shows the rates; they can be edited only by that expert, logged in, when enabled. */
  public void setup(long time_of_session_in_met, int expertIdent, boolean enabled) {
    sessionIdent = QueryUtil.getSessionIdent(connect, time_of_session_in_met);
    this.expertIdent = expertIdent;
    // Editing needs a found session and a logged-in expert viewing their own rates; otherwise the
    // values are read only.
    editable = enabled && sessionIdent != -1 && connect.isExpert() && expertIdent == connect.getExpertIdent();
    Arrays.fill(stored, "");
    PreparedStatement ps = null;
    try {
      // Experts read ALLRATES, others RATE; the two bound parameters are session and expert.
      ps = connect.prepare("SELECT RATECAT_ID, RATE FROM " + (connect.isExpert() ? "ALLRATES" : "RATE")
          + " WHERE SESSION_ID = ? AND EXPERT_ID = ?", sessionIdent, expertIdent);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        int i = Arrays.binarySearch(CATEGORIES, rs.getInt(1));
        // Categories other than the three are ignored; the formatted text is what save compares a
        // cell against.
        if (i >= 0) stored[i] = FC.doubleToString(rs.getDouble(2), 6, true);
      }
    } catch (SQLException e) {
      DBUtil.showSQLError(e, "Unable to read the rates from RPI database");
    } finally {
      DBConnect.close(ps);
    }
    for (int i = 0; i < stored.length; i++) model.setValueAt(stored[i], i, 1);
  }

  /** Writes the changed rates and commits; an emptied value deletes its row. */
  public void save() throws SQLException {
    if (!editable) return;
    // Ends an open cell edit so its typed value reaches the model before the comparison.
    if (table.isEditing()) table.getCellEditor().stopCellEditing();
    for (int i = 0; i < stored.length; i++) {
      String value = model.getValueAt(i, 1).toString().trim();
      // Unchanged rows cause no SQL; e.g. stored 3 with cell 3 is skipped, and a cleared cell
      // deletes its row.
      if (value.equals(stored[i])) continue;
      PreparedStatement ps = connect.prepare(value.isEmpty()
          ? "DELETE FROM ALLRATES WHERE SESSION_ID = ? AND EXPERT_ID = ? AND RATECAT_ID = ?"
          : "UPDATE OR INSERT INTO ALLRATES (SESSION_ID, EXPERT_ID, RATECAT_ID, RATE) VALUES (?, ?, ?, ?)"
            + " MATCHING (SESSION_ID, EXPERT_ID, RATECAT_ID)", sessionIdent, expertIdent);
      try {
        // Parameters 1 and 2 were bound by prepare; the delete has three, the upsert four, so 4 is
        // set only when writing a value.
        ps.setInt(3, CATEGORIES[i]);
        if (!value.isEmpty()) ps.setDouble(4, FC.StringToDouble(value));
        ps.executeUpdate();
      } finally {
        ps.close();
      }
      // Updated only after the row's statement succeeds, so a throw leaves that row and later ones
      // still counted as changed.
      stored[i] = value;
    }
    // One commit covers all rows written in this call.
    connect.dbCommit();
  }
}
