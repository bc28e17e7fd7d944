// Stand-in for the General library's SingleDialog: a dialog holding one panel, placed by a stored
// rectangle.
package General;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SingleDialog extends JDialog {
  protected BorderLayout borderLayout1 = new BorderLayout();
  protected JPanel panel;
  private Rectangle rectangle;

  public SingleDialog(Frame owner, boolean modal) { super(owner, modal); }

  public void setPanel(JPanel panel) { this.panel = panel; }

  public void setRectangle(Rectangle r) { rectangle = r; }

  /** Uses the stored rectangle, else packs the dialog beside its owner. */
  public void setSizeAndPos() {
    if (rectangle != null) setBounds(rectangle);
    else { pack(); setLocationRelativeTo(getOwner()); }
  }
}
