package LORDELIA;

import General.TimeScale;

import GalroRen.L0Writer;
import GalroRen.Preface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * A synthetic PRD plasmagram: 48 steps from 100 kHz by 10 kHz, 64 ranges from 1000 km by 200 km;
 * X noise 20 to 24 dB; resonance lines (+20 dB at all ranges) at the given steps; an echo trace
 * (+25 dB over 3 ranges from echo(f)) from step 8 to 40.
 */
public class Synthetic {
  /** fce 150 kHz and its harmonics 300, 450; fuh 250 kHz, so fpe 200 kHz. */
  public static final int[] LINES = {5, 15, 20, 35};

  public static int echo(int f) { return 10 + (f - 8) * 3 / 4; }

  public static long met(String ut) {
    return (new TimeScale(ut).getTimeInMillis() - new TimeScale("2000.01.01").getTimeInMillis()) / 100;
  }

  public static Preface preface(long met) {
    return L0Writer.preface(new Preface(), met, 48, 1000, 200, 64);
  }

  public static float[][] amplitudes(int... lines) {
    Random rnd = new Random(1);
    float[][] x = new float[48][64];
    for (int f = 0; f < 48; f++) {
      for (int r = 0; r < 64; r++) x[f][r] = 20 + 4 * rnd.nextFloat();
      for (int l : lines)
        for (int r = 0; l == f && r < 64; r++) x[f][r] += 20;
      for (int k = 0; f >= 8 && f <= 40 && k < 3; k++) x[f][echo(f) + k] += 25;
    }
    return x;
  }

  /** L0 packets of the session with the LINES; it starts at met + 10. */
  public static byte[] session(long met) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int[] stamps = new int[48];
    for (int f = 0; f < 48; f++) stamps[f] = 10 + f / 8;
    L0Writer.session(new DataOutputStream(b), preface(met), stamps, amplitudes(LINES));
    return b.toByteArray();
  }
}
