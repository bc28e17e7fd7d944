package LORDELIA;

import General.CommonConst;

import GalroRen.RPI_Constants;

/** LORDELIA's application constants, set into CommonConst before anything reads them. */
public final class SetConst {
  public static void set() {
    CommonConst.setProjectName("RPI Anywhere");
    CommonConst.setApplicationName("LORDELIA");
    CommonConst.setApplicationShortName("LORDELIA");
    CommonConst.setApplicationVersion("1.0");
    CommonConst.setApplicationCopyright("Copyright (c) 1999-2020 Sample Institute");
    CommonConst.setApplicationFullName("Automatic trace recognition on RPI plasmagrams");
    // The temporary directory is taken from RPI_Constants rather than set as a literal here.
    CommonConst.setTempDir(RPI_Constants.TEMP_DIR);
  }
}
