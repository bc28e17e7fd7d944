// Stand-in for the NASA CDF Java library's CDFConstants: the callers use none of its constants.
package gsfc.nssdc.cdf;

public interface CDFConstants {
}
