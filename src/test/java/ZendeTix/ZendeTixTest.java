/*
 * Runs ZendeTix in a fresh JVM for each case, with user.home pointed at a temporary home folder,
 * and checks each run's exit code and that its merged output holds the expected text.
 */
package ZendeTix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ZendeTix's start keys that end the program before its window, each run as a process of its own. */
class ZendeTixTest {
  @TempDir Path dir;

  @Test void startKeyErrorsEndTheProgram() throws Exception {
    Files.createDirectory(dir.resolve("home"));
    // A plain file where the ZendeTix folder under user.home would go, which the -ud -h case
    // expects to be reported.
    Files.createFile(dir.resolve("home/ZendeTix"));
    String none = dir.resolve("none").toString();
    // Each case holds the exit code, the text expected in the output, and the arguments; key form
    // errors end with 0, folder errors with 1.
    Object[][] cases = {
        {0, "Key -sd needs a value", new String[] {"-sd"}},
        {0, "Key -h takes no value", new String[] {"-h:x"}},
        {1, "directory " + none + " does not exist", new String[] {"-ud:" + none}},
        {1, "Illegal directory " + none + " does not exist", new String[] {"-ud:" + dir, "-sd:" + none}},
        {1, dir.resolve("home/ZendeTix") + " already exists as a file", new String[] {"-ud", "-h"}},
        {0, "Sample calls", new String[] {"-cf", "-h"}}};
    for (Object[] c : cases) {
      List<String> cmd = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
          "-Duser.home=" + dir.resolve("home"), "-cp", System.getProperty("java.class.path"), "ZendeTix.ZendeTix"));
      cmd.addAll(List.of((String[])c[2]));
      Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
      // Closing stdin gives the child end of input at once, and its output is read to the end
      // before waiting, so a full pipe cannot stall it.
      p.getOutputStream().close();
      String out = new String(p.getInputStream().readAllBytes());
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      assertEquals(c[0], p.exitValue(), out);
      assertTrue(out.contains((String)c[1]), out);
    }
    // the working dir passed the access check
    assertTrue(Files.isRegularFile(dir.resolve("dont_delete")));
  }
}
