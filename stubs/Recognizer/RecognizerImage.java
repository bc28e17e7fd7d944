// Stand-in for the Recognizer library's RecognizerImage: draws a recognition content over a
// physical grid (the physical x and y value of each cell index) filling the clip of the graphics
// it paints on: an ImageContent's zoom window as colour cells (blue low to red high, no-data cells
// left blank), Dots as red cells, Traces as magenta lines. Cells are centred on their grid values;
// x grows rightwards, y downwards. Swapped XY puts the content's first index on the y axis.
package Recognizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class RecognizerImage {
  private Content content;
  private double[] gx, gy;
  private boolean swapped;
  private Graphics2D g;
  private Rectangle r;

  public void setXYSwapped(boolean swapped) { this.swapped = swapped; }

  public void setContent(Content content) { this.content = content; }

  public void setupPhysicalGrid(double[] x, double[] y) {
    gx = x;
    gy = y;
  }

  public void paint(Graphics2D g) {
    this.g = g;
    r = g.getClipBounds();
    if (content instanceof ImageContent) {
      ImageContent c = (ImageContent)content;
      double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
      for (int i = c.zoomX0; i <= c.zoomX1; i++)
        for (int k = c.zoomY0; k <= c.zoomY1; k++)
          if (c.data[i][k] != Double.MAX_VALUE) {
            lo = Math.min(lo, c.data[i][k]);
            hi = Math.max(hi, c.data[i][k]);
          }
      for (int i = c.zoomX0; i <= c.zoomX1; i++)
        for (int k = c.zoomY0; k <= c.zoomY1; k++)
          if (c.data[i][k] != Double.MAX_VALUE) {
            g.setColor(Color.getHSBColor(0.67f * (float)(1 - (c.data[i][k] - lo) / Math.max(hi - lo, 1e-9)), 1, 1));
            Rectangle e = cell(i, k);
            g.fillRect(e.x, e.y, e.width, e.height);
          }
    } else if (content instanceof Dots) {
      g.setColor(Color.red);
      for (Dot d : ((Dots)content).dots) fillRect(d.x, d.y, 3, 3);
    } else if (content instanceof Traces) {
      g.setColor(Color.magenta);
      for (java.util.List<Dot> t : ((Traces)content).traces)
        for (int j = 1; j < t.size(); j++) {
          Rectangle a = cell(t.get(j - 1).x, t.get(j - 1).y), b = cell(t.get(j).x, t.get(j).y);
          g.drawLine((int)a.getCenterX(), (int)a.getCenterY(), (int)b.getCenterX(), (int)b.getCenterY());
        }
    }
  }

  /** A w x h pixel rectangle centred on cell (x, y), in the current colour of the last painted graphics. */
  public void fillRect(int x, int y, int w, int h) {
    Rectangle e = cell(x, y);
    g.fillRect((int)e.getCenterX() - w / 2, (int)e.getCenterY() - h / 2, w, h);
  }

  private Rectangle cell(int i, int k) {
    int a = swapped ? k : i, b = swapped ? i : k;
    int x = edge(gx, a, r.width), y = edge(gy, b, r.height);
    return new Rectangle(r.x + x, r.y + y, Math.max(1, edge(gx, a + 1, r.width) - x), Math.max(1, edge(gy, b + 1, r.height) - y));
  }

  // The pixel boundary between cells i - 1 and i on an axis of size pixels.
  private static int edge(double[] grid, int i, int size) {
    int n = grid.length;
    return i <= 0 ? 0 : i >= n ? size : (pos(grid, i - 1, size) + pos(grid, i, size)) / 2;
  }

  private static int pos(double[] grid, int i, int size) {
    return (int)Math.round((grid[i] - grid[0]) / (grid[grid.length - 1] - grid[0]) * (size - 1));
  }
}
