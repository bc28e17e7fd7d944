// Stand-in for the Recognizer library's RS_SobelDetector: marks the leading edges of echoes on an
// ImageContent along y (range). Sub-step 0: the Sobel gradient along y (cell y + 1 minus y - 1,
// weighted 1 2 1 across x - 1, x, x + 1; no-data cells count 0; the border repeated), output as an
// ImageContent. Sub-step 1: a dot where the gradient is above its mean plus t standard deviations
// over the image and a maximum along y (not below the cell before, above the cell after), output
// as Dots. Properties: "t=N" (default 3).
package Recognizer;

public class RS_SobelDetector extends RecognitionStep {
  private double t = 3;
  private double[][] grad;

  @Override
  public void setProrerties(String properties) {
    t = value(properties, "t", t);
  }

  @Override
  public boolean nextStep() {
    ImageContent in = (ImageContent)inputContent;
    int nx = in.sizeX(), ny = in.sizeY();
    if (stepNumber == 0) {
      grad = new double[nx][ny];
      for (int x = 0; x < nx; x++)
        for (int y = 0; y < ny; y++)
          for (int dx = -1; dx <= 1; dx++) {
            int i = Math.min(nx - 1, Math.max(0, x + dx));
            grad[x][y] += (2 - Math.abs(dx)) * (v(in, i, Math.min(y + 1, ny - 1)) - v(in, i, Math.max(y - 1, 0)));
          }
      ImageContent out = new ImageContent(grad);
      out.gridY = in.gridY;
      outputContent = out;
    } else {
      double s = 0, s2 = 0, n = nx * ny;
      for (double[] c : grad)
        for (double g : c) {
          s += g;
          s2 += g * g;
        }
      double threshold = s / n + t * Math.sqrt(Math.max(0, s2 / n - s * s / n / n));
      Dots d = new Dots();
      d.gridY = in.gridY;
      for (int x = 0; x < nx; x++)
        for (int y = 0; y < ny; y++) {
          double g = grad[x][y];
          if (g > threshold && (y == 0 || g >= grad[x][y - 1]) && (y == ny - 1 || g > grad[x][y + 1]))
            d.dots.add(new Dot(x, y));
        }
      outputContent = d;
    }
    return ++stepNumber < 2;
  }

  private static double v(ImageContent c, int x, int y) {
    return c.data[x][y] == Double.MAX_VALUE ? 0 : c.data[x][y];
  }
}
