package GalroRen;

import General.FileRW;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * What L0 packet files (FileL0_PKT, which gives the packet layout) and L0 package files
 * (FileL0_PKG) share: reading one session, or one HK record, from the located offset. A session is
 * its preface packet and the packets after it up to the next preface; an HK record is an HK packet
 * and the segment reports, messages, command echoes and memory responses after it, up to the next
 * HK or preface packet. Given a file name, readProgram and readHk also copy the packets they read
 * there, as a packet file of that one session or record.
 */
public abstract class FileL0 extends FileLXX {
  static final int PREFACE = 1, FREQUENCY = 2, DATA = 3, HOUSEKEEPING = 4, SEGMENT_REPORT = 5,
      SOFTWARE_MESSAGE = 6, COMMAND_ECHO = 7, MEMORY_RW = 8;
  protected FileRW file;
  protected DataInput in;
  protected GeneralHeader header = new GeneralHeader();
  protected DataInputStream body;
  private byte[] packet;
  private ByteArrayOutputStream record = new ByteArrayOutputStream();
  private HkHeader hkHeader = new HkHeader();
  private HK hk = new HK();
  private SegmentReport srd = new SegmentReport();
  private SoftwareMessage msg = new SoftwareMessage();
  private CommandEcho ech = new CommandEcho();
  private MemoryRwResponse mrwr = new MemoryRwResponse();

  FileL0(RPI_ControlPar cp, String fileName, int format) throws IOException {
    super(cp, fileName);
    formatLXX = format;
    if (fileName != null) in = file = new FileRW(fileName, "r");
  }

  public int getDataType() { return formatLXX; }

  /** Reads the next packet into header, body and packet; false at the end. */
  protected boolean nextPacket() throws IOException {
    try {
      header.kind = in.readUnsignedByte();
    } catch (EOFException e) {
      return false;
    }
    header.length = in.readInt();
    header.met = in.readLong();
    packet = new byte[13 + header.length];
    ByteBuffer.wrap(packet).put((byte)header.kind).putInt(header.length).putLong(header.met);
    in.readFully(packet, 13, header.length);
    body = new DataInputStream(new ByteArrayInputStream(packet, 13, header.length));
    return true;
  }

  public void seek(long position) throws IOException { file.seek(position); }

  public void locateSession(long offset) throws IOException { seek(offset); }

  public void close() throws IOException { ((Closeable)in).close(); }

  public void readProgram(RpiLXX lxx) throws IOException { readProgram(lxx, null); }

  /**
   * Fills lxx from the session at the current position: preface, frequency headers, data headers
   * and data, one frequency and polarization at a time through lxx.oneFreqBuffer.
   */
  public void readProgram(RpiLXX lxx, String fileName) throws IOException {
    OutputStream out = fileName == null ? null : new FileOutputStream(fileName);
    try {
      if (!nextPacket() || header.kind != PREFACE) throw new IOException("No session preface in " + this.fileName);
      if (out != null) out.write(packet);
      Preface p = lxx.preface;
      p.read(body);
      lxx.setupBinDomain(Preface.getDatabinNumber(p.getDatabinName()));
      if (lxx.read_preface_only) return;
      lxx.allocateMemory();
      lxx.vDataHeader.clear();
      lxx.initOneFreqBuffer();
      int freq = -1, pol = 0;
      while (nextPacket() && header.kind != PREFACE) {
        if (out != null) out.write(packet);
        if (header.kind == FREQUENCY) {
          FrequencyHeader fh = lxx.freqHeader[body.readShort()];
          fh.metOffset = header.met == 0 ? 0 : (int)(header.met - p.met);
          fh.gain = body.readShort();
          fh.firstRangeBin = body.readShort();
        } else if (header.kind == DATA) {
          DataHeader dh = new DataHeader();
          dh.freqStepNumber = body.readShort();
          dh.firstDatabinNumber = body.readInt();
          lxx.vDataHeader.add(dh);
          for (int i = 0, n = body.readShort(); i < n; i++) {
            lxx.unpackDatabinNumber(dh.firstDatabinNumber + i, dh.freqStepNumber);
            if (freq >= 0 && (freq != dh.freqStepNumber || pol != lxx.polarizationIndex)) flush(lxx, freq, pol);
            freq = dh.freqStepNumber;
            pol = lxx.polarizationIndex;
            float[] bin = lxx.oneFreqBuffer[lxx.rangeIndex][lxx.repetitionIndex];
            for (int e = 0; e < bin.length; e++) bin[e] = body.readFloat();
          }
        }
      }
      if (freq >= 0) flush(lxx, freq, pol);
      lxx.setCurrentPolarization(0);
    } finally {
      if (out != null) out.close();
    }
  }

  private static void flush(RpiLXX lxx, int freq, int pol) {
    lxx.setCurrentPolarization(pol);
    lxx.fillDataFromFreqBuffer(freq);
    lxx.initOneFreqBuffer();
  }

  /** Reads the HK record at the current position; returns its number of packets. */
  public int read() throws IOException {
    int n = 0;
    record.reset();
    while (nextPacket() && header.kind != PREFACE && (header.kind != HOUSEKEEPING || n == 0)) {
      if (header.kind < HOUSEKEEPING) continue;
      record.write(packet);
      n++;
      if (header.kind == HOUSEKEEPING) {
        hkHeader.met = header.met;
        hkHeader.apid = body.readUnsignedShort();
        readHouseKeeping(hk);
      } else if (header.kind == SEGMENT_REPORT) readSegmentReport(srd);
      else if (header.kind == SOFTWARE_MESSAGE) readSoftwareMessage(msg);
      else if (header.kind == COMMAND_ECHO) readCommandEcho(ech);
      else if (header.kind == MEMORY_RW) mrwr.text = body.readUTF();
    }
    return n;
  }

  public void readHk(RpiLXX lxx) throws IOException { readHk(lxx, null); }

  /** Hands the record that read() took to lxx. */
  public void readHk(RpiLXX lxx, String fileName) throws IOException {
    lxx.hkHeader = hkHeader;
    lxx.hk = hk;
    lxx.srd = srd;
    lxx.msg = msg;
    lxx.ech = ech;
    lxx.mrwr = mrwr;
    if (fileName != null)
      try (OutputStream out = new FileOutputStream(fileName)) {
        record.writeTo(out);
      }
  }

  public void readHouseKeeping(HK hk) throws IOException { hk.text = body.readUTF(); }

  public void readSegmentReport(SegmentReport srd) throws IOException { srd.text = body.readUTF(); }

  public void readSoftwareMessage(SoftwareMessage msg) throws IOException {
    msg.met = header.met;
    msg.text = body.readUTF();
  }

  public void readCommandEcho(CommandEcho echo) throws IOException { echo.text = body.readUTF(); }
}
