// Stand-in for the NASA CDF Java library's CDFException: a failed CDF read.
package gsfc.nssdc.cdf;

public class CDFException extends Exception {
  public CDFException(String message) {
    super(message);
  }
}
