package GalroRen;

import General.TimeScale;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Mission elapsed time: 100 ms units counted from the mission epoch. The epoch is 2000.01.01
 * 00:00:00 UT until reload takes it from the database, where every SESSIONHEAD row pairs a
 * MET_IN_SEC (seconds) with its TIME_UT.
 */
public class MET {
  public static final int len_MET_KeyWord = "MET=".length();

  private long epochMillis = new TimeScale("2000.01.01").getTimeInMillis();

  public TimeScale toTimeScaleUT(long met) { return new TimeScale(epochMillis + 100 * met); }

  /** Seconds with one decimal: 12345 gives "1234.5". */
  public static String toString(long met) { return met / 10 + "." + Math.abs(met % 10); }

  /** A database without sessions leaves the epoch as it is. */
  public void reload(RPIConnect connect) throws SQLException {
    Statement st = connect.createStatement();
    try {
      ResultSet rs = st.executeQuery("SELECT FIRST 1 TIME_UT, MET_IN_SEC FROM SESSIONHEAD"
          + " WHERE TIME_UT IS NOT NULL AND MET_IN_SEC IS NOT NULL");
      if (rs.next())
        epochMillis = rs.getObject(1, LocalDateTime.class).toInstant(ZoneOffset.UTC).toEpochMilli()
            - Math.round(1000 * rs.getDouble(2));
    } finally {
      st.close();
    }
  }
}
