// Stand-in for the General library's FileRW: a RandomAccessFile that tells whether bytes remain.
package General;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileRW extends RandomAccessFile {
  public FileRW(String name) throws FileNotFoundException { this(name, "r"); }

  public FileRW(String name, String mode) throws FileNotFoundException { super(name, mode); }

  /** True while bytes remain after the file pointer. */
  public boolean ready() throws IOException { return getFilePointer() < length(); }
}
