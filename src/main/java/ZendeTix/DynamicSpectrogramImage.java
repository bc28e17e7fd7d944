/*
 * Paints one column per session held in RpiLXX's dynamic spectrogram arrays, with a cell for each
 * listed frequency reaching up to the next one, and lets the user mark a cutoff frequency for each
 * column. The constructor scans the arrays once for the frequency and value ranges that scale
 * every paint. When cutoff editing is on, it then loads the marks saved for the same first and
 * last session. The marks are keyed by each session's short UT time string, so mark,
 * paintComponent and the file all look them up through times[].
 */
package ZendeTix;

import General.CommonConst;
import General.TimeScale;

import GalroRen.RpiLXX;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * RpiLXX's dynamic spectrogram (filled by fillDynamicSpectrogramData): a column per session in list
 * order, frequency upwards, the value coloured from blue (lowest) to red (highest). With cutoff
 * editing (-cf) a click marks the cutoff frequency of a session (the right button removes it);
 * the marks of a session list are kept in the cutoff folder, in the text file
 * cutoff_<first session>_<last session>.txt with a line "yyyy.MM.dd HH:mm:ss kHz" per session.
 */
public class DynamicSpectrogramImage extends JPanel {
  /**
   * Pixel margins around the plot: LEFT holds the kHz labels, BOTTOM the first and last session
   * times.
   */
  private static final int LEFT = 60, BOTTOM = 30, TOP = 10, RIGHT = 10;
  /**
   * Static, so the switch and folder set before a window is built hold for every spectrogram
   * opened after it; the constructor reads the switch only once.
   */
  private static boolean cutoffFreqEnabled;
  private static String cutoffFreqDir;

  private final RpiLXX lxx;
  private final int count;
  private final String[] times;
  /**
   * The ranges start inverted so the first sample replaces them; fMin and fMax take every listed
   * frequency, while vMin and vMax skip the Float.MIN_VALUE cells that hold no data.
   */
  private double fMin = Double.MAX_VALUE, fMax = 0, vMin = Double.MAX_VALUE, vMax = -Double.MAX_VALUE;
  private final TreeMap<String, Float> cutoffs = new TreeMap<String, Float>();

  public static void setCutoffFreqEnabled(boolean b) { cutoffFreqEnabled = b; }

  public static void setCutoffFreqDir(String dir) { cutoffFreqDir = dir; }

