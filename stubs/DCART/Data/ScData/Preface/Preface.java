// Stand-in for DCART's Preface: the preface of a UMS record (UMSReader makes these) with its
// DCART sounding operation.
package DCART.Data.ScData.Preface;

import DCART.Data.Program.OpSpec_Sounding;
import UniCart.Data.ScData.Preface.UniPreface;

public class Preface extends UniPreface {
  public boolean isDopplerData() { return kind == DOPPLER; }

  public OpSpec_Sounding getOperation() { return new OpSpec_Sounding(this); }
}
