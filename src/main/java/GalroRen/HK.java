package GalroRen;

/** Housekeeping values as text, one "name=value" per line. */
public class HK {
  public String text = "";
}
