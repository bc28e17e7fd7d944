package GalroRen;

/** DBD (type 2): amplitudes on X, Y, Z. */
public class DbdBinSpecs extends DatabinSpecs {
  public DbdBinSpecs(RpiLXX lxx) {
    super(AMPS, 0, PLAIN);
  }
}
