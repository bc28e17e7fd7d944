/*
 * Runs the LORDELIA program end to end, in batch and in its window. ini writes LORDELIA.ini into
 * the temporary directory: the common settings come first, then any extra lines the test passes.
 * run starts LORDELIA as a separate process in that directory and returns everything it printed.
 * The batch tests lay down Synthetic sessions, either as packet files or as database rows. They
 * then check the list file, the log, the scaling files and the database rows that result. The
 * window test drives MainFrame on the event thread through every step of one session and then
 * through a session that cannot be read.
 */
package LORDELIA;

import static org.junit.jupiter.api.Assertions.*;

import GalroRen.FileScaling;
import GalroRen.RPIConnect;
import GalroRen.RPI_ControlPar;
import GalroRen.RpiLXX;
import GalroRen.Trace;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LORDELIA over synthetic plasmagrams (Synthetic) of 2003.03.03, the interval 03:00 to 03:30. */
class LordeliaTest {
  /**
   * The database tests need a Firebird server reachable at this URL, with the tables the
   * statements below write to.
   */
  static final String URL = "jdbc:firebirdsql://localhost/rpi";
  @TempDir Path dir;

  /**
   * Files.copy throws if its target exists, so ini can be called at most once per test. Its source
   * PlasmaRecConveyor.ini is resolved against the test JVM's working directory, not dir.
   */
  Path ini(String... lines) throws Exception {
    List<String> l = new ArrayList<>(List.of("User=DB_USER", "Password=DB_PASSWORD", "DataInputPath=" + dir,
        "rslDir=" + dir.resolve("rsl"), "LogFileName=" + dir.resolve("l.log"), "ListFileName=" + dir.resolve("l.txt"),
        "StartTime=2003.03.03 03:00:00", "EndTime=2003.03.03 03:30:00", "ExpertName=V1"));
    l.addAll(Arrays.asList(lines));
    Files.copy(Paths.get("PlasmaRecConveyor.ini"), dir.resolve("PlasmaRecConveyor.ini"));
    return Files.write(dir.resolve("LORDELIA.ini"), l);
  }

