/*
 * Builds UMS records in memory, writes them to temp files and checks three consumers: IngFile
 * reading records in two modes, CyvaVoExample run as a child JVM on a file with no ionogram, and
 * Ums2Legacy turning Doppler records into DFT data. record() frames a body made by ionogram() or
 * doppler(), and file() appends the framed records in the order given, so each test reads them in
 * that order.
 */
package CyvaVo;

import General.FileRW;
import General.ReadOptions;
import UniCart.Const;
import UniCart.UniCart_ControlPar;
import UniCart.Data.UMSRecord;
import UniCart.Data.UMSScanner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CyvaVoTest {
    /**
     * Written into every record header and compared with the times read back.
     */
    static final long T = 1709294400000L;
    @TempDir
    Path dir;

    @BeforeAll
    static void setCP() {
        // Runs once before any test, so every test finds the control parameters set.
        Const.setCP(new UniCart_ControlPar<>(Station::new, null));
    }

    /** A UMS record (layout in UMSReader): 3 groups, 1 fine step, 4 heights from 90 km by 30 km, 4 Doppler lines. */
    private static byte[] record(int kind, int oblique, byte[] data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(0x554D5331);
        o.writeInt(data.length);
        // In these tests kind 0 is an ionogram and 1 a Doppler record; an oblique byte of 1 makes
        // Ums2Legacy refuse the record as oblique sounding.
        o.writeByte(kind);
        o.writeByte(oblique);
        o.writeBytes("AB123");
        o.writeLong(T);
        o.writeShort(3);
        o.writeByte(1);
        o.writeShort(4);
        o.writeFloat(90);
        o.writeFloat(30);
        o.writeByte(4);
        o.write(data);
        return b.toByteArray();
    }

    private FileRW file(byte[]... records) throws IOException {
        Path p = Files.createTempFile(dir, "t", ".ums");
        for (byte[] r : records) Files.write(p, r, StandardOpenOption.APPEND);
        return new FileRW(p.toString(), "r");
    }

    /** Two frequencies of echoes {height, amplitude, Doppler, polarization, zenith, azimuth}, MPA 5 dB. */
    private static byte[] ionogram() throws IOException {
        // Against MPA 5, frequency 0 keeps only its stronger echo at height 2, 20 - 5 = 15, and
        // frequency 1 drops the 4 dB echo at height 3 and keeps 15 - 5 = 10 at height 1.
        int[][][] echoes = {{{2, 20, 1, 0, 3, 0}, {2, 12, 2, 1, 3, 0}}, {{3, 4, 0, 0, 0, 0}, {1, 15, 3, 0, 40, 200}}};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        for (int i = 0; i < 2; i++) {
            o.writeFloat(2000 + 500 * i);
            o.writeByte(5);
            o.writeShort(2);
            for (int[] e : echoes[i]) {
                o.writeShort(e[0]);
                // Bytes 1 to 4 are amplitude, Doppler, polarization and zenith; height and azimuth
                // take two bytes each.
                for (int j = 1; j < 5; j++) o.writeByte(e[j]);
                o.writeShort(e[5]);
            }
        }
        return b.toByteArray();
    }

    /** 3000, 3500 and again 3000 kHz; every height peaks at FFT line 3 (Doppler -1) with phase -90 deg. */
    private static byte[] doppler() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        for (float f : new float[] {3000, 3500, 3000}) {
            o.writeFloat(f);
            for (int h = 0; h < 4; h++)
                for (int k = 0; k < 4; k++) {
                    o.writeByte(k == 3 ? 40 : 10);
                    o.writeByte(k * 64);
                }
        }
        return b.toByteArray();
    }

    @Test
    void ingFileRead() throws Exception {
        IngFile ing = new IngFile();
        SourcesList sl = new SourcesList();
        try (FileRW fin = file(record(0, 0, ionogram()), record(1, 0, doppler()))) {
            // Mode 0 is checked only for header data, time and station; a non-ionogram record and
            // the file end both give 3.
            assertEquals(0, ing.read(sl, null, fin, 0));
            assertTrue(sl.II.good);
            assertEquals(T, sl.SC.DP.ts.getTimeInMillis());
            assertEquals("AB123", sl.SC.DP.station.getUrsi());
            assertEquals(3, ing.read(sl, null, fin, 0)); // the Doppler record
            assertFalse(sl.II.good);
            assertEquals(3, ing.read(sl, null, fin, 0)); // file end

            // Rewinds to read the same ionogram in mode 1, which fills frequencies, amplitudes and
            // colors; in this mode the following Doppler record throws instead of returning 3.
            fin.seek(0);
            assertEquals(0, ing.read(sl, null, fin, 1));
            Ionogram ion = sl.II;
            assertTrue(ion.good);
            assertArrayEquals(new float[] {2000, 2500}, ion.freq_kHz);
            assertArrayEquals(new int[] {0, 0, 15, 0}, ion.amp_dB[0]); // strongest echo less MPA
            assertArrayEquals(new int[] {0, 10, 0, 0}, ion.amp_dB[1]); // the echo below MPA is gone
            assertNull(ion.color[1][3]);
            assertNotEquals(ion.color[0][2], ion.color[1][1]);
            assertThrows(BadDigisondeFileException.class, () -> ing.read(sl, null, fin, 1)); // not an ionogram
        }
    }

    @Test
    void exampleOverAFileWithoutIonogramGoesOnToTheDopplerRecords() throws Exception {
        Path p = Files.write(dir.resolve("d.ums"), record(1, 0, doppler()));
        // Uses the java of the same java.home and the same class path, with the temp dir as
        // working dir; stderr is merged so every assertion message shows all output.
        Process x = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            System.getProperty("java.class.path"), "CyvaVo.CyvaVoExample", p.toString()).directory(dir.toFile()).redirectErrorStream(true).start();
        // Output is read to its end before waitFor, so a full pipe cannot stall the child.
        String out = new String(x.getInputStream().readAllBytes());
        assertEquals(0, x.waitFor(), out);
        assertTrue(out.contains("IngFile mode 0: 3, no ionogram in " + p), out);
        assertTrue(out.contains("DFT AB123") && out.contains("Remote control dialog shown: true"), out);
    }

    @Test
    void ums2Dft() throws Exception {
        try (FileRW fin = file(record(1, 0, doppler()), record(0, 0, ionogram()), record(1, 1, doppler()))) {
            UMSScanner scanner = new UMSScanner();
            // The three scans are expected to give the records in file order: Doppler, ionogram,
            // oblique Doppler.
            UMSRecord doppler = new UMSRecord(fin, scanner.scan(fin, new ReadOptions()));
            UMSRecord ionogram = new UMSRecord(fin, scanner.scan(fin, new ReadOptions()));
            UMSRecord oblique = new UMSRecord(fin, scanner.scan(fin, new ReadOptions()));

            DFTEntryData dft = Ums2Legacy.Ums2Dft(doppler);
            assertEquals("AB123", dft.ursi);
            assertEquals(T, dft.time.getTimeInMillis());
            assertEquals(java.util.List.of(3000f, 3500f), dft.freqs_kHz); // the repeated frequency is refused
            for (int h = 0; h < 4; h++) {
                assertArrayEquals(new int[] {10, 40, 10, 10}, dft.amp_dB.get(1)[h]); // line 1 is Doppler -1
                assertEquals(-90, dft.phase_deg.get(1)[h][1]);
            }
            assertTrue(Ums2Legacy.checkConvertible2Dft(ionogram).startsWith("Not Doppler record: station AB123, time 2024.03.01"));
            assertTrue(Ums2Legacy.checkConvertible2Dft(oblique).startsWith("Oblique sounding D2D mode, station AB123"));
        }
    }
}
