package CDF;

import GalroRen.Preface;
import GalroRen.RpiLXX;

import gsfc.nssdc.cdf.CDFException;
import gsfc.nssdc.cdf.CDF;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * An RPI CDF file (format 4, FileL1): one record per session; the global attribute LOGICAL_SOURCE
 * gives the kind. Record-varying variables, numbers CDF_INT4 unless said:
 *   every kind: StartMET, NadirMET (CDF_INT8, MET in 100 ms: session start and preface MET),
 *     Duration_ms (CDF_INT8), Program, Antenna (1 X, 2 Y, 4 Z), Gain, Rate (pulses/s), NumDopps
 *     (log2 of the pulses per step), MetOffset [steps] (each step's MET offset from NadirMET,
 *     100 ms, 0 = none);
 *   im_k0_rpi, plasmagrams (RPIPL, CdfFilePL): StartFreq, StopFreq (kHz, logarithmic steps),
 *     NumFreqs, FirstRange, RangeRes (km), NumRanges, Plasmagram CDF_REAL4 [NumFreqs][NumRanges][3];
 *   im_k1_rpi, dynamic spectra (RPIDS, CdfFileDS): StartFreq, StopFreq, NumFreqs as above,
 *     Spectrum CDF_REAL4 [NumFreqs][3];
 *   im_k2_rpi, fixed frequency (RPIFF, CdfFileFF): Frequency (kHz), NumSteps (soundings),
 *     FirstRange, RangeRes, NumRanges, Amplitude CDF_REAL4 [NumSteps][NumRanges][3].
 * The data are the X, Y, Z amplitudes in dB, row-major; -1e31 (the ISTP fill) marks no data. One
 * polarization; the other preface fields are 0.
 */
public abstract class CdfFile {
    public CDF cdf;
    private final int databinType;
    private final String dataName;

    CdfFile(int databinType, String dataName) {
        this.databinType = databinType;
        this.dataName = dataName;
    }

    public void open(String fileName) throws CDFException {
        cdf = CDF.open(fileName, 0L);
    }

    public void close() {
        cdf.close();
    }

    double[] values(String name, long record) throws CDFException {
        Object o = cdf.getVariable(name).getRecord(record);
        if (o instanceof Number)
            return new double[] {((Number)o).doubleValue()};
        double[] d = new double[Array.getLength(o)];
        for (int i = 0; i < d.length; i++)
            d[i] = ((Number)Array.get(o, i)).doubleValue();
        return d;
    }

    int value(String name, long record) throws CDFException {
        return (int)values(name, record)[0];
    }

    public void readPreface(Preface p, long record) throws CDFException {
        try {
            p.read(new DataInputStream(new ByteArrayInputStream(new byte[Preface.BYTES]))); // all 0
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        p.met = (Long)cdf.getVariable("NadirMET").getRecord(record);
        p.program = value("Program", record);
        p.antn[0] = value("Antenna", record);
        p.gain = value("Gain", record);
        p.rate[0] = value("Rate", record);
        p.numDopps[0] = value("NumDopps", record);
        p.dataFmt[0] = databinType;
        p.numRngs = 1;
        readAxes(p, record);
        p.rngsOut = p.numRngs;
    }

    /** Sets the kind's frequency steps and ranges. */
    abstract void readAxes(Preface p, long record) throws CDFException;

    void readSweep(Preface p, long record) throws CDFException {
        p.stFreq = value("StartFreq", record);
        p.upFreq = value("StopFreq", record);
        p.coarseStep = 1;
        p.numSteps = value("NumFreqs", record);
    }

    void readRanges(Preface p, long record) throws CDFException {
        p.firstRng = value("FirstRange", record);
        p.rngRes = value("RangeRes", record);
        p.numRngs = value("NumRanges", record);
    }

    /** Fills lxx's frequency headers and data (raw is lxx.raw, filled through oneFreqBuffer). */
    public void read(RpiLXX lxx, long record, float[][][][] raw) throws CDFException {
        double[] offsets = values("MetOffset", record), d = values(dataName, record);
        int k = 0;
        for (int f = 0; f < lxx.preface.totalFreqs(); f++) {
            lxx.freqHeader[f].metOffset = (int)offsets[f];
            for (float[][] range : lxx.oneFreqBuffer)
                for (float[] bin : range)
                    for (int e = 0; e < bin.length; e++, k++)
                        bin[e] = d[k] <= -1e30 ? Float.MIN_VALUE : (float)d[k];
            lxx.fillDataFromFreqBuffer(f);
        }
    }
}
