/*
 * Builds a fixed scaling in memory, writes it to an RSI file and to an XML record, and reads both
 * back through RpiLXX, FileScaling and FileScalingXML. It checks traces, profiles, the orbit
 * derived from Keplerian elements and the plasma resonances derived from fpe and fce.
 * ESPASRecordGeneratorTest reuses the scaling helper to make the scaling blobs it puts in the
 * database.
 */
package GalroRen;

import static org.junit.jupiter.api.Assertions.*;

import General.FileRW;
import General.GroundCoord;
import General.R3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RSI files written by ScalingInfo, listed and read by RpiLXX; XML scaling records. */
class ScalingTest {
  static final long MET0 = 2000000;
  @TempDir Path dir;
  RPI_ControlPar cp = new RPI_ControlPar();

  /** A PRD session at met (100 to 130 kHz in 4 steps, 8 ranges, perigee at its start) with
   *  traces + 1 traces, the first with a 2-point profile, and fce 50, fpe 120 kHz. */
  static void scaling(RpiLXX lxx, long met, int traces) {
    // The first range is at 0 km and ranges are 50 km apart.
    Preface p = L0Writer.preface(lxx.preface, met, 4, 0, 50, 8);
    p.semiMajorAxis = 27170;
    p.eccentricity = 24333; // 0.73
    p.inclinationAngleCos = 10000;
    p.periapseMet = met + 10;
    // Start and end are 10 and 16 units after met, matching the stamps that L0Writer sessions use.
    lxx.startMET = met + 10;
    lxx.endMET = met + 16;
    ScalingInfo si = lxx.si;
    // init clears any earlier scaling, so the helper can be called again on the same instance.
    si.init();
    for (int j = 0; j <= traces; j++) {
      Trace t = si.addTrace();
      t.setStartFreq(j);
      t.setEndFreq(3);
      // Trace j covers steps j to 3, and the range at step i is 2 + 0.5 i + j; for j = 2, i = 3
      // this gives 5.5.
      for (int i = j; i < 4; i++) t.setRangeValue(i, 2 + 0.5 * i + j);
    }
    Trace t = si.getTrace(0);
    t.profileLength = 2;
    for (int i = 0; i < 2; i++) {
      t.profileNE[i] = 100 * (i + 1);
      t.profileGSM[i] = new R3(1, 2, 3 + i);
      t.profileSM[i] = new R3(4, 5, 6 + i);
      t.profileGM[i] = new GroundCoord(40 + i, 10);
      t.profileRFS[i] = 0.5f;
    }
    LocalPlasma lp = si.localPlasma;
    // Status 1 reads back as "Scaled".
    lp.status = 1;
    lp.fce = 50;
    lp.fceTime = 0.4;
    lp.fpe = 120;
    lp.fpeTime = 0.2;
  }

  @Test void rsiFilesAreListedAndRead() throws Exception {
    RpiLXX w = new RpiLXX(cp);
    File rsi = dir.resolve("a.rsi").toFile();
    try (FileRW f = new FileRW(rsi.getPath(), "rw")) {
      scaling(w, MET0, 1);
      // Two scalings are appended to one file and become two sessions.
      w.si.write(f);
      scaling(w, MET0 + 600, 2);
      w.si.write(f);
    }
    RpiLXX lxx = new RpiLXX(cp);
    FileScaling fs = new FileScaling(cp, rsi.getPath());
    lxx.createList(null, fs);
    fs.seek(0);
    // After seek(0), listing the file again still yields two METs.
    fs.createList(null);
    fs.close();
    assertEquals(2, fs.vRPIMET.size());
    assertEquals(2, lxx.totalDataSessions());
    String s = lxx.vRPIList.get(1);
    assertTrue(s.startsWith(cp.getMet().toTimeScaleUT(MET0 + 610).toShortUT() + " PRD pr7"), s);
    assertTrue(lxx.isInfo(s, RpiLXX.INF_SCALING_FILE));
    // A session known only from an RSI file is expected as format 5.
    assertEquals(5, (int)lxx.vRPIFormatLXXList.get(1));

    lxx.setSessionPosition(1);
    lxx.readProgram();
    assertEquals(MET0 + 610, lxx.startMET);
    assertEquals(MET0 + 616, lxx.endMET);
    ScalingInfo si = lxx.si;
    assertTrue(si.isAvailable());
    assertEquals(3, si.totalTraces());
    assertEquals(2, si.getTrace(2).getStartFreqIndex());
    assertEquals(3, si.getTrace(2).getEndFreqIndex());
    assertEquals(5.5, si.getTrace(2).getRangeValue(3), 1e-6);
    Trace t = si.getTrace(0);
    assertEquals(2, t.profileLength);
    assertEquals(200, t.profileNE[1]);
    // The plasma frequency of a profile point is derived from its density: 8.98e-3 × sqrt(200) ×
    // 1000.
    assertEquals(8.98e-3 * Math.sqrt(200) * 1000, t.profileFN[1], 1e-3);
    assertEquals(7, t.profileSM[1].getZ());
    assertEquals(41, t.profileGM[1].getMagLatitude());
    // Keplerian orbit: perigee a (1 - e) at the start, in every frame
    assertEquals(27170 * (1 - 24333 * 3e-5), lxx.SD.distanceToEarth_km, 0.01);
    double[] sm = lxx.SD.position_SM_km;
    assertEquals(lxx.SD.distanceToEarth_km, Math.sqrt(sm[0] * sm[0] + sm[1] * sm[1] + sm[2] * sm[2]), 1e-6);
    assertEquals(27170, lxx.SD.semiMajorAxis, 0.01);
    assertEquals(0.3, lxx.SD.orbitNormal_GEI[2], 1e-9);
    // resonances from fpe and fce
    LocalPlasma lp = si.localPlasma;
    assertEquals("Scaled", lp.statusToString());
    // fuh = sqrt(fpe² + fce²) = sqrt(14400 + 2500) = 130.
    assertEquals(130, lp.upperHybridFrequency_kHz(), 1e-9);
    // The X and Z cutoffs differ by fce (50) and multiply to fpe² (14400).
    assertEquals(50, lp.xCutoffFrequency_kHz() - lp.zCutoffFrequency_kHz(), 1e-9);
    assertEquals(120 * 120, lp.xCutoffFrequency_kHz() * lp.zCutoffFrequency_kHz(), 1e-6);
    // fce is scaled at 0.4 s, so the start value removes 0.4 s of drift.
    assertEquals(50 - 0.4 * lxx.CM.fceDriftPerSec_kHz, lp.gyroFrequencyAtStart_kHz(), 1e-9);
    assertTrue(lp.bf.fce_kHz(sm) > 0);

    // REREAD_PLASMAGRAM keeps the scaling in memory
    si.removeAllTraces();
    lxx.readProgram(RpiLXX.REREAD_PLASMAGRAM);
    assertEquals(0, si.totalTraces());
    // REREAD_SCALING reads it again from the scaling file
    lxx.readProgram(RpiLXX.REREAD_SCALING);
    assertEquals(3, si.totalTraces());
    // an edited scaling in the temporary scaling file wins and marks the session edited
    si.removeAllTraces();
    si.addTrace().setStartFreq(1);
    File tmp = new File(lxx.createTempScalingFileName());
    try (FileRW f = new FileRW(tmp.getPath(), "rw")) {
      si.write(f);
    }
    // Points session 1 at the edited file, which is then read in place of the RSI scaling.
    lxx.vRPITempScalingFileList.set(1, tmp.getPath());
    lxx.readProgram(RpiLXX.REREAD_SCALING);
    tmp.delete();
    assertEquals(1, si.totalTraces());
    assertEquals(1, si.getTrace(0).getEndFreqIndex());
    assertTrue(lxx.isInfo(lxx.vRPIList.get(1), RpiLXX.INF_EDITED));
    // Reading the edited scaling leaves the session start unchanged.
    assertEquals(MET0 + 610, lxx.startMET);
  }

