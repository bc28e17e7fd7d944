/*
 * Writes a packet file of two sessions, each followed by an HK record, under dir/2001_05, and adds
 * database rows pointing into it by file name and byte offset, plus a blob and a scaling row for
 * the second session. Tests build RpiLXX lists from a FileCatalog fed by the query dialog, from a
 * FileRpiSessionList over a text file of MET lines, or with an empty path, then check session
 * data, HK text and ESPAS XML. After each test the rows are deleted, committed, and useCacheFiles
 * is reset.
 */
package GalroRen;

import static org.junit.jupiter.api.Assertions.*;

import Expert.Expert;
import General.TimeScale;
import General.WaitWindow;
import ZendeTix.CacheOptions;
import ZendeTix.QueryDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Session lists of FileCatalog and FileRpiSessionList; scaling from table SCALING; ESPAS records. */
class DatabaseSessionsTest {
  static final long MET0 = 3000000;
  static final int ID = 940101;
  static final String NAME = "IMAGE_RPI_200105_a.pkt";
  @TempDir Path dir;
  RPI_ControlPar cp = new RPI_ControlPar();
  RPIConnect db = cp.getDbConnect();
  WaitWindow wait = new WaitWindow(null, "list");

  /**
   * Binds each value by position, from 1, runs the statement and closes it.
   */
  void sql(String q, Object... v) throws SQLException {
    PreparedStatement ps = db.prepareStatement(q);
    for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
    ps.execute();
    ps.close();
  }

  /** dir/2001_05/NAME: sessions at MET0 (row ID) and MET0 + 100 (ID + 1, X dB + 5) each with an
   *  HK record (the second's row ID); the second also as a blob, scaled by expert 1. */
  @BeforeEach void rows() throws Exception {
    db.open("jdbc:firebirdsql://localhost/rpi", "DB_USER", "DB_PASSWORD", null);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(b);
    RpiLXXTest.session(o, MET0, 0);
    RpiLXXTest.hk(o, MET0 + 50, "first");
    // Byte offsets of the second session and its HK record, stored below as OFFSET_L of their
    // rows.
    int second = b.size();
    RpiLXXTest.session(o, MET0 + 100, 5);
    int hk = b.size();
    RpiLXXTest.hk(o, MET0 + 150, "second");
    Files.write(Files.createDirectories(dir.resolve("2001_05")).resolve(NAME), b.toByteArray());
    RpiLXX w = new RpiLXX(cp);
    ScalingTest.scaling(w, MET0 + 100, 1);
    // With gradients 2 and 3 the start values read back later are 50 - 2 * 0.4 and 120 - 3 * 0.2
    // kHz.
    w.CM.setPerSecGradients(2, 3);
    sql("INSERT INTO DATABIN VALUES (?, 'PRD')", ID);
    sql("INSERT INTO PROGRAM VALUES (?, 7, ?)", ID, ID);
    sql("INSERT INTO FILEDESC VALUES (?, ?)", ID, NAME);
    Timestamp t = Timestamp.valueOf("1985-01-01 10:00:00");
    String s = "INSERT INTO SESSIONHEAD (IDENT, MET_IN_SEC, TIME_UT, FILE_ID, OFFSET_M, OFFSET_L, PROGRAM_ID)"
        + " VALUES (?, ?, ?, ?, 0, ?, ?)";
    // MET_IN_SEC is in seconds: (MET0 + 10) / 10.0 = 300001.0, listed back as MET0 + 10. Both rows
    // get the 1985-01-01 time the query window selects.
    sql(s, ID, (MET0 + 10) / 10.0, t, ID, 0, ID);
    sql(s, ID + 1, (MET0 + 110) / 10.0, t, ID, second, ID);
    sql("INSERT INTO HKHEAD VALUES (?, ?, ?, ?, 0, ?, 26)", ID, (MET0 + 150) / 10.0, t, ID, hk);
    sql("INSERT INTO SESSIONBLOB VALUES (?, ?)", ID + 1, RpiLXXTest.bytes(MET0 + 100, 0));
    sql("INSERT INTO SCALING VALUES (?, 1, ?)", ID + 1, w.si.body());
  }

  @AfterEach void clean() throws Exception {
    // useCacheFiles is static and one test sets it false, so it is set back for later tests.
    CacheOptions.useCacheFiles = true;
    for (String t : new String[] {"DATABIN WHERE IDENT", "PROGRAM WHERE IDENT", "FILEDESC WHERE IDENT",
        "SESSIONHEAD WHERE IDENT", "HKHEAD WHERE IDENT", "SESSIONBLOB WHERE SESSION_ID", "SCALING WHERE SESSION_ID"})
      sql("DELETE FROM " + t + " IN (?, ?)", ID, ID + 1);
    db.dbCommit();
    db.close();
  }

