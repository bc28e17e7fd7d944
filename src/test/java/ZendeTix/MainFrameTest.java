/*
 * Drives the ZendeTix MainFrame handlers on the event thread against a packet file of four
 * sessions and a scaling file for the first. open points the user directory at a temporary
 * directory with a ZendeTix.ini that names the database. It builds the frame and adds the packet
 * file. It then scales session 0 by hand through the frame's shared RpiLXX, writes that scaling to
 * s.rsi and adds the file as a second source. The tests call menu handlers, session and expert
 * selection, and logIn, then read the sessions back to check the results. close disposes of the
 * frame, closes the database connection and restores the user directory.
 */
package ZendeTix;

import static org.junit.jupiter.api.Assertions.*;

import General.CommonConst;
import General.FileRW;

import GalroRen.FileL0_PKT;
import GalroRen.FileScaling;
import GalroRen.L0Writer;
import GalroRen.LocalPlasma;
import GalroRen.Preface;
import GalroRen.RPIConnect;
import GalroRen.RpiLXX;
import GalroRen.Trace;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Tools commands through MainFrame's handlers, on an L0 packet file of four sessions (PRD pr7,
 * TTD pr7, TTD pr7, TTD pr77) and an RSI file scaling the first: one trace over its four
 * frequencies, the virtual ranges of fpe rising from 50 kHz by 20 kHz per Earth radius; fpe 50,
 * fce 25 kHz, stored with drift rates the orbit does not give.
 */
class MainFrameTest {
  /**
   * met counts tenths of a second, so sessions 100 apart start 10 s apart.
   */
  static final long MET0 = 3000000;
  static final String URL = "jdbc:firebirdsql://localhost/rpi";
  @TempDir Path dir;
  String userDir = CommonConst.getUserDir();
  BB_ControlPar cp;
  MainFrame frame;
  RpiLXX lxx;

  interface Job { void run() throws Exception; }

