package ZendeTix;

import Expert.ArrayOfExperts;

import General.TimeScale;

import GalroRen.RPIQueryOptions;
import GalroRen.RPI_ControlPar;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits RPIQueryOptions and gives the session query for them: setFields shows the options, run
 * (the OK button) takes the fields back into them, getQuery then gives the SQL text (null after
 * Cancel). Its rows are those FileCatalog lists: MET_IN_SEC, file, offset, databin, program.
 */
public class QueryDialog extends JDialog {
  private static final String TIME_FORMAT = "yyyy.MM.dd HH:mm:ss";

  private RPI_ControlPar cp;
  private RPIQueryOptions options;
  private ArrayOfExperts experts;
  private boolean accepted;
  private JTextField minTime = new JTextField(20), maxTime = new JTextField(20);
  private JTextField where = new JTextField(30), onRatedWhere = new JTextField(30);
  private JCheckBox searchOnRated = new JCheckBox("Search on rated sessions");
  private JCheckBox excludeRatedManually = new JCheckBox("Exclude sessions rated manually");
  private JComboBox<String> expert = new JComboBox<String>();

  public QueryDialog(RPI_ControlPar cp, Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    this.cp = cp;
    JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
    fields.add(new JLabel("From (UT)"));
    fields.add(minTime);
    fields.add(new JLabel("To (UT)"));
    fields.add(maxTime);
    fields.add(new JLabel("Where"));
    fields.add(where);
    fields.add(searchOnRated);
    fields.add(expert);
    fields.add(new JLabel("Rated where"));
    fields.add(onRatedWhere);
    fields.add(excludeRatedManually);
    JPanel buttons = new JPanel();
    JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
    buttons.add(ok);
    buttons.add(cancel);
    ok.addActionListener(e -> {
      try {
        run();
        setVisible(false);
      } catch (IllegalArgumentException x) {
        JOptionPane.showMessageDialog(this, x.getMessage());
      }
    });
    cancel.addActionListener(e -> { accepted = false; setVisible(false); });
    add(fields, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
  }

  /** Packed only when shown, so a dialog never shown keeps no window resources. */
  @Override
  public void setVisible(boolean b) {
    if (b) pack();
    super.setVisible(b);
  }

  /** The expert list (pseudo experts first) is read when connected. */
  public void setFields(RPIQueryOptions options) {
    this.options = options;
    accepted = false;
    minTime.setText(options.getMinTime().toFormatUT(TIME_FORMAT));
    maxTime.setText(options.getMaxTime().toFormatUT(TIME_FORMAT));
    where.setText(options.getWhereClause());
    searchOnRated.setSelected(options.isSearchOnRatedEnabled());
    onRatedWhere.setText(options.getOnRatedWhereClause());
    excludeRatedManually.setSelected(options.isExcludeRatedManuallyEnabled());
    if (cp.isConnected()) {
      experts = new ArrayOfExperts(cp);
      experts.setUseAnyExpert(true);
      experts.setUseAnyHumanExpert(true);
      experts.setUseLORDELIAExclusiveExpert(true);
      experts.setUseAnyLORDELIAExpert(true);
      experts.setUseAggregateExpert(false);
      experts.create();
      expert.setModel(new DefaultComboBoxModel<String>(experts.getNames().toArray(new String[0])));
      expert.setSelectedIndex(experts.getIndex(options.getExpertIdent()));
    }
  }

  /** Takes the fields into the options; a bad time throws IllegalArgumentException. */
  public void run() {
    options.setMinTime(new TimeScale(minTime.getText()));
    options.setMaxTime(new TimeScale(maxTime.getText()));
    options.setWhereClause(where.getText().trim());
    options.setSearchOnRatedEnabled(searchOnRated.isSelected());
    if (expert.getSelectedIndex() >= 0) options.setExpertIdent(experts.getIdent(expert.getSelectedIndex()));
    options.setOnRatedWhereClause(onRatedWhere.getText().trim());
    options.setExcludeRatedManuallyEnabled(excludeRatedManually.isSelected());
    accepted = true;
  }

  /**
   * Sessions with From <= TIME_UT < To and the where clause; when searching on rated ones, with a
   * rate row of the expert (ident; any; any human; any or only automatic) that meets the rated
   * where clause; without those a human rated so when excluding (always for LORDELIA exclusive).
   */
  public String getQuery() {
    if (!accepted) return null;
    String rated = " EXISTS (SELECT * FROM " + (cp.getDbConnect().isExpert() ? "ALLRATES" : "RATE")
        + " R, EXPERT E WHERE R.SESSION_ID = S.IDENT AND R.EXPERT_ID = E.IDENT";
    String ratedWhere = options.getOnRatedWhereClause().isEmpty() ? ")" : " AND (" + options.getOnRatedWhereClause() + "))";
    int ident = options.getExpertIdent();
    boolean exclusive = options.isSearchOnRatedEnabled() && ident == ArrayOfExperts.LORDELIA_EXCLUSIVE_EXPERT;
    String q = "SELECT MET_IN_SEC, F.NAME, OFFSET_M, OFFSET_L, D.NAME, PROGRAM_NO"
        + " FROM SESSIONHEAD S, FILEDESC F, PROGRAM P, DATABIN D"
        + " WHERE S.FILE_ID = F.IDENT AND S.PROGRAM_ID = P.IDENT AND P.DATABIN_ID = D.IDENT"
        + " AND S.TIME_UT >= '" + options.getMinTime().toTimestamp() + "' AND S.TIME_UT < '" + options.getMaxTime().toTimestamp() + "'";
    if (!options.getWhereClause().isEmpty()) q += " AND (" + options.getWhereClause() + ")";
    if (options.isSearchOnRatedEnabled())
      q += " AND" + rated + (ident > 0 ? " AND E.IDENT = " + ident
          : ident == ArrayOfExperts.ANY_HUMAN_EXPERT ? " AND E.AUTO = 0"
          : exclusive || ident == ArrayOfExperts.ANY_LORDELIA_EXPERT ? " AND E.AUTO <> 0" : "") + ratedWhere;
    if (options.isExcludeRatedManuallyEnabled() || exclusive) q += " AND NOT" + rated + " AND E.AUTO = 0" + ratedWhere;
    return q + " ORDER BY MET_IN_SEC";
  }
}
