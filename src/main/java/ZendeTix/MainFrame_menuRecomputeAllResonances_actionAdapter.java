/*
 * Forwards every action event it receives to menuRecomputeAllResonances_actionPerformed on the
 * MainFrame passed to its constructor.
 */
package ZendeTix;

import java.awt.event.ActionEvent;

class MainFrame_menuRecomputeAllResonances_actionAdapter implements java.awt.event.ActionListener
{
  MainFrame adaptee;

  MainFrame_menuRecomputeAllResonances_actionAdapter(MainFrame adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.menuRecomputeAllResonances_actionPerformed(e);
  }
}
