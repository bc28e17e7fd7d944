// Stand-in for UniCart's UMSEntryData: the data of a UMS record, given by its reader.
package UniCart.Data;

import UniCart.Data.ScData.UMSReader;

public class UMSEntryData {
  private final UMSReader reader;

  public UMSEntryData(UMSReader reader) { this.reader = reader; }

  public UMSReader getUMSReader() { return reader; }
}
