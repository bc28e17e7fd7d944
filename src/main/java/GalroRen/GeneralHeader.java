package GalroRen;

/** The header of an L0 packet: its kind, body length in bytes and MET stamp (100 ms). */
public class GeneralHeader {
  public int kind, length;
  public long met;
}
