package GalroRen;

/** SBD (type 5, sounding mode): amplitudes on X, Y, Z. */
public class SbdBinSpecs extends DatabinSpecs {
  public SbdBinSpecs(RpiLXX lxx) {
    super(AMPS, 0, PLAIN);
  }
}
