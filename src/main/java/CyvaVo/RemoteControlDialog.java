/*
 * Dialog that hosts one RemoteControlPanel and forwards status, file name and property load/save
 * to it; create builds the panel and places the window from the layout options.
 */
package CyvaVo;

import DCART.LayoutOptions;

import General.ApplicationProperties;
import General.SingleDialog;

import UniCart.UniCart_ControlPar;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;

public class RemoteControlDialog extends SingleDialog{
  private RemoteControlPanel remoteControlPanel = new RemoteControlPanel(this);
    private boolean isVisual;

    public RemoteControlDialog(Frame frame, boolean modal) {
    super(frame, modal);
    }

    public boolean isVisual(){
        return isVisual;
    }

    public void setVisible(boolean visible) {
        if(visible){
            // Each time the dialog is shown, the panel's status is cleared and its button states
            // rechecked before the window appears.
            remoteControlPanel.startClearStatus();
            remoteControlPanel.checkButtonEnabled();
        }
        super.setVisible(visible);
    }

    public void create(UniCart_ControlPar cp) {
        isVisual = true;
        remoteControlPanel.createPanel(this, new Font("Courier", Font.BOLD, 14));
        this.setPanel(remoteControlPanel);
        jbInit();
        // The rectangle comes from the client layout options, so cp must carry client control
        // parameters; setSizeAndPos then applies it.
        this.setRectangle(((LayoutOptions)cp.getClnCP().getClnGeneralOptions().getLayout()).getRemoteControlFrame());
        setSizeAndPos();
    }

    private void jbInit(){
        this.setTitle("Remote Control frame");
        getContentPane().setLayout(borderLayout1);
        getContentPane().add(remoteControlPanel, BorderLayout.CENTER);
    }

    public void loadFromProperties(ApplicationProperties ap) {
        remoteControlPanel.loadFromProperties(ap);
    }

    public void saveToProperties(ApplicationProperties ap) {
        remoteControlPanel.saveToProperties(ap);
    }

    public int getStatus(){
        return remoteControlPanel.getStatus();
    }

    public String getFileName(){
        return remoteControlPanel.getFileName();
    }

}
