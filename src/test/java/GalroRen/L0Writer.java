package GalroRen;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes L0 packets for tests: see FileL0_PKT for the layout. */
public class L0Writer {
  public static void packet(DataOutputStream o, int kind, long met, ByteArrayOutputStream body) throws IOException {
    o.writeByte(kind);
    o.writeInt(body.size());
    o.writeLong(met);
    body.writeTo(o);
    body.reset();
  }

  /** p as a PRD session of program 7 at met: steps from 100 kHz by 10 kHz, rngs ranges from firstRng
   *  by rngRes km. */
  public static Preface preface(Preface p, long met, int steps, int firstRng, int rngRes, int rngs) {
    p.met = met;
    p.program = 7;
    p.stFreq = 100;
    p.upFreq = 100 + 10 * (steps - 1);
    p.fineStep = 10;
    p.numSteps = steps;
    p.firstRng = firstRng;
    p.rngRes = rngRes;
    p.numRngs = p.rngsOut = rngs;
    p.dataFmt[0] = 6;
    p.rate[0] = 10;
    p.antn[0] = 1;
    return p;
  }

  /** A session of preface p: frequency step f stamped p.met + stamps[f], X amplitudes x[f][range]. */
  public static void session(DataOutputStream o, Preface p, int[] stamps, float[][] x) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(b);
    p.write(d);
    packet(o, FileL0.PREFACE, p.met, b);
    for (int f = 0; f < x.length; f++) {
      d.writeShort(f);
      d.writeShort(0);
      d.writeShort(0);
      packet(o, FileL0.FREQUENCY, p.met + stamps[f], b);
      d.writeShort(f);
      d.writeInt(0);
      d.writeShort(x[f].length);
      for (float v : x[f]) {
        d.writeFloat(v);
        d.writeFloat(0);
        d.writeFloat(0);
      }
      packet(o, FileL0.DATA, p.met + stamps[f], b);
    }
  }
}
