package ZendeTix;

import General.CommonConst;

import GalroRen.RPI_Constants;

public final class SetConst {

  /**
   * Call this after BB_Constants is initialized, so TEMP_DIR already holds the ZendeTix
   * subfolder of java.io.tmpdir.
   */
  public static void set() {
    CommonConst.setProjectName           (BB_Constants.PROJECT_NAME);
    CommonConst.setApplicationName       (BB_Constants.APPLICATION_NAME);
    CommonConst.setApplicationShortName  (BB_Constants.APPLICATION_SHORT_NAME);
    CommonConst.setApplicationVersion    (BB_Constants.APPLICATION_VERSION);
    CommonConst.setApplicationCopyright  (BB_Constants.APPLICATION_COPYRIGHT);
    CommonConst.setApplicationFullName   (BB_Constants.APPLICATION_FULL_NAME);

    CommonConst.setTempDir(RPI_Constants.TEMP_DIR);
  }

}
