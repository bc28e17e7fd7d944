/*
 * Paints the plasmagram panel according to the content last given by setContent. Without data it
 * fills only the background. With no content or a PlasmagramContent it draws the full plasmagram
 * with traces, and with resonances when local plasma data exist. For other content it draws the
 * base frame overlaid by recognizerImage, which shows an intermediate step's result. setContent
 * and setTitle only store state that the next paint uses; PlasmaRecConveyor calls them and then
 * paints.
 */
package LORDELIA;

import ZendeTix.PlasmagramImage;

import General.GraphConstants;

import Recognizer.Content;
import Recognizer.ImageContent;
import Recognizer.RecognizerImage;

import ResonanceDetector.PlasmagramContentWithRD_SM;
import ResonanceDetector.SignatureMatching_RD;

import GalroRen.RPI_ControlPar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class PlasmagramImageLordelia
          extends PlasmagramImage {
  // definitions needed for plasma processing
  RecognizerImage recognizerImage = new RecognizerImage();
  /**
   * When null, the full plasmagram is drawn, as for a PlasmagramContent.
   */
  Content content;

  protected String title = "";
  
  public boolean recalculateColorMapping = true;
  
  //----------------------------------------------------------------------------
  // constructor
  public PlasmagramImageLordelia(RPI_ControlPar cp, MainFrame hostR) {
    super(cp, hostR);
  }
  
  //----------------------------------------------------------------------------
  public void setContent(Content content) {
    this.content = content;
  }
  
  //----------------------------------------------------------------------------
  @Override
  public void paintComponent(Graphics g) { 
    // With no plasmagram or no sessions, only the background is filled and the method returns
    // before the title is drawn.
    if (LXX ==null || LXX.totalDataSessions()==0) {
      calcSize(); setPrinterColors(true); fillWithBackground((Graphics2D)g);
      return;
    } else if (content ==null || content instanceof PlasmagramContent) {
      super.paint(g); drawTraces((Graphics2D)g);
      if (LXX.si.localPlasma.isAvailable())
        drawResonances();
    
    } else {
      super.drawBase((Graphics2D)g);

      String s = "";
      // get content class name
      if (content !=null)
        s = content.getClass().getName();
      
      // Any class name containing "Recognizer.", such as "Recognizer.Traces", gets recognizerImage
      // set up here and painted after the switch.
      if (s.contains("Recognizer.")) {
        recognizerImageSetup();
      }

      // make switch on content class name
      switch (s) {
        // This class name lacks "Recognizer.", so recognizerImage is set up and painted for it
        // here, before the detector's marks are drawn on it.
        case "ResonanceDetector.PlasmagramContentWithRD_SM":
          recognizerImageSetup();
          recognizerImage.paint(frameGraph);
          drawResonanceProcess();
          break;

        case "Recognizer.ImageContent":
          ImageContent image = (ImageContent)content;
          // Zoom covers the whole image, from 0 to size minus 1 on each axis. It is set after
          // setup and before the paint that follows the switch.
          image.setZoom(0, image.sizeX() - 1, 0, image.sizeY() - 1);
          break;
      } //switch
    
      if (s.contains("Recognizer.")) {
        recognizerImage.paint(frameGraph);
      }
    }
        
    drawTitle(g);
  } // PlasmagramImageLordelia::paintComponent
	
  //----------------------------------------------------------------------------
  public void setTitle(String title) {
    this.title = title;
  }
  
  //----------------------------------------------------------------------------
  protected void drawTitle(Graphics g0) {
    g0.setColor(gridColor);
    g0.setFont(GraphConstants.TITLE_FONT);
    // Title is drawn at the bottom-left, 2 pixels in from the left and bottom edges.
    g0.drawString(title, 2, graphSize.height - 2);
  }
	
  //----------------------------------------------------------------------------
  public void fillRect(int x, int y, int w, int h) {
    frameGraph.fillRect(x, y, w, h);
  }
	
  //----------------------------------------------------------------------------
  // set up recognizerImage to paint the current content
  public void recognizerImageSetup() {
    recognizerImage.setXYSwapped(false);
    recognizerImage.setContent(content);
    // The grid is built from the base image's frequencyArray and rangeArray, so recognizer output
    // lines up with the plasmagram axes.
    recognizerImage.setupPhysicalGrid(frequencyArray, rangeArray);
  } //recognizerImageSetup  
  
  //----------------------------------------------------------------------------
  // Display features of S/M resonance detector (SignatureMatching_RD):
  // valid frequency intervals are drawn after its step 2
  public void drawResonanceProcess() {
    PlasmagramContentWithRD_SM pcRD_SM = (PlasmagramContentWithRD_SM) content;
    // stepNumber minus one equal to 2 means stepNumber is 3. The intervals are drawn only then and
    // skipped at every other step.
    if (pcRD_SM.resonanceDetector.stepNumber - 1 == 2) {
      drawValidFrequencyIntervals(pcRD_SM.resonanceDetector);
    } //step number
    
  } //drawResonanceProcess
  
  //----------------------------------------------------------------------------
  public void drawValidFrequencyIntervals(SignatureMatching_RD resonanceDetector) {
    setForeground(Color.white);
    
    int freqLen = LXX.preface.totalFreqs(); 
    int timeLen = LXX.preface.totalRanges();
    // Pixel width between the first and last frequency on the X axis, used as the strip width.
    int xPartLen = physicalToAxisXpos((float)LXX.preface.indexToFrequency(freqLen - 1))
                 - physicalToAxisXpos((float)LXX.preface.indexToFrequency(0));

    // strip near the bottom
    recognizerImage.fillRect(freqLen / 2, timeLen - 4, xPartLen, 7);
    setForeground(Color.gray);
    
    // mark each valid frequency
    for (int i=0; i<freqLen; i++)
      if (resonanceDetector.validFrequency[i])
        recognizerImage.fillRect(i, timeLen - 4, 7, 7);
  } // drawValidFrequencyIntervals
  
} // PlasmagramImageLordelia