  @Test void xmlRecordsAreWrittenAndReadByRow() throws Exception {
    RpiLXX lxx = new RpiLXX(cp);
    scaling(lxx, MET0, 1);
    // The start time, geopack, spacecraft data and CM are computed first, since the record carries
    // values derived from them.
    lxx.startTime = cp.getMet().toTimeScaleUT(lxx.startMET);
    lxx.geopack.recalc(lxx.startTime);
    lxx.SD.calculate(lxx.startMET / 10.0, lxx.preface);
    lxx.SD.setupSpacecraftCoordinates();
    lxx.CM.recalculate();
    File xml = dir.resolve("a.xml").toFile();
    try (FileOutputStream o = new FileOutputStream(xml)) {
      FileScalingXML.setupWriter(o);
      FileScalingXML.writeHeader("ScalingTest", "1");
      FileScalingXML.writeOneRecord(lxx.si, 1, 1, "E1", true);
      FileScalingXML.finalizeWriting();
    }
    String text = new String(java.nio.file.Files.readAllBytes(xml.toPath()));
    assertTrue(text.contains("fuh_kHz=\"130.00\""), text);
    // 27170 × (1 − 0.72999) = 7336.17, written with one decimal.
    assertTrue(text.contains("DistanceToEarth=\"7336.2\""), text);

    RpiLXX r = new RpiLXX(cp);
    scaling(r, MET0, 0);
    // r starts with a single trace and a start time at MET 0, so the checks below show that the
    // record overwrites both.
    r.startTime = cp.getMet().toTimeScaleUT(0);
    FileScalingXML x = new FileScalingXML(cp, xml.getPath());
    try (FileInputStream in = new FileInputStream(xml)) {
      FileScalingXML.setupReader(in);
      x.readOneRecord(r.si);
    }
    x.close();
    ScalingInfo si = r.si;
    assertEquals(lxx.startMET, r.startMET);
    assertEquals(2, si.totalTraces());
    assertEquals(1, si.getTrace(1).getStartFreqIndex());
    assertEquals(3, si.getTrace(1).getEndFreqIndex());
    assertEquals(2, si.getTrace(0).profileLength);
    assertEquals(200, si.getTrace(0).profileNE[1]);
    // km in the file, Earth radii in memory
    assertEquals(4.5, si.getTrace(1).getRangeValue(3), 1e-3);
    // The second profile point has GSM z = 3 + 1 = 4.
    assertEquals(4, si.getTrace(0).profileGSM[1].getZ(), 1e-3);
    LocalPlasma lp = si.localPlasma, l0 = lxx.si.localPlasma;
    assertEquals(l0.gyroFrequencyAtStart_kHz(), lp.gyroFrequencyAtStart_kHz(), 0.005);
    assertEquals(l0.plasmaFrequencyAtStart_kHz(), lp.plasmaFrequencyAtStart_kHz(), 0.005);
    assertEquals(lxx.CM.fceDriftPerSec_kHz, r.CM.fceDriftPerSec_kHz, 5e-4);
    assertEquals("Scaled", lp.statusToString());
    assertEquals(lxx.SD.distanceToEarth_km, r.SD.distanceToEarth_km, 0.1);
  }
}
