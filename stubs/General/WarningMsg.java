// Stand-in for the General library's WarningMsg: shows a warning without stopping the caller.
package General;

import java.awt.GraphicsEnvironment;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class WarningMsg {
  /** A non-modal dialog, or a line on stderr when there is no screen. */
  public WarningMsg(String msg) {
    if (GraphicsEnvironment.isHeadless()) { System.err.println("Warning: " + msg); return; }
    JDialog d = new JOptionPane(msg, JOptionPane.WARNING_MESSAGE).createDialog("Warning");
    d.setModal(false);
    d.setVisible(true);
  }
}
