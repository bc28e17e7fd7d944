// Stand-in for UniCart's UMSScanner: steps through the records of a UMS file (layout in UMSReader).
package UniCart.Data;

import General.FileRW;
import General.IllegalDataFieldException;
import General.ReadOptions;
import UniCart.Data.ScData.Preface.UniPreface;
import UniCart.Data.ScData.UMSReader;

import java.io.IOException;

public class UMSScanner {
  /** The record at the file pointer, which is left at the next record; null at the file end. */
  public UMSEntryLocAndIdent scan(FileRW in, ReadOptions options) throws IOException, IllegalDataFieldException {
    if (!in.ready()) return null;
    long at = in.getFilePointer();
    UniPreface p = UMSReader.readPreface(in);
    in.seek(in.getFilePointer() + p.dataLength);
    return new UMSEntryLocAndIdent(at, p);
  }
}
