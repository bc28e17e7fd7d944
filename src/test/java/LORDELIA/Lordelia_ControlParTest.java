/*
 * Checks that Lordelia_ControlPar lets a command-line password override the ini and trims the
 * spaces around the URL. It also checks that StartTime without EndTime counts as no interval.
 * recordPlasmagramTime sets a half-hour interval around a plasmagram time and appends that time to
 * the list file. saveProperties writes SavePassword=false and drops the Password and Plasmagraph
 * keys.
 */
package LORDELIA;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Lordelia_ControlParTest {

  @Test
  void commandLineOverridesTheIniAndSaveDropsWhatIsNotKept(@TempDir Path dir) throws Exception {
    Path ini = dir.resolve("l.ini");
    // The spaces around the URL must be trimmed on saving.
    Files.write(ini, List.of("DatabaseURL= jdbc:firebirdsql://localhost/rpi ", "User=DB_USER", "Password=stored",
        "StartTime=2001.01.01 00:00:00", "LogFileName=" + dir.resolve("l.log"), "ListFileName=" + dir.resolve("l.txt"),
        "PlasmagraphIniFileName=p.ini", "ExpertName=V1"));
    Lordelia_ControlPar cp = new Lordelia_ControlPar(new String[] {"-i:" + ini, "-p:secret"});
    assertEquals("secret", cp.password);
    assertTrue(cp.timeIntervalIsAbsent); // StartTime without EndTime: both defaults
    // A time one minute past the hour yields the half hour that starts on that hour.
    cp.recordPlasmagramTime("2001.05.29 03:01:00");
    cp.saveProperties();
    List<String> saved = Files.readAllLines(ini);
    assertTrue(saved.containsAll(List.of("DatabaseURL=jdbc:firebirdsql://localhost/rpi", "User=DB_USER",
        "SavePassword=false", "StartTime=2001.05.29 03:00:00", "EndTime=2001.05.29 03:30:00", "ExpertName=V1")), saved.toString());
    assertTrue(saved.stream().noneMatch(s -> s.startsWith("Password") || s.startsWith("Plasmagraph")));
    assertEquals(List.of("2001.05.29 03:01:00"), Files.readAllLines(dir.resolve("l.txt")));
    assertTrue(Files.exists(dir.resolve("l.log")));
  }
}
