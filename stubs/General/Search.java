// Stand-in for the General library's Search: finding a string in an array.
package General;

public class Search {
  /** Index of the first element equal to s, or -1. */
  public static int scanStr(String[] arr, String s) {
    for (int i = 0; i < arr.length; i++) if (arr[i].equals(s)) return i;
    return -1;
  }
}
