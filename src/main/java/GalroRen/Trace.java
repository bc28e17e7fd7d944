package GalroRen;

import General.GroundCoord;
import General.R3;

/**
 * One scaled echo trace: a range in Earth radii for each frequency index from the start to the end
 * index, and the field-aligned density profile inverted from it (profileLength points).
 */
public class Trace {
  /** Room for frequency indices and profile points. */
  public static final int MAX_POINTS = 2048;
  private int startFreq = -1, endFreq = -1;
  private final float[] range = new float[MAX_POINTS];

  public int profileLength;
  /** Density [cm^-3], plasma frequency [kHz], range from the spacecraft and from the Earth's
   *  centre [Earth radii], gyrofrequency [kHz] and angle to B [deg] of each profile point. */
  public float[] profileNE = new float[MAX_POINTS], profileFN = new float[MAX_POINTS],
      profileRFS = new float[MAX_POINTS], profileRFE = new float[MAX_POINTS],
      profileFH = new float[MAX_POINTS], profileBK = new float[MAX_POINTS];
  /** Profile point positions in Earth radii, and magnetic latitude and longitude. */
  public R3[] profileGSM = new R3[MAX_POINTS], profileSM = new R3[MAX_POINTS];
  public GroundCoord[] profileGM = new GroundCoord[MAX_POINTS];

  public int getStartFreqIndex() { return startFreq; }
  public int getEndFreqIndex() { return endFreq; }

  /** A trace of one point ends where it starts. */
  public void setStartFreq(int i) {
    startFreq = i;
    if (endFreq < i) endFreq = i;
  }

  public void setEndFreq(int i) { endFreq = i; }

  public double getRangeValue(int freqIndex) { return range[freqIndex]; }
  public void setRangeValue(int freqIndex, double value) { range[freqIndex] = (float)value; }
}
