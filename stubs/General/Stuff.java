// Stand-in for the General library's Stuff: shared Swing borders and insets.
package General;

import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class Stuff {
  public static final Border etchedBorder = BorderFactory.createEtchedBorder();
  public static final Insets buttonInsets = new Insets(2, 4, 2, 4);
}
