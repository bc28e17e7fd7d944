/*
 * Forwards every action event it receives to menuRecomputeAllProfiles_actionPerformed on the
 * MainFrame passed to its constructor.
 */
package ZendeTix;

import java.awt.event.ActionEvent;

class MainFrame_menuRecomputeAllProfiles_actionAdapter implements java.awt.event.ActionListener
{
  MainFrame adaptee;

  MainFrame_menuRecomputeAllProfiles_actionAdapter(MainFrame adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.menuRecomputeAllProfiles_actionPerformed(e);
  }
}
