// Stand-in for DCART's LayoutOptions: where the client's windows go (null lets a dialog pack).
package DCART;

import java.awt.Rectangle;

public class LayoutOptions {
  public Rectangle remoteControlFrame;

  public Rectangle getRemoteControlFrame() { return remoteControlFrame; }
}
