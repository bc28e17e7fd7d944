// Stand-in for DCART's OpSpec_Sounding: the sounding operation a UMS preface describes.
package DCART.Data.Program;

import UniCart.Data.ScData.Preface.UniPreface;

public class OpSpec_Sounding {
  private final UniPreface p;

  public OpSpec_Sounding(UniPreface p) { this.p = p; }

  public boolean isSyncedToRemoteTransmitter() { return p.oblique; }

  /** Null when the legacy DFT format can hold the data, else the reason. */
  public String checkCompatibilityWithDFTFormat() {
    if (Integer.bitCount(p.dopplers) != 1 || p.dopplers > 128)
      return "DFT needs 1 to 128 Doppler lines, a power of 2, not " + p.dopplers;
    return p.heights > 256 ? "DFT holds at most 256 heights, not " + p.heights : null;
  }
}
