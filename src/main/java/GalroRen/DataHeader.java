package GalroRen;

/** One data packet: its frequency step and the number of its first databin. */
public class DataHeader {
  public int freqStepNumber, firstDatabinNumber;
}
