/*
 * Builds a little-endian L05 UDF file byte by byte and three small RPI CDF files with CdfWriter,
 * then lists them into one RpiLXX. It reads sessions back and checks their times, amplitudes,
 * frequencies and housekeeping, and finally subtracts a background from a plasmagram. The
 * uncalibration and background-subtraction switches are static on RpiLXX, so they are restored
 * after each test.
 */
package GalroRen;

import static org.junit.jupiter.api.Assertions.*;

import CDF.CdfWriter;
import CDF.FileL1;
import UDF.FileL05;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RpiLXX over L05 UDF files and the three kinds of RPI CDF files; background subtraction. */
class OtherReadersTest {
  static final long MET0 = 2000000;
  @TempDir Path dir;
  RPI_ControlPar cp = new RPI_ControlPar();
  RpiLXX lxx = new RpiLXX(cp);

  @AfterEach void restore() {
    RpiLXX.setUncalibrationFlag(true);
    RpiLXX.enableBackgroundSubtraction(false);
  }

  String title(long met, String s) {
    // List entries begin with the short UT of the MET, followed by the source kind and program.
    return cp.getMet().toTimeScaleUT(met).toShortUT() + s;
  }

  /** Little-endian: an RPIPL session at MET0, 3 steps stamped 5, 0, 9, 6 ranges, X dB 10 f + r,
   *  total gain 12; an HK record. */
  @Test void readsL05() throws Exception {
    Preface p = new Preface();
    p.met = MET0 - 5;
    // Program and number of steps are both 3.
    p.program = p.numSteps = 3;
    p.stFreq = p.firstRng = 100;
    p.upFreq = 400;
    p.coarseStep = 1;
    p.rngRes = 50;
    p.numRngs = p.rngsOut = 6;
    p.dataFmt[0] = 9;
    // A stored gain of -12 is expected to read back from getGain(0) as 12.
    p.gain = -12;
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    p.write(new DataOutputStream(o));
    // Preface.write produces big-endian bytes; they are copied into the little-endian buffer as
    // two longs and then int by int.
    ByteBuffer be = ByteBuffer.wrap(o.toByteArray()), b = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
    // Record type 1 at MET0; the length counts 3 × 80 data bytes, since each step has two ints (8
    // bytes) plus 6 ranges × 3 floats × 4 bytes (72 bytes).
    b.putInt(1).putLong(MET0).putInt(132 + 3 * 80).putLong(be.getLong()).putLong(be.getLong());
    while (be.hasRemaining()) b.putInt(be.getInt());
    for (int f = 0; f < 3; f++) {
      b.putInt(new int[] {5, 0, 9}[f]).putInt(0);
      // X dB is 10 f + r, so step 2, range 4 reads back as 24.
      for (int r = 0; r < 6; r++) b.putFloat(10 * f + r).putFloat(0).putFloat(0);
    }
    // A housekeeping record of type 2 at MET0 + 50: length 7 is the 4-byte ApID plus the 3 bytes
    // of "T=1".
    b.putInt(2).putLong(MET0 + 50).putInt(7).putInt(0x2b).put("T=1".getBytes());
    String name = dir.resolve("a.l05").toString();
    Files.write(Path.of(name), Arrays.copyOf(b.array(), b.position()));
    RpiLXX.setUncalibrationFlag(false);
    FileL05 file = new FileL05(cp, name);
    file.setEndian(2);
    lxx.createList(null, file);
    file.close();
    assertTrue(lxx.vRPIList.get(0).startsWith(title(MET0, " RPIPL pr3")));
    assertEquals(title(MET0 + 50, " ApID=2b #1"), lxx.vRPIHKList.get(0));
    lxx.readProgram();
    assertEquals(MET0, lxx.startMET);
    assertEquals(MET0 + 4, lxx.endMET);
    assertEquals(7, lxx.freqHeader[1].metOffset);
    assertEquals(24, lxx.data[2][4][0][0]);
    assertEquals(12, lxx.getGain(0));
    // Markers are set before readHk, and reading an L05 HK record is then expected to leave all
    // four texts empty.
    lxx.srd.text = lxx.msg.text = lxx.ech.text = lxx.mrwr.text = "from an L0 record";
    lxx.readHk();
    assertEquals("T=1", lxx.hk.text);
    for (String t : new String[] {lxx.srd.text, lxx.msg.text, lxx.ech.text, lxx.mrwr.text}) assertEquals("", t);
    assertEquals(MET0 + 50, lxx.hkHeader.met);
  }

  /** A CDF of sessions k starting at start + 100 k, preface MET 10 earlier, program 5 + k, Rate 8
   *  and NumDopps 4 (2 s per step), step offsets 10, 12, ...; then the kind's variables, an
   *  Object[] giving one value per session, any other value the same for all. */
  void cdf(String source, int steps, long start, int sessions, Object... kind) throws Exception {
    int[] off = new int[steps];
    // Step s is offset 10 + 2 s from the session start, so 2 units per step.
    for (int s = 0; s < steps; s++) off[s] = 10 + 2 * s;
    Object[] s = new Object[sessions], n = new Object[sessions], p = new Object[sessions];
    for (int k = 0; k < sessions; k++) {
      s[k] = start + 100 * k;
      n[k] = start + 100 * k - 10;
      p[k] = 5 + k;
    }
    // The first 18 entries are the nine name/value pairs common to every kind; the kind's own
    // pairs follow.
    Object[] v = new Object[18 + kind.length], c = {"StartMET", s, "NadirMET", n, "Duration_ms", 200L * steps,
        "Program", p, "Antenna", 1, "Gain", 0, "Rate", 8, "NumDopps", 4, "MetOffset", off};
    System.arraycopy(c, 0, v, 0, 18);
    System.arraycopy(kind, 0, v, 18, kind.length);
    // Scalars are repeated once per session, so Rate 8 with 2 sessions becomes {8, 8}, while
    // Object[] values already hold one entry per session.
    for (int i = 1; i < v.length; i += 2)
      if (!(v[i] instanceof Object[])) v[i] = Collections.nCopies(sessions, v[i]).toArray();
    String name = dir.resolve(source + ".cdf").toString();
    CdfWriter.write(name, source, v);
    // Each call appends the new file's sessions to the same lxx list.
    lxx.createList(null, new FileL1(cp, name));
  }

