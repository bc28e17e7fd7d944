package GalroRen;

import General.WaitWindow;

import java.io.IOException;

/**
 * L0 package files (format 1): an index, then the packets of FileL0_PKT's layout. Index,
 * big-endian: i4 count N, then N entries of u1 kind (1 session, 4 HK record), i8 start MET
 * (100 ms; for a session as FileL0_PKT defines it), i8 file offset of the session's preface
 * packet or of the record's housekeeping packet.
 */
public class FileL0_PKG extends FileL0 {
  public FileL0_PKG(RPI_ControlPar cp, String fileName) throws IOException {
    super(cp, fileName, 1);
  }

  public void createList(WaitWindow f) throws IOException {
    clearLists();
    file.seek(0);
    int n = file.readInt();
    long[] index = new long[3 * n];
    for (int i = 0; i < index.length; i += 3) {
      index[i] = file.readUnsignedByte();
      index[i + 1] = file.readLong();
      index[i + 2] = file.readLong();
    }
    for (int i = 0; i < index.length; i += 3) {
      if (f != null) f.setProgressBarValue(i / (double)index.length);
      seek(index[i + 2]);
      nextPacket();
      if (index[i] == PREFACE) {
        preface.read(body);
        addSession(index[i + 2], index[i + 1]);
      } else addHk(index[i + 2], index[i + 1], body.readUnsignedShort());
    }
    if (vRPIList.isEmpty()) warningString = "No science data found in this file";
  }
}
