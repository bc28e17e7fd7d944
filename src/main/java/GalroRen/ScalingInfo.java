package GalroRen;

import General.FileRW;
import General.GroundCoord;
import General.PlasmaMath;
import General.R3;

import edu.uml.ssl.db.fb.DBConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The scaling of one session: traces (with their profiles) and local plasma.
 *
 * RSI scaling file: a sequence of session records, big-endian (DataInput/DataOutput):
 *   int    TAG 0x52534931 ("RSI1")
 *   long   startMET [100 ms]
 *          preface (Preface.write layout)
 *   long   endMET [100 ms]
 *   int    length of the body in bytes
 *   body:
 *     traces:       int n; n times: int start and end frequency index, then one float range
 *                   [Earth radii] per index from start to end
 *     local plasma: int status (LocalPlasma.STATUS), int field model (bf); double fce, time of
 *                   fce, fpe, time of fpe [kHz, s since the start]; double fce and fpe drift
 *                   [kHz/s] (ChangingMedium); int first and last Q harmonic within the plasmagram
 *     profiles:     for each trace: int points; per point 13 floats: density [cm^-3], GSM x y z
 *                   and SM x y z [Earth radii], magnetic latitude and longitude [deg], range from
 *                   the spacecraft and from the Earth's centre [Earth radii], fce [kHz], angle to
 *                   B [deg]
 * The list scan reads TAG and startMET (getStartMET), the preface, then endMET and skips the body
 * (getEndMET). readTraces takes the file at a record start (attached or temporary scaling files)
 * or just after the preface (the record read as the session: its frequency steps are then spaced
 * evenly from startMET to endMET). Table SCALING (SESSION_ID, EXPERT_ID, DATA) holds one body per
 * session and expert.
 */
public class ScalingInfo {
  static final int TAG = 0x52534931;
  public RpiLXX LXX;
  public LocalPlasma localPlasma = new LocalPlasma(this);
  private final List<Trace> traces = new ArrayList<>();
  private final RPI_ControlPar cp;

  public ScalingInfo(RPI_ControlPar cp) { this.cp = cp; }

  public void setLXX(RpiLXX lxx) { LXX = lxx; }

  public void init() {
    removeAllTraces();
    localPlasma.reset();
  }

  public boolean isAvailable() { return totalTraces() > 0 || localPlasma.isAvailable(); }

  public int totalTraces() { return traces.size(); }
  public Trace getTrace(int i) { return traces.get(i); }
  public void removeAllTraces() { traces.clear(); }
  public void addTrace(Trace t) { traces.add(t); }

  public Trace addTrace() {
    Trace t = new Trace();
    traces.add(t);
    return t;
  }

  /** 0 at the end of the file. */
  public static long getStartMET(FileRW f) throws IOException {
    if (!f.ready()) return 0;
    if (f.readInt() != TAG) throw new IOException("No RSI record at " + (f.getFilePointer() - 4));
    return f.readLong();
  }

  /** Right after getStartMET: endMET - startMET, leaving the file where it is. */
  public static long getDuration(FileRW f) throws IOException {
    long p = f.getFilePointer();
    f.seek(p - 8);
    long start = f.readLong();
    new Preface().read(f);
    long end = f.readLong();
    f.seek(p);
    return end - start;
  }

  public static void readPreface(Preface pf, FileRW f) throws IOException { pf.read(f); }

  /** After the preface: returns endMET and moves to the next record. */
  public static long getEndMET(FileRW f) throws IOException {
    long end = f.readLong();
    f.skipBytes(f.readInt());
    return end;
  }

  public void readTraces(FileRW f) throws IOException {
    long p = f.getFilePointer();
    if (f.readInt() == TAG) {
      f.readLong();
      new Preface().read(f);
    } else {
      // read as the session itself: frequency steps evenly spaced from startMET to endMET
      f.seek(p);
      int n = LXX.freqHeader.length;
      long first = LXX.startMET - LXX.preface.met, span = LXX.endMET - LXX.startMET;
      for (int i = 0; i < n; i++) LXX.freqHeader[i].metOffset = (int)(first + (n > 1 ? i * span / (n - 1) : 0));
    }
    f.readLong();
    f.readInt();
    readTraces((DataInput)f);
  }

  private void readTraces(DataInput in) throws IOException {
    removeAllTraces();
    for (int n = in.readInt(); n > 0; n--) {
      Trace t = addTrace();
      t.setStartFreq(in.readInt());
      t.setEndFreq(in.readInt());
      for (int i = t.getStartFreqIndex(); i <= t.getEndFreqIndex(); i++) t.setRangeValue(i, in.readFloat());
    }
  }

