// Stand-in for UniCart's UMSReader: reads one record of a UMS file, its preface and then its
// frequency records. The UMS layout used by this project (big-endian, as java.io.DataInput):
//
// A file is records one after the other; a record is a 37-byte preface and then its data.
// Preface: int 0x554D5331 ("UMS1"); int data length in bytes; byte kind (0 ionogram, 1 Doppler,
//   any other value other data); byte 1 when synced to a remote transmitter (oblique), else 0;
//   5 bytes station URSI code (ASCII); long start time (ms since 1970, UT); short number of
//   frequency groups; byte number of fine steps among them; short number of heights; float start
//   height km; float height step km; byte number of Doppler lines.
// Ionogram data: (groups - fine steps) frequency records: float frequency kHz; byte MPA (most
//   probable amplitude) dB; short number of echoes; per echo: short height index, byte amplitude
//   dB, byte Doppler line (0 the most negative), byte polarization (0 O, 1 X), byte zenith angle
//   deg, short azimuth deg.
// Doppler data: frequency records up to the data end: float frequency kHz; for each height and in
//   it each Doppler line in FFT order (0, +1, .., -1): byte amplitude dB, byte phase (360/256 deg).
// Other data is not read.
package UniCart.Data.ScData;

import DCART.Data.ScData.Preface.Preface;
import General.FileRW;
import General.IllegalDataFieldException;
import General.TimeScale;
import UniCart.Const;
import UniCart.Control.GenGlobalProcessingParameters;
import UniCart.Data.ScData.Preface.UniPreface;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class UMSReader implements AutoCloseable {
  private final FileRW in;
  private final Preface preface;
  private final long end;
  private long next;

  public UMSReader(FileRW in, long position) throws IOException, IllegalDataFieldException {
    this.in = in;
    in.seek(position);
    preface = readPreface(in);
    next = in.getFilePointer();
    end = next + preface.dataLength;
  }

  /** Reads the preface at the file pointer; its station comes from Const.getCP(). */
  public static Preface readPreface(FileRW in) throws IOException, IllegalDataFieldException {
    long at = in.getFilePointer();
    Preface p = new Preface();
    if (in.readInt() != 0x554D5331 || (p.dataLength = in.readInt()) < 0)
      throw new IllegalDataFieldException("No UMS record at byte " + at);
    p.kind = in.readByte();
    p.oblique = in.readByte() == 1;
    byte[] ursi = new byte[5];
    in.readFully(ursi);
    p.ursi = new String(ursi, StandardCharsets.US_ASCII);
    p.station = Const.getCP().newStation.apply(p.ursi);
    p.startTime = new TimeScale(in.readLong());
    p.groups = in.readShort();
    p.fineSteps = in.readByte();
    p.heights = in.readShort();
    p.startHeight_km = in.readFloat();
    p.heightStep_km = in.readFloat();
    p.dopplers = in.readByte();
    return p;
  }

  public UniPreface getPreface() { return preface; }

  /** The next IonogramFreqData or DopplerFreqData; null after the last or for other data. */
  public Object readNext() throws IOException, IllegalDataFieldException {
    if (next >= end || (preface.kind != UniPreface.IONOGRAM && preface.kind != UniPreface.DOPPLER)) return null;
    in.seek(next);
    float freq = in.readFloat();
    Object r;
    if (preface.isIonogramData()) {
      IonogramFreqData<Object> d = new IonogramFreqData<>(freq, in.readByte());
      GenGlobalProcessingParameters gp = preface.globalParams;
      for (int n = in.readShort(); n > 0; n--) {
        int[] e = {in.readShort(), in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readShort()};
        if (gp == null || e[IonogramFreqData.AMPLITUDE] >= gp.minAmplitude_dB) d.echoes.add(e);
      }
      r = d;
    } else {
      byte[][] amp = new byte[preface.heights][preface.dopplers], phase = new byte[preface.heights][preface.dopplers];
      for (int h = 0; h < preface.heights; h++)
        for (int k = 0; k < preface.dopplers; k++) {
          amp[h][k] = in.readByte();
          phase[h][k] = in.readByte();
        }
      r = new DopplerFreqData(preface, freq, amp, phase);
    }
    next = in.getFilePointer();
    if (next > end) throw new IllegalDataFieldException("UMS frequency record runs past its record's end at byte " + end);
    return r;
  }

  /** Leaves the file at the next record. */
  @Override
  public void close() throws IOException { in.seek(end); }
}
