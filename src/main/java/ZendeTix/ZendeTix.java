/*
 * Starts the application. main validates the command-line keys and directories into static fields
 * and publishes constants and directories to CommonConst. It then copies the ini into a separate
 * user directory, configures spectrogram cutoff editing, and builds the settings object and the
 * main window. An invalid option or inaccessible directory ends the JVM before any window opens.
 * An exception while creating the window prints its stack trace and exits with status 1.
 */
package ZendeTix;

import General.CommandLineParam;
import General.CommonConst;
import General.FileRW;
import General.JavaConsole;
import General.Search;
import General.Util;

import java.io.File;
import java.io.IOException;

public class ZendeTix
{
  private static final String APP_NAME = "ZendeTix";
  private static final String[]           KEYS      =  { "ud", "sd", "cf", "h" };
  /**
   * Parallel to KEYS index by index; for example, sd is VALUE_ONLY and h is KEY_ONLY. The static
   * block below refuses to load the class if the two lengths differ.
   */
  private static final CommandLineParam.KeyType[] KEY_TYPES =  { CommandLineParam.KeyType.KEY_OR_VALUE, CommandLineParam.KeyType.VALUE_ONLY, CommandLineParam.KeyType.KEY_OR_VALUE, CommandLineParam.KeyType.KEY_ONLY };


  static {
    if (KEYS.length != KEY_TYPES.length)
      throw new RuntimeException("KEYS.length != KEY_TYPES.length");
  }

  /**
   * Name of the probe file that is created, deleted and recreated in the user directory to test
   * real write access.
   */
  private static final String CHECK_FILE = "dont_delete";


  private static String userDir;
  private static String shareDir;

  private static boolean cutoffFreqEditEnable;
  private static String  cutoffFreqDir;

  public ZendeTix(BB_ControlPar cp)
  {
    try {
      JavaConsole console = new JavaConsole();
      Util.showMsg(BB_Constants.APPLICATION_NAME + " "
                          + BB_Constants.APPLICATION_VERSION + " started...");
      new MainFrame(cp, console);
    }
    catch(Exception e) {
      Util.printThreadStackTrace(e);
      try {
        // Pauses 1000 * 1.5 = 1500 ms before exiting with status 1.
        Thread.sleep((int)(1000 * 1.5f));
      }
      catch (InterruptedException ee) { }
      System.exit(1);
    }
  }

  public static void main(String[] args)
  {
    // Must run first, because it may end the JVM and it fills userDir, shareDir and the cutoff
    // fields read below.
    setStartModes(args);

    // Set constants for general purpose project classes
    new BB_Constants();
    SetConst.set();
    // Set before BB_ControlPar is built, because its loadProperties opens the ini file in
    // CommonConst's user directory.
    CommonConst.setUserDir(userDir);
    if (shareDir != null) CommonConst.setShareResourcesDir(shareDir);

    // File.equals compares path strings, not resolved folders, so two spellings of one folder
    // still trigger the copy.
    if (!new File(CommonConst.getUserDir()).equals(
              new File(CommonConst.getWorkingDir()))) {
      Util.copyFileFromWorkingToUserDir("ZendeTix.ini");
    }

    DynamicSpectrogramImage.setCutoffFreqEnabled(cutoffFreqEditEnable);
    if (cutoffFreqDir != null) DynamicSpectrogramImage.setCutoffFreqDir(cutoffFreqDir);

    new ZendeTix(new BB_ControlPar(args));
  }

