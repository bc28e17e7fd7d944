package GalroRen;

/** PRD (type 6): amplitudes on X, Y, Z. */
public class PrdBinSpecs extends DatabinSpecs {
  public PrdBinSpecs(RpiLXX lxx) {
    super(AMPS, 0, PLAIN);
  }
}
