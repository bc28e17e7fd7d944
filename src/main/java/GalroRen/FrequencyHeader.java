package GalroRen;

/** One frequency step of a session: MET offset from the preface MET (100 ms, 0 = no stamp),
 *  gain code, first output range bin and time since the first stamped step. */
public class FrequencyHeader {
  public int metOffset, gain, timeSinceStart;
  public short firstRangeBin;
}
