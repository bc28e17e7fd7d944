/*
 * Fills the database with five sessions: their header rows, L0 blobs, expert rates, one comment,
 * scalings of several kinds and two orbit rows. It then runs ESPASRecordGenerator in a separate
 * JVM and checks which XML records it writes and what they contain. All rows use ids 950001 to
 * 950005 and are deleted again in the finally block, whether the checks pass or not. The child's
 * working directory, java.io.tmpdir and console output all point into the temporary directory, so
 * every file it writes can be inspected there.
 */
package GalroRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One generator run over sessions, rates, comments and scaling in the database. */
class ESPASRecordGeneratorTest {
  static final long MET0 = 1708992000L + 12340; // 2005.06.01 00:20:34 UT
  /**
   * Capability fragments shared by the records; C.substring(12) drops the leading "#echoTraceX "
   * (11 characters plus the space) for the in-situ-only record.
   */
  static final String C = "#echoTraceX #fpe #electronDensityInSitu #fce #N_nfce #fuh #fx #fz";

  /** Capabilities in a record, in order. */
  static String capabilities(Path f) throws Exception {
    List<String> l = new ArrayList<>();
    // The greedy .* makes the group capture the final #fragment of each href, and the fragments
    // are joined with single spaces in document order.
    Matcher m = Pattern.compile("usedProcessCapability xlink:href=\".*(#\\w+)\"").matcher(Files.readString(f));
    while (m.find()) l.add(m.group(1));
    return String.join(" ", l);
  }

