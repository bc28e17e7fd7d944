package GalroRen;

/** A flight software message, as text, with its MET (100 ms). */
public class SoftwareMessage {
  public long met;
  public String text = "";
}
