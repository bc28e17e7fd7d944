// Stand-in for the NASA CDF Java library's Variable: a CDF variable's records, read through jcdf.
package gsfc.nssdc.cdf;

import java.io.IOException;

public class Variable {
  private final uk.ac.bristol.star.cdf.Variable var;

  Variable(uk.ac.bristol.star.cdf.Variable var) {
    this.var = var;
  }

  public long getMaxWrittenRecord() {
    return var.getRecordCount() - 1;
  }

  // A record is a boxed value (Long for INT8, UINT4 and TT2000), a String for text, or a
  // row-major array (double[], long[], ...) for a dimensioned variable.
  public Object getRecord(long rec) throws CDFException {
    try {
      return var.readShapedRecord((int) rec, true, var.createRawValueArray());
    } catch (IOException e) {
      throw new CDFException(var.getName() + " record " + rec + ": " + e.getMessage());
    }
  }
}
