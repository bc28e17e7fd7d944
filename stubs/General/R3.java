// Stand-in for the General library's R3: a vector in three dimensions.
package General;

public class R3 {
  private final double x, y, z;

  public R3(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double getX() { return x; }
  public double getY() { return y; }
  public double getZ() { return z; }
}
