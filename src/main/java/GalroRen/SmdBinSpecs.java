package GalroRen;

/**
 * SMD (type 4): amplitudes, phases and the peak Doppler line; representation 12 shows running
 * medians over range.
 */
public class SmdBinSpecs extends DatabinSpecs {
  public SmdBinSpecs(RpiLXX lxx) {
    super(SMD, 0, new int[] {0, 1, 2, 3, 4, 5, 15, 7, 8, 9, 10, 11, 14});
  }
}
