// Stand-in for the General library's StrUtil: tests on the form of number text.
package General;

public class StrUtil {
  /** True for one or more digits and nothing else. */
  public static boolean isOnlyDigits(String s) { return s.matches("\\d+"); }

  /** True for a decimal number such as 12, -1.5, .5 or 2.5e3. */
  public static boolean isFloatingPointNumber(String s) {
    return s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
  }
}
