// Stand-in for the Recognizer library's Dots: the dots an edge step marks on an ImageContent,
// ordered by x then y, with the image's physical y grid (null: the index itself).
package Recognizer;

import java.util.ArrayList;
import java.util.List;

public class Dots implements Content {
  public List<Dot> dots = new ArrayList<>();
  public double[] gridY;
}
