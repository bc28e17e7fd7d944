/*
 * Forwards every action event it receives to menuSubmitAllScaled_actionPerformed on the MainFrame
 * passed to its constructor.
 */
package ZendeTix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainFrame_menuSubmitAllScaled_actionAdapter
    implements ActionListener
{
  MainFrame adaptee;

  MainFrame_menuSubmitAllScaled_actionAdapter(MainFrame adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.menuSubmitAllScaled_actionPerformed(e);
  }
}
