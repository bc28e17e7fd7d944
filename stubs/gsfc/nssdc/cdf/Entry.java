// Stand-in for the NASA CDF Java library's Entry: one attribute entry, read through jcdf.
package gsfc.nssdc.cdf;

import uk.ac.bristol.star.cdf.AttributeEntry;

public class Entry {
  private final AttributeEntry entry;

  Entry(AttributeEntry entry) {
    this.entry = entry;
  }

  // A String for text, a boxed value for one number, else an array of numbers.
  public Object getData() {
    return entry.getShapedValue();
  }
}
