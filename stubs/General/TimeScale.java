// Stand-in for the General library's TimeScale: a UT calendar (GregorianCalendar in UTC) with text forms.
package General;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeScale extends GregorianCalendar {
  private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  public TimeScale() { super(UTC); }

  public TimeScale(long millis) { this(); setTimeInMillis(millis); }

  /** Minutes since 1970, as getTimeInMinutes gives them. */
  public TimeScale(double minutes) { this(Math.round(minutes * 60000)); }

  /** Takes "yyyy.MM.dd", "yyyy.MM.dd HH:mm" or "yyyy.MM.dd HH:mm:ss". */
  public TimeScale(String s) {
    this();
    for (String p : new String[] {"yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd HH:mm", "yyyy.MM.dd"}) {
      try { setTime(format(p).parse(s.trim())); return; } catch (ParseException e) { }
    }
    throw new IllegalArgumentException("Bad time: " + s);
  }

  public TimeScale(String s, String pattern) throws ParseException {
    this();
    setTime(format(pattern).parse(s));
  }

  private static SimpleDateFormat format(String pattern) {
    SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
    f.setTimeZone(UTC);
    return f;
  }

  public double getTimeInMinutes() { return getTimeInMillis() / 60000.0; }

  public String toFormatUT(String pattern) { return format(pattern).format(getTime()); }

  public String toShortUT() { return toFormatUT("yyyy.MM.dd HH:mm:ss"); }

  public String toHumanUT() { return toFormatUT("yyyy.MM.dd HH:mm:ss 'UT'"); }

  public String toShortDateUT() { return toFormatUT("yyyy.MM.dd"); }

  public String toFilename() { return toFormatUT("yyyyMMdd_HHmmss"); }

  public String toFormatISO8601() { return toFormatUT("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); }

  /** A Timestamp whose text is the UT wall time. */
  public Timestamp toTimestamp() { return Timestamp.valueOf(toZonedDateTime().toLocalDateTime()); }

  @Override
  public String toString() { return toHumanUT(); }
}
