package GalroRen;

/** A housekeeping record's MET (100 ms) and application id. */
public class HkHeader {
  public long met;
  public int apid;
}
