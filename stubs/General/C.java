// Stand-in for the General library's C: shared constants.
package General;

public class C {
  public static final String ISO_8859_1 = "ISO-8859-1";
}
