/*
 * Forwards every action event it receives to menuTwinSessionsVLF_actionPerformed on the MainFrame
 * passed to its constructor.
 */
package ZendeTix;

import java.awt.event.ActionEvent;

class MainFrame_menuTwinSessionsVLF_actionAdapter
    implements java.awt.event.ActionListener {

  private MainFrame adaptee;

  MainFrame_menuTwinSessionsVLF_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.menuTwinSessionsVLF_actionPerformed(e);
  }
}
