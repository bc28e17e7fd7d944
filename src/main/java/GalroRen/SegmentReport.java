package GalroRen;

/** A segment report: the summary of the segments of a program run, as text, with its MET (100 ms). */
public class SegmentReport {
  public long met;
  public String text = "";
}
