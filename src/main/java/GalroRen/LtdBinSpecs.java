package GalroRen;

/**
 * LTD (type 3): complex voltages on X, Y, Z; representation 6 shows the median noise in the last
 * row, 14 running medians over range.
 */
public class LtdBinSpecs extends DatabinSpecs {
  public LtdBinSpecs(RpiLXX lxx) {
    super(COMPLEX, 0, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14});
  }
}
