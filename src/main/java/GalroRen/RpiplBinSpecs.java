package GalroRen;

/** RPIPL (type 9): CDF plasmagram amplitudes (im_k0_rpi) on X, Y, Z. */
public class RpiplBinSpecs extends DatabinSpecs {
  public RpiplBinSpecs(RpiLXX lxx) {
    super(AMPS, 0, PLAIN);
  }
}
