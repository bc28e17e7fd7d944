/*
 * Builds ZendeTix's main window and routes every command through one RpiLXX. Sources come from
 * files, MET lists or database queries; addSource merges them into its session and housekeeping
 * lists, and the list models are rebuilt from those lists. Selecting a session runs showSession,
 * which saves the open expert panels, reads the session, fills its plasmagram and reloads the
 * expert box, rates and comment; selecting a housekeeping record swaps the card to its texts
 * instead. The bulk tools walk the sessions by moving lxx's position, so they end with reshow,
 * which reads the selected session again. Edited scalings stay in temporary files until Submit All
 * Scaled writes them to the database.
 */
package ZendeTix;

import CDF.FileL1;

import Expert.ArrayOfExperts;
import Expert.RatePanel;
import Expert.SessionCommentPanel;

import General.FileRW;
import General.JavaConsole;
import General.WaitWindow;

import GalroRen.FileCatalog;
import GalroRen.FileL0_PKG;
import GalroRen.FileL0_PKT;
import GalroRen.FileLXX;
import GalroRen.FileRpiSessionList;
import GalroRen.FileScaling;
import GalroRen.FileScalingXML;
import GalroRen.QueryUtil;
import GalroRen.RPIConnect;
import GalroRen.RPIQueryOptions;
import GalroRen.RpiLXX;

