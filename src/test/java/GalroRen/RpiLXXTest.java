/*
 * Writes L0 packet (PKT) and indexed package (PKG) files, an RSI scaling file and database blobs,
 * then lists them into RpiLXX and checks how entries merge. It also checks session times and data,
 * plasmagram and column output, copying a session into a packet file, and housekeeping reads. The
 * static RpiLXX switches and CacheOptions.useCacheFiles are restored after each test. The database
 * test inserts rows with id 940001 and deletes them in its finally block.
 */
package GalroRen;

import static org.junit.jupiter.api.Assertions.*;

import General.CommonConst;
import General.FileRW;
import General.WaitWindow;
import ZendeTix.CacheOptions;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RpiLXX over L0 packet and package files, an RSI scaling file and database blobs. */
class RpiLXXTest {
  static final long MET0 = 1000000;
  @TempDir Path dir;
  RPI_ControlPar cp = new RPI_ControlPar();

  @AfterEach void restore() {
    RpiLXX.setUncalibrationFlag(true);
    RpiLXX.setOrbitalDataFromDBFlag(true);
    CacheOptions.useCacheFiles = true;
  }

  /** A PRD session: 100 to 130 kHz in 4 steps stamped 10, 10, 10, 16 after met; 8 ranges; X dB
   *  10 f + r + add. */
  static void session(DataOutputStream o, long met, float add) throws IOException {
    // Ranges start at 100 km and are 50 km apart.
    Preface p = L0Writer.preface(new Preface(), met, 4, 100, 50, 8);
    float[][] x = new float[4][8];
    for (int f = 0; f < 4; f++)
      for (int r = 0; r < 8; r++) x[f][r] = 10 * f + r + add;
    // Three steps share stamp 10; the reader is expected to report step offsets 10, 12, 14 and 16.
    L0Writer.session(o, p, new int[] {10, 10, 10, 16}, x);
  }

