// Stand-in for the General library's WaitWindow: a small progress window (nothing shown when headless).
package General;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class WaitWindow {
  private final JProgressBar bar = new JProgressBar();
  private final JDialog dialog;

  public WaitWindow(Frame owner, String title) {
    bar.setStringPainted(true);
    dialog = GraphicsEnvironment.isHeadless() ? null : new JDialog(owner, title);
    if (dialog != null) {
      dialog.add(bar);
      dialog.setSize(300, 70);
      dialog.setLocationRelativeTo(owner);
    }
  }

  /** Part done, 0 to 1. */
  public void setProgressBarValue(double part) { bar.setValue((int)Math.round(100 * part)); }

  public void setVisible(boolean visible) { if (dialog != null) dialog.setVisible(visible); }

  public void dispose() { if (dialog != null) dialog.dispose(); }
}
