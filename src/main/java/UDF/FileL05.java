package UDF;

import GalroRen.CommandEcho;
import GalroRen.DataHeader;
import GalroRen.FileLXX;
import GalroRen.HK;
import GalroRen.HkHeader;
import GalroRen.MemoryRwResponse;
import GalroRen.Preface;
import GalroRen.RPI_ControlPar;
import GalroRen.RpiLXX;
import GalroRen.SegmentReport;
import GalroRen.SoftwareMessage;

import General.WaitWindow;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * L05 UDF files (format 3): a sequence of records, every number in the byte order setEndian
 * chooses (1 big-endian, the default; 2 little-endian). Record: i4 kind (1 session, 2 HK), i8 MET
 * (100 ms; a session's start MET, an HK record's time), i4 N, then N bytes:
 *   session: the preface as Preface.write lays it out (i8 met, the Segment_ID MET; i8 periapseMet;
 *     29 i4; a negative gain is the total gain, see RpiLXX.getGain), then for each frequency step
 *     i4 MET offset from the preface MET (100 ms, 0 = none), i4 gain, and for each polarization
 *     the step's databins, f4 natural elements by original range, plane, element;
 *   HK: i4 application id, then the housekeeping text ("name=value" lines) in UTF-8.
 */
public class FileL05 extends FileLXX {
  private final RandomAccessFile file;
  private ByteOrder order = ByteOrder.BIG_ENDIAN;
  private int kind;
  private long met;
  private ByteBuffer body;
  private HkHeader hkHeader = new HkHeader();
  private HK hk = new HK();

  public FileL05(RPI_ControlPar cp, String fileName) throws IOException {
    super(cp, fileName);
    formatLXX = 3;
    file = new RandomAccessFile(fileName, "r");
  }

  public void setEndian(int endian) {
    order = endian == 2 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
  }

  public int getDataType() {
    return 3;
  }

  /** Reads the record at the current position; returns its kind, 0 at the end of the file. */
  public int read() throws IOException {
    if (file.getFilePointer() >= file.length()) return 0;
    byte[] h = new byte[16];
    file.readFully(h);
    ByteBuffer b = ByteBuffer.wrap(h).order(order);
    kind = b.getInt();
    met = b.getLong();
    h = new byte[b.getInt()];
    file.readFully(h);
    body = ByteBuffer.wrap(h).order(order);
    if (kind == 2) {
      hkHeader.met = met;
      hkHeader.apid = body.getInt();
      readHouseKeeping(hk);
    }
    return kind;
  }

  private void readPreface(Preface p) throws IOException {
    ByteBuffer big = ByteBuffer.allocate(Preface.BYTES);
    big.putLong(body.getLong()).putLong(body.getLong());
    while (big.hasRemaining()) big.putInt(body.getInt());
    p.read(new DataInputStream(new ByteArrayInputStream(big.array())));
  }

  public void createList(WaitWindow f) throws IOException {
    clearLists();
    file.seek(0);
    for (long pos = 0; read() != 0; pos = file.getFilePointer()) {
      if (f != null) f.setProgressBarValue(pos / (double)file.length());
      if (kind == 1) {
        readPreface(preface);
        addSession(pos, met);
      } else addHk(pos, met, hkHeader.apid);
    }
    if (vRPIList.isEmpty()) warningString = "No science data found in this file";
  }

  public void seek(long position) throws IOException {
    file.seek(position);
  }

  public void locateSession(long offset) throws IOException {
    seek(offset);
  }

  public void readProgram(RpiLXX lxx) throws IOException {
    if (read() != 1) throw new IOException("No session at this offset of " + fileName);
    Preface p = lxx.preface;
    readPreface(p);
    lxx.setupBinDomain(p.dataFmt[0]);
    if (lxx.read_preface_only) return;
    lxx.allocateMemory();
    lxx.vDataHeader.clear();
    for (int f = 0; f < p.totalFreqs(); f++) {
      lxx.freqHeader[f].metOffset = body.getInt();
      lxx.freqHeader[f].gain = body.getInt();
      DataHeader dh = new DataHeader();
      dh.freqStepNumber = f;
      lxx.vDataHeader.add(dh);
      for (int pol = 0; pol < p.totalPolarizations(); pol++) {
        lxx.setCurrentPolarization(pol);
        for (float[][] range : lxx.oneFreqBuffer)
          for (float[] bin : range)
            for (int e = 0; e < bin.length; e++) bin[e] = body.getFloat();
        lxx.fillDataFromFreqBuffer(f);
      }
    }
    lxx.setCurrentPolarization(0);
  }

  /** Hands the HK record that read() took to lxx; an L05 record holds no other texts. */
  public void readHk(RpiLXX lxx) {
    lxx.hkHeader = hkHeader;
    lxx.hk = hk;
    lxx.srd = new SegmentReport();
    lxx.msg = new SoftwareMessage();
    lxx.ech = new CommandEcho();
    lxx.mrwr = new MemoryRwResponse();
  }

  public void readHouseKeeping(HK hk) {
    hk.text = StandardCharsets.UTF_8.decode(body).toString();
  }

  public void close() throws IOException {
    file.close();
  }

  public void readCommandEcho(CommandEcho echo) {
  }

  public void readSoftwareMessage(SoftwareMessage msg) {
  }

  public void readSegmentReport(SegmentReport srd) {
  }
}
