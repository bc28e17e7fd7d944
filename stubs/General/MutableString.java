// Stand-in for the General library's MutableString: a String holder that can be shared and changed.
package General;

public class MutableString {
  private String s;

  public MutableString(String s) { this.s = s; }

  public String get() { return s; }

  public void put(String s) { this.s = s; }
}