import UDF.FileL05;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * ZendeTix's main window: RpiLXX's session list and housekeeping list on the left; on the right
 * the selected session's plasmagram with its traces and resonances, or the selected housekeeping
 * record's text, and when connected the session's experts: the chosen one's traces, rates and
 * comment (another's only when published), the logged-in expert's own by default and alone
 * editable (saved to the database by Save, when another session is selected, and on exit).
 * Messages go to the status line and a dialog that does not wait, so no command waits for the
 * user once started.
 */
public class MainFrame extends JFrame {
  private final BB_ControlPar cp;
  private final RPIConnect connect;
  final RpiLXX lxx;
  final PlasmagramImage plasmagramImage;
  /**
   * The models mirror lxx.vRPIList and vRPIHKList entry for entry, so a list index is also lxx's
   * session or housekeeping position.
   */
  private final DefaultListModel<String> sessions = new DefaultListModel<String>(), hks = new DefaultListModel<String>();
  final JList<String> sessionList = new JList<String>(sessions);
  private final JList<String> hkList = new JList<String>(hks);
  private final JTextArea hkText = new JTextArea();
  private final CardLayout cards = new CardLayout();
  /**
   * view swaps between the "plasmagram" and "hk" cards; expertPanel sets the rates and the comment
   * side by side.
   */
  private final JPanel view = new JPanel(cards), expertPanel = new JPanel(new GridLayout(1, 2));
  final RatePanel ratePanel;
  final SessionCommentPanel commentPanel;
  final JComboBox<String> expertBox = new JComboBox<String>();
  private ArrayOfExperts experts;
  /** The expert whose scaling, rates and comment are shown; sessions are read as own() else. */
  private int shownExpert = -1;
  final JLabel status = new JLabel(" ");
  /**
   * True while the models or expertBox are refilled in code, so the listeners ignore the selection
   * events this fires and no session is read halfway through an update.
   */
  private boolean listing;

  public MainFrame(BB_ControlPar cp, JavaConsole console) {
    this.cp = cp;
    connect = cp.getDbConnect();
    LogoFrame logo = new LogoFrame(cp);
    JWindow splash = new JWindow();
    splash.add(logo);
    splash.setSize(logo.getSize());
    splash.setLocationRelativeTo(null);
    splash.setVisible(true);

    logo.nextBar("Connecting to the database");
    // Connects with the common account unless UseUmlDatabase is false.
    if (cp.getProperties().get("UseUmlDatabase", true)) connectCommon();
    logo.nextBar("Creating the session model");
    lxx = new RpiLXX(cp);
    logo.nextBar("Creating the plasmagram image");
    plasmagramImage = new PlasmagramImage(cp, this);
    plasmagramImage.setLXX(lxx);
    view.add(plasmagramImage, "plasmagram");
    hkText.setEditable(false);
    view.add(new JScrollPane(hkText), "hk");
    logo.nextBar("Creating the lists");
    sessionList.addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting() && !listing) {
        // A new selection always starts from the logged-in expert's view.
        shownExpert = own();
        showSession(sessionList.getSelectedIndex());
      }
    });
    hkList.addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting() && !listing) showHk(hkList.getSelectedIndex());
    });
    logo.nextBar("Creating the expert panels");
    ratePanel = new RatePanel(cp);
    commentPanel = new SessionCommentPanel(cp);
    JButton save = new JButton("Save rates and comment");
    save.addActionListener(e -> saveExpert());
    expertBox.addActionListener(e -> {
      if (!listing) {
        // Picking another expert reads the session again under that expert.
        shownExpert = experts.getIdentByName((String)expertBox.getSelectedItem());
        reshow();
      }
    });
    JPanel rates = new JPanel(new BorderLayout());
    rates.add(expertBox, BorderLayout.NORTH);
    rates.add(ratePanel);
    rates.add(save, BorderLayout.SOUTH);
    expertPanel.add(rates);
    expertPanel.add(commentPanel);
    expertPanel.setPreferredSize(new Dimension(0, 170));
    // Stays hidden until a session is shown while connected.
    expertPanel.setVisible(false);
    logo.nextBar("Creating the menus");
    setJMenuBar(menus());
    logo.nextBar("Laying out the window");
    JSplitPane lists = new JSplitPane(JSplitPane.VERTICAL_SPLIT, titled(sessionList, "Sessions"), titled(hkList, "Housekeeping"));
    lists.setResizeWeight(0.7);
    JPanel right = new JPanel(new BorderLayout());
    right.add(view);
    right.add(expertPanel, BorderLayout.SOUTH);
    add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lists, right));
    add(status, BorderLayout.SOUTH);
    logo.nextBar("Opening the main window");
    setTitle(cp.getAppName() + " " + cp.getAppVersion());
    // Closing goes through exit(), which saves the expert panels and the properties before the JVM
    // stops.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { exit(); }
    });
    setSize(1100, 750);
    setLocationRelativeTo(null);
    setVisible(true);
    logo.nextBar("Loading complete");
    splash.dispose();
  }

  private static JComponent titled(JList<String> list, String title) {
    JScrollPane p = new JScrollPane(list);
    p.setBorder(BorderFactory.createTitledBorder(title));
    p.setPreferredSize(new Dimension(330, 300));
    return p;
  }

  private JMenuBar menus() {
    JMenuBar bar = new JMenuBar();
    JMenu file = new JMenu("File"), view = new JMenu("View"), options = new JMenu("Options"), tools = new JMenu("Tools");
    item(file, "Open data or scaling files...", e -> openFiles());
    item(file, "Open MET list file...", e -> openMetList());
    item(file, "Query database...", e -> query());
    item(file, "Log in as expert...", e -> logIn());
    file.addSeparator();
    item(file, "Export scaling XML...", e -> exportXml());
    item(file, "Import XML record into the session...", e -> importXml());
    file.addSeparator();
    item(file, "Exit", e -> exit());
    item(view, "Dynamic spectrogram", e -> showSpectrogram("Dynamic spectrogram", 0));
    JCheckBoxMenuItem mpa = new JCheckBoxMenuItem("MPA thresholding", RpiLXX.isMPA());
    mpa.addActionListener(e -> { RpiLXX.enableMPA(mpa.isSelected()); reshow(); });
    options.add(mpa);
    item(options, "MPA threshold...", e -> threshold());
    JCheckBoxMenuItem bkg = new JCheckBoxMenuItem("Background subtraction", RpiLXX.backgroundSubtractionEnabled());
    bkg.addActionListener(e -> { RpiLXX.enableBackgroundSubtraction(bkg.isSelected()); reshow(); });
    options.add(bkg);
    item(tools, "Recompute All Profiles", new MainFrame_menuRecomputeAllProfiles_actionAdapter(this));
    item(tools, "Recompute All Resonances", new MainFrame_menuRecomputeAllResonances_actionAdapter(this));
    item(tools, "Submit All Scaled", new MainFrame_menuSubmitAllScaled_actionAdapter(this));
    item(tools, "Twin Sessions VLF", new MainFrame_menuTwinSessionsVLF_actionAdapter(this));
    for (JMenu m : new JMenu[] {file, view, options, tools}) bar.add(m);
    return bar;
  }

  private static void item(JMenu menu, String text, ActionListener l) {
    JMenuItem i = new JMenuItem(text);
    i.addActionListener(l);
    menu.add(i);
  }

  private void message(String s) {
    System.out.println(s);
    status.setText(s);
    // The dialog is non-modal, so message returns at once.
    JDialog d = new JOptionPane(s).createDialog(this, cp.getAppName());
    d.setModal(false);
    d.setVisible(true);
  }

  private void connectCommon() {
    try {
      // The common account; a failure is only printed and the program works on files, while
      // commands that need the database check isConnected or isExpert.
      connect.open(cp.databaseURL, "ZendeTix", "DB_PASSWORD", "COMMON");
    } catch (SQLException e) {
      System.out.println("Working without the database: " + e.getMessage());
    }
  }

  /** Files chosen in dir (one when saving); none when cancelled. */
  private File[] choose(String dir, boolean save, String title, String... ext) {
    JFileChooser ch = new JFileChooser(dir);
    ch.setDialogTitle(title);
    ch.setFileFilter(new FileNameExtensionFilter(title + " (" + String.join(", ", ext) + ")", ext));
    ch.setMultiSelectionEnabled(!save);
    // A cancel gives an empty array, so the callers either loop zero times or check the length.
    if ((save ? ch.showSaveDialog(this) : ch.showOpenDialog(this)) != JFileChooser.APPROVE_OPTION) return new File[0];
    File[] files = ch.getSelectedFiles();
    // In single selection (saving) getSelectedFiles can be empty, so it falls back to
    // getSelectedFile.
    return files.length > 0 ? files : new File[] {ch.getSelectedFile()};
  }

  private void openFiles() {
    for (File f : choose(cp.dataInputPath, false, "RPI data and scaling files", "rsi", "cdf", "pkt", "pkg", "l05")) {
      cp.dataInputPath = f.getParent();
      // The extension is taken after the last dot; anything other than rsi, cdf, pkg and l05 is
      // opened as a .pkt file.
      String name = f.getPath(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
      try {
        if (ext.equals("rsi")) addSource(new FileScaling(cp, name));
        else if (ext.equals("cdf")) addSource(new FileL1(cp, name));
        else if (ext.equals("pkg")) addSource(new FileL0_PKG(cp, name));
        else if (ext.equals("l05")) {
          FileL05 l05 = new FileL05(cp, name);
          // L05 files opened here are read little-endian.
          l05.setEndian(2);
          addSource(l05);
        } else addSource(new FileL0_PKT(cp, name));
      } catch (Exception e) {
        message("Cannot open " + name + ": " + e);
      }
    }
  }

  private void openMetList() {
    if (!connect.isConnected()) { message("A MET list is looked up in the database: not connected"); return; }
    for (File f : choose(cp.dataInputPath, false, "MET list files", "txt", "lst"))
      addSource(new FileRpiSessionList(cp, cp.dataInputPath, f.getPath()));
  }

  private void query() {
    if (!connect.isConnected()) { message("Not connected to the database"); return; }
    QueryDialog d = new QueryDialog(cp, this, "Query database", true);
    RPIQueryOptions o = cp.getGeneralOptions();
    d.setFields(o);
    d.setVisible(true);
    String q = d.getQuery();
    // A null query means the dialog was cancelled.
    if (q == null) return;
    // Two catalogs: the user's session query, and the housekeeping records of the same time window
    // ordered by MET.
    FileCatalog data = new FileCatalog(cp, cp.dataInputPath), hk = new FileCatalog(cp, cp.dataInputPath);
    data.setDataQuery(q);
    hk.setHkQuery("SELECT MET_IN_SEC, F.NAME, OFFSET_M, OFFSET_L, APID, H.IDENT FROM HKHEAD H, FILEDESC F"
        + " WHERE H.FILE_ID = F.IDENT AND H.TIME_UT >= '" + o.getMinTime().toTimestamp()
        + "' AND H.TIME_UT < '" + o.getMaxTime().toTimestamp() + "' ORDER BY MET_IN_SEC");
    addSource(data);
    addSource(hk);
  }

  /** Merges the sessions and housekeeping records of source into the lists. */
  void addSource(FileLXX source) {
    WaitWindow w = new WaitWindow(this, "Reading the list");
    w.setVisible(true);
    try {
      lxx.createList(w, source);
      source.close();
      // Any warning from the source is shown after a successful listing.
      if (!source.warningString.isEmpty()) message(source.warningString);
    } catch (Exception e) {
      message("Cannot list the sessions: " + e);
    } finally {
      w.dispose();
    }
    // Both models are rebuilt from lxx's complete lists, so earlier entries stay together with the
    // new ones.
    listing = true;
    sessions.clear();
    sessions.addAll(lxx.vRPIList);
    hks.clear();
    hks.addAll(lxx.vRPIHKList);
    listing = false;
  }

  private void logIn() {
    JComboBox<String> user = new JComboBox<String>(cp.recentExpertNames == null ? new String[0] : cp.recentExpertNames);
    user.setEditable(true);
    JPasswordField password = new JPasswordField(12);
    JPanel p = new JPanel(new GridLayout(2, 2));
    p.add(new JLabel("Expert"));
    p.add(user);
    p.add(new JLabel("Password"));
    p.add(password);
    // Only OK goes on; a cancel keeps the current connection.
    if (JOptionPane.showConfirmDialog(this, p, "Log in as expert", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
    logIn(String.valueOf(user.getSelectedItem()).trim(), new String(password.getPassword()));
  }

  /** Connects as name; when that fails, as ZendeTix again. */
  void logIn(String name, String password) {
    // Saves first, while the outgoing expert is still connected, so their open rates and comment
    // are stored under their own ident.
    saveExpert();
    try {
      connect.connectRPIExpert(cp.databaseURL, name, password);
      if (!connect.isExpert()) message(name + " is not an expert");
    } catch (SQLException e) {
      message("Cannot log in as " + name + ": " + e.getMessage());
      connectCommon();
    }
    if (connect.isExpert()) {
      lxx.expertIdent = connect.getExpertIdent();
      List<String> names = new ArrayList<String>();
      names.add(name);
      if (cp.recentExpertNames != null)
        for (String n : cp.recentExpertNames)
          if (!n.equalsIgnoreCase(name) && names.size() < cp.maxRecentExpertNames) names.add(n);
      cp.recentExpertNames = names.toArray(new String[0]);
      setTitle(cp.getAppName() + " " + cp.getAppVersion() + " - " + connect.getExpertFirstName() + " " + connect.getExpertLastName());
    }
    // After any login attempt the view returns to the connected expert's own data, or to -1.
    shownExpert = own();
    reshow();
  }

  /** The logged-in expert's ident, -1 when not logged in as an expert. */
  private int own() { return connect.isExpert() ? connect.getExpertIdent() : -1; }

  private void threshold() {
    // The current threshold is offered as the default.
    String s = JOptionPane.showInputDialog(this, "MPA threshold above the most common amplitude, dB", RpiLXX.getThreshold());
    if (s == null) return;
    try {
      RpiLXX.setThreshold(Integer.parseInt(s.trim()));
    } catch (NumberFormatException e) {
      message("Not a whole number: " + s);
    }
    // Shows the session again even after bad input, which leaves the old threshold in place.
    reshow();
  }

  private void reshow() { showSession(sessionList.getSelectedIndex()); }

  /** Reads session i and shows its plasmagram, its experts, and the shown expert's rates and comment. */
  private void showSession(int i) {
    if (i < 0) return;
    // The panels still belong to the previous session, so they are saved before lxx moves.
    saveExpert();
    lxx.setSessionPosition(i);
    // readProgram runs with the shown expert's ident; lxx.expertIdent goes back to the logged-in
    // expert's afterwards, even when reading fails.
    lxx.expertIdent = shownExpert;
    try {
      lxx.readProgram();
      lxx.allocatePlasmagramMemory();
      lxx.fillPlasmagramData(RpiLXX.MAX_OVER_ALL_REPETITIONS, RpiLXX.PLASMAGRAM_COLOR, RpiLXX.PLASMAGRAM_SIZE);
      // Background subtraction works on the plasmagram just filled, so it has to follow
      // fillPlasmagramData.
      if (RpiLXX.backgroundSubtractionEnabled()) lxx.subtractBackground("");
      status.setText(lxx.vRPIList.get(i));
    } catch (Exception e) {
      message("Cannot read the session: " + e);
    }
    lxx.expertIdent = own();
    // The list entry is refreshed from lxx, whose text for the session may have changed while it
    // was read.
    sessions.set(i, lxx.vRPIList.get(i));
    cards.show(view, "plasmagram");
    plasmagramImage.repaint();
    expertPanel.setVisible(connect.isConnected());
    if (connect.isConnected()) {
      experts = new ArrayOfExperts(cp, lxx.startMET);
      listing = true;
      expertBox.removeAllItems();
      // Only experts with a positive ident go into the box.
      for (String name : experts.getNames())
        if (experts.getIdentByName(name) > 0) expertBox.addItem(name);
      // With no shown expert the box has no selection; listing keeps this from firing the box's
      // listener.
      expertBox.setSelectedItem(shownExpert > 0 ? experts.getNameByIdent(shownExpert) : null);
      listing = false;
      ratePanel.setup(lxx.startMET, shownExpert, true);
      commentPanel.setup(lxx.startMET, shownExpert, true);
    }
  }

  private void showHk(int i) {
    if (i < 0) return;
    lxx.setHkPosition(i);
    try {
      lxx.readHk();
      StringBuilder b = new StringBuilder(lxx.vRPIHKList.get(i) + "\nApID " + Integer.toHexString(lxx.hkHeader.apid)
          + "\n\n" + lxx.hk.text);
      // Each further text is appended only when it is not empty.
      String[][] more = {{"Segment report", lxx.srd.text}, {"Software message", lxx.msg.text},
          {"Command echo", lxx.ech.text}, {"Memory read/write response", lxx.mrwr.text}};
      for (String[] m : more)
        if (!m[1].isEmpty()) b.append("\n\n").append(m[0]).append(":\n").append(m[1]);
      hkText.setText(b.toString());
    } catch (Exception e) {
      hkText.setText("Cannot read the housekeeping record: " + e);
    }
    cards.show(view, "hk");
  }

  private void saveExpert() {
    // Only a logged-in expert saves, and only into their own panels.
    if (!connect.isExpert()) return;
    try {
      ratePanel.save();
      commentPanel.save();
    } catch (SQLException e) {
      message("Cannot save the rates and comment: " + e.getMessage());
    }
  }

  private void exportXml() {
    // Saving allows a single file, so f[0] is the target.
    File[] f = choose(cp.getExportPath().get(), true, "Scaling XML", "xml");
    if (f.length == 0) return;
    cp.setExportPath(f[0].getParent());
    int n = 0;
    try (OutputStream out = new FileOutputStream(f[0])) {
      FileScalingXML.setupWriter(out);
      FileScalingXML.writeHeader(cp.getAppName(), cp.getAppVersion());
      for (int i = 0; i < lxx.totalDataSessions(); i++) {
        lxx.setSessionPosition(i);
        try {
          lxx.readProgram();
        } catch (Exception e) {
          System.out.println(lxx.vRPIList.get(i) + ": " + e);
          continue;
        }
        // Unreadable sessions are printed and skipped; readable ones without scaling are skipped
        // silently and not counted.
        if (!lxx.si.isAvailable()) continue;
        // The session ident is -1 without a connection; the expert ident is -1 and the name empty
        // when nobody is logged in as an expert.
        FileScalingXML.writeOneRecord(lxx.si, connect.isConnected() ? QueryUtil.getSessionIdent(connect, lxx.startMET) : -1,
            connect.isExpert() ? connect.getExpertIdent() : -1,
            connect.isExpert() ? connect.getExpertFirstName() + " " + connect.getExpertLastName() : "", true);
        n++;
      }
      FileScalingXML.finalizeWriting();
      message(n + " scaled sessions exported to " + f[0]);
    } catch (Exception e) {
      message("Cannot export to " + f[0] + ": " + e);
    }
    // The loop has moved lxx's position, so the selected session is read again.
    reshow();
  }

  private void importXml() {
    int i = sessionList.getSelectedIndex();
    if (i < 0) { message("Select the session to import into"); return; }
    File[] f = choose(cp.getExportPath().get(), false, "Scaling XML", "xml");
    if (f.length == 0) return;
    try (InputStream in = new FileInputStream(f[0])) {
      FileScalingXML x = new FileScalingXML(cp, f[0].getPath());
      FileScalingXML.setupReader(in);
      x.readOneRecord(lxx.si);
      x.close();
      // A trace with a negative start index has no points; the exception stops the import before
      // keepEdited writes anything.
      for (int t = 0; t < lxx.si.totalTraces(); t++)
        if (lxx.si.getTrace(t).getStartFreqIndex() < 0) throw new Exception("trace " + (t + 1) + " has no TracePoint");
      keepEdited(i);
    } catch (Exception e) {
      message("Cannot import " + f[0] + ": " + e);
    }
    // Reading the session again replaces whatever the import put into lxx.si, whether it succeeded
    // or failed.
    showSession(i);
  }

  /** Keeps session i's scaling as its temporary scaling file and marks it edited. */
  private void keepEdited(int i) throws Exception {
    String name = lxx.createTempScalingFileName();
    // Any earlier file of that name is removed first, so the scaling goes into a new file.
    new File(name).delete();
    try (FileRW f = new FileRW(name, "rw")) {
      lxx.si.write(f);
    }
    // The per-session temporary name is what Submit All Scaled looks for; null means not edited.
    lxx.vRPITempScalingFileList.set(i, name);
    lxx.vRPIList.set(i, lxx.setInfo(lxx.vRPIList.get(i), RpiLXX.INF_EDITED));
    sessions.set(i, lxx.vRPIList.get(i));
  }

  /** Reads every session; those that pass test get job done and their scaling kept as edited. */
  private void recomputeAll(String title, BooleanSupplier test, Runnable job) {
    WaitWindow w = new WaitWindow(this, title);
    w.setVisible(true);
    int n = 0;
    for (int i = 0; i < lxx.totalDataSessions(); i++) {
      w.setProgressBarValue(i / (double)lxx.totalDataSessions());
      lxx.setSessionPosition(i);
      try {
        lxx.readProgram();
        // Sessions that fail the test are neither changed nor counted; any exception is printed
        // and the loop goes on.
        if (!test.getAsBoolean()) continue;
        job.run();
        keepEdited(i);
        n++;
      } catch (Exception e) {
        System.out.println(lxx.vRPIList.get(i) + ": " + e);
      }
    }
    w.dispose();
    message(title + ": " + n + " sessions recomputed and marked edited");
    reshow();
  }

  void menuRecomputeAllProfiles_actionPerformed(ActionEvent e) {
    // Only sessions that have traces get their profiles recomputed.
    recomputeAll("Recompute All Profiles", () -> lxx.si.totalTraces() > 0, () -> lxx.si.recomputeProfiles());
  }

  void menuRecomputeAllResonances_actionPerformed(ActionEvent e) {
    // Only sessions whose local plasma is available get their resonances recomputed.
    recomputeAll("Recompute All Resonances", () -> lxx.si.localPlasma.isAvailable(), () -> lxx.si.localPlasma.recompute());
  }

  /** Every edited session's scaling to the database as the logged-in expert's; its edit mark cleared. */
  void menuSubmitAllScaled_actionPerformed(ActionEvent e) {
    if (!connect.isExpert()) { message("Submit All Scaled: log in as an expert first"); return; }
    int n = 0, missing = 0;
    for (int i = 0; i < lxx.totalDataSessions(); i++) {
      String temp = lxx.vRPITempScalingFileList.get(i);
      if (temp == null) continue;
      lxx.setSessionPosition(i);
      try {
        lxx.readProgram();
        int ident = QueryUtil.getSessionIdent(connect, lxx.startMET);
        // A session with no database ident is counted as missing and stays marked edited, its file
        // kept.
        if (ident < 0) { missing++; continue; }
        lxx.si.writeToDB(connect.getExpertIdent(), ident);
        // Each session is committed on its own, so a later failure leaves the earlier ones stored.
        connect.dbCommit();
        lxx.vRPITempScalingFileList.set(i, null);
        new File(temp).delete();
        lxx.vRPIList.set(i, lxx.removeInfo(lxx.vRPIList.get(i), RpiLXX.INF_EDITED));
        sessions.set(i, lxx.vRPIList.get(i));
        n++;
      } catch (Exception x) {
        System.out.println(lxx.vRPIList.get(i) + ": " + x);
      }
    }
    message("Submit All Scaled: " + n + " sessions submitted" + (missing > 0 ? ", " + missing + " not in the database" : ""));
    reshow();
  }

  void menuTwinSessionsVLF_actionPerformed(ActionEvent e) {
    if (sessionList.getSelectedIndex() < 0) { message("Select a session first"); return; }
    // lxx.preface belongs to the last session read, which after showSession is the selected one.
    showSpectrogram("TTD sessions of program " + lxx.preface.program, lxx.preface.program);
  }

  /** The dynamic spectrogram of the TTD sessions (of program, when > 0) in a window of its own. */
  private void showSpectrogram(String title, int program) {
    // A read failure below returns before any memory is allocated or a window opens.
    if (!lxx.dynamicSpectrogramPossible()) { message("No TTD sessions in the list"); return; }
    lxx.setSessionPosition(lxx.searchSession(-1, " TTD ", 1));
    try {
      lxx.readProgram(); // fillDynamicSpectrogramData takes the databin's names from the session read
    } catch (Exception e) {
      message("Cannot read the first TTD session: " + e);
      return;
    }
    lxx.allocateDynamicSpectrogramMemory();
    WaitWindow w = new WaitWindow(this, title);
    w.setVisible(true);
    // n, the number of sessions filled, sets how many columns the image reads.
    int n = lxx.fillDynamicSpectrogramData(w, program);
    w.dispose();
    JFrame f = new JFrame(title + ": " + n + " sessions");
    f.add(new DynamicSpectrogramImage(lxx, n));
    f.setSize(800, 500);
    f.setLocationRelativeTo(this);
    f.setVisible(true);
    // Filling moved lxx through the TTD sessions, so the selected session is read again.
    reshow();
    status.setText(f.getTitle());
  }

  void exit() {
    // Saves the expert panels and the settings before the connection closes, because saveExpert
    // needs it open.
    saveExpert();
    cp.saveProperties();
    try {
      connect.close();
    } catch (SQLException e) {
      System.out.println(e.getMessage());
    }
    System.exit(0);
  }
}
