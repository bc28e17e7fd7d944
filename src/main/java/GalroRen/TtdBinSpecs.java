package GalroRen;

/** TTD (type 8): receiver spectra on X, Y, Z, the dynamic spectrogram's data. */
public class TtdBinSpecs extends DatabinSpecs {
  public TtdBinSpecs(RpiLXX lxx) {
    super(AMPS, 1, PLAIN);
  }
}
