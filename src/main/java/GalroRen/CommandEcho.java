package GalroRen;

/** The echo of a command the instrument received, as text. */
public class CommandEcho {
  public String text = "";
}
