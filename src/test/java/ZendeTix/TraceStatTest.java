/*
 * Seeds a Firebird database with eight sessions and their rates, runs ZendeTix.TraceStat in a
 * child JVM and checks the monthly table it writes to LordeliaStat.txt in the temporary folder.
 * Rows are committed before the child starts, since it reads them through its own connection, and
 * the finally block deletes them whatever the outcome.
 */
package ZendeTix;

import static org.junit.jupiter.api.Assertions.*;

import GalroRen.RPIConnect;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceStatTest {

  @Test
  void countsAndRatesOfAPeriod(@TempDir Path dir) throws Exception {
    RPIConnect c = new RPIConnect();
    c.open("jdbc:firebirdsql://localhost/rpi", "DB_USER", "DB_PASSWORD", null);
    Statement st = c.createStatement();
    // session: start, OpMode, rates (expert 1 human, 25 V1: traces)
    String[][] sessions = {
      {"2001-02-01 01:00", "3", "1:2 25:3"}, // TP
      {"2001-02-01 02:00", "3", "25:1"},     // FP
      {"2001-02-01 03:00", "3", "1:1"},      // FN
      {"2001-02-01 04:00", "3", ""},         // TN
      {"2001-02-02 05:00", "3", "1:0 25:2"}, // FP: the human found no trace
      {"2001-02-01 06:00", "2", "1:1 25:1"}, // other OpMode
      {"2001-02-27 00:00", "3", "1:1 25:1"}, // TP: late in the month
      {"2001-03-02 00:00", "3", "1:1 25:1"}, // TP of the next month
    };
    try {
      st.executeUpdate("INSERT INTO DATABIN VALUES (9001, 'PRD')");
      st.executeUpdate("INSERT INTO PROGRAM VALUES (9001, 1, 9001)");
      st.executeUpdate("INSERT INTO FILEDESC VALUES (9001, 'f')");
      // Session i gets ident 9001 + i, so the eight sessions take 9001 to 9008, the range the
      // finally block deletes; a ninth session would stay in the database.
      for (int i = 0; i < sessions.length; i++) {
        st.executeUpdate("INSERT INTO SESSIONHEAD VALUES (" + (9001 + i) + ", " + i + ", '" + sessions[i][0]
            + "', 9001, 0, 0, 9001, " + sessions[i][1] + ", 2, 1)");
        // An empty rate list splits into one empty string, whose split on ':' has length 1, so the
        // TN session gets no ALLRATES row.
        for (String r : sessions[i][2].split(" ")) {
          String[] rate = r.split(":");
          if (rate.length == 2)
            st.executeUpdate("INSERT INTO ALLRATES (SESSION_ID, EXPERT_ID, RATECAT_ID, RATE) VALUES ("
                + (9001 + i) + ", " + rate[0] + ", 8, " + rate[1] + ")");
        }
      }
      c.dbCommit();
      File out = dir.resolve("out.txt").toFile();
      Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
          "-DDatabaseURL=jdbc:firebirdsql://localhost/rpi", "-cp", System.getProperty("java.class.path"),
          "ZendeTix.TraceStat").directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
      assertEquals(0, p.waitFor());
      List<String> lines = Files.readAllLines(dir.resolve("LordeliaStat.txt"));
      // Eighteen lines come before the monthly rows, one row per month from 2000.08 to 2001.11,
      // sixteen in all, so index 24 is 2001.02.
      assertEquals(18 + 16, lines.size(), Files.readString(out.toPath()));
      assertTrue(lines.get(18).startsWith("2000.08.01,    0,"));
      assertTrue(lines.get(33).startsWith("2001.11.01,    0,"));
      // February counts six sessions: the OpMode 2 session is left out, the 1:0 session counts as
      // no human trace, and the sessions of the 2nd and the 27th both fall in February.
      assertEquals("2001.02.01,    6,    3,    3,    2,    4,    2,    1,    1,  50.00,  66.67,  33.33,  50.00,  50.00,  50.00",
          lines.get(24));
      assertTrue(lines.get(25).startsWith("2001.03.01,    1,    1,    0,    0,    1,    1,    0,    0,"), lines.get(25));
    } finally {
      // ALLRATES rows, which name their session, go first; the other tables follow in the reverse
      // order of insertion.
      st.executeUpdate("DELETE FROM ALLRATES WHERE SESSION_ID BETWEEN 9001 AND 9008");
      st.executeUpdate("DELETE FROM SESSIONHEAD WHERE IDENT BETWEEN 9001 AND 9008");
      st.executeUpdate("DELETE FROM FILEDESC WHERE IDENT = 9001");
      st.executeUpdate("DELETE FROM PROGRAM WHERE IDENT = 9001");
      st.executeUpdate("DELETE FROM DATABIN WHERE IDENT = 9001");
      c.dbCommit();
      c.close();
    }
  }
}
