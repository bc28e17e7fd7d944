package GalroRen;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * How the RPI sounded in one session. MET in 100 ms units, frequencies in kHz, ranges in km.
 * The arrays hold one entry per multiplexed program (one here). dataFmt is the databin type code
 * (RpiLXX.setupBinDomain); numDopps the base-2 logarithm of the Doppler lines; antn a bit mask of
 * the antennas (1 X, 2 Y, 4 Z); wvForm 8 is the phase code whose leakage RpiLXX removes, codes
 * from 16 up are chirps; rate in pulses per second. Frequency stepping: stFreq == upFreq is a
 * fixed frequency sounded numSteps times; else coarseStep 0 steps linearly by fineStep, and any
 * other coarseStep steps logarithmically from stFreq to upFreq in numSteps steps. Orbital
 * elements are integer counts: eccentricity and inclinationAngleCos in steps of 3e-5,
 * ascendingNodeLongitude and perigeeArgument in steps of 0.0055 degree, semiMajorAxis in km,
 * periapseMet a MET.
 */
public class Preface {
  static final String[] DATABINS = {"", "", "DBD", "LTD", "SMD", "SBD", "PRD", "SSD", "TTD", "RPIPL", "RPIDS", "RPIFF"};
  /** Ranges nearer than this (km) lie inside the transmitter pulse. */
  static final int TX_PULSE_KM = 48;

  public long met, periapseMet;
  public int program, schedule, softwareVersion;
  public int stFreq, upFreq, coarseStep, fineStep, numSteps;
  public int firstRng, rngRes, numRngs, rngsOut, bottom, top;
  public int watts, gain, fSrch;
  public int semiMajorAxis, eccentricity, inclinationAngleCos, ascendingNodeLongitude, perigeeArgument;
  public int[] opMode = new int[1], wvForm = new int[1], rate = new int[1], numDopps = new int[1],
      antn = new int[1], dataFmt = new int[1], prcnThrsh = new int[1];
  /** Coherent integration time per frequency step (s), from calculateTimes. */
  public float[] cit = new float[1];

  /** The type code of a databin name, -1 if unknown. */
  public static int getDatabinNumber(String name) { return Arrays.asList(DATABINS).indexOf(name); }

  public String getDatabinName() { return DATABINS[dataFmt[0]]; }

  /** 1 when the X and Y dipoles are coupled (two polarizations), else 0. */
  public static int couplerMode(int antenna) { return (antenna & 3) == 3 ? 1 : 0; }

  public static int totalDopplers(int numDopps) { return 1 << numDopps; }

  public int totalDopplers() { return totalDopplers(numDopps[0]); }

  public int totalPolarizations() { return couplerMode(antn[0]) + 1; }

  /** Planes per range: one per Doppler line for the spectral kinds (DBD, LTD, SBD, SSD), else 1. */
  public int totalPlanes(int mx) {
    int t = dataFmt[mx];
    return t == 2 || t == 3 || t == 5 || t == 7 ? totalDopplers(numDopps[mx]) : 1;
  }

  public int totalOriginalRanges() { return numRngs; }

  /** Leading original ranges dropped: the negative half of the pulse-compressed chirp LTD. */
  public int getRangeOffset() { return isChirpWaveForm() && dataFmt[0] == 3 ? numRngs / 2 : 0; }

  public int totalRanges() { return totalOriginalRanges() - getRangeOffset(); }

  /** None for the passive kinds (TTD, RPIDS), which have no transmitter pulse. */
  public int numberOfTxRangesToClear() {
    return rngRes <= 0 || dataFmt[0] == 8 || dataFmt[0] == 10 ? 0 : Math.max(0, (TX_PULSE_KM - firstRng + rngRes - 1) / rngRes);
  }

  public boolean isChirpWaveForm() { return wvForm[0] >= 16; }

  /** 0 fixed frequency, 1 linear, 2 logarithmic. */
  public int frequencyStepping() { return stFreq == upFreq ? 0 : coarseStep == 0 ? 1 : 2; }

  public boolean isFixedFrequency() { return frequencyStepping() == 0; }

  public int totalFreqs() { return numSteps; }

  public double indexToFrequency(int i) {
    switch (frequencyStepping()) {
      case 0: return stFreq;
      case 1: return stFreq + i * (double)fineStep;
      default: return stFreq * Math.pow((double)upFreq / stFreq, i / (numSteps - 1.0));
    }
  }

  /** The index of the step nearest to kHz. */
  public int frequencyToLegalIndex(double kHz) {
    int best = 0;
    for (int i = 1; i < totalFreqs(); i++)
      if (Math.abs(indexToFrequency(i) - kHz) < Math.abs(indexToFrequency(best) - kHz)) best = i;
    return best;
  }

  /** Sets cit: the Doppler pulses of one step at the pulse rate. */
  public void calculateTimes() {
    for (int i = 0; i < cit.length; i++)
      cit[i] = rate[i] > 0 ? totalDopplers(numDopps[i]) / (float)rate[i] : 0;
  }

  public double getEccentricity() { return eccentricity * 3e-5; }

  public double getCosineOfAngleOfInclination() { return inclinationAngleCos * 3e-5; }

  public double getLongitudeAscendingNode() { return ascendingNodeLongitude * 0.0055; }

  public double getArgumentOfPerigee() { return perigeeArgument * 0.0055; }

  /** Bytes of the binary form. */
  public static final int BYTES = 2 * 8 + 29 * 4;

  /** Two longs (met, periapseMet), then 29 ints in the order of the fields above. */
  public void write(DataOutput o) throws IOException {
    o.writeLong(met);
    o.writeLong(periapseMet);
    for (int v : new int[] {program, schedule, softwareVersion, stFreq, upFreq, coarseStep, fineStep, numSteps,
        firstRng, rngRes, numRngs, rngsOut, bottom, top, watts, gain, fSrch, semiMajorAxis, eccentricity,
        inclinationAngleCos, ascendingNodeLongitude, perigeeArgument, opMode[0], wvForm[0], rate[0],
        numDopps[0], antn[0], dataFmt[0], prcnThrsh[0]})
      o.writeInt(v);
  }

  public void read(DataInput in) throws IOException {
    met = in.readLong();
    periapseMet = in.readLong();
    program = in.readInt();
    schedule = in.readInt();
    softwareVersion = in.readInt();
    stFreq = in.readInt();
    upFreq = in.readInt();
    coarseStep = in.readInt();
    fineStep = in.readInt();
    numSteps = in.readInt();
    firstRng = in.readInt();
    rngRes = in.readInt();
    numRngs = in.readInt();
    rngsOut = in.readInt();
    bottom = in.readInt();
    top = in.readInt();
    watts = in.readInt();
    gain = in.readInt();
    fSrch = in.readInt();
    semiMajorAxis = in.readInt();
    eccentricity = in.readInt();
    inclinationAngleCos = in.readInt();
    ascendingNodeLongitude = in.readInt();
    perigeeArgument = in.readInt();
    opMode[0] = in.readInt();
    wvForm[0] = in.readInt();
    rate[0] = in.readInt();
    numDopps[0] = in.readInt();
    antn[0] = in.readInt();
    dataFmt[0] = in.readInt();
    prcnThrsh[0] = in.readInt();
  }
}
