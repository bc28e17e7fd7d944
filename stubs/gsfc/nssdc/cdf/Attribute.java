// Stand-in for the NASA CDF Java library's Attribute: a global attribute's entries, read through jcdf.
package gsfc.nssdc.cdf;

import uk.ac.bristol.star.cdf.AttributeEntry;

public class Attribute {
  private final AttributeEntry[] entries;

  Attribute(AttributeEntry[] entries) {
    this.entries = entries;
  }

  public Entry getEntry(long id) throws CDFException {
    if (id < 0 || id >= entries.length || entries[(int) id] == null)
      throw new CDFException("No entry " + id);
    return new Entry(entries[(int) id]);
  }
}
