package ZendeTix;

import General.Stuff;

import GalroRen.RPI_ControlPar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class LogoFrame extends JPanel {

  private RPI_ControlPar cp;

  JLabel jLabel1 = new JLabel();
  public JProgressBar progressBar = new JProgressBar();
  JLabel jLabel2 = new JLabel();
  JLabel logoLabel = new JLabel();
  JLabel bbLabel = new JLabel();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel progressLabel = new JLabel();
  /**
   * Counts the steps taken so far. It starts at 0, and nextBar pre-increments it before showing
   * it.
   */
  int currentProgressValue;
  JLabel jLabel5 = new JLabel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  public LogoFrame(RPI_ControlPar cp) {
    this.cp = cp;
    jbInit();
  }

  private void jbInit() {
    this.setLayout(gridBagLayout1);
    this.setSize(600, 360);
    jLabel1.setText(cp.getAppName() + " " + cp.getAppVersion());
    jLabel1.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 20));
    jLabel2.setText(cp.getCopyright());
    // getResource looks beside LogoFrame.class, so both images must ship in the ZendeTix
    // package.
    logoLabel.setIcon(new ImageIcon(LogoFrame.class.getResource("RPI-logo01.jpg")));
    bbLabel.setIcon(new ImageIcon(LogoFrame.class.getResource("ZendeTix10.jpg")));
    progressLabel.setText("Loading complete");
    jLabel5.setText("Visit http://downloads.example for the latest version release");
    jLabel5.setFont(new Font("Dialog", Font.ITALIC, 12));
    progressBar.setMaximumSize(new Dimension(1012, 12));
    progressBar.setPreferredSize(new Dimension(152, 12));
    progressBar.setMinimumSize(new Dimension(0, 16));
    progressBar.setMinimum(0);
    // The bar runs from 0 to 9, so it is full after nine nextBar calls; JProgressBar's model
    // clamps any larger value to 9.
    progressBar.setMaximum(9);
    currentProgressValue = 0;
    jLabel1.setForeground(Color.black);
    jLabel2.setForeground(Color.black);
    jLabel3.setText("Sample Institute ");
    jLabel3.setFont(new Font("Dialog", Font.ITALIC, 12));
    jLabel4.setText("Sample Laboratory");
    jLabel4.setFont(new Font("Dialog", Font.ITALIC, 12));
    this.setBackground(new Color(212, 212, 219));
    this.setBorder(Stuff.etchedBorder);
    this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    this.add(progressLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    this.add(jLabel4, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    this.add(jLabel5, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    // Only the bar fills horizontally, so it stretches across the column within its maximum size.
    this.add(progressBar, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    this.add(jLabel3, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 5, 5, 0), 0, 0));
    this.add(logoLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    // bbLabel sits in column 1 spanning all eight rows, centred beside the text column with a
    // 10-pixel left gap.
    this.add(bbLabel, new GridBagConstraints(1, 0, 1, 8, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
  }

  /**
   * Example: after three calls the bar shows 3 of 9, and the label shows the last title given.
   */
  public void nextBar(String title) {
    progressLabel.setText(title);
    progressBar.setValue(++currentProgressValue);
  }

}