  /**
   * With no -ud, the working dir is used. A bare -ud uses home/ZendeTix, which is created if
   * absent. -ud:dir must already exist and is made canonical. Any error is printed, then it waits
   * for Enter and exits with status 1.
   */
  private static void setStartModes(String[] args) {
    CommandLineParam clp = new CommandLineParam(args);
    String errMsg = clp.checkKeyParams(KEYS, KEY_TYPES);
    if (errMsg != null) showHelpAndExit(errMsg);
    // Stays false for a bare -ud, so the home-based folder skips the access probe; the working dir
    // and -ud:dir are probed.
    boolean isCheckFullAccessForUserDir = false;

    if (clp.isKeyExists("ud")) {
      userDir = clp.getKeyValue("ud");
      if (userDir == null) {
        // Example: with user.home set to /home/u, this becomes /home/u/ZendeTix. mkdir creates
        // only that last level.
        userDir = System.getProperty("user.home") + File.separator + APP_NAME;
        if (!new File(userDir).exists()) {
          if (!new File(userDir).mkdir()) errMsg = "Can not create directory " + userDir;
        } else {
          if (!new File(userDir).isDirectory()) errMsg = userDir + " already exists as a file";
        }
      } else {  // -ud:<userdir> exists
        if (new File(userDir).isDirectory()) {
          try {
            userDir = new File(userDir).getCanonicalPath();
            isCheckFullAccessForUserDir = true;
          } catch(IOException ex) { errMsg = ex.toString(); }
        } else {
          errMsg = "directory " + userDir + " does not exist";
        }
      }
    } else { // "ud" no key then user_dir = working_dir
      userDir = System.getProperty("user.dir");
      isCheckFullAccessForUserDir = true;
    }

    if (errMsg == null) {
      if (clp.isKeyExists("sd")) {
        shareDir = clp.getKeyValue("sd");
        if (new File(shareDir).isDirectory()) {
          try {
            shareDir = new File(shareDir).getCanonicalPath();
          } catch(IOException ex) { errMsg = ex.toString(); }
        } else {
          errMsg = "Illegal directory " + shareDir + " does not exist";
        }
      }
    }

    if (errMsg == null) {
      // Short-circuit: the probe runs only when flagged, and its message lands in errMsg. -cf is
      // recorded only after the probe passes or is skipped, and a bare -cf leaves cutoffFreqDir
      // null.
      if (!isCheckFullAccessForUserDir ||
          ((errMsg = checkFullAccessForUserDir()) == null)) {
        if (clp.isKeyExists("cf")) {
          cutoffFreqEditEnable = true;
          cutoffFreqDir = clp.getKeyValue("cf");
        }
      }
    }

    if (errMsg != null) {
      System.out.println(errMsg);
      System.out.print("type <Enter> key to exit");
      try {
        System.in.read();
      } catch (IOException ignored) {}
      System.exit(1);
    }

    // Checked last, so any error above is reported and exits before help is considered.
    if (clp.isKeyOnlyExists("h")) showHelpAndExit(null);
  }

  /**
   * Returns null when the user directory is readable and writable and behaves as a real folder.
   * The probe file is created if absent, then deleted, and must then vanish from the listing
   * before being created again, so on success it stays in the folder. Any failure message gets a
   * hint about -ud appended.
   */
  private static String checkFullAccessForUserDir() {
    String errMsg = null;
    File udFile = new File(userDir);
    if (!udFile.canRead())       errMsg = "Security Manager: no read access to " + userDir;
    else if (!udFile.canWrite()) errMsg = "Security Manager: no write access to " + userDir;

    // check full access to userDir,
    if (errMsg == null) {
      File checkFile = new File(userDir, CHECK_FILE);
      if (!checkFile.isFile()) errMsg = createCheckFile(checkFile);

      if (errMsg == null) {
        if (checkFile.delete()) {
          String[] files = new File(userDir).list();
          if (files != null) {
            if (Search.scanStr(files, CHECK_FILE) >= 0) errMsg =    // file still exists
                "can not work with virtualized folder " + userDir;
            else errMsg = createCheckFile(checkFile); //  create again
          } else // impossible to get list of files from userDir
            errMsg = "can not get list of files from " + userDir;
        } else // impossible to remove file from userDir
          errMsg = "No write access to " + userDir;
      }
    }
    if (errMsg != null) errMsg += "\nTry to use parameter -ud in application call string";
    return errMsg;
  }

  /**
   * Opens the file with FileRW in mode rw and closes it at once. Returns null on success, or the
   * exception's text on failure.
   */
  private static String createCheckFile(File checkFile) {
    String errMsg = null;
    FileRW frw = null;
    try {  //  create file (try full access to userDir)
      frw = new FileRW(checkFile.getAbsolutePath(), "rw");
    } catch (IOException ex) { errMsg = ex.toString();
    } finally {
      try { if (frw != null) frw.close(); } catch (IOException ignored) { }
    }
    return errMsg;
  }

  /**
   * Prints the optional error and the usage text, then ends through Util.printMessageAndExit with
   * status 0.
   */
  private static void showHelpAndExit(String errMsg) {
    if (errMsg != null) { System.out.println(errMsg);  System.out.println(); }
    System.out.println("Sample calls: ");  System.out.println();
    System.out.println("ZendeTix");
    System.out.println("ZendeTix -ud");
    System.out.println("ZendeTix -sd:<share resources dir>");
    System.out.println("ZendeTix -cf:<user dir>");
    System.out.println();
    System.out.println("-ud         user directory assigned to User_Home_Dir/ZendeTix");
    System.out.println("-ud:user_dir user directory assigned to user_dir directory");
    System.out.println("  note: if do not use this key then user directory assigned to working dir");
    System.out.println("-sd         Shared resources directory, such as clockdrift.asc and so on");
    System.out.println("-cf         Makes Cutoff Frequency Editting enabled in Dynamic Spectrogram");
    System.out.println("-h          print this help and terminate");
    System.out.println();
    Util.printMessageAndExit(null, 0);
  }

}
