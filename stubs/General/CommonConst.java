// Stand-in for the General library's CommonConst: application names and the folders it works in.
package General;

public class CommonConst {
  private static String projectName, appName, appShortName, appVersion, appCopyright, appFullName;
  private static String userDir = System.getProperty("user.dir");
  private static String tempDir = System.getProperty("java.io.tmpdir");
  private static String shareResourcesDir;

  public static void setProjectName(String s) { projectName = s; }
  public static void setApplicationName(String s) { appName = s; }
  public static void setApplicationShortName(String s) { appShortName = s; }
  public static void setApplicationVersion(String s) { appVersion = s; }
  public static void setApplicationCopyright(String s) { appCopyright = s; }
  public static void setApplicationFullName(String s) { appFullName = s; }

  public static String getApplicationName() { return appName; }
  public static String getApplicationVersion() { return appVersion; }
  public static String getApplicationCopyright() { return appCopyright; }

  public static void setUserDir(String dir) { userDir = dir; }
  public static String getUserDir() { return userDir; }

  /** The folder the program was started in. */
  public static String getWorkingDir() { return System.getProperty("user.dir"); }

  public static void setTempDir(String dir) { tempDir = dir; }
  public static String getTempDir() { return tempDir; }

  public static void setShareResourcesDir(String dir) { shareResourcesDir = dir; }
}
