package LORDELIA;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * LORDELIA's main window: the sessions of the interval, the plasmagram with the recogniser's
 * steps, and buttons to start the recognition of the selected session over, take its next step,
 * run all its steps, and process the whole interval, with the step and verbose options. Closing
 * the window saves the settings.
 */
public class MainFrame extends JFrame {
  final Processor processor;
  final PlasmagramImageLordelia image;
  final JList<String> sessions = new JList<String>();
  final JCheckBox stepMode = new JCheckBox("Step mode"), verbose = new JCheckBox("Verbose");
  final JButton startOver = new JButton("Start over"), next = new JButton("Next step"),
      all = new JButton("Run all steps"), interval = new JButton("Process interval");
  private boolean done = true;

  public MainFrame(Lordelia_ControlPar cp, Processor processor) {
    super(cp.getAppName() + " " + cp.getAppVersion());
    this.processor = processor;
    image = new PlasmagramImageLordelia(cp, this);
    image.setLXX(processor.LXX);
    processor.recognizer.setPlasmagramImage(image);
    processor.recognizer.setHostFrame(this);
    stepMode.setSelected(cp.stepMode);
    verbose.setSelected(cp.verboseOption);
    JPanel bar = new JPanel();
    for (java.awt.Component c : new java.awt.Component[] {startOver, next, all, interval, stepMode, verbose}) bar.add(c);
    add(bar, BorderLayout.NORTH);
    add(new JScrollPane(sessions), BorderLayout.WEST);
    add(image, BorderLayout.CENTER);
    stepMode.addActionListener(e -> setModes());
    verbose.addActionListener(e -> setModes());
    sessions.addListSelectionListener(e -> { if (!e.getValueIsAdjusting()) startOver(); });
    startOver.addActionListener(e -> startOver());
    next.addActionListener(e -> step());
    all.addActionListener(e -> { while (step()); });
    interval.addActionListener(e -> {
      processor.loadAndProcess();
      sessions.setListData(processor.LXX.vRPIList.toArray(new String[0]));
      image.repaint();
    });
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { cp.saveProperties(); }
    });
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    processor.loadList();
    sessions.setListData(processor.LXX.vRPIList.toArray(new String[0]));
    setSize(1000, 650);
    setVisible(true);
  }

  private void setModes() {
    processor.cp.stepMode = stepMode.isSelected();
    processor.cp.verboseOption = verbose.isSelected();
    processor.recognizer.setStepMode(stepMode.isSelected());
    processor.recognizer.setVerboseOption(verbose.isSelected());
  }

  /** Reads the selected session again and starts its recognition over; one that cannot be
   *  recognised shows why, and nothing of the session before. */
  void startOver() {
    int i = sessions.getSelectedIndex();
    done = i < 0 || !processor.load(i);
    if (i < 0) return;
    if (done) {
      processor.LXX.plasmagramData = null;
      processor.LXX.si.init();
    } else processor.recognizer.startOver();
    image.setContent(null);
    image.setTitle(processor.LXX.vRPIList.get(i) + (done ? ": " + processor.problem : ""));
    image.repaint();
  }

  /** The next step; at the end the scaling is recorded and kept once. */
  boolean step() {
    if (done) return false;
    boolean more = processor.recognizer.nextStep();
    if (!more) {
      processor.finish();
      done = true;
    }
    image.repaint();
    return more;
  }
}