  /** An HK record: housekeeping text and a software message. */
  static void hk(DataOutputStream o, long met, String text) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(b);
    d.writeShort(0x1a);
    d.writeUTF(text);
    L0Writer.packet(o, FileL0.HOUSEKEEPING, met, b);
    // packet reset b, so the software-message packet holds only this string, stamped one unit
    // after the housekeeping record.
    d.writeUTF("msg " + text);
    L0Writer.packet(o, FileL0.SOFTWARE_MESSAGE, met + 1, b);
  }

  /**
   * A MET of 0 omits that part, so bytes(met, 0) is a session only and bytes(0, hkMet) is
   * housekeeping only.
   */
  static byte[] bytes(long sessionMet, long hkMet) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(b);
    if (sessionMet > 0) session(o, sessionMet, 0);
    if (hkMet > 0) hk(o, hkMet, "T=" + hkMet);
    return b.toByteArray();
  }

  File write(String name, byte[] b) throws IOException {
    File f = dir.resolve(name).toFile();
    try (FileOutputStream o = new FileOutputStream(f)) {
      o.write(b);
    }
    return f;
  }

  /** PKT: a session at MET0, an HK record, a session at MET0 + 100. */
  File pkt() throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(bytes(MET0, MET0 + 50));
    b.write(bytes(MET0 + 100, 0));
    return write("a.pkt", b.toByteArray());
  }

  /** PKG: the index, a session at MET0 + 200 (X dB + 100), an HK record. */
  File pkg() throws IOException {
    // The session is written apart first so that its size is known when the index offset of the HK
    // record is computed.
    ByteArrayOutputStream s = new ByteArrayOutputStream(), b = new ByteArrayOutputStream();
    session(new DataOutputStream(s), MET0 + 200, 100);
    DataOutputStream o = new DataOutputStream(b);
    // The index holds a count, then for each entry its type byte, MET and byte offset; 4 + 2 × 17
    // = 38 is where the session begins.
    o.writeInt(2);
    o.writeByte(FileL0.PREFACE);
    o.writeLong(MET0 + 210);
    o.writeLong(38);
    o.writeByte(FileL0.HOUSEKEEPING);
    o.writeLong(MET0 + 250);
    o.writeLong(38 + s.size());
    s.writeTo(o);
    hk(o, MET0 + 250, "pkg");
    return write("b.pkg", b.toByteArray());
  }

  void list(RpiLXX lxx, FileLXX f) throws Exception {
    // createList appends the file's entries to lxx's lists, and the file is closed once listing
    // ends.
    lxx.createList(new WaitWindow(null, "list"), f);
    f.close();
  }

  @Test void listsMergesAndReadsFiles() throws Exception {
    RpiLXX.setUncalibrationFlag(false);
    RpiLXX lxx = new RpiLXX(cp);
    list(lxx, new FileL0_PKT(cp, pkt().getPath()));
    assertEquals(2, lxx.totalDataSessions());
    // The second session is listed at its first step stamp, MET0 + 100 + 10.
    assertEquals(MET0 + 110, lxx.vRPIMET.get(1));
    // scaling of the second session, written as the temporary scaling file is
    lxx.setSessionPosition(1);
    lxx.readProgram();
    Trace t = lxx.si.addTrace();
    t.setStartFreq(1);
    t.setEndFreq(2);
    t.setRangeValue(1, 2.5);
    t.setRangeValue(2, 3);
    File rsi = dir.resolve("s.rsi").toFile();
    try (FileRW f = new FileRW(rsi.getPath(), "rw")) {
      lxx.si.write(f);
    }
    list(lxx, new FileScaling(cp, rsi.getPath()));
    list(lxx, new FileL0_PKG(cp, pkg().getPath()));
    assertEquals(3, lxx.totalDataSessions());
    String s = lxx.vRPIList.get(1);
    assertTrue(s.startsWith(cp.getMet().toTimeScaleUT(MET0 + 110).toShortUT() + " PRD pr7"), s);
    assertTrue(lxx.isInfo(s, RpiLXX.INF_SCALING_FILE) && lxx.isInfo(s, RpiLXX.INF_DATA_FILE));
    assertFalse(lxx.isInfo(lxx.vRPIList.get(0), RpiLXX.INF_SCALING_FILE));
    // PKT entries are expected as format 2 and PKG entries as format 1.
    assertEquals(2, (int)lxx.vRPIFormatLXXList.get(1));
    assertEquals(1, (int)lxx.vRPIFormatLXXList.get(2));

    // format 2 with the attached scaling
    lxx.readProgram();
    assertEquals(1, lxx.si.totalTraces());
    assertEquals(3, lxx.si.getTrace(0).getRangeValue(2), 1e-6);

    // format 2: times and data
    lxx.setSessionPosition(0);
    lxx.readProgram();
    assertEquals(0, lxx.si.totalTraces());
    assertEquals(MET0 + 10, lxx.startMET);
    assertEquals(MET0 + 16, lxx.endMET);
    // The offsets 10 to 16 span 6 MET units, which gives 600 ms.
    assertEquals(600, lxx.duration_ms);
    assertEquals(10, lxx.firstMetOffsetInSession);
    for (int f = 0; f < 4; f++) assertEquals(10 + 2 * f, lxx.freqHeader[f].metOffset);
    // One step lasts 2 units (0.2 s), so a fifth of it is 0.04 s.
    assertEquals(0.04, lxx.timeSinceStart_sec(102), 1e-9); // a fifth of the step after 100 kHz
    assertEquals(cp.getMet().toTimeScaleUT(MET0 + 10).getTimeInMillis(), lxx.startTime.getTimeInMillis());
    assertEquals(120, lxx.preface.indexToFrequency(2), 1e-9);
    // Step 2, range 5 holds 10 × 2 + 5 = 25.
    assertEquals(25, lxx.data[2][5][0][0]);
    assertEquals(4, lxx.getTotalPackets());
    lxx.allocatePlasmagramMemory();
    lxx.fillPlasmagramData(RpiLXX.MAX_OVER_ALL_REPETITIONS, RpiLXX.PLASMAGRAM_COLOR, RpiLXX.PLASMAGRAM_SIZE);
    assertEquals(25, lxx.plasmagramData[2][5][0], 1e-3);
    // The largest value is step 3, range 7: 30 + 7 = 37.
    assertEquals(37, lxx.maxColorInThisPlasmagram, 1e-3);
    lxx.setCurrentFrequency(2);
    lxx.setRangeScan(0);
    lxx.createColumnData();
    lxx.fillColumnData();
    String[] lines = lxx.columnsToText().split(lxx.newline);
    // Three header lines followed by one line per range, 8 in all.
    assertEquals(3 + 8, lines.length);
    assertTrue(lines[0].contains(lxx.binSpecs.names[0]));
    assertEquals(25, Float.parseFloat(lines[3 + 5].trim().split(" +")[1]), 1e-3);

    // readProgram(fileName, mode) copies the session's packets into a packet file
    File copy = dir.resolve("copy.pkt").toFile();
    lxx.readProgram(copy.getPath(), RpiLXX.REREAD_ALL);
    FileL0_PKT c = new FileL0_PKT(cp, copy.getPath());
    c.createList(null);
    c.close();
    assertEquals(1, c.vRPIList.size());
    assertEquals(MET0 + 10, c.vRPIMET.get(0));

    // format 1
    lxx.setSessionPosition(2);
    lxx.readProgram();
    assertEquals(MET0 + 210, lxx.startMET);
    // The PKG session adds 100, so step 1, range 3 holds 10 + 3 + 100 = 113.
    assertEquals(113, lxx.data[1][3][0][0]);

    // HK of formats 2 and 1, in list order
    assertEquals(2, lxx.totalHKSessions());
    assertTrue(lxx.vRPIHKList.get(0).endsWith(" ApID=1a #1"), lxx.vRPIHKList.get(0));
    lxx.setHkPosition(0);
    lxx.readHk();
    assertEquals("T=" + (MET0 + 50), lxx.hk.text);
    assertEquals(0x1a, lxx.hkHeader.apid);
    assertEquals(MET0 + 50, lxx.hkHeader.met);
    assertEquals("msg T=" + (MET0 + 50), lxx.msg.text);
    lxx.setHkPosition(1);
    lxx.readHk();
    assertEquals("pkg", lxx.hk.text);
    // The software message is stamped one unit after the HK record at MET0 + 250.
    assertEquals(MET0 + 251, lxx.msg.met);
  }

  @Test void readsBlobsOfTheDatabase() throws Exception {
    RpiLXX.setOrbitalDataFromDBFlag(false);
    RPIConnect db = cp.getDbConnect();
    db.open("jdbc:firebirdsql://localhost/rpi", "DB_USER", "DB_PASSWORD", null);
    int id = 940001;
    long met = MET0 + 500;
    String[] sql = {"INSERT INTO SESSIONHEAD (IDENT, MET_IN_SEC) VALUES (?, ?)",
        "INSERT INTO SESSIONBLOB VALUES (?, ?)", "INSERT INTO HKBLOB VALUES (?, ?)"};
    // MET_IN_SEC is met + 10 over 10; the session blob carries no HK, and the HK blob carries only
    // an HK record at met + 30.
    Object[] values = {(met + 10) / 10.0, bytes(met, 0), bytes(0, met + 30)};
    try {
      for (int i = 0; i < 3; i++) {
        PreparedStatement ps = db.prepareStatement(sql[i]);
        ps.setInt(1, id);
        ps.setObject(2, values[i]);
        ps.execute();
        ps.close();
      }
      RpiLXX lxx = new RpiLXX(cp);
      FileCatalog cat = new FileCatalog(cp, "");
      // The catalog queries supply the listing columns directly; a session listed this way is
      // expected to have no file and format 6.
      cat.setDataQuery("SELECT MET_IN_SEC, '0123456789abcdef.pkt', 0, 0, 'PRD', 7 FROM SESSIONHEAD WHERE IDENT = " + id);
      list(lxx, cat);
      cat = new FileCatalog(cp, "");
      // 26 is the decimal value of ApID 0x1a.
      cat.setHkQuery("SELECT MET_IN_SEC + 2, '0123456789abcdef.pkt', 0, 0, 26, IDENT FROM SESSIONHEAD WHERE IDENT = " + id);
      list(lxx, cat);
      assertEquals(1, lxx.totalDataSessions());
      assertNull(lxx.vRPIFileList.get(0));
      assertEquals(6, (int)lxx.vRPIFormatLXXList.get(0));

      // The first read skips the cache; the second, with caching on, must create a cache file
      // named from the zero-padded start MET.
      CacheOptions.useCacheFiles = false;
      lxx.readProgram();
      assertEquals(met + 10, lxx.startMET);
      assertEquals(35, lxx.data[3][5][0][0]);

      File cache = new File(CommonConst.getTempDir(), "Cache/l0_00000" + (met + 10) + ".pkt");
      cache.delete();
      CacheOptions.useCacheFiles = true;
      lxx.readProgram();
      assertTrue(cache.isFile());
      assertEquals(met + 16, lxx.endMET);
      // Step 1, range 2 holds 10 + 2 = 12.
      assertEquals(12, lxx.data[1][2][0][0]);

      lxx.readHk();
      assertEquals("T=" + (met + 30), lxx.hk.text);
      assertEquals(met + 30, lxx.hkHeader.met);

      RpiLXX.clearCache();
      // clearCache removes the file created by the cached read.
      assertFalse(cache.exists());
    } finally {
      for (String t : new String[] {"SESSIONHEAD WHERE IDENT", "SESSIONBLOB WHERE SESSION_ID", "HKBLOB WHERE HK_ID"})
        db.createStatement().execute("DELETE FROM " + t + " = " + id);
      db.dbCommit();
      db.close();
    }
  }
}
