// Stand-in for the General library's GraphConstants: fonts for drawn graphs.
package General;

import java.awt.Font;

public class GraphConstants {
  public static final Font TITLE_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 12);
}
