// Stand-in for the Recognizer library's ImageContent: an image data[x][y] (x = frequency, y = range
// for a plasmagram); Double.MAX_VALUE marks a cell with no data. The zoom window is the part shown.
// gridY: the physical value of each y index (for a plasmagram the range in Earth radii), or null.
package Recognizer;

public class ImageContent implements Content {
  public double[][] data;
  public int zoomX0, zoomX1, zoomY0, zoomY1;
  public double[] gridY;

  public ImageContent(double[][] data) {
    this.data = data;
    setZoom(0, sizeX() - 1, 0, sizeY() - 1);
  }

  public int sizeX() {
    return data.length;
  }

  public int sizeY() {
    return data[0].length;
  }

  public void setZoom(int x0, int x1, int y0, int y1) {
    zoomX0 = x0;
    zoomX1 = x1;
    zoomY0 = y0;
    zoomY1 = y1;
  }
}
