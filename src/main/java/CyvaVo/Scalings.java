package CyvaVo;

import DCART.Data.ScData.Preface.Preface;
import General.TimeScale;

/** Scaling of an ionogram; DP holds the parameters of its data. */
public class Scalings {
    public final DataParams DP = new DataParams();

    public static class DataParams {
        public TimeScale ts;
        public Station station;
        public int freqs, heights, dopplers;
        public double startHeight_km, heightStep_km;

        /** Takes time, station (with its system at that time) and image size from an ionogram preface. */
        public void fillFrom(Preface p) {
            if (!p.isIonogramData()) throw new BadPrefaceException("Not ionogram data");
            ts = p.getStartTime();
            station = (Station) p.getStation();
            station.setSys(station.getSys(ts));
            freqs = p.getNumberOfGroups() - p.getNumberOfFineSteps();
            heights = p.heights;
            dopplers = p.dopplers;
            startHeight_km = p.startHeight_km;
            heightStep_km = p.heightStep_km;
            if (freqs < 1 || heights < 1 || dopplers < 1)
                throw new BadPrefaceException("Ionogram of " + freqs + " frequencies, " + heights + " heights, " + dopplers + " Doppler lines");
        }

        public String getPZADFilename() {
            return "PZAD" + dopplers;
        }
    }
}
