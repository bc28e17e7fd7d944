/*
 * Demonstrates the reading chain on one UMS file. It reads the first record with IngFile twice:
 * first in mode 0, then in mode 1 for the full image, printing each frequency's echoes. It then
 * scans every UMS record, converts the convertible ones to DFT and prints each height's strongest
 * Doppler line. Finally it loads the file name into the remote control dialog, shows it, prints
 * its state and exits.
 */
package CyvaVo;

import DCART.LayoutOptions;
import General.ApplicationProperties;
import General.FileRW;
import General.ReadOptions;
import UniCart.ClnUniCart_ControlPar;
import UniCart.Const;
import UniCart.Control.GenGlobalProcessingParameters;
import UniCart.UniCart_ControlPar;
import UniCart.Data.UMSEntryLocAndIdent;
import UniCart.Data.UMSRecord;
import UniCart.Data.UMSScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ionogram of a UMS file (default: the sample) with IngFile when its first record is
 * one, converts its Doppler records to DFT, and opens the remote control dialog (run under a
 * display or Xvfb).
 */
public class CyvaVoExample {
    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "src/main/resources/CyvaVo/sample.ums";
        // The station factory gives every station the system DPS-4D from time 0 on, so getSys
        // finds a system for any non-negative time.
        UniCart_ControlPar<Station> cp = new UniCart_ControlPar<>(ursi -> {
            Station s = new Station(ursi);
            s.systems.put(0L, "DPS-4D");
            return s;
        }, new ClnUniCart_ControlPar<>(new GenGlobalProcessingParameters(10), new LayoutOptions()));
        Const.setCP(cp);

        try (FileRW fin = new FileRW(name, "r")) {
            SourcesList sl = new SourcesList();
            Scalings.DataParams dp = sl.SC.DP;
            IngFile ing = new IngFile();
            // The else branch prints dp's station and time right after this call, so mode 0 is
            // expected to fill them; rc 3 is reported as no ionogram.
            int rc = ing.read(sl, null, fin, 0);
            if (rc == 3) System.out.println("IngFile mode 0: 3, no ionogram in " + name);
            else {
                System.out.println("IngFile mode 0: " + rc + ", station " + dp.station.getUrsi() + " (" + dp.station.getSys(dp.ts) + "), " + dp.ts);
                // Rewinds so the full read in mode 1 starts again at the first record.
                fin.seek(0);
                rc = ing.read(sl, null, fin, 1);
                Ionogram ion = sl.II;
                System.out.println("IngFile full read: " + rc + ", good " + ion.good + ", " + dp.freqs + " frequencies x " + dp.heights
                    + " heights from " + dp.startHeight_km + " km; echoes above MPA (km: dB):");
                for (int i = 0; i < dp.freqs; i++) {
                    StringBuilder b = new StringBuilder(String.format("  %.0f kHz, MPA %d dB:", ion.freq_kHz[i], ion.mpa_dB[i]));
                    // Heights with amplitude 0 are skipped; a height is startHeight plus h steps,
                    // e.g. start 90 km, step 5 km, h 4 prints 110.
                    for (int h = 0; h < dp.heights; h++)
                        if (ion.amp_dB[i][h] > 0) b.append(String.format(" %.0f: %d", dp.startHeight_km + h * dp.heightStep_km, ion.amp_dB[i][h]));
                    System.out.println(b);
                }
            }

            // Rewinds again so the scanner sees every record from the start.
            fin.seek(0);
            UMSScanner scanner = new UMSScanner();
            List<UMSRecord> records = new ArrayList<>();
            // All records are collected first; the loop ends when scan returns null.
            for (UMSEntryLocAndIdent loc; (loc = scanner.scan(fin, new ReadOptions())) != null; ) records.add(new UMSRecord(fin, loc));
            for (UMSRecord rec : records) {
                // A non-null reason means the record cannot be converted; it is printed and the
                // record skipped.
                String reason = Ums2Legacy.checkConvertible2Dft(rec);
                if (reason != null) {
                    System.out.println("Not converted to DFT: " + reason);
                    continue;
                }
                DFTEntryData dft = Ums2Legacy.Ums2Dft(rec);
                // The line count comes from the first height of the first frequency, so every
                // entry is taken to have the same width.
                int n = dft.amp_dB.get(0)[0].length;
                System.out.println("DFT " + dft.ursi + " " + dft.time + ": " + dft.freqs_kHz.size() + " frequencies, " + n
                    + " Doppler lines; strongest line (0 = no Doppler)/dB/phase deg by height from " + dft.startHeight_km + " km:");
                for (int i = 0; i < dft.freqs_kHz.size(); i++) {
                    StringBuilder b = new StringBuilder(String.format("  %.0f kHz:", dft.freqs_kHz.get(i)));
                    int[][] amp = dft.amp_dB.get(i);
                    for (int h = 0; h < amp.length; h++) {
                        int k = 0;
                        // Finds the strongest line; on ties the lowest index is kept.
                        for (int j = 1; j < n; j++) if (amp[h][j] > amp[h][k]) k = j;
                        b.append(String.format(" %+d/%d/%d", k - n / 2, amp[h][k], dft.phase_deg.get(i)[h][k]));
                    }
                    System.out.println(b);
                }
            }
        }

        RemoteControlDialog dialog = new RemoteControlDialog(null, false);
        ApplicationProperties ap = new ApplicationProperties("CyvaVoExample.ini", "CyvaVoExample");
        // The file just read is stored before loading, so the dialog's field starts with it.
        ap.put("RemoteControlFile", name);
        dialog.loadFromProperties(ap);
        dialog.create(cp);
        dialog.setVisible(true);
        System.out.println("Remote control dialog shown: " + dialog.isShowing() + ", file " + dialog.getFileName() + ", status " + dialog.getStatus());
        dialog.dispose();
        // Ends the process even if Swing threads are still alive.
        System.exit(0);
    }
}
