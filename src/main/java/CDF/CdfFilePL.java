/*
 * Reads the plasmagram kind's axes into the preface: the logarithmic frequency sweep first, then
 * the range axis.
 */
package CDF;

import GalroRen.Preface;

import gsfc.nssdc.cdf.CDFException;

/** Plasmagrams, im_k0_rpi (layout in CdfFile). */
public class CdfFilePL extends CdfFile {
    public CdfFilePL() {
        super(9, "Plasmagram");
    }

    void readAxes(Preface p, long record) throws CDFException {
        readSweep(p, record);
        readRanges(p, record);
    }
}