  @Test void writesOneRecordPerManualScalingExpert(@TempDir Path dir) throws Exception {
    RPI_ControlPar cp = new RPI_ControlPar();
    RPIConnect db = cp.getDbConnect();
    db.open("jdbc:firebirdsql://localhost/rpi", "DB_USER", "DB_PASSWORD", null);
    Statement st = db.createStatement();
    // sessions 950001 to 950005: rates expert:category:rate, scaling expert:kind (P profile, IT in
    // situ and traces, T traces, I in situ); 25 is the automatic expert; 950005 is before the window
    String[][] sessions = {
      {"1:13:1 1:8:1 25:8:5", "1:P"},
      {"1:8:2 950001:8:1", "1:T 950001:IT"},
      {"1:8:0 25:8:1", "1:I"},
      {"25:8:2", "25:T"},
      {"1:8:1", "1:T"}};
    try {
      st.executeUpdate("INSERT INTO DATABIN VALUES (950001, 'PRD')");
      st.executeUpdate("INSERT INTO PROGRAM VALUES (950001, 7, 950001)");
      st.executeUpdate("INSERT INTO FILEDESC VALUES (950001, '0123456789abcdef.pkt')");
      st.executeUpdate("INSERT INTO EXPERT VALUES (950001, 'X950001', 'Expert', 'Two', 0)");
      st.executeUpdate("INSERT INTO ALLSNCOMM (SESSION_ID, EXPERT_ID, COMMENT) VALUES (950001, 1, 'wide trac\u00e9')");
      PreparedStatement head = db.prepareStatement("INSERT INTO SESSIONHEAD VALUES (?, ?, ?, 950001, 0, 0, 950001, 1, 1, 1)");
      PreparedStatement blob = db.prepareStatement("INSERT INTO SESSIONBLOB VALUES (?, ?)");
      PreparedStatement scaling = db.prepareStatement("INSERT INTO SCALING VALUES (?, ?, ?)");
      for (int k = 0; k < sessions.length; k++) {
        int id = 950001 + k;
        // The first four sessions are 600 MET units apart, so k = 2 gives MET0 + 1200; the fifth
        // is moved far before the others.
        long met = k < 4 ? MET0 + 600 * k : MET0 - 200000000;
        head.setInt(1, id);
        // MET_IN_SEC holds met + 10, which is the first step's stamp in the L0 session, divided by
        // 10, the same scale as the ORBIT key below.
        head.setDouble(2, (met + 10) / 10.0);
        head.setTimestamp(3, cp.getMet().toTimeScaleUT(met + 10).toTimestamp());
        head.execute();
        blob.setInt(1, id);
        // With hkMet 0, bytes writes only the session packets and no housekeeping record.
        blob.setBytes(2, RpiLXXTest.bytes(met, 0));
        blob.execute();
        for (String r : sessions[k][0].split(" "))
          st.executeUpdate("INSERT INTO ALLRATES (SESSION_ID, EXPERT_ID, RATECAT_ID, RATE) VALUES (" + id + ", " + r.replace(':', ',') + ")");
        for (String s : sessions[k][1].split(" ")) {
          String[] e = s.split(":");
          RpiLXX lxx = new RpiLXX(cp);
          // The helper fills lxx.si with one trace with a two-point profile and a scaled local
          // plasma; the lines below strip it down to the requested kind.
          ScalingTest.scaling(lxx, met, 0);
          ScalingInfo si = lxx.si;
          if (!e[1].equals("P")) si.getTrace(0).profileLength = 0;
          if (e[1].equals("T")) si.localPlasma.reset();
          if (e[1].equals("I")) si.removeAllTraces();
          // Only the IT scaling gets the harmonic range 2 to 3; its record is the only one
          // expected to list #N_fQn and #kappa.
          si.localPlasma.firstQHarmonicWithinPlasmagram = e[1].equals("IT") ? 2 : 0;
          si.localPlasma.lastQHarmonicWithinPlasmagram = 3;
          scaling.setInt(1, id);
          scaling.setInt(2, Integer.parseInt(e[0]));
          scaling.setBytes(3, si.body());
          scaling.execute();
        }
      }
      // the spacecraft stands at GEI (0, 0, 10000) km around session 950001
      st.executeUpdate("INSERT INTO ORBIT VALUES (" + (MET0 / 10 - 60) + ", 0, 0, 10000)");
      st.executeUpdate("INSERT INTO ORBIT VALUES (" + (MET0 / 10 + 30) + ", 0, 0, 10000)");
      db.dbCommit();

      Path out = dir.resolve("RPI/Scaled");
      Files.createDirectories(out);
      File console = dir.resolve("out.txt").toFile();
      // The child runs with the same Java and classpath, and its working directory is dir, which
      // is where out was created.
      Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
          "-DDatabaseURL=jdbc:firebirdsql://localhost/rpi", "-Djava.io.tmpdir=" + dir, "-cp",
          System.getProperty("java.class.path"), "GalroRen.ESPASRecordGenerator")
          .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(console).start();
      assertEquals(0, p.waitFor());
      String log = Files.readString(console.toPath());
      assertTrue(log.endsWith("Done.\n"), log);

      TreeSet<String> names = new TreeSet<>();
      // Only files carrying these sessions' ids are compared, so records of any other sessions the
      // generator finds are ignored.
      for (String n : out.toFile().list()) if (n.contains("_9500")) names.add(n);
      String x = "Observation_RPI_PlasmagramDerived_";
      // One record per manual scaling: 950002 has two, one by expert 1 and one by expert 950001.
      // 950004 yields none because it was scaled only by the automatic expert 25, and 950005
      // yields none because it lies before the window.
      assertEquals(new TreeSet<>(Arrays.asList(x + "Profile_950001_E1.xml", x + "Traces_950002_E1.xml",
          x + "InsituTraces_950002_E950001.xml", x + "Insitu_950003_E1.xml")), names, log);
      assertEquals(C + " #electronDensityProfile", capabilities(out.resolve(x + "Profile_950001_E1.xml")));
      assertEquals("#echoTraceX", capabilities(out.resolve(x + "Traces_950002_E1.xml")));
      assertEquals(C + " #N_fQn #kappa", capabilities(out.resolve(x + "InsituTraces_950002_E950001.xml")));
      assertEquals(C.substring(12), capabilities(out.resolve(x + "Insitu_950003_E1.xml")));

      String profile = Files.readString(out.resolve(x + "Profile_950001_E1.xml"));
      // display and scaling expert E1 (profile rate), the comment, the orbit of the database
      assertTrue(profile.contains("/rpi/IMAGE_RPI_PlasmagramImage_950001_E1_D1/1\""), profile);
      assertTrue(profile.contains("Expert comments were provided: ...wide trac\u00e9; <"), profile);
      Matcher m = Pattern.compile("<gml:Point[^>]*>\\s*<gml:pos>(\\S+) (\\S+) (\\S+)<").matcher(profile);
      assertTrue(m.find(), profile);
      // Only the distance is checked: the square root of the summed squares of the gml:pos
      // coordinates must be within 0.2 of the 10000 km stored in ORBIT.
      double r = 0;
      for (int i = 1; i <= 3; i++) r += Math.pow(Double.parseDouble(m.group(i)), 2);
      assertEquals(10000, Math.sqrt(r), 0.2);

      String[] logs = dir.toFile().list((d, n) -> n.startsWith("ESPAS_RPI_Generator_") && n.endsWith(".log"));
      assertEquals(1, logs.length);
      // The single log ends with a line giving the time range and the number of records.
      assertTrue(Files.readString(dir.resolve(logs[0])).matches("(?s).* to .* = \\d+ records.\\s*"));
    } finally {
      // Rows keyed by SESSION_ID are removed first, then the rows keyed by IDENT, and everything
      // is committed once at the end.
      for (String t : new String[] {"ALLRATES", "SCALING", "ALLSNCOMM", "SESSIONBLOB"})
        st.executeUpdate("DELETE FROM " + t + " WHERE SESSION_ID BETWEEN 950001 AND 950005");
      st.executeUpdate("DELETE FROM ORBIT WHERE MET_IN_SEC IN (" + (MET0 / 10 - 60) + ", " + (MET0 / 10 + 30) + ")");
      for (String t : new String[] {"SESSIONHEAD", "EXPERT", "FILEDESC", "PROGRAM", "DATABIN"})
        st.executeUpdate("DELETE FROM " + t + " WHERE IDENT BETWEEN 950001 AND 950005");
      db.dbCommit();
      db.close();
    }
  }
}
