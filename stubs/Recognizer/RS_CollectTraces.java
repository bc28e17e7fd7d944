// Stand-in for the Recognizer library's RS_CollectTraces: links Dots (ordered by x) into traces
// along x (frequency): each dot joins the trace whose last dot lies 1 to gap columns before it
// and at most jump rows away (the nearest in rows), else it starts a trace; traces of fewer than
// min dots are dropped. One sub-step; output Traces. Properties: "jump=N gap=N min=N" (defaults
// 2, 2, 5).
package Recognizer;

import java.util.ArrayList;
import java.util.List;

public class RS_CollectTraces extends RecognitionStep {
  private int jump = 2, gap = 2, min = 5;

  @Override
  public void setProrerties(String properties) {
    jump = (int)value(properties, "jump", jump);
    gap = (int)value(properties, "gap", gap);
    min = (int)value(properties, "min", min);
  }

  @Override
  public boolean nextStep() {
    Dots in = (Dots)inputContent;
    List<List<Dot>> all = new ArrayList<>();
    for (Dot d : in.dots) {
      List<Dot> best = null;
      int bestDy = jump + 1;
      for (List<Dot> t : all) {
        Dot e = t.get(t.size() - 1);
        if (d.x > e.x && d.x - e.x <= gap && Math.abs(d.y - e.y) < bestDy) {
          best = t;
          bestDy = Math.abs(d.y - e.y);
        }
      }
      if (best == null) all.add(best = new ArrayList<>());
      best.add(d);
    }
    Traces out = new Traces();
    out.gridY = in.gridY;
    for (List<Dot> t : all)
      if (t.size() >= min) out.traces.add(t);
    outputContent = out;
    stepNumber++;
    return false;
  }
}
