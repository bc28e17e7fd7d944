package GalroRen;

/** RPIDS (type 10): CDF dynamic spectra (im_k1_rpi) on X, Y, Z. */
public class RpidsBinSpecs extends DatabinSpecs {
  public RpidsBinSpecs(RpiLXX lxx) {
    super(AMPS, 1, PLAIN);
  }
}
