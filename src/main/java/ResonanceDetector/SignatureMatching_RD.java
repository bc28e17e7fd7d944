package ResonanceDetector;

import GalroRen.LocalPlasma;
import GalroRen.Preface;
import GalroRen.RpiLXX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the local plasma resonances of a plasmagram by signature matching. A resonance rings at
 * its frequency at every range, so its signature is a column lit over (nearly) all ranges.
 * Step 1: the signature of each frequency, the part of its data cells standing more than level dB
 * above the median of the plasmagram. Step 2: validFrequency marks the frequencies whose signature
 * reaches fraction. Step 3: each run of valid frequencies is a resonance line at its middle
 * frequency; fce is the comb n fce that matches the lines best (lines on the comb minus teeth
 * within the plasmagram without a line; at least 2 lines), trying every line / n, n = 1..5; the
 * lowest line off the comb is fuh, giving fpe = sqrt(fuh^2 - fce^2) (with the model fce when no
 * comb matched; fpe = fuh when fuh is not above fce). stepNumber is the step to run next, from 1.
 */
public class SignatureMatching_RD {
  public int stepNumber;
  public boolean[] validFrequency;
  double level = 6, fraction = 0.8;
  private RpiLXX LXX;
  private double[] signature;

  public void startOver(RpiLXX lxx) {
    LXX = lxx;
    stepNumber = 1;
  }

  /** Runs the next step; false after the last. */
  public boolean nextStep() {
    float[][][] p = LXX.plasmagramData;
    int nf = p.length;
    switch (stepNumber++) {
      case 1:
        float[] cells = new float[nf * p[0].length];
        int n = 0;
        for (float[][] column : p)
          for (float[] c : column)
            if (c[0] != Float.MIN_VALUE) cells[n++] = c[0];
        Arrays.sort(cells, 0, n);
        double lit = n == 0 ? 0 : cells[n / 2] + level;
        signature = new double[nf];
        for (int i = 0; i < nf; i++) {
          int data = 0, on = 0;
          for (float[] c : p[i])
            if (c[0] != Float.MIN_VALUE) {
              data++;
              if (c[0] > lit) on++;
            }
          signature[i] = data == 0 ? 0 : on / (double)data;
        }
        return true;
      case 2:
        validFrequency = new boolean[nf];
        for (int i = 0; i < nf; i++) validFrequency[i] = signature[i] >= fraction;
        return true;
      default:
        setLocalPlasma(nf);
        return false;
    }
  }

  private void setLocalPlasma(int nf) {
    Preface pf = LXX.preface;
    List<int[]> lines = new ArrayList<>();
    for (int i = 0; i < nf; i++)
      if (validFrequency[i] && (i == 0 || !validFrequency[i - 1])) {
        int b = i;
        while (b + 1 < nf && validFrequency[b + 1]) b++;
        lines.add(new int[] {i, b});
      }
    double lo = pf.indexToFrequency(0), hi = pf.indexToFrequency(nf - 1), fce = 0;
    boolean[] onComb = new boolean[lines.size()];
    int best = 1;
    for (int[] l : lines)
      for (int n = 1; n <= 5; n++) {
        double c = pf.indexToFrequency((l[0] + l[1]) / 2) / n;
        boolean[] on = new boolean[lines.size()];
        int score = 0;
        for (int m = 1; m * c <= hi; m++) {
          if (m * c < lo) continue;
          int k = pf.frequencyToLegalIndex(m * c), j = lines.size() - 1;
          while (j >= 0 && (k < lines.get(j)[0] - 1 || k > lines.get(j)[1] + 1)) j--;
          if (j >= 0 && !on[j]) {
            on[j] = true;
            score++;
          } else score--;
        }
        if (score > best) {
          best = score;
          fce = c;
          onComb = on;
        }
      }
    LocalPlasma lp = LXX.si.localPlasma;
    if (fce > 0) lp.setGyroFrequencyAtStart(fce);
    for (int j = 0; j < lines.size(); j++)
      if (!onComb[j]) {
        double fuh = pf.indexToFrequency((lines.get(j)[0] + lines.get(j)[1]) / 2), h = lp.gyroFrequency_kHz();
        lp.setPlasmaFrequencyAtStart(fuh > h ? Math.sqrt(fuh * fuh - h * h) : fuh);
        break;
      }
    if (lp.isAvailable()) lp.setStatus("Scaled");
  }
}
