// Stand-in for DCART's DFTDopplerDataWriter: gathers the Doppler records of a UMS record into one
// legacy DFT entry.
package DCART.Data.ScData;

import CyvaVo.DFTEntryData;
import DCART.Data.ScData.Preface.Preface;
import General.TimeScale;
import UniCart.Data.ScData.DopplerFreqData;

public class DFTDopplerDataWriter {
  private Preface preface;
  private DFTEntryData dft;

  /** True on error (no record); a null time takes the record's start time. */
  public boolean initialize(DopplerFreqData first, TimeScale time) {
    if (first == null) return true;
    preface = (Preface) first.preface;
    dft = new DFTEntryData(preface.ursi, time != null ? time : preface.getStartTime(), preface.startHeight_km);
    return false;
  }

  /**
   * Takes the spectra with lines turned from FFT order to ascending Doppler and phases in degrees;
   * false refuses a frequency the entry holds already (the next sweep starts the next entry).
   */
  public boolean add(DopplerFreqData d) {
    if (dft.freqs_kHz.contains(d.freq_kHz)) return false;
    int heights = d.amp_dB.length, n = preface.dopplers;
    int[][] amp = new int[heights][n], phase = new int[heights][n];
    for (int h = 0; h < heights; h++)
      for (int k = 0; k < n; k++) {
        int j = (k + n / 2) % n;
        amp[h][k] = d.amp_dB[h][j];
        phase[h][k] = d.phase[h][j] * 360 / 256;
      }
    dft.freqs_kHz.add(d.freq_kHz);
    dft.amp_dB.add(amp);
    dft.phase_deg.add(phase);
    return true;
  }

  /** True on error: no frequency, or an operation the DFT format cannot hold. */
  public boolean finalizeData() {
    return dft.freqs_kHz.isEmpty() || preface.getOperation().checkCompatibilityWithDFTFormat() != null;
  }

  public DFTEntryData getDftEntryData() { return dft; }
}
