/*
 * Runs SignatureMatching_RD over the Synthetic plasmagram with chosen resonance lines, then reads
 * the local plasma it sets. detect fills only plane 0 with the X amplitudes and leaves plane 1 at
 * zero. It restarts the detector on the RpiLXX and calls nextStep until that returns false. Step f
 * lies at 100 + 10 f kHz, so line steps 5, 15, 20 and 35 are 150, 250, 300 and 450 kHz.
 */
package ResonanceDetector;

import static org.junit.jupiter.api.Assertions.*;

import LORDELIA.Synthetic;

import GalroRen.LocalPlasma;
import GalroRen.RPI_ControlPar;
import GalroRen.RpiLXX;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SignatureMatchingTest {
  static LocalPlasma detect(SignatureMatching_RD rd, int... lines) {
    RpiLXX l = new RpiLXX(new RPI_ControlPar());
    l.preface = Synthetic.preface(0);
    float[][] x = Synthetic.amplitudes(lines);
    l.plasmagramData = new float[48][64][2];
    for (int f = 0; f < 48; f++)
      for (int r = 0; r < 64; r++) l.plasmagramData[f][r][0] = x[f][r];
    rd.startOver(l);
    while (rd.nextStep());
    return l.si.localPlasma;
  }

  @Test
  void marksTheLinesAndMatchesTheFceComb() {
    SignatureMatching_RD rd = new SignatureMatching_RD();
    LocalPlasma lp = detect(rd, Synthetic.LINES);
    List<Integer> marked = new ArrayList<>();
    for (int i = 0; i < 48; i++) if (rd.validFrequency[i]) marked.add(i);
    assertEquals(List.of(5, 15, 20, 35), marked); // the echo lights 3 of 64 ranges only
    // The lines at 150, 300 and 450 kHz form the fce comb. The remaining line at 250 kHz is fuh,
    // so fpe = sqrt(250² − 150²) = 200 kHz.
    assertEquals(150, lp.gyroFrequency_kHz(), 1e-9);
    assertEquals(200, lp.plasmaFrequency_kHz(), 1e-9);
    assertEquals("Scaled", lp.statusToString());
  }

  @Test
  void withoutACombTheLowestLineIsFuhOverTheModelFce() {
    // one line at 250 and one at 400 kHz: no comb with 2 lines; the model fce is 0 at an unknown
    // spacecraft position
    LocalPlasma lp = detect(new SignatureMatching_RD(), 15, 30);
    assertEquals(0, lp.gyroFrequency_kHz());
    assertEquals(250, lp.plasmaFrequency_kHz(), 1e-9);
  }
}