  public void readLocalPlasma(DataInput in) throws IOException {
    LocalPlasma lp = localPlasma;
    lp.status = in.readInt();
    lp.bf.model = in.readInt();
    lp.fce = in.readDouble();
    lp.fceTime = in.readDouble();
    lp.fpe = in.readDouble();
    lp.fpeTime = in.readDouble();
    double fceDrift = in.readDouble(), fpeDrift = in.readDouble();
    LXX.CM.setPerSecGradients(fceDrift, fpeDrift);
    lp.firstQHarmonicWithinPlasmagram = in.readInt();
    lp.lastQHarmonicWithinPlasmagram = in.readInt();
  }

  public void readProfiles(DataInput in) throws IOException {
    float[] v = new float[13];
    for (Trace t : traces) {
      t.profileLength = in.readInt();
      for (int i = 0; i < t.profileLength; i++) {
        for (int j = 0; j < 13; j++) v[j] = in.readFloat();
        t.profileNE[i] = v[0];
        t.profileFN[i] = (float)(PlasmaMath.concentraion2Freq(v[0]) * 1000);
        t.profileGSM[i] = new R3(v[1], v[2], v[3]);
        t.profileSM[i] = new R3(v[4], v[5], v[6]);
        t.profileGM[i] = new GroundCoord(v[7], v[8]);
        t.profileRFS[i] = v[9];
        t.profileRFE[i] = v[10];
        t.profileFH[i] = v[11];
        t.profileBK[i] = v[12];
      }
    }
  }

  /** The scaling of a session as expert expertIdent stored it in table SCALING, if there. */
  public void readFromDB(int expertIdent, int sessionIdent) throws SQLException, IOException {
    PreparedStatement ps = cp.getDbConnect().prepare(
        "SELECT DATA FROM SCALING WHERE SESSION_ID = ? AND EXPERT_ID = ?", sessionIdent, expertIdent);
    try {
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getBytes(1)));
        readTraces(in);
        readLocalPlasma(in);
        readProfiles(in);
      }
    } finally {
      DBConnect.close(ps);
    }
  }

  /** Stores the scaling as expert expertIdent's in table SCALING (committed by the caller). */
  public void writeToDB(int expertIdent, int sessionIdent) throws SQLException, IOException {
    PreparedStatement ps = cp.getDbConnect().prepare(
        "UPDATE OR INSERT INTO SCALING (SESSION_ID, EXPERT_ID, DATA) VALUES (?, ?, ?) MATCHING (SESSION_ID, EXPERT_ID)",
        sessionIdent, expertIdent);
    try {
      ps.setBytes(3, body());
      ps.executeUpdate();
    } finally {
      DBConnect.close(ps);
    }
  }

  /** Every trace inverted into its profile (Trace.invert) from the local fpe at the start. */
  public void recomputeProfiles() {
    for (Trace t : traces) t.invert(LXX, localPlasma.plasmaFrequencyAtStart_kHz());
  }

  /** One RSI record of LXX's session and this scaling. */
  public void write(DataOutput out) throws IOException {
    byte[] b = body();
    out.writeInt(TAG);
    out.writeLong(LXX.startMET);
    LXX.preface.write(out);
    out.writeLong(LXX.endMET);
    out.writeInt(b.length);
    out.write(b);
  }

  /** The record body, as also stored in SCALING.DATA. */
  byte[] body() throws IOException {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(bo);
    o.writeInt(traces.size());
    for (Trace t : traces) {
      o.writeInt(t.getStartFreqIndex());
      o.writeInt(t.getEndFreqIndex());
      for (int i = t.getStartFreqIndex(); i <= t.getEndFreqIndex(); i++)
        o.writeFloat((float)t.getRangeValue(i));
    }
    LocalPlasma lp = localPlasma;
    o.writeInt(lp.status);
    o.writeInt(lp.bf.model);
    for (double d : new double[] {lp.fce, lp.fceTime, lp.fpe, lp.fpeTime, LXX.CM.fceDriftPerSec_kHz,
        LXX.CM.fpeDriftPerSec_kHz})
      o.writeDouble(d);
    o.writeInt(lp.firstQHarmonicWithinPlasmagram);
    o.writeInt(lp.lastQHarmonicWithinPlasmagram);
    for (Trace t : traces) {
      o.writeInt(t.profileLength);
      for (int i = 0; i < t.profileLength; i++) {
        R3 g = t.profileGSM[i], s = t.profileSM[i];
        for (double d : new double[] {t.profileNE[i], g.getX(), g.getY(), g.getZ(), s.getX(), s.getY(),
            s.getZ(), t.profileGM[i].getMagLatitude(), t.profileGM[i].getMagLongitude(), t.profileRFS[i],
            t.profileRFE[i], t.profileFH[i], t.profileBK[i]})
          o.writeFloat((float)d);
      }
    }
    return bo.toByteArray();
  }
}