  /**
   * Runs the job on the event thread and waits for it. A checked or runtime exception thrown there
   * is rethrown on the test thread, so the test fails with its real cause.
   */
  static void edt(Job job) throws Exception {
    Exception[] e = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        job.run();
      } catch (Exception x) {
        e[0] = x;
      }
    });
    if (e[0] != null) throw e[0];
  }

  /** A session of databin kind: 100 to 130 kHz in 4 steps stamped met + 10, 12, 14, 16; 8 ranges. */
  static void session(DataOutputStream o, long met, int kind, int program) throws IOException {
    // Four frequency steps and 8 ranges, from 0 km in steps of 50 km.
    Preface p = L0Writer.preface(new Preface(), met, 4, 0, 50, 8);
    p.program = program;
    p.dataFmt[0] = kind;
    float[][] x = new float[4][8];
    for (int f = 0; f < 4; f++)
      for (int r = 0; r < 8; r++) x[f][r] = 10 * f + r;
    L0Writer.session(o, p, new int[] {10, 12, 14, 16}, x);
  }

  @BeforeEach void open() throws Exception {
    CommonConst.setUserDir(dir.toString());
    Files.write(dir.resolve("ZendeTix.ini"), List.of("DatabaseURL=" + URL));
    cp = new BB_ControlPar();
    edt(() -> frame = new MainFrame(cp, null));
    lxx = frame.lxx;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(b);
    // Each pair is the databin kind and the program. Following the class comment, kind 6 is the
    // PRD session and kind 8 the TTD ones.
    int[][] kinds = {{6, 7}, {8, 7}, {8, 7}, {8, 77}};
    for (int i = 0; i < 4; i++) session(o, MET0 + 100 * i, kinds[i][0], kinds[i][1]);
    File pkt = Files.write(dir.resolve("a.pkt"), b.toByteArray()).toFile();
    edt(() -> frame.addSource(new FileL0_PKT(cp, pkt.getPath())));
    assertEquals(4, frame.sessionList.getModel().getSize());
    lxx.setSessionPosition(0);
    lxx.readProgram();
    Trace t = lxx.si.addTrace();
    t.setStartFreq(0);
    t.setEndFreq(3);
    for (int i = 0; i < 4; i++) {
      double f = 100 + 10 * i;
      // This is the virtual range over a linear profile that rises from 50 kHz by 20 kHz per Earth
      // radius. For f = 100 it gives 5 × (π/2 − asin 0.5) ≈ 5.236 radii.
      t.setRangeValue(i, f / 20 * (Math.PI / 2 - Math.asin(50 / f)));
    }
    lxx.si.localPlasma.setPlasmaFrequencyAtStart(50);
    lxx.si.localPlasma.setGyroFrequencyAtStart(25);
    lxx.CM.setPerSecGradients(5, 1);
    File rsi = dir.resolve("s.rsi").toFile();
    try (FileRW f = new FileRW(rsi.getPath(), "rw")) {
      lxx.si.write(f);
    }
    edt(() -> frame.addSource(new FileScaling(cp, rsi.getPath())));
  }

  @AfterEach void close() throws Exception {
    edt(() -> frame.dispose());
    cp.getDbConnect().close();
    CommonConst.setUserDir(userDir);
  }

  void read(int session) throws Exception {
    lxx.setSessionPosition(session);
    lxx.readProgram();
  }

  /**
   * An edited session has both a temporary scaling file and the INF_EDITED mark.
   */
  boolean edited(int session) {
    return lxx.vRPITempScalingFileList.get(session) != null && lxx.isInfo(lxx.vRPIList.get(session), RpiLXX.INF_EDITED);
  }

  @Test void recomputeAllProfilesInvertsTheTraces() throws Exception {
    edt(() -> frame.menuRecomputeAllProfiles_actionPerformed(null));
    assertTrue(edited(0));
    assertFalse(edited(1));
    read(0);
    Trace t = lxx.si.getTrace(0);
    assertEquals(4, t.profileLength);
    for (int i = 0; i < 4; i++) {
      // ne is (f / 8.98e-3)² with f in MHz. At 100 kHz that is about 124 per cm³.
      assertEquals(Math.pow((0.1 + 0.01 * i) / 8.98e-3, 2), t.profileNE[i], 1e-3);
      // the real range where fpe = f on the linear profile
      assertEquals(2.5 + 0.5 * i, t.profileRFS[i], 1e-4);
    }
  }

  @Test void recomputeAllResonancesUsesTheOrbit() throws Exception {
    read(0);
    // Before recomputing, the drift stored in the scaling file is read back.
    assertEquals(5, lxx.CM.fceDriftPerSec_kHz);
    edt(() -> frame.menuRecomputeAllResonances_actionPerformed(null));
    assertTrue(edited(0));
    // Session 3 has no scaling, so recomputing leaves it unmarked.
    assertFalse(edited(3));
    read(0);
    LocalPlasma lp = lxx.si.localPlasma;
    assertEquals("Recomputed", lp.statusToString());
    // no orbit elements: the field model gives no drift
    assertEquals(0, lxx.CM.fceDriftPerSec_kHz);
    // harmonics 100 and 125 kHz lie within 100..130 kHz
    assertEquals(4, lp.firstQHarmonicWithinPlasmagram);
    // 4 × 25 = 100 and 5 × 25 = 125 kHz fall in the band, while 6 × 25 = 150 lies above it.
    assertEquals(5, lp.lastQHarmonicWithinPlasmagram);
    // fuh = sqrt(50² + 25²) ≈ 55.9 kHz.
    assertEquals(Math.hypot(50, 25), lp.upperHybridFrequency_kHz(), 1e-9);
    // Recomputing the resonances drops the profile that the traces had.
    assertEquals(0, lxx.si.getTrace(0).profileLength);
  }

  @Test void submitAllScaledNeedsAnExpertAndClearsTheMarks() throws Exception {
    edt(() -> frame.menuRecomputeAllProfiles_actionPerformed(null));
    edt(() -> frame.menuSubmitAllScaled_actionPerformed(null));
    // Without an expert the submit is refused, and the edit mark stays.
    assertTrue(frame.status.getText().contains("log in as an expert"), frame.status.getText());
    assertTrue(edited(0));

    RPIConnect c = cp.getDbConnect();
    c.connectRPIExpert(URL, "E1", "EXPERT_PASSWORD");
    int id = 960001;
    // The head row's MET_IN_SEC equals session 0's start in seconds, so the submit stores the
    // scaling under this ident.
    PreparedStatement ps = c.prepareStatement("INSERT INTO SESSIONHEAD (IDENT, MET_IN_SEC) VALUES (?, ?)");
    ps.setInt(1, id);
    ps.setDouble(2, (MET0 + 10) / 10.0);
    ps.execute();
    ps.close();
    try {
      edt(() -> frame.menuSubmitAllScaled_actionPerformed(null));
      assertFalse(lxx.isInfo(lxx.vRPIList.get(0), RpiLXX.INF_EDITED));
      assertNull(lxx.vRPITempScalingFileList.get(0));
      lxx.si.init();
      // The submitted scaling is read back under the logged-in expert's ident.
      lxx.si.readFromDB(c.getExpertIdent(), id);
      assertEquals(4, lxx.si.getTrace(0).profileLength);
      assertEquals(50, lxx.si.localPlasma.plasmaFrequency_kHz());
    } finally {
      c.createStatement().execute("DELETE FROM SCALING WHERE SESSION_ID = " + id);
      c.createStatement().execute("DELETE FROM SESSIONHEAD WHERE IDENT = " + id);
      c.dbCommit();
    }
  }

  @Test void fixedFrequencySoundingsLieAlongTime() throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    Preface p = L0Writer.preface(new Preface(), MET0 + 1000, 4, 0, 50, 8);
    // With no frequency sweep all four soundings share one frequency, so the plasmagram's x axis
    // is time.
    p.upFreq = p.stFreq;
    p.numDopps[0] = 3; // 8 pulses at 10 a second: 0.8 s a sounding
    L0Writer.session(new DataOutputStream(b), p, new int[] {10, 10, 10, 10}, new float[4][8]);
    File pkt = Files.write(dir.resolve("ff.pkt"), b.toByteArray()).toFile();
    edt(() -> frame.addSource(new FileL0_PKT(cp, pkt.getPath())));
    // Index 4 is the session just added after the four from open.
    edt(() -> frame.sessionList.setSelectedIndex(4));
    PlasmagramImage im = frame.plasmagramImage;
    edt(() -> im.calcSize());
    // Sounding i starts at 0.8 i s.
    for (int i = 0; i < 4; i++) assertEquals(0.8 * i, im.frequencyArray[i], 1e-6);
    // The last sounding maps to the rightmost pixel of the frame.
    assertEquals(im.frame.width - 1, im.physicalToAxisXpos((float)im.frequencyArray[3]));
  }

  @Test void aWrongPasswordOnlySaysTheLogInFailed() throws Exception {
    edt(() -> frame.logIn("E1", "wrong"));
    assertTrue(frame.status.getText().startsWith("Cannot log in as E1: "), frame.status.getText());
    // A failed login keeps the connection that was opened from the ini.
    assertTrue(cp.getDbConnect().isConnected());
  }

  /**
   * Searches the component tree depth first, testing each component before its children. Returns
   * the first instance of k, or null when there is none.
   */
  static <T> T find(Container c, Class<T> k) {
    for (Component x : c.getComponents()) {
      T t = k.isInstance(x) ? k.cast(x) : x instanceof Container ? find((Container)x, k) : null;
      if (t != null) return t;
    }
    return null;
  }

  List<String> experts() {
    List<String> l = new ArrayList<String>();
    for (int k = 0; k < frame.expertBox.getItemCount(); k++) l.add(frame.expertBox.getItemAt(k));
    return l;
  }

  /** Sessions 1 and 2 in the database: E1 and V1 rated 1, V1 published a comment on it; V1 rated 2
   *  and commented it unpublished; V1's scaling of 1 is the trace of session 0. */
  @Test void anotherExpertsScalingRatesAndPublishedCommentAreShownReadOnly() throws Exception {
    RPIConnect c = cp.getDbConnect();
    // ALLRATES rows hold session, expert, category and rate. The last ALLSNCOMM value marks a
    // comment as published (1) or not (0). The heads sit at the starts of sessions 1 and 2.
    String[] sql = {"INSERT INTO SESSIONHEAD (IDENT, MET_IN_SEC) VALUES (960011, " + (MET0 + 110) / 10.0 + ")",
        "INSERT INTO SESSIONHEAD (IDENT, MET_IN_SEC) VALUES (960012, " + (MET0 + 210) / 10.0 + ")",
        "INSERT INTO ALLRATES VALUES (960011, 1, 8, 1)", "INSERT INTO ALLRATES VALUES (960011, 25, 8, 3)",
        "INSERT INTO ALLRATES VALUES (960012, 25, 8, 2)", "INSERT INTO ALLSNCOMM VALUES (960011, 25, 'published', 1)",
        "INSERT INTO ALLSNCOMM VALUES (960012, 25, 'unpublished', 0)"};
    try {
      for (String s : sql) c.createStatement().executeUpdate(s);
      // Session 0's trace is stored as expert 25's scaling of 960011, so it is shown for session
      // 1.
      lxx.si.writeToDB(25, 960011);
      c.dbCommit();
      // not logged in: the list, nothing chosen
      edt(() -> frame.sessionList.setSelectedIndex(1));
      assertEquals(List.of("Expert One", "LORDELIA V1"), experts());
      assertNull(frame.expertBox.getSelectedItem());

      edt(() -> frame.logIn("E1", "EXPERT_PASSWORD"));
      // Selecting session 2 before session 1 makes session 1 load again under the new login.
      // Selecting the index that is already selected would change nothing.
      edt(() -> frame.sessionList.setSelectedIndex(2));
      edt(() -> frame.sessionList.setSelectedIndex(1));
      JTable rates = find(frame.ratePanel, JTable.class);
      JTextArea comment = find(frame.commentPanel, JTextArea.class);
      // Your own rate is editable, and you have no scaling of your own.
      assertEquals("Expert One", frame.expertBox.getSelectedItem());
      assertEquals("1", rates.getValueAt(0, 1));
      assertTrue(rates.isCellEditable(0, 1));
      assertEquals(0, lxx.si.totalTraces());
      // Choosing the other expert shows their rate, published comment and scaling, all read-only.
      edt(() -> frame.expertBox.setSelectedItem("LORDELIA V1"));
      assertEquals("3", rates.getValueAt(0, 1));
      assertFalse(rates.isCellEditable(0, 1));
      assertEquals("published", comment.getText());
      assertFalse(comment.isEditable());
      assertEquals(1, lxx.si.totalTraces());
      // the Tools commands read as E1
      assertEquals(1, lxx.expertIdent);

      // Session 2 has only the unpublished comment, so the text stays empty.
      edt(() -> frame.sessionList.setSelectedIndex(2));
      assertEquals(List.of("Expert One", "LORDELIA V1"), experts());
      edt(() -> frame.expertBox.setSelectedItem("LORDELIA V1"));
      assertEquals("2", rates.getValueAt(0, 1));
      assertEquals("", comment.getText());
    } finally {
      for (String t : new String[] {"SESSIONHEAD WHERE IDENT", "ALLRATES WHERE SESSION_ID", "ALLSNCOMM WHERE SESSION_ID", "SCALING WHERE SESSION_ID"})
        c.createStatement().executeUpdate("DELETE FROM " + t + " BETWEEN 960011 AND 960012");
      c.dbCommit();
    }
  }

  @Test void twinSessionsVLFReadsTheTTDSessionsOfTheProgram() throws Exception {
    edt(() -> frame.sessionList.setSelectedIndex(0));
    // From the PRD session of program 7, the command reads sessions 1 and 2, the TTD sessions of
    // that program. Session 3 belongs to program 77.
    edt(() -> frame.menuTwinSessionsVLF_actionPerformed(null));
    double[] t = lxx.dynamicSpectrogramTime;
    // The array has one slot more than the sessions read, and that slot stays 0.
    assertEquals(3, t.length);
    for (int i = 0; i < 2; i++)
      assertEquals(cp.getMet().toTimeScaleUT(MET0 + 110 + 100 * i).getTimeInMinutes(), t[i], 1e-9);
    assertEquals(0, t[2]);
    // Step 1 lies at 110 kHz.
    assertEquals(110, lxx.dynamicSpectrogramFreq[1][1]);
    assertTrue(frame.status.getText().endsWith("program 7: 2 sessions"), frame.status.getText());
    // The command puts the session position back on the session it started from.
    assertEquals(0, lxx.getSessionPosition());
  }
}
