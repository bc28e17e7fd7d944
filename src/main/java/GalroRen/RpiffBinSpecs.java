package GalroRen;

/** RPIFF (type 11): CDF amplitudes (im_k2_rpi) on X, Y, Z. */
public class RpiffBinSpecs extends DatabinSpecs {
  public RpiffBinSpecs(RpiLXX lxx) {
    super(AMPS, 0, PLAIN);
  }
}
