// Stand-in for the General library's GroundCoord: a point given by magnetic latitude and longitude
// in degrees.
package General;

public class GroundCoord {
  private double magLat, magLong;

  public GroundCoord(double magLat, double magLong) {
    setMagCoord(magLat, magLong);
  }

  public void setMagCoord(double magLat, double magLong) {
    this.magLat = magLat;
    this.magLong = magLong;
  }

  public double getMagLatitude() { return magLat; }
  public double getMagLongitude() { return magLong; }
}
