package ZendeTix;

import GalroRen.RPI_Constants;

import java.io.File;

public final class BB_Constants extends RPI_Constants {

  public static final String PROJECT_NAME           = "RPI Anywhere";
  public static final String APPLICATION_NAME       = "ZendeTix";
  public static final String APPLICATION_SHORT_NAME = "BB";
  public static final String APPLICATION_VERSION    = "2.3.1";
  public static final String APPLICATION_COPYRIGHT  = "Copyright (c) 1999-2020 Sample Institute";
  public static final String APPLICATION_FULL_NAME  = "RPI data browsing with database quering subsystem";


  static {
    // Example: with java.io.tmpdir set to /tmp this yields /tmp/ZendeTix. Only the path is built
    // here; no folder is created.
    TEMP_DIR = new File(System.getProperty("java.io.tmpdir"), APPLICATION_NAME).getPath();
  }

}
