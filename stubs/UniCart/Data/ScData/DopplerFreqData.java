// Stand-in for UniCart's DopplerFreqData: the Doppler spectra of one frequency, [height][line] with
// lines in FFT order.
package UniCart.Data.ScData;

import UniCart.Data.ScData.Preface.UniPreface;

public class DopplerFreqData {
  public final UniPreface preface;
  public final float freq_kHz;
  public final byte[][] amp_dB, phase;

  public DopplerFreqData(UniPreface preface, float freq_kHz, byte[][] amp_dB, byte[][] phase) {
    this.preface = preface;
    this.freq_kHz = freq_kHz;
    this.amp_dB = amp_dB;
    this.phase = phase;
  }
}