  /** The query dialog's sessions of 1985.01.01 listed by a FileCatalog over path. */
  RpiLXX list(String path) throws Exception {
    RPIQueryOptions q = new RPIQueryOptions();
    q.setMinTime(new TimeScale("1985.01.01"));
    q.setMaxTime(new TimeScale("1985.01.02"));
    QueryDialog d = new QueryDialog(cp, null, "Query", true);
    d.setFields(q);
    d.run();
    d.dispose();
    FileCatalog cat = new FileCatalog(cp, path);
    cat.setDataQuery(d.getQuery());
    RpiLXX lxx = new RpiLXX(cp);
    lxx.createList(wait, cat);
    return lxx;
  }

  @Test void catalogListsQueriedSessionsAndHk() throws Exception {
    RpiLXX lxx = list(dir.toString());
    FileCatalog hk = new FileCatalog(cp, dir.toString());
    hk.setHkQuery("SELECT MET_IN_SEC, F.NAME, OFFSET_M, OFFSET_L, APID, H.IDENT FROM HKHEAD H, FILEDESC F"
        + " WHERE H.FILE_ID = F.IDENT AND H.TIME_UT >= '1985-01-01' AND H.TIME_UT < '1985-01-02' ORDER BY MET_IN_SEC");
    lxx.createList(wait, hk);
    assertEquals(List.of(MET0 + 10, MET0 + 110), lxx.vRPIMET);
    assertEquals(dir.resolve("2001_05").resolve(NAME).toString(), lxx.vRPIFileList.get(1));
    // Position 1 is the second session, whose file values are 5 dB above the first's 25, giving
    // 30.
    lxx.setSessionPosition(1);
    lxx.readProgram();
    assertEquals(MET0 + 110, lxx.startMET);
    assertEquals(30, lxx.data[2][5][0][0]);
    // APID 26 shows in the HK list in hex as 1a.
    assertTrue(lxx.vRPIHKList.get(0).endsWith(" ApID=1a #1"));
    lxx.readHk();
    assertEquals("second", lxx.hk.text);
  }

  @Test void sessionListLooksUpMetLines() throws Exception {
    Path f = dir.resolve("list.txt");
    // "MET=3000010 a" and "x MET=300011.0,y" give MET0 + 10 and MET0 + 110; the blank line, "none"
    // and MET=12 add nothing.
    Files.write(f, List.of("MET=" + (MET0 + 10) + " a", "", "none", "x MET=" + (MET0 + 110) / 10.0 + ",y", "MET=12"));
    FileRpiSessionList sl = new FileRpiSessionList(cp, dir.toString(), f.toString());
    RpiLXX lxx = new RpiLXX(cp);
    lxx.createList(wait, sl);
    assertEquals(List.of(MET0 + 10, MET0 + 110), lxx.vRPIMET);
    // Without setSessionPosition the first session is read, so data holds its 25.
    lxx.readProgram();
    assertEquals(25, lxx.data[2][5][0][0]);
  }

  interface Rec { void write() throws Exception; }

  static String espas(Rec r) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Output goes to out in the order header, records, finalize, and is read back as UTF-8.
    FileESPASMetadata.setupWriter(out);
    FileESPASMetadata.writeHeader("test", "1", "content");
    r.write();
    FileESPASMetadata.finalizeWriting();
    return out.toString("UTF-8");
  }

  @Test void scaledDatabaseSessionGivesEspasRecords() throws Exception {
    // With cache files off and expert 1 set, the scaling read back is the SCALING row of expert 1.
    RpiLXX lxx = list("");
    CacheOptions.useCacheFiles = false;
    lxx.expertIdent = 1;
    lxx.setSessionPosition(1);
    lxx.readProgram();
    ScalingInfo si = lxx.si;
    assertEquals(2, si.totalTraces());
    assertEquals(50 - 2 * 0.4, si.localPlasma.gyroFrequencyAtStart_kHz(), 1e-9);
    assertEquals(120 - 3 * 0.2, si.localPlasma.plasmaFrequencyAtStart_kHz(), 1e-9);

    Expert e = new Expert(1, "Expert", "One", "E1");
    String x = espas(() -> FileScalingESPASMetadata.writeOneRecord(si, ID,
        ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_PROFILE, "pg", e, "ok"));
    assertTrue(x.contains("<localID>IMAGE_RPI_PlasmagramDerived_" + ID + "_E1<"), x);
    // The record holds time positions at the session start and 600 ms later.
    for (int ms : new int[] {0, 600})
      assertTrue(x.contains("<gml:timePosition>" + new TimeScale(lxx.startTime.getTimeInMillis() + ms).toFormatISO8601()));
    // a profile point in km
    assertTrue(x.contains("<gml:pos>6371.2 12742.4 25484.8</gml:pos>"));
    ESPAS_CompositeProcess_Plasmagrams p = ESPAS_CompositeProcess_Plasmagrams.PLASMAGRAM_ACBM;
    x = espas(() -> FilePlasmagramESPASMetadata.writeOneRecord(si, ID, p, 1, "Expert One", 1, "Expert One", ""));
    assertTrue(x.contains("<localID>IMAGE_RPI_PlasmagramImage_" + ID + "_E1_D1<"), x);
    assertTrue(x.contains("<om:procedure xlink:href=\"" + p.getUrl() + "\""));
  }
}
