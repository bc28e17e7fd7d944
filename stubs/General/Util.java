// Stand-in for the General library's Util: messages on the console, exit, ini copying.
package General;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Util {
  public static void showMsg(String msg) { System.out.println(msg); }

  public static void showError(String msg) { System.err.println("Error: " + msg); }

  public static void printThreadStackTrace(Throwable e) {
    System.err.println("Thread " + Thread.currentThread().getName() + ":");
    e.printStackTrace();
  }

  /** Prints msg (if any), waits for Enter, then ends the program with exitCode. */
  public static void printMessageAndExit(String msg, int exitCode) {
    if (msg != null) System.out.println(msg);
    System.out.print("type <Enter> key to exit");
    try { System.in.read(); } catch (IOException e) { }
    System.exit(exitCode);
  }

  /** Copies the file from the working dir to the user dir unless the user dir has it already. */
  public static void copyFileFromWorkingToUserDir(String name) {
    File from = new File(CommonConst.getWorkingDir(), name), to = new File(CommonConst.getUserDir(), name);
    if (!from.isFile() || to.exists()) return;
    try {
      Files.copy(from.toPath(), to.toPath());
    } catch (IOException e) {
      showError("Cannot copy " + from + " to " + to + ": " + e);
    }
  }
}
