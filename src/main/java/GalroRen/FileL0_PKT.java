package GalroRen;

import General.WaitWindow;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * L0 packet files (format 2; also session and HK blobs of the database, format 6): a sequence of
 * packets, big-endian. Packet: u1 kind, i4 body length in bytes, i8 MET stamp (100 ms), body.
 * Kinds and bodies:
 *   1 preface: Preface.write (stamp: the preface MET)
 *   2 frequency header: i2 frequency step, i2 gain, i2 first range bin (stamp: when the step was
 *     sounded, 0 when unknown; its offset from the preface MET is the step's metOffset)
 *   3 data: i2 frequency step, i4 first databin number, i2 count N, then N databins of the
 *     databin kind's natural elements as f4 (databin numbers as RpiLXX.unpackDatabinNumber)
 *   4 housekeeping: u2 application id, UTF text ("name=value" lines)
 *   5 segment report, 6 software message, 7 command echo, 8 memory r/w response: UTF text
 * A session is a preface and the packets up to the next preface; its frequency headers come
 * before its data packets, which are ordered by frequency step and first databin number. The
 * session's start MET is the stamp of its first frequency header stamped after the preface MET
 * (the preface MET when there is none).
 */
public class FileL0_PKT extends FileL0 {
  public FileL0_PKT(RPI_ControlPar cp, String fileName) throws IOException {
    super(cp, fileName, 2);
  }

  /** Packets streamed from a database blob. */
  public FileL0_PKT(InputStream stream) throws IOException {
    super(null, null, 6);
    in = new DataInputStream(stream);
  }

  /** One session per preface and one HK record per housekeeping packet. */
  public void createList(WaitWindow f) throws IOException {
    clearLists();
    file.seek(0);
    long pending = -1;
    for (long pos = 0; nextPacket(); pos = file.getFilePointer()) {
      if (f != null) f.setProgressBarValue(pos / (double)file.length());
      if (header.kind == PREFACE) {
        if (pending >= 0) addSession(pending, preface.met);
        preface.read(body);
        pending = pos;
      } else if (header.kind == FREQUENCY && pending >= 0 && header.met > preface.met) {
        addSession(pending, header.met);
        pending = -1;
      } else if (header.kind == HOUSEKEEPING) addHk(pos, header.met, body.readUnsignedShort());
    }
    if (pending >= 0) addSession(pending, preface.met);
    if (vRPIList.isEmpty()) warningString = "No science data found in this file";
  }
}
