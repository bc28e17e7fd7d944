// Stand-in for the General library's Statistic: the median of an array's leading values.
package General;

import java.util.Arrays;

public class Statistic {
  /** Median of a[0..n-1]; for even n the mean of the two middle values. a is not changed. */
  public static float median(float[] a, int n) {
    float[] s = Arrays.copyOf(a, n);
    Arrays.sort(s);
    return n % 2 == 1 ? s[n / 2] : (s[n / 2 - 1] + s[n / 2]) / 2;
  }
}
