// Stand-in for the NASA CDF Java library's CDF class: an open CDF file, read through jcdf.
package gsfc.nssdc.cdf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import uk.ac.bristol.star.cdf.CdfContent;
import uk.ac.bristol.star.cdf.CdfReader;
import uk.ac.bristol.star.cdf.GlobalAttribute;
import uk.ac.bristol.star.cdf.record.Bufs;

public class CDF {
  private CdfContent content;

  // The mode is ignored: jcdf only reads. The file is read whole, so no handle stays open.
  public static CDF open(String path, long mode) throws CDFException {
    CDF cdf = new CDF();
    try {
      ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(Path.of(path)));
      cdf.content = new CdfContent(new CdfReader(Bufs.createBuf(data, true, true)));
    } catch (IOException e) {
      throw new CDFException(path + ": " + e.getMessage());
    }
    return cdf;
  }

  // Global attributes only.
  public Attribute getAttribute(String name) throws CDFException {
    for (GlobalAttribute a : content.getGlobalAttributes())
      if (a.getName().equals(name))
        return new Attribute(a.getEntries());
    throw new CDFException("No attribute " + name);
  }

  public Variable getVariable(String name) throws CDFException {
    for (uk.ac.bristol.star.cdf.Variable v : content.getVariables())
      if (v.getName().equals(name))
        return new Variable(v);
    throw new CDFException("No variable " + name);
  }

  public void close() {
    content = null;
  }
}
