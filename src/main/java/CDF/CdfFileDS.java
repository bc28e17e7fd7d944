package CDF;

import GalroRen.Preface;

import gsfc.nssdc.cdf.CDFException;

/** Dynamic spectra, im_k1_rpi (layout in CdfFile): one range row per frequency. */
public class CdfFileDS extends CdfFile {
    public CdfFileDS() {
        super(10, "Spectrum");
    }

    void readAxes(Preface p, long record) throws CDFException {
        readSweep(p, record);
    }
}
