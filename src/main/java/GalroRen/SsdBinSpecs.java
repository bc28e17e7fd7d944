package GalroRen;

/** SSD (type 7): amplitudes on X, Y, Z. */
public class SsdBinSpecs extends DatabinSpecs {
  public SsdBinSpecs(RpiLXX lxx) {
    super(AMPS, 0, PLAIN);
  }
}
