package CyvaVo;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import static UniCart.Data.ScData.IonogramFreqData.*;

/**
 * Echo colours from polarization, zenith, azimuth and Doppler. One table per name: "PZAD" and the
 * number of Doppler lines.
 */
public class PZADtoColor {
    private static final Map<String, PZADtoColor> tables = new HashMap<>();
    private final Color[] vertical, oblique = new Color[8];

    private PZADtoColor(String name) {
        int n = Integer.parseInt(name.substring(4));
        vertical = new Color[2 * n];
        for (int i = 0; i < n; i++) {
            // red for the most negative Doppler line to blue for the most positive; X darker than O
            float hue = 0.67f * i / Math.max(1, n - 1);
            vertical[i] = Color.getHSBColor(hue, 1, 1);
            vertical[n + i] = Color.getHSBColor(hue, 1, 0.6f);
        }
        for (int i = 0; i < 8; i++) oblique[i] = Color.getHSBColor(i / 8f, 0.35f, 1); // pale, by 45-degree azimuth sector
    }

    public static synchronized PZADtoColor get(String fileName) {
        return tables.computeIfAbsent(fileName, PZADtoColor::new);
    }

    /** Echoes beyond the zenith threshold by azimuth, the others by polarization and Doppler. */
    Color color(int[] e, double zenithThreshold_deg) {
        if (e[ZENITH] > zenithThreshold_deg) return oblique[Math.floorMod(e[AZIMUTH], 360) / 45];
        return vertical[e[POLARIZATION] * vertical.length / 2 + e[DOPPLER]];
    }
}
