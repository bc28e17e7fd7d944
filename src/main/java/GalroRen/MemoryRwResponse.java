package GalroRen;

/** The response to a memory read or write command, as text, with its MET (100 ms). */
public class MemoryRwResponse {
  public long met;
  public String text = "";
}
