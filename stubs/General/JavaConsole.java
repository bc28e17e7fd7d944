// Stand-in for the General library's JavaConsole: a window that also shows what the program prints
// (nothing when headless).
package General;

import java.awt.GraphicsEnvironment;
import java.io.OutputStream;
import java.io.PrintStream;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class JavaConsole {
  public JavaConsole() {
    if (GraphicsEnvironment.isHeadless()) return;
    JTextArea area = new JTextArea(20, 80);
    area.setEditable(false);
    JFrame frame = new JFrame("Java Console");
    frame.add(new JScrollPane(area));
    frame.pack();
    frame.setVisible(true);
    System.setOut(tee(System.out, area));
    System.setErr(tee(System.err, area));
  }

  private static PrintStream tee(PrintStream out, JTextArea area) {
    return new PrintStream(new OutputStream() {
      public void write(int b) { write(new byte[] {(byte)b}, 0, 1); }
      public void write(byte[] b, int off, int len) {
        out.write(b, off, len);
        String s = new String(b, off, len);
        SwingUtilities.invokeLater(() -> area.append(s));
      }
    }, true);
  }
}
