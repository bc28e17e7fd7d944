package GalroRen;

/** A segment report: the summary of the segments of a program run, as text. */
public class SegmentReport {
  public String text = "";
}
