package GalroRen;

/** The echo of a command the instrument received, as text, with its MET (100 ms). */
public class CommandEcho {
  public long met;
  public String text = "";
}
