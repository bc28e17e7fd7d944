/*
 * Reads the fixed-frequency kind's axes into the preface: one frequency as both start and stop,
 * the sounding count as steps, then the range axis.
 */
package CDF;

import GalroRen.Preface;

import gsfc.nssdc.cdf.CDFException;

/** Fixed-frequency soundings, im_k2_rpi (layout in CdfFile). */
public class CdfFileFF extends CdfFile {
    public CdfFileFF() {
        super(11, "Amplitude");
    }

    void readAxes(Preface p, long record) throws CDFException {
        p.stFreq = p.upFreq = value("Frequency", record);
        p.numSteps = value("NumSteps", record);
        readRanges(p, record);
    }
}