  /** count: the sessions fillDynamicSpectrogramData read. */
  public DynamicSpectrogramImage(RpiLXX lxx, int count) {
    this.lxx = lxx;
    this.count = count;
    times = new String[count];
    for (int i = 0; i < count; i++) {
      times[i] = new TimeScale(lxx.dynamicSpectrogramTime[i]).toShortUT();
      // A row holds at most 256 frequencies, and the first non-positive one ends it.
      for (int k = 0; k < 256 && lxx.dynamicSpectrogramFreq[i][k] > 0; k++) {
        fMin = Math.min(fMin, lxx.dynamicSpectrogramFreq[i][k]);
        fMax = Math.max(fMax, lxx.dynamicSpectrogramFreq[i][k]);
        float v = lxx.dynamicSpectrogramData[i][k];
        if (v == Float.MIN_VALUE) continue;
        vMin = Math.min(vMin, v);
        vMax = Math.max(vMax, v);
      }
    }
    setBackground(Color.black);
    // Without editing or with no sessions, no file is read and no mouse listener is added, so
    // clicks do nothing.
    if (!cutoffFreqEnabled || count == 0) return;
    try {
      if (cutoffFile().isFile())
        for (String line : Files.readAllLines(cutoffFile().toPath())) {
          // The split is at the last space because the time key itself contains a space; the rest
          // is the kHz value.
          int p = line.lastIndexOf(' ');
          if (p > 0) cutoffs.put(line.substring(0, p), Float.valueOf(line.substring(p + 1)));
        }
    } catch (IOException | NumberFormatException e) {
      System.out.println("Cannot read the cutoff frequencies: " + e);
    }
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) { mark(e); }
    });
  }

  private File cutoffFile() {
    String dir = cutoffFreqDir == null ? CommonConst.getUserDir() : cutoffFreqDir;
    // The file name keeps only the digits of the first and last time strings, so the same session
    // list finds its marks again.
    return new File(dir, "cutoff_" + times[0].replaceAll("\\D", "") + "_" + times[count - 1].replaceAll("\\D", "") + ".txt");
  }

  void mark(MouseEvent e) {
    // Maps x to a column over the plot width; for example, with a width of 470 the plot is 400
    // pixels wide, and with 10 sessions a click at x 260 gives (200 * 10) / 400 = column 5.
    int i = (e.getX() - LEFT) * count / Math.max(1, getWidth() - LEFT - RIGHT);
    if (i < 0 || i >= count || e.getY() < TOP || e.getY() > getHeight() - BOTTOM) return;
    if (SwingUtilities.isRightMouseButton(e)) cutoffs.remove(times[i]);
    else cutoffs.put(times[i], (float)(fMin + (fMax - fMin) * (getHeight() - BOTTOM - e.getY()) / (double)plotHeight()));
    List<String> lines = new ArrayList<String>();
    // The whole file is rewritten after each click, in the TreeMap's key order, which for these
    // time strings is time order.
    for (String t : cutoffs.keySet()) lines.add(t + " " + cutoffs.get(t));
    try {
      Files.write(cutoffFile().toPath(), lines);
    } catch (IOException x) {
      System.out.println("Cannot save the cutoff frequencies: " + x);
    }
    repaint();
  }

  private int plotHeight() { return Math.max(1, getHeight() - BOTTOM - TOP); }

  /**
   * Linear from fMin at the bottom edge to fMax at the top; the 1e-9 floor keeps a
   * single-frequency range from dividing by zero.
   */
  private int y(double f) { return getHeight() - BOTTOM - (int)Math.round((f - fMin) / Math.max(1e-9, fMax - fMin) * plotHeight()); }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setColor(Color.white);
    if (count == 0) {
      g.drawString("No TTD sessions", LEFT, getHeight() / 2);
      return;
    }
    int w = getWidth() - LEFT - RIGHT;
    for (int i = 0; i < count; i++) {
      int x0 = LEFT + i * w / count, x1 = LEFT + (i + 1) * w / count;
      float[] f = lxx.dynamicSpectrogramFreq[i], v = lxx.dynamicSpectrogramData[i];
      for (int k = 0; k < 256 && f[k] > 0; k++) {
        if (v[k] == Float.MIN_VALUE) continue;
        // The cell's top is the next frequency; the last one is extended by the previous step, and
        // a lone frequency gets 1 kHz.
        double top = k + 1 < 256 && f[k + 1] > 0 ? f[k + 1] : k > 0 ? 2 * f[k] - f[k - 1] : f[k] + 1;
        // The hue runs from 0.7 (blue) at vMin to 0 (red) at vMax; when all values are equal they
        // get the middle colour.
        float c = vMax > vMin ? (float)((v[k] - vMin) / (vMax - vMin)) : 0.5f;
        g.setColor(Color.getHSBColor(0.7f * (1 - c), 1, 1));
        g.fillRect(x0, y(top), Math.max(1, x1 - x0), Math.max(1, y(f[k]) - y(top)));
      }
      Float cut = cutoffs.get(times[i]);
      if (cut != null) {
        g.setColor(Color.white);
        // A 3-pixel white bar centred on the marked frequency.
        g.fillRect(x0, y(cut) - 1, Math.max(1, x1 - x0), 3);
      }
    }
    g.setColor(Color.white);
    g.drawRect(LEFT, TOP, w, plotHeight());
    g.drawString((int)fMax + " kHz", 2, TOP + 10);
    g.drawString((int)fMin + " kHz", 2, getHeight() - BOTTOM);
    g.drawString(times[0], LEFT, getHeight() - 10);
    String last = times[count - 1];
    g.drawString(last, getWidth() - RIGHT - g.getFontMetrics().stringWidth(last), getHeight() - 10);
  }
}
