package ZendeTix;

import Recognizer.ImageContent;
import Recognizer.RecognizerImage;

import GalroRen.LocalPlasma;
import GalroRen.Preface;
import GalroRen.RPI_ControlPar;
import GalroRen.RpiLXX;
import GalroRen.Trace;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * The plasmagram of the current session of LXX: plasmagramData[freq][range][0] as colour (blue
 * low to red high, cells without data left blank) over frequency (x, kHz) and range (y, Earth
 * radii, growing downwards), with axes, the scaled traces and the local plasma resonances. A
 * fixed-frequency session has its soundings along x by time since the first (s), no resonances. The
 * frame is the plot area; frameGraph draws in it (origin at its top-left corner, clip = frame).
 * paint(g) draws the frame with the data, paintComponent adds traces and resonances; Swing's and
 * any outside call of paint run paintComponent, so a subclass's paintComponent decides the view.
 */
public class PlasmagramImage extends JPanel {
  private static final int LEFT = 48, RIGHT = 12, TOP = 16, BOTTOM = 36;
  protected RpiLXX LXX;
  protected Graphics2D frameGraph;
  protected Dimension graphSize = new Dimension();
  protected Rectangle frame = new Rectangle();
  /** Frequency [kHz] (or time [s] when timeAxis) and range [Earth radii] of each index of
   *  plasmagramData; null without data. */
  protected double[] frequencyArray, rangeArray;
  /** The session is of fixed frequency: x is the time of each sounding. */
  protected boolean timeAxis;
  protected Color backgroundColor, gridColor;
  private boolean painting;

  public PlasmagramImage(RPI_ControlPar cp, Frame host) {
    setPrinterColors(false);
  }

  public void setLXX(RpiLXX lxx) { LXX = lxx; }

  /** Range [Earth radii] of range index k. */
  public static double range_Re(Preface p, int k) { return (p.firstRng + k * (double)p.rngRes) / 6371.2; }

  /**
   * lxx's plasmagram as an image: data[freq][range] = plasmagramData[freq][range][0], cells without
   * data (Float.MIN_VALUE) Double.MAX_VALUE; gridY holds the ranges in Earth radii.
   */
  public static ImageContent image(RpiLXX lxx) {
    float[][][] p = lxx.plasmagramData;
    double[][] d = new double[p.length][p[0].length];
    double[] y = new double[p[0].length];
    for (int k = 0; k < y.length; k++) y[k] = range_Re(lxx.preface, k);
    for (int i = 0; i < p.length; i++)
      for (int k = 0; k < p[0].length; k++) d[i][k] = p[i][k][0] == Float.MIN_VALUE ? Double.MAX_VALUE : p[i][k][0];
    ImageContent out = new ImageContent(d);
    out.gridY = y;
    return out;
  }

  public void calcSize() {
    graphSize = getSize();
    frame.setBounds(LEFT, TOP, Math.max(2, graphSize.width - LEFT - RIGHT), Math.max(2, graphSize.height - TOP - BOTTOM));
    frequencyArray = rangeArray = null;
    if (LXX == null || LXX.plasmagramData == null || LXX.plasmagramData.length == 0) return;
    frequencyArray = new double[LXX.plasmagramData.length];
    rangeArray = new double[LXX.plasmagramData[0].length];
    timeAxis = LXX.preface.isFixedFrequency();
    for (int i = 0; i < frequencyArray.length; i++)
      frequencyArray[i] = timeAxis ? (LXX.freqHeader[i].metOffset - LXX.freqHeader[0].metOffset) / 10.0 : LXX.preface.indexToFrequency(i);
    for (int k = 0; k < rangeArray.length; k++) rangeArray[k] = range_Re(LXX.preface, k);
  }

  /** White background and black grid for printing, else black and light grey. */
  public void setPrinterColors(boolean printer) {
    backgroundColor = printer ? Color.white : Color.black;
    gridColor = printer ? Color.black : Color.lightGray;
  }

