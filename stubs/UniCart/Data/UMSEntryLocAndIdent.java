// Stand-in for UniCart's UMSEntryLocAndIdent: where a UMS record starts and its preface.
package UniCart.Data;

import UniCart.Data.ScData.Preface.UniPreface;

public class UMSEntryLocAndIdent {
  public final long position;
  public final UniPreface preface;

  public UMSEntryLocAndIdent(long position, UniPreface preface) {
    this.position = position;
    this.preface = preface;
  }
}
