// Stand-in for the General library's Sort: sorts a key list and applies the same permutation to
// lists kept parallel to it; sorts arrays of longs.
package General;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sort {
  private final Integer[] order;

  /** Finds the ascending order of the keys (ties keep their order); the keys are not changed. */
  public Sort(List<String> keys) {
    order = new Integer[keys.size()];
    for (int i = 0; i < order.length; i++) order[i] = i;
    Arrays.sort(order, (a, b) -> keys.get(a).compareTo(keys.get(b)));
  }

  /** Returns a new list holding list's entries in the order of the sorted keys. */
  public <T> List<T> doSort(List<T> list) {
    List<T> r = new ArrayList<T>(order.length);
    for (int i : order) r.add(list.get(i));
    return r;
  }

  public static void qsort(long[] a) {
    Arrays.sort(a);
  }
}
