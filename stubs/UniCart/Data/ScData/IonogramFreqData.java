// Stand-in for UniCart's IonogramFreqData: the echoes of one ionogram frequency (S: the
// application's station type).
package UniCart.Data.ScData;

import java.util.ArrayList;
import java.util.List;

public class IonogramFreqData<S> {
  /** Indices into an echo. */
  public static final int HEIGHT = 0, AMPLITUDE = 1, DOPPLER = 2, POLARIZATION = 3, ZENITH = 4, AZIMUTH = 5;
  public final float freq_kHz;
  public final int mpa_dB;
  public final List<int[]> echoes = new ArrayList<>();

  public IonogramFreqData(float freq_kHz, int mpa_dB) {
    this.freq_kHz = freq_kHz;
    this.mpa_dB = mpa_dB;
  }
}
