// Stand-in for UniCart's UniPreface: the preface of a UMS record (layout in UMSReader).
package UniCart.Data.ScData.Preface;

import General.TimeScale;
import UniCart.Control.GenGlobalProcessingParameters;

public class UniPreface {
  public static final int IONOGRAM = 0, DOPPLER = 1;
  public int dataLength, kind, groups, fineSteps, heights, dopplers;
  public boolean oblique;
  public String ursi;
  public Object station;
  public TimeScale startTime;
  public double startHeight_km, heightStep_km;
  public GenGlobalProcessingParameters globalParams;

  /** A UniPreface is its own UniCart part. */
  public UniPreface getUniPreface() { return this; }

  public boolean isIonogramData() { return kind == IONOGRAM; }

  public TimeScale getStartTime() { return startTime; }

  public Object getStation() { return station; }

  public int getNumberOfGroups() { return groups; }

  public int getNumberOfFineSteps() { return fineSteps; }

  public void setGlobalParamsForOffline(GenGlobalProcessingParameters params) { globalParams = params; }
}
