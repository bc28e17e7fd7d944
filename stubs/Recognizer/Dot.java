// Stand-in for the Recognizer library's Dot: one marked cell (x, y) of an image.
package Recognizer;

public class Dot {
  public int x, y;

  public Dot(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
