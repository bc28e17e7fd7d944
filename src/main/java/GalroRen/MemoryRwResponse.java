package GalroRen;

/** The response to a memory read or write command, as text. */
public class MemoryRwResponse {
  public String text = "";
}
