/*
 * Builds an ionogram image one frequency column at a time. allocate_memory sizes the arrays from
 * DataParams and resets the column count. fillFreqData must then be called once per frequency, in
 * order, keeping at each height the strongest echo and its colour. fillUsingMPA afterwards turns
 * the amplitudes into dB above each column's MPA.
 */
package CyvaVo;

import UniCart.Data.ScData.IonogramFreqData;

import java.awt.Color;
import java.util.Arrays;

import static UniCart.Data.ScData.IonogramFreqData.*;

/** An ionogram image: per frequency and height the strongest echo's amplitude and PZAD colour. */
public class Ionogram {
    public boolean good;
    public float[] freq_kHz;
    public int[] mpa_dB;
    public int[][] amp_dB;
    public Color[][] color;
    /**
     * filled counts the columns done so far; dopplers bounds the echo Doppler index.
     */
    private int filled, dopplers;
    private double zenithThreshold_deg;

    public void allocate_memory(Scalings.DataParams dp) {
        freq_kHz = new float[dp.freqs];
        mpa_dB = new int[dp.freqs];
        amp_dB = new int[dp.freqs][dp.heights];
        color = new Color[dp.freqs][dp.heights];
        dopplers = dp.dopplers;
        filled = 0;
    }

    public void setZenithThreshold_deg(double deg) {
        zenithThreshold_deg = deg;
    }

    /** Puts a frequency's echoes into the next column. */
    public void fillFreqData(IonogramFreqData<Station> d, PZADtoColor pzad) {
        // Rejects a null record or a column beyond freqs instead of writing past the arrays.
        if (d == null || filled == freq_kHz.length) throw new BadUddException("Frequency record " + (filled + 1) + " of " + freq_kHz.length + " missing or extra");
        int i = filled++;
        freq_kHz[i] = d.freq_kHz;
        mpa_dB[i] = d.mpa_dB;
        for (int[] e : d.echoes) {
            int h = e[HEIGHT];
            // Keeps height and Doppler in range and polarization at 0 or 1, so the colour table
            // index stays valid.
            if (h < 0 || h >= amp_dB[i].length || e[DOPPLER] < 0 || e[DOPPLER] >= dopplers || (e[POLARIZATION] & ~1) != 0)
                throw new BadUddException("Bad echo " + Arrays.toString(e) + " at " + d.freq_kHz + " kHz");
            // Amplitudes start at 0, so echoes of 0 dB or less are never kept; with equal
            // amplitudes the first echo keeps its colour.
            if (e[AMPLITUDE] > amp_dB[i][h]) {
                amp_dB[i][h] = e[AMPLITUDE];
                color[i][h] = pzad.color(e, zenithThreshold_deg);
            }
        }
    }

    /** Keeps only echoes above their frequency's MPA, as dB above it. */
    public void fillUsingMPA() {
        for (int i = 0; i < amp_dB.length; i++)
            for (int h = 0; h < amp_dB[i].length; h++)
                if ((amp_dB[i][h] -= mpa_dB[i]) <= 0) {
                    amp_dB[i][h] = 0;
                    color[i][h] = null;
                }
    }
}
