package CyvaVo;

import General.TimeScale;

import java.util.ArrayList;
import java.util.List;

/**
 * A legacy DFT entry: per frequency the Doppler spectrum of each height, [height][line] with lines in
 * ascending Doppler order (line n/2 is zero Doppler).
 */
public class DFTEntryData {
    public final String ursi;
    public final TimeScale time;
    public final double startHeight_km;
    public final List<Float> freqs_kHz = new ArrayList<>();
    public final List<int[][]> amp_dB = new ArrayList<>(), phase_deg = new ArrayList<>();

    public DFTEntryData(String ursi, TimeScale time, double startHeight_km) {
        this.ursi = ursi;
        this.time = time;
        this.startHeight_km = startHeight_km;
    }
}