  public void fillWithBackground(Graphics2D g) {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, graphSize.width, graphSize.height);
  }

  /** While frameGraph exists the foreground is its drawing colour. */
  @Override
  public void setForeground(Color c) {
    if (frameGraph != null) frameGraph.setColor(c);
    else super.setForeground(c);
  }

  /** Background, frame, axes with 5 labelled ticks each; sets frameGraph. */
  public void drawBase(Graphics2D g) {
    calcSize();
    fillWithBackground(g);
    frameGraph = (Graphics2D)g.create();
    frameGraph.translate(frame.x, frame.y);
    frameGraph.setClip(0, 0, frame.width, frame.height);
    g.setColor(gridColor);
    g.drawRect(frame.x - 1, frame.y - 1, frame.width + 1, frame.height + 1);
    if (frequencyArray == null) return;
    int yb = frame.y + frame.height;
    String unit = timeAxis ? "s at " + LXX.preface.stFreq + " kHz" : "kHz";
    g.drawString(unit, frame.x + frame.width - g.getFontMetrics().stringWidth(unit), yb + 30);
    g.drawString("Re", 4, TOP - 4);
    for (int t = 0; t <= 4; t++) {
      double f = frequencyArray[0] + t * (frequencyArray[frequencyArray.length - 1] - frequencyArray[0]) / 4;
      double r = rangeArray[0] + t * (rangeArray[rangeArray.length - 1] - rangeArray[0]) / 4;
      int x = frame.x + physicalToAxisXpos((float)f), y = frame.y + physicalToAxisYpos(r);
      g.drawLine(x, yb, x, yb + 4);
      g.drawString(String.format(timeAxis ? "%.1f" : "%.0f", f), x - 12, yb + 16);
      g.drawLine(frame.x - 5, y, frame.x, y);
      g.drawString(String.format("%.2f", r), 4, y + 4);
    }
  }

  public int physicalToAxisXpos(float kHz) { return axis(kHz, frequencyArray, frame.width); }

  public int physicalToAxisYpos(double re) { return axis(re, rangeArray, frame.height); }

  private static int axis(double v, double[] grid, int size) {
    return (int)Math.round((v - grid[0]) / (grid[grid.length - 1] - grid[0]) * (size - 1));
  }

  @Override
  public void paint(Graphics g) {
    if (!painting) {
      painting = true;
      try { paintComponent(g); } finally { painting = false; }
      return;
    }
    drawBase((Graphics2D)g);
    if (frequencyArray == null) return;
    RecognizerImage r = new RecognizerImage();
    r.setContent(image(LXX));
    r.setupPhysicalGrid(frequencyArray, rangeArray);
    r.paint(frameGraph);
  }

  @Override
  public void paintComponent(Graphics g) {
    paint(g);
    if (frequencyArray == null) return;
    drawTraces((Graphics2D)g);
    if (LXX.si.localPlasma.isAvailable() && !timeAxis) drawResonances();
  }

  public void drawTraces(Graphics2D g) {
    if (frequencyArray == null) return;
    Graphics2D f = (Graphics2D)g.create(frame.x, frame.y, frame.width, frame.height);
    f.setColor(Color.white);
    f.setStroke(new BasicStroke(2));
    for (int t = 0; t < LXX.si.totalTraces(); t++) {
      Trace tr = LXX.si.getTrace(t);
      int s = tr.getStartFreqIndex(), n = tr.getEndFreqIndex() - s + 1;
      if (s < 0) continue;
      int[] x = new int[n], y = new int[n];
      for (int j = 0; j < n; j++) {
        x[j] = physicalToAxisXpos((float)frequencyArray[s + j]);
        y[j] = physicalToAxisYpos(tr.getRangeValue(s + j));
      }
      f.drawPolyline(x, y, n);
    }
    f.dispose();
  }

  /** Lines at fpe, fuh, fx, fz (when fpe is known) and the fce harmonics within the plasmagram. */
  public void drawResonances() {
    LocalPlasma lp = LXX.si.localPlasma;
    frameGraph.setColor(Color.white);
    if (lp.plasmaFrequency_kHz() > 0) {
      resonance("fpe", lp.plasmaFrequency_kHz());
      resonance("fuh", lp.upperHybridFrequency_kHz());
      resonance("fx", lp.xCutoffFrequency_kHz());
      resonance("fz", lp.zCutoffFrequency_kHz());
    }
    double fce = lp.gyroFrequency_kHz();
    for (int n = 1; fce > 0 && n * fce <= frequencyArray[frequencyArray.length - 1]; n++)
      resonance(n + "fce", n * fce);
  }

  private void resonance(String name, double kHz) {
    int x = physicalToAxisXpos((float)kHz);
    frameGraph.drawLine(x, 14, x, frame.height);
    frameGraph.drawString(name, x - 8, 12);
  }
}
