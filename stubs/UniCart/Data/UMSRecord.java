// Stand-in for UniCart's UMSRecord: one record of a UMS file, found by UMSScanner; read() opens its
// data once.
package UniCart.Data;

import General.FileRW;
import General.IllegalDataFieldException;
import General.TimeScale;
import UniCart.Data.ScData.UMSReader;

import java.io.IOException;

public class UMSRecord {
  private final FileRW in;
  private final UMSEntryLocAndIdent loc;
  private UMSEntryData data;

  public UMSRecord(FileRW in, UMSEntryLocAndIdent loc) {
    this.in = in;
    this.loc = loc;
  }

  public Object getStation() { return loc.preface.getStation(); }

  public TimeScale getTime() { return loc.preface.getStartTime(); }

  public void read() throws IOException, IllegalDataFieldException {
    if (data == null) data = new UMSEntryData(new UMSReader(in, loc.position));
  }

  public UMSEntryData getData() { return data; }
}
