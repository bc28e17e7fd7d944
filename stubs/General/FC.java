// Stand-in for the General library's FC: lenient text-to-number parsing and number formatting.
package General;

import java.time.Duration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FC {
  private static final Pattern LONG = Pattern.compile("[+-]?\\d+");
  private static final Pattern DOUBLE = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

  /** The leading number of s (after trimming), or "0" when it has none. */
  private static String lead(Pattern p, String s) {
    Matcher m = p.matcher(s.trim());
    return m.lookingAt() ? m.group() : "0";
  }

  public static long StringToLong(String s) { return Long.parseLong(lead(LONG, s)); }

  public static int StringToInteger(String s) { return (int)StringToLong(s); }

  public static double StringToDouble(String s) {
    try { return Double.parseDouble(s.trim()); }
    catch (NumberFormatException e) { return Double.parseDouble(lead(DOUBLE, s)); }
  }

  public static String padLeft(String s, int width) {
    return " ".repeat(Math.max(0, width - s.length())) + s;
  }

  public static String doubleToString(double v, int decimals) {
    return String.format(Locale.ROOT, "%." + decimals + "f", v);
  }

  /** With trimZeros, trailing zeros after the point are dropped: 0.5000000 gives 0.5. */
  public static String doubleToString(double v, int decimals, boolean trimZeros) {
    String s = doubleToString(v, decimals);
    return trimZeros && s.indexOf('.') >= 0 ? s.replaceAll("\\.?0+$", "") : s;
  }

  public static String DoubleToString(double v, int width, int decimals) {
    return padLeft(doubleToString(v, decimals), width);
  }

  public static String IntegerToString(int v, int width) { return padLeft(Integer.toString(v), width); }

  /** Joins the most and least significant 32-bit halves. */
  public static long intToLong(int msw, int lsw) { return ((long)msw << 32) | (lsw & 0xFFFFFFFFL); }

  /** ISO 8601 period, e.g. 35000 ms gives PT35S. */
  public static String millis2period_ISO8601(long millis) { return Duration.ofMillis(millis).toString(); }
}