  /** LORDELIA.Lordelia in dir, given <Enter>; its output. */
  String run(int exit, String... args) throws Exception {
    // Using the running JVM's java binary and class path lets the child process load the test
    // classes as well, Synthetic among them.
    List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "LORDELIA.Lordelia"));
    cmd.addAll(Arrays.asList(args));
    // The working directory is dir, so the child finds LORDELIA.ini and the packet files there.
    // Merging stderr into stdout keeps the failure text in the captured output.
    Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    // LORDELIA waits for an Enter key, which this newline supplies. Closing stdin then gives end
    // of input to any later read.
    p.getOutputStream().write('\n');
    p.getOutputStream().close();
    // Reading all of the output before waitFor drains the pipe, so a child that prints a lot
    // cannot block on a full buffer and never exit.
    String out = new String(p.getInputStream().readAllBytes());
    // The captured output becomes the failure message when the exit code differs.
    assertEquals(exit, p.waitFor(), out);
    return out;
  }

  @Test
  void consoleBatchOverTheFilesOfTheInterval() throws Exception {
    // The database URL names one that cannot be opened, so the run falls back to the packet files
    // in DataInputPath and logs "No database".
    ini("DatabaseURL=jdbc:firebirdsql://localhost/nowhere");
    // Session a lies ten minutes into the interval and b an hour later, past EndTime. Each session
    // starts at met + 10, one second after its given time, because met counts tenths of a second.
    byte[] a = Synthetic.session(Synthetic.met("2003.03.03 03:10:00")), b = Synthetic.session(Synthetic.met("2003.03.03 04:10:00"));
    Files.write(dir.resolve("a.pkt"), a);
    Files.write(dir.resolve("b.pkt"), b); // after the interval
    run(0, "-c");
    // Only session a is listed.
    assertEquals(List.of("2003.03.03 03:10:01"), Files.readAllLines(dir.resolve("l.txt")));
    String log = Files.readString(dir.resolve("l.log"));
    assertTrue(log.contains("No database") && log.contains("2003.03.03 03:10:01: 1 traces"), log);

    RPI_ControlPar cp = new RPI_ControlPar();
    RpiLXX l = new RpiLXX(cp);
    // The scaling file lies under rslDir and is named after the session's start time.
    FileScaling f = new FileScaling(cp, dir.resolve("rsl/20030303_031001.rsi").toString());
    l.createList(null, f);
    f.close();
    l.readProgram();
    assertEquals(1, l.si.totalTraces());
    Trace t = l.si.getTrace(0);
    // Synthetic puts the echo on steps 8 to 40, so the trace must at least cover steps 9 to 39.
    assertTrue(t.getStartFreqIndex() <= 9 && t.getEndFreqIndex() >= 39, t.getStartFreqIndex() + " " + t.getEndFreqIndex());
    // The range is turned back into a range index: Earth radii times 6371.2 km, minus the first
    // range of 1000 km, divided by the 200 km step. For step 16, echo gives 10 + 8 * 3 / 4 = 16,
    // that is 4200 km or about 0.659 radii.
    for (int i = t.getStartFreqIndex(); i <= t.getEndFreqIndex(); i++)
      assertEquals(Synthetic.echo(i), (t.getRangeValue(i) * 6371.2 - 1000) / 200, 1.01, "step " + i);
  }

  @Test
  void consoleBatchOverTheDatabaseSkipsSessionsRatedByHand() throws Exception {
    RPIConnect c = new RPIConnect();
    c.open(URL, "DB_USER", "DB_PASSWORD", null);
    // These rows give a PRD databin, program 7 and the file for ident 952001. The ALLRATES row
    // rates session 952002 in category 8 as expert 1, which makes it a session rated by hand.
    String[] sql = {"INSERT INTO DATABIN VALUES (952001, 'PRD')", "INSERT INTO PROGRAM VALUES (952001, 7, 952001)",
        "INSERT INTO FILEDESC VALUES (952001, 'l0_2003030303.pkt')", "INSERT INTO ALLRATES (SESSION_ID, EXPERT_ID, RATECAT_ID, RATE) VALUES (952002, 1, 8, 1)"};
    try {
      for (String s : sql) c.createStatement().executeUpdate(s);
      // Two sessions, ten and twenty minutes into the interval, with idents 952001 and 952002.
      // MET_IN_SEC is (met + 10) / 10, their start in seconds.
      for (int i = 1; i <= 2; i++) {
        long met = Synthetic.met("2003.03.03 03:" + i + "0:00");
        PreparedStatement ps = c.prepareStatement("INSERT INTO SESSIONHEAD VALUES (?, ?, ?, 952001, 0, 0, 952001, 3, 1, 1)");
        ps.setInt(1, 952000 + i);
        ps.setDouble(2, (met + 10) / 10.0);
        ps.setString(3, "2003-03-03 03:" + i + "0:01");
        ps.executeUpdate();
        ps = c.prepareStatement("INSERT INTO SESSIONBLOB VALUES (?, ?)");
        ps.setInt(1, 952000 + i);
        ps.setBytes(2, Synthetic.session(met));
        ps.executeUpdate();
      }
      c.dbCommit();
      ini("DatabaseURL=" + URL, "SaveInDatabase=true", "SaveTraces=false", "SkipManuallyRatedSessions=true");
      String out = run(0, "-c");
      assertEquals(List.of("2003.03.03 03:10:01"), Files.readAllLines(dir.resolve("l.txt")), out);
      assertFalse(dir.resolve("rsl").toFile().exists());
      RpiLXX l = new RpiLXX(new RPI_ControlPar(c));
      l.si.readFromDB(25, 952001);
      assertEquals(1, l.si.totalTraces());
      // The first part selects the category 8 rates of expert 25 for both sessions. The second
      // part adds a row for any scaling of 952002. A single row for 952001 with rate 1 shows that
      // the hand-rated session got neither a rate nor a scaling.
      ResultSet rs = c.createStatement().executeQuery("SELECT SESSION_ID, RATE FROM ALLRATES WHERE EXPERT_ID = 25"
          + " AND RATECAT_ID = 8 AND SESSION_ID BETWEEN 952001 AND 952002 UNION ALL SELECT SESSION_ID, 0 FROM SCALING"
          + " WHERE SESSION_ID = 952002");
      assertTrue(rs.next());
      assertEquals(952001, rs.getInt(1));
      assertEquals(1, rs.getDouble(2));
      assertFalse(rs.next());
    } finally {
      // Rows are deleted first from the tables that name the idents, then from the program, file
      // and databin rows that the session head rows point to.
      for (String t : new String[] {"SCALING WHERE SESSION_ID", "ALLRATES WHERE SESSION_ID", "SESSIONBLOB WHERE SESSION_ID",
          "SESSIONHEAD WHERE IDENT", "FILEDESC WHERE IDENT", "PROGRAM WHERE IDENT", "DATABIN WHERE IDENT"})
        c.createStatement().executeUpdate("DELETE FROM " + t + " BETWEEN 952001 AND 952002");
      c.dbCommit();
      c.close();
    }
  }

  @Test
  void helpAndABadShareDir() throws Exception {
    // The usage text goes to the output with exit code 0.
    assertTrue(run(0, "-h").contains("-sd         Shared resources directory"));
    // -sd is checked before -h
    assertTrue(run(1, "-sd:nowhere", "-h").contains("Illegal directory nowhere does not exist"));
  }

  @Test
  void aConveyorWithNoStoredSelectionHasNoSteps() {
    // A conveyor opened on a directory that does not exist has an empty selection.
    assertEquals(0, new PlasmaRecConveyor(dir.resolve("new").toString()).selectedRsNames.length);
  }

  @Test
  void guiInStepModeDrawsEachStepAndSavesTheSettings() throws Exception {
    Path ini = ini("DatabaseURL=jdbc:firebirdsql://localhost/nowhere", "StepMode=false");
    Files.write(dir.resolve("a.pkt"), Synthetic.session(Synthetic.met("2003.03.03 03:10:00")));
    Files.write(dir.resolve("b.pkt"), Synthetic.session(Synthetic.met("2003.03.03 03:20:00")));
    Lordelia_ControlPar cp = new Lordelia_ControlPar(new String[] {"-i:" + ini});
    List<String> seen = new ArrayList<>();
    MainFrame[] frame = new MainFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      MainFrame m = new MainFrame(cp, new Processor(null, cp));
      m.stepMode.doClick();
      m.sessions.setSelectedIndex(0);
      // Each pass records the class name of the drawn content, or the title when there is none.
      // step returns false once the last step has been drawn.
      do seen.add(m.image.content == null ? m.image.title : m.image.content.getClass().getSimpleName());
      while (m.step());
      seen.add(m.image.title + " " + m.processor.LXX.si.totalTraces());
      // Deleting b.pkt before selecting it makes reading the second session fail.
      dir.resolve("b.pkt").toFile().delete();
      m.sessions.setSelectedIndex(1);
      frame[0] = m;
      // The closing event is dispatched on the event thread, which writes back the settings and
      // the first session's scaling that the assertions below check.
      m.dispatchEvent(new WindowEvent(m, WindowEvent.WINDOW_CLOSING));
    });
    // The first entry is the session title shown before any step has run. The last entry is the
    // title after scaling, with its trace count.
    assertEquals(List.of("2003.03.03 03:10:01 PRD pr7  D ", "PlasmagramContentWithRD_SM", "PlasmagramContentWithRD_SM",
        "PlasmagramContent", "ImageContent", "ImageContent", "ImageContent", "ImageContent", "ImageContent", "Dots",
        "Traces", "Plasmagram scaled 1"), seen);
    // a session that cannot be read: said in the window, nothing of the session before drawn
    assertTrue(frame[0].image.title.startsWith("2003.03.03 03:20:01 PRD pr7  D : cannot be read"), frame[0].image.title);
    // A failed read clears the plasmagram and the traces of the session before it.
    assertNull(frame[0].processor.LXX.plasmagramData);
    assertEquals(0, frame[0].processor.LXX.si.totalTraces());
    assertTrue(Files.readAllLines(ini).contains("StepMode=true"));
    assertTrue(new File(dir.toFile(), "rsl/20030303_031001.rsi").isFile());
  }
}
