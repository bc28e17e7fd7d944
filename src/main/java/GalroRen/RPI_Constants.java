package GalroRen;

import java.io.File;

/** Constants shared by the RPI programs; each program's constants class extends it. */
public class RPI_Constants {
  /** Folder for cache and temporary files; a program's constants class may set its own. */
  public static String TEMP_DIR = new File(System.getProperty("java.io.tmpdir"), "RPI").getPath();
}
