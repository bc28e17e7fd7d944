package GalroRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** readProgram's orbit and changing medium; echomap, column data and spectrograms. */
class SessionComputationsTest {
  static final long MET0 = 4000000;
  @TempDir Path dir;
  RPI_ControlPar cp = new RPI_ControlPar();
  RpiLXX lxx = new RpiLXX(cp);

  interface Bin { float[] at(int f, int r, int p); }

  /** Steps of 100 kHz from 100 kHz stamped 10 + 2 f after met, 2^dopps planes; perigee 10^4 s
   *  before MET0. */
  static void session(DataOutputStream o, long met, int type, int steps, int ranges, int dopps, Bin v)
      throws IOException {
    Preface p = new Preface();
    p.met = met;
    p.program = p.dataFmt[0] = type;
    p.stFreq = p.fineStep = 100;
    p.upFreq = 100 * steps;
    p.numSteps = steps;
    p.firstRng = p.rngRes = 100;
    p.numRngs = p.rngsOut = ranges;
    p.numDopps[0] = dopps;
    p.rate[0] = 8;
    p.antn[0] = 1;
    p.semiMajorAxis = 27170;
    p.eccentricity = 24333;
    p.periapseMet = MET0 - 100000;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(b);
    p.write(d);
    L0Writer.packet(o, FileL0.PREFACE, met, b);
    int planes = p.totalPlanes(0);
    for (int f = 0; f < steps; f++) {
      d.writeInt(f << 16);
      d.writeShort(0);
      L0Writer.packet(o, FileL0.FREQUENCY, met + 10 + 2 * f, b);
      d.writeShort(f);
      d.writeInt(0);
      d.writeShort(ranges * planes);
      for (int i = 0; i < ranges * planes; i++)
        for (float x : v.at(f, i / planes, i % planes)) d.writeFloat(x);
      L0Writer.packet(o, FileL0.DATA, met + 10 + 2 * f, b);
    }
  }

  /** LTD at MET0 + 1000 and 3000 (k 1, 10): plane 0 X = a, Y = i a, a = (r + 1)(f + 1) k; plane 1
   *  Y = 2, Z = 2i. TTD at MET0 + 2000 and 4000: X = Y = 20 and 30 + f dB. */
  @BeforeEach void list() throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(b);
    for (int j = 0; j < 2; j++) {
      int k = j == 0 ? 1 : 10;
      float x = 20 + 10 * j;
      session(o, MET0 + 1000 + 2000 * j, 3, 2, 4, 1, (f, r, p) -> {
        float a = (r + 1) * (f + 1) * k;
        return p == 0 ? new float[] {a, 0, 0, a, 0, 0} : new float[] {0, 0, 2, 0, 0, 2};
      });
      session(o, MET0 + 2000 + 2000 * j, 8, 3, 1, 0, (f, r, p) -> new float[] {x + f, x + f, 0});
    }
    Path f = dir.resolve("c.pkt");
    Files.write(f, b.toByteArray());
    FileL0_PKT file = new FileL0_PKT(cp, f.toString());
    lxx.createList(null, file);
    file.close();
    lxx.readProgram();
  }

  @Test void orbitAndChangingMedium() throws Exception {
    // Kepler's equation at the start: M = n t
    double a = 27170, e = 24333 * 3e-5, E = Math.acos((1 - lxx.SD.distanceToEarth_km / a) / e);
    assertEquals(Math.sqrt(SpacecraftData.MU / (a * a * a)) * 10101, E - e * Math.sin(E), 1e-9);

    RPIConnect db = cp.getDbConnect();
    db.open("jdbc:firebirdsql://localhost/rpi", "DB_USER", "DB_PASSWORD", null);
    Statement st = db.createStatement();
    double t = (MET0 + 1010) / 10.0, x = 20000, v = 3; // km, km/s outward along GEI x
    try {
      for (int s = -5; s <= 5; s += 10)
        st.execute("INSERT INTO ORBIT VALUES (" + (t + s) + ", " + (x + s * v) + ", 0, 0)");
      lxx.readProgram();
      assertArrayEquals(new double[] {x, 0, 0}, lxx.SD.position_GEI_km, 1e-6);
      // radial motion: fce falls as r^-3, fpe does not drift without a scaled fpe
      double f0 = lxx.si.localPlasma.bf.fce_kHz(lxx.SD.position_SM_km);
      assertEquals(f0 * (Math.pow(x / (x + v), 3) - 1), lxx.CM.fceDriftPerSec_kHz, 1e-9);
      assertEquals(0, lxx.CM.fpeDriftPerSec_kHz, 1e-12);
      // with the scaling kept, fpe drifts as sqrt(B)
      lxx.si.localPlasma.fpe = 100;
      lxx.readProgram(RpiLXX.REREAD_PLASMAGRAM);
      assertEquals(50 * lxx.CM.fceDriftPerSec_kHz / f0, lxx.CM.fpeDriftPerSec_kHz, 1e-12);
    } finally {
      st.execute("DELETE FROM ORBIT WHERE MET_IN_SEC BETWEEN " + (t - 5) + " AND " + (t + 5));
      db.dbCommit();
      db.close();
    }
  }

  @Test void echomapAndRepetitionScan() {
    lxx.allocateEchomapMemory();
    lxx.fillEchomapData();
    // the stronger plane: Y, Z circle (theta 90), or X, Y circle (theta 0)
    assertEquals(10 * Math.log10(8), lxx.echomapData[0][0][0], 1e-4);
    assertEquals(90, lxx.echomapData[0][0][2], 1e-4);
    assertEquals(10 * Math.log10(72), lxx.echomapData[1][2][0], 1e-4);
    assertEquals(0, lxx.echomapData[1][2][2], 1e-4);
    lxx.setCurrentFrequency(1);
    lxx.setRepetitionScan(2);
    lxx.createColumnData();
    lxx.fillColumnData();
    assertEquals(2, lxx.totalRows());
    assertEquals(20 * Math.log10(6), lxx.getValue(0, 0), 1e-4);
    assertEquals(20 * Math.log10(2), lxx.getValue(2, 1), 1e-4);
  }

  @Test void dynamicAndActiveSpectrograms() {
    lxx.allocateDynamicSpectrogramMemory();
    assertEquals(2, lxx.fillDynamicSpectrogramData(null));
    assertEquals(cp.getMet().toTimeScaleUT(MET0 + 4010).getTimeInMinutes(), lxx.dynamicSpectrogramTime[1], 1e-9);
    assertEquals(300, lxx.dynamicSpectrogramFreq[1][2]);
    assertEquals(32 + 10 * Math.log10(2), lxx.dynamicSpectrogramData[1][2], 1e-4);
    lxx.allocateActiveSpectrogramMemory();
    assertEquals(2, lxx.fillActiveSpectrogramData(null));
    // mean X dB over the ranges
    assertEquals(5 * Math.log10(24) + 20 * Math.log10(20), lxx.activeSpectrogramData[1][1], 1e-4);
  }
}
