// Stand-in for the General library's Distribution: mean and mode of a set of values.
package General;

public class Distribution {
  public double mean, mode;
  private double fill = Double.NaN;

  /** Values equal to v are left out of calculate. By default nothing is left out. */
  public void setFillValue(double v) {
    fill = v;
  }

  /** Mean of the values, and their mode: the centre of the most populated bin (the first on ties)
   *  of a histogram over [min, max] with ceil(sqrt(count)) equal bins. NaN when no value counts. */
  public void calculate(double[] v) {
    int n = 0;
    double sum = 0, min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
    for (double x : v) {
      if (x == fill) continue;
      n++;
      sum += x;
      min = Math.min(min, x);
      max = Math.max(max, x);
    }
    mean = sum / n;
    if (n == 0 || min == max) {
      mode = n == 0 ? Double.NaN : min;
      return;
    }
    int bins = (int)Math.ceil(Math.sqrt(n));
    double w = (max - min) / bins;
    int[] h = new int[bins];
    for (double x : v) {
      if (x != fill) h[Math.min(bins - 1, (int)((x - min) / w))]++;
    }
    int b = 0;
    for (int i = 1; i < bins; i++) if (h[i] > h[b]) b = i;
    mode = min + (b + 0.5) * w;
  }
}
