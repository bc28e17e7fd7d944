// Stand-in for the Recognizer library's RS_BkgRemover_MorphFilter: removes the background of an
// ImageContent by a grey top-hat, the image minus its opening by a flat (2rx+1) x (2ry+1) rectangle.
// Sub-steps: 0 erosion, 1 dilation (the output is the background), 2 top-hat. Cells holding
// Double.MAX_VALUE have no data: they take no part and stay Double.MAX_VALUE.
// Properties: "rx=N ry=N" (defaults 0 and 7).
package Recognizer;

public class RS_BkgRemover_MorphFilter extends RecognitionStep {
  private int rx = 0, ry = 7;
  private double[][] work;

  @Override
  public void setProrerties(String properties) {
    rx = (int)value(properties, "rx", rx);
    ry = (int)value(properties, "ry", ry);
  }

  @Override
  public boolean nextStep() {
    double[][] in = ((ImageContent) inputContent).data;
    if (stepNumber < 2) {
      work = extreme(stepNumber == 0 ? in : work, stepNumber == 0);
    } else {
      double[][] d = new double[in.length][];
      for (int x = 0; x < in.length; x++) {
        d[x] = in[x].clone();
        for (int y = 0; y < d[x].length; y++)
          if (d[x][y] != Double.MAX_VALUE) d[x][y] -= work[x][y];
      }
      work = d;
    }
    ImageContent out = new ImageContent(work);
    out.gridY = ((ImageContent) inputContent).gridY;
    outputContent = out;
    return ++stepNumber < 3;
  }

  // The minimum (erosion) or maximum (dilation) over the data cells of the rectangle around each
  // data cell.
  private double[][] extreme(double[][] a, boolean min) {
    int nx = a.length, ny = a[0].length;
    double[][] r = new double[nx][ny];
    for (int x = 0; x < nx; x++)
      for (int y = 0; y < ny; y++) {
        double e = a[x][y];
        if (e != Double.MAX_VALUE)
          for (int i = Math.max(0, x - rx); i <= Math.min(nx - 1, x + rx); i++)
            for (int j = Math.max(0, y - ry); j <= Math.min(ny - 1, y + ry); j++)
              if (a[i][j] != Double.MAX_VALUE) e = min ? Math.min(e, a[i][j]) : Math.max(e, a[i][j]);
        r[x][y] = e;
      }
    return r;
  }
}