  /** X dB of step f, range r (of n) in session k: 10 f + k, plus 20 at range 3; step 2 range 0 fill. */
  static float[] amps(int steps, int n, int k) {
    float[] d = new float[steps * n * 3];
    // i / 3 is the sample index, which gives step i / 3 / n and range i / 3 % n; with n = 6 and k
    // = 1, sample 9 is step 1, range 3, and holds 10 + 1 + 20 = 31.
    for (int i = 0; i < d.length; i += 3) d[i] = 10 * (i / 3 / n) + k + (i / 3 % n == 3 ? 20 : 0);
    // Sample 2 n is step 2, range 0, and it holds the CDF fill value.
    d[2 * n * 3] = -1e31f;
    return d;
  }

  @Test void readsCdfAndSubtractsBackground() throws Exception {
    RpiLXX.setUncalibrationFlag(false);
    cdf("im_k0_rpi", 3, MET0 + 1000, 2, "StartFreq", 100, "StopFreq", 400, "NumFreqs", 3,
        "FirstRange", 100, "RangeRes", 50, "NumRanges", 6, "Plasmagram", new Object[] {amps(3, 6, 0), amps(3, 6, 1)});
    cdf("im_k1_rpi", 4, MET0 + 2000, 1, "StartFreq", 10, "StopFreq", 80, "NumFreqs", 4, "Spectrum", amps(4, 1, 0));
    cdf("im_k2_rpi", 5, MET0 + 3000, 1, "Frequency", 300, "NumSteps", 5, "FirstRange", 100, "RangeRes", 50,
        "NumRanges", 4, "Amplitude", amps(5, 4, 0));
    // k0 gives two plasmagram sessions with programs 5 and 6, k1 a spectrum (RPIDS) and k2 a
    // fixed-frequency session (RPIFF).
    String[] kinds = {" RPIPL pr5", " RPIPL pr6", " RPIDS pr5", " RPIFF pr5"};
    long[] starts = {MET0 + 1000, MET0 + 1100, MET0 + 2000, MET0 + 3000};
    for (int i = 0; i < 4; i++) {
      assertTrue(lxx.vRPIList.get(i).startsWith(title(starts[i], kinds[i])), lxx.vRPIList.get(i));
      assertEquals(4, (int)lxx.vRPIFormatLXXList.get(i));
    }
    FileL1 again = new FileL1(cp, dir.resolve("im_k0_rpi.cdf").toString());
    again.createList(null);
    // Listing the same file twice must not duplicate its sessions.
    again.createList(null);
    again.close();
    assertEquals(List.of(MET0 + 1000, MET0 + 1100), again.vRPIMET);
    lxx.setSessionPosition(2);
    lxx.readProgram();
    assertEquals(MET0 + 2000, lxx.startMET);
    // The spectrum's steps sit at offsets 10 to 16, and the end is expected 6 units after
    // StartMET.
    assertEquals(MET0 + 2006, lxx.endMET);
    // A spectrum has one range per step, so step 3 gives 10 × 3 + 0 = 30.
    assertEquals(30, lxx.data[3][0][0][0]);
    lxx.setSessionPosition(3);
    lxx.readProgram();
    assertEquals(MET0 + 3080, lxx.endMET);
    // Fixed frequency: step 4 is still at the one 300 kHz.
    assertEquals(300, lxx.preface.indexToFrequency(4), 1e-9);
    // Step 4, range 3 holds 40 + 20 = 60.
    assertEquals(60, lxx.data[4][3][0][0]);
    lxx.setSessionPosition(1);
    lxx.readProgram();
    assertEquals(MET0 + 1100, lxx.startMET);
    assertEquals(200, lxx.preface.indexToFrequency(1), 1e-9);
    // Session k = 1, step 1, range 3 holds 10 + 1 + 20 = 31.
    assertEquals(31, lxx.data[1][3][0][0]);
    // The fill sample is read as Float.MIN_VALUE.
    assertEquals(Float.MIN_VALUE, lxx.data[2][0][0][0]);

    RpiLXX.enableBackgroundSubtraction(true);
    lxx.allocatePlasmagramMemory();
    lxx.fillPlasmagramData(RpiLXX.MAX_OVER_ALL_REPETITIONS, RpiLXX.PLASMAGRAM_COLOR, RpiLXX.PLASMAGRAM_SIZE);
    // With session k = 1 loaded, each step keeps only the 20 dB excess at range 3 after the
    // background is removed; the fill cell of step 2 is skipped, so the inner loop starts at range
    // 1 there.
    lxx.subtractBackground("ry=2");
    for (int f = 0; f < 3; f++)
      for (int r = f == 2 ? 1 : 0; r < 6; r++) assertEquals(r == 3 ? 20 : 0, lxx.plasmagramData[f][r][0], 1e-4);
    assertEquals(Float.MIN_VALUE, lxx.plasmagramData[2][0][0]);
  }
}
