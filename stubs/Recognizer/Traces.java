// Stand-in for the Recognizer library's Traces: traces as lists of dots, at most one per x and
// ordered by x, with the physical y grid of the image they were found on (null: the index itself).
// getTrace gives trace i as a GalroRen.Trace: x is the frequency index, the range value the y
// grid value, linearly interpolated over skipped x.
package Recognizer;

import GalroRen.Trace;

import java.util.ArrayList;
import java.util.List;

public class Traces implements Content {
  public List<List<Dot>> traces = new ArrayList<>();
  public double[] gridY;

  public int getSize() { return traces.size(); }

  public Trace getTrace(int i) {
    List<Dot> t = traces.get(i);
    Trace r = new Trace();
    r.setStartFreq(t.get(0).x);
    r.setEndFreq(t.get(t.size() - 1).x);
    for (int j = 0; j < t.size(); j++) {
      Dot a = t.get(j > 0 ? j - 1 : 0), b = t.get(j);
      for (int x = a.x; x <= b.x; x++)
        r.setRangeValue(x, y(a) + (b.x == a.x ? 0 : (y(b) - y(a)) * (x - a.x) / (b.x - a.x)));
    }
    return r;
  }

  private double y(Dot d) { return gridY == null ? d.y : gridY[d.y]; }
}
