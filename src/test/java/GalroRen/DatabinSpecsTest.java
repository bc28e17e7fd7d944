package GalroRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The databin rules RpiLXX rests on: representations, uncalibration, SMD leakage, MPA. */
class DatabinSpecsTest {
  /** A session of one databin type with steps frequencies and ranges ranges, all bins empty. */
  static RpiLXX session(int type, int steps, int ranges) {
    RpiLXX lxx = new RpiLXX(new RPI_ControlPar());
    Preface p = lxx.preface;
    p.dataFmt[0] = type;
    p.numSteps = steps;
    p.stFreq = 100;
    p.upFreq = 200;
    p.fineStep = 100;
    p.numRngs = p.rngsOut = ranges;
    p.rngRes = 6;
    p.numDopps[0] = 4;
    p.rate[0] = 8;
    p.wvForm[0] = 8;
    p.calculateTimes();
    lxx.setupBinDomain(type);
    lxx.allocateMemory();
    return lxx;
  }

  @AfterEach
  void restore() {
    RpiLXX.enableMPA(false);
  }

  @Test
  void representationsAndUncalibration() {
    RpiLXX lxx = session(3, 2, 4);
    lxx.preface.gain = 10;
    lxx.freqHeader[1].gain = 3;
    float[] out = new float[20];
    // X = 100, Y = 100 i (uV): circular polarization in the spin plane, normal along Z.
    float[] bin = {100, 0, 0, 100, 0, 0};
    lxx.binSpecs.setUncalibration(false, lxx);
    lxx.setRepresentation(0);
    lxx.binSpecs.getBin(bin, out, 1, lxx);
    assertArrayEquals(new float[] {40, 40, 0, 43.0103f}, java.util.Arrays.copyOf(out, 4), 1e-3f);
    lxx.setRepresentation(lxx.binSpecs.echomapRepresentation());
    lxx.binSpecs.getBin(bin, out, 1, lxx);
    assertEquals(0, out[2], 1e-3);   // theta: along the spin axis
    lxx.binSpecs.getBin(new float[] {0, 0, 1, 0, 0, 1}, out, 1, lxx);
    assertEquals(0, out[1], 1e-3);   // Y, Z circle: azimuth 0, theta 90 (along X)
    assertEquals(90, out[2], 1e-3);
    // Uncalibration takes the onboard gain 10 + 2 * 3 dB off the amplitudes.
    lxx.binSpecs.setUncalibration(true, lxx);
    lxx.setRepresentation(0);
    lxx.binSpecs.getBin(bin, out, 1, lxx);
    assertEquals(40 - lxx.getGain(1), out[0], 1e-3);
    assertEquals(24, out[0], 1e-3);
    bin[0] = Float.MIN_VALUE;
    lxx.binSpecs.getBin(bin, out, 1, lxx);
    assertEquals(Float.MIN_VALUE, out[3]);
  }

  @Test
  void smdCodeLeakage() {
    RpiLXX lxx = session(4, 1, 64);
    // Peak X 60 dB at range 10, Doppler line 3 of 16; a leak 3 pulses (3 * 48 km / 6 km) away
    // sits on line 3 + 8 = 11, and an echo at the other side on another line.
    float[][][] raw = lxx.raw[0];
    raw[10][0] = new float[] {60, 0, 0, 0, 0, 3};
    raw[34][0] = new float[] {50, 0, 0, 0, 0, 11};
    raw[58][0] = new float[] {50, 0, 0, 0, 0, 5};
    lxx.removeCodeLeakageFromSMD();
    assertEquals(20 * Math.log10(Math.pow(10, 2.5) - 1000 / 8.), raw[34][0][0], 1e-3);
    assertEquals(60, raw[10][0][0]);
    assertEquals(50, raw[58][0][0]);
  }

  @Test
  void mpaThresholding() {
    RpiLXX lxx = session(9, 1, 16);
    for (int r = 0; r < 16; r++) lxx.raw[0][r][0] = new float[] {r == 7 ? 50 : 10, 10, 10};
    lxx.binSpecs.setUncalibration(true, lxx);
    RpiLXX.enableMPA(true);
    RpiLXX.setThreshold(0);
    lxx.setRepresentation(2);
    lxx.thresholdAmplitudes();
    assertEquals(2, lxx.getRepresentation());
    assertEquals(50, lxx.data[0][7][0][0]);
    assertEquals(0, lxx.data[0][3][0][0]);
    assertEquals(0, lxx.data[0][3][0][2]);
  }
}
