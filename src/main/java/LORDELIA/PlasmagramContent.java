/*
 * Wraps a plasmagram as recognizer content, so it can be passed between recognition steps.
 */
package LORDELIA;

import Recognizer.Content;

import GalroRen.RpiLXX;

public class PlasmagramContent implements Content {
  public RpiLXX LXX;
  
  
  public void setPlasmagram(RpiLXX plasmagram) {
    LXX = plasmagram;
  }
  public RpiLXX getPlasmagram() {
    return LXX;
  }
}
