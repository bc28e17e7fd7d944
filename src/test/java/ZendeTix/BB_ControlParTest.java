/*
 * Checks that BB_ControlPar finds "-i:z.ini" in the user directory, reads its URL and expert query
 * settings, and takes "-c" as console mode. Saving writes the changed paths and keeps the keys it
 * read unchanged. The user directory is static shared state, so it is restored in finally even
 * when an assertion fails.
 */
package ZendeTix;

import static org.junit.jupiter.api.Assertions.*;

import General.CommonConst;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BB_ControlParTest {

  @Test
  void loadsTheIniOfTheUserDirAndSavesItBack(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("z.ini"), List.of("DatabaseURL=jdbc:firebirdsql://localhost/rpi", "PredictionsDir=/pred",
        "RecentExpertNames=E1|V1|", "QueryExpertIdent=-10", "QueryOnRatedWhereClause=TRA > 0"));
    String userDir = CommonConst.getUserDir();
    CommonConst.setUserDir(dir.toString());
    try {
      BB_ControlPar cp = new BB_ControlPar(new String[] {"-i:z.ini", "-c"});
      assertEquals("jdbc:firebirdsql://localhost/rpi", cp.databaseURL);
      assertEquals(-10, cp.getGeneralOptions().getExpertIdent());
      assertTrue(cp.isConsoleMode());
      cp.dataInputPath = "/data";
      cp.setExportPath("/export");
      cp.saveProperties();
    } finally {
      CommonConst.setUserDir(userDir);
    }
    List<String> saved = Files.readAllLines(dir.resolve("z.ini"));
    assertTrue(saved.containsAll(List.of("DatabaseURL=jdbc:firebirdsql://localhost/rpi", "PredictionsDir=/pred",
        "DataInputPath=/data", "ExportPath=/export", "RecentExpertNames=E1|V1|", "QueryExpertIdent=-10",
        "QueryOnRatedWhereClause=TRA > 0")), saved.toString());
  }
}
