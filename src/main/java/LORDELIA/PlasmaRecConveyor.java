/*
 * Runs a user-chosen chain of recognition steps over one plasmagram. The constructor loads the
 * step class names and their property strings, then sizes a cache that holds one step object per
 * name. startOver wraps the current plasmagram (LXX) in a PlasmagramContent as the first input.
 * Each nextStep call then creates or reuses the current step, feeds it the previous step's output
 * and runs it fully, or one sub-step in step mode. A final call copies resulting traces into
 * LXX.si. setLXX, and setPlasmagramImage when not in console mode, must be called before
 * startOver.
 */
package LORDELIA;

import General.ParamDesc;

import Recognizer.Content;
import Recognizer.Dot;
import Recognizer.Dots;
import Recognizer.RecognitionStep;
import Recognizer.Traces;

import GalroRen.RpiLXX;

import java.awt.Frame;

/**
 * Acts as a recognizer that delegates all work to the steps named in selectedRsNames, in their
 * stored order.
 */
public class PlasmaRecConveyor extends RecognitionStep implements RPIRecognizer {
  private static final String NAME = "PlasmaRecConveyor";
  private static final String version = "1.0";
  private static final String defaultRecognizerName = "ConveyorTraceRecognizer";

  // definitions needed for plasmagram drawing
  PlasmagramImageLordelia plasmagramImage;

  public String[] allRS = {
    "ResonanceDetector.RS_RD_SignatureMatching",
    "LORDELIA.RS_Plasmagram2Image",
    "Recognizer.RS_MedianFilter",
    "Recognizer.RS_AverageFilter",
    "Recognizer.RS_AvTrendFilter",
    "Recognizer.RS_CfarDetector",
    "Recognizer.RS_RollingBarDetector",
    "Recognizer.RS_SobelDetector", 
    "Recognizer.RS_RHSEG_Detector", 
    "Recognizer.RS_BkgRemover_ColumnarPercentile",
    "Recognizer.RS_BkgRemover_MorphFilter",
    "Recognizer.RS_BkgRemover_ColumnarMorphFilter",
    "Recognizer.RS_FeaturePreservingFilter",
    "Recognizer.RS_LEGION",
    "Recognizer.RS_FirstEdge",
    "Recognizer.RS_MaxEdge",
    "Recognizer.RS_OnlyOneMaxEdge",
    "Recognizer.RS_KeepAllEdge",
    "Recognizer.RS_EdgeDetector_Valley",
    "Recognizer.RS_EdgeDetector_A45",
    "Recognizer.RS_Histogram",
    "Recognizer.RS_Chord",
    "Recognizer.RS_PresetRandom",
    "Recognizer.RS_PresetHorisontal",
    "Recognizer.RS_PresetVertical",
    "AnnaTraceRecognizer.RS_Anna" ,
    "Recognizer.RS_Clusterer",
    "Recognizer.RS_SegmentsBuilder_MultipleMembership",
    "Recognizer.RS_SegmentsBuilder_RemoveDuplicates",
    "Recognizer.RS_CombineSegments_StraightGap",
    "Recognizer.RS_CollectTraces",
  };
  /**
   * Execution order of the chain. When empty, the first nextStep call goes straight to the
   * completion branch.
   */
  public String[] selectedRsNames = new String[0];
  /**
   * One property string per entry of selectedRsNames, at the same index; it is handed to the step
   * when the step is first created.
   */
  public String[] selectedRsProperties;
  /**
   * Cache of created steps, one slot per name, null until first used. It is sized by
   * initRSObjects, which must run again whenever selectedRsNames changes length.
   */
  public RecognitionStep[] selectedRsObj;
  /**
   * A single wrapper reused on every run; startOver repoints it at the current LXX.
   */
  PlasmagramContent plasmagramContent = new PlasmagramContent();
  public RpiLXX LXX;

  private boolean dataAreEditable = false;  // true while current content is a plasmagram
  /**
   * Step being run. It is kept between calls so that step mode can resume it on the next nextStep
   * call.
   */
  private RecognitionStep step;
  /**
   * True when the next nextStep call must fetch the step at stepNumber and give it fresh input;
   * false while a step-mode step is only partly run.
   */
  private boolean newStep = true;
  private ParamDesc paramDesc = null;

  //----------------------------------------------------------------------------
  public PlasmaRecConveyor() {
    this("");
  }

  //----------------------------------------------------------------------------
  public PlasmaRecConveyor(String hostName) {
    setHostName(hostName);
    // Parameters are loaded before initRSObjects, so the cache matches the number of selected
    // steps.
    loadParameters();
    initRSObjects();
  }


  @Override
  public void setLXX(RpiLXX lxx) {
    this.LXX = lxx;
  }

  public void initRSObjects() {
    selectedRsObj = new RecognitionStep[selectedRsNames.length];
  }

  //----------------------------------------------------------------------------
  @Override
  public void setFixThresholder(boolean fixThresholder) {
  }

  //----------------------------------------------------------------------------
  @Override
  public void setFixRecognizer(boolean fixRecognizer) {
  }

  //----------------------------------------------------------------------------
  @Override
  public String getStepFullName() {
    return defaultRecognizerName;
  }

  //----------------------------------------------------------------------------
  @Override
  public String getInputContentClassName() {
    return "";
  }

  //----------------------------------------------------------------------------
  @Override
  public String getOutputContentClassName() {
    return "";
  }

  //----------------------------------------------------------------------------
  @Override
  public void setHostFrame(Frame hostFrame) {
    this.hostFrame = hostFrame;
  }

  /**
   * Host name joined to NAME; for host "Main" this gives "Main_PlasmaRecConveyor". Every step
   * receives it as its own host name.
   */
  private String getFullName() {
    return hostName + "_" + NAME;
  }

  //----------------------------------------------------------------------------
  @Override
  public String getParamDesc() {
    return null;
  }

  //----------------------------------------------------------------------------
  @Override
  public void loadParameters() {
    properties.load();
    // The stored list replaces the empty default; without a stored selRS the chain stays empty.
    selectedRsNames = properties.get("selRS", selectedRsNames);
    // Fills an empty string for each step first, so there is one property per step when selRsProp
    // is not stored.
    selectedRsProperties = new String[selectedRsNames.length];
    for (int i=0; i<selectedRsNames.length; i++)
      selectedRsProperties[i] = "";
    selectedRsProperties = properties.get("selRsProp", selectedRsProperties);
  }

  //----------------------------------------------------------------------------
  public void saveParameters() {
    // Cleared first, so only the step list and step properties are persisted.
    properties.clear();
    properties.put("selRS", selectedRsNames);
    properties.put("selRsProp", selectedRsProperties);
    properties.save();
  }

  //----------------------------------------------------------------------------
  private void propagateParametersToRecognitionStep(RecognitionStep recognitionStep) {
    // A null step is skipped, so this is harmless when creation failed.
    if(recognitionStep != null){
      recognitionStep.setHostName(getFullName());
      recognitionStep.setHostFrame(hostFrame);
      recognitionStep.setBatchMode(batchMode);
      recognitionStep.setConsoleMode(consoleMode);
      recognitionStep.setStepMode(stepMode);
      recognitionStep.setVerboseOption(verboseOption);
    }
  }

  //----------------------------------------------------------------------------
  @Override
  public String getStepShortName() {
    return getName();
  } 

  //----------------------------------------------------------------------------
  @Override
  public String getName() {
    return NAME;
  }

  //----------------------------------------------------------------------------
  @Override
  public Dots getDots() {
    return null;
  }

  //----------------------------------------------------------------------------
  @Override
  public int getQtyOfDotsPattern() {
    return 0;
  }

  //----------------------------------------------------------------------------
  @Override
  public Dot[] getDotsPattern(int i) {
    return null;
  }
  
  //----------------------------------------------------------------------------
  @Override
  public void setPlasmagramImage(PlasmagramImageLordelia plasmagramImage) {
    this.plasmagramImage = plasmagramImage;
  }
  
  //----------------------------------------------------------------------------
  @Override
  public boolean dataEditable() {
    return dataAreEditable;
  }
  
  //----------------------------------------------------------------------------
  @Override
  public void startOver() {
    // Sets newStep, so the next nextStep call feeds the plasmagram to the current step and
    // restarts it.
    super.startOver();
    newStep = true;
    
    // set plasmagram display on the screen
    if (!consoleMode && verboseOption)
      plasmagramImage.setContent(plasmagramContent);
    // ... and set PlasmagramContent as input content
    plasmagramContent.setPlasmagram(LXX);
    // The wrapped plasmagram becomes the input of the first step.
    inputContent = plasmagramContent;
  }
  
  //----------------------------------------------------------------------------
  // Step to recognize traces: runs the selected recognition steps one after
  // another, each taking the previous step's output as its input.
  // Returns true until the last step is processed
  @Override
  public boolean nextStep() {
    int totalSteps = selectedRsNames.length;

    if (stepNumber < totalSteps) {

      // Run recognition step to apply one selected algorithm:
      // create next step if necessary & set 1st step input
      if (newStep) {
        // Steps are created lazily by class name and cached, so later runs reuse the same objects
        // and only call startOver on them. A failed creation leaves the slot null, so creation is
        // tried again on the next run.
        if (selectedRsObj[stepNumber] == null) {
          step = RecognitionStep.createRecognitionStep(
                                      selectedRsNames[stepNumber]);
          selectedRsObj[stepNumber] = step;
          if (step != null)
            step.setProrerties(selectedRsProperties[stepNumber]);
        } else
          step = selectedRsObj[stepNumber];
        
        if (step !=null) {
          // Input and restart are applied only when a step begins; a resumed step-mode step keeps
          // its own state.
          step.setInputContent(inputContent);
          step.startOver();
        } else 
          return false;
      }
      // Called on every call, so flags changed between calls, such as step or verbose mode, reach
      // the running step.
      propagateParametersToRecognitionStep(step);

      // In step mode one sub-step runs per call. stepNumber advances only once the step reports it
      // is done, so a step with three sub-steps needs three calls.
      if (stepMode) {
        // step-by-step processing: run only one sub-step per call
        if (!step.nextStep()) {
          stepNumber++;
          newStep = true;
        } else
          newStep = false;

      } else {
        // run all sub-steps (while there are some to run)
        while (step.nextStep());
        stepNumber++;
        newStep = true;
      }

      // Take output 
      inputContent = step.getOutputContent();
      draw(step.getStepFullName(), inputContent);

      // Editing is allowed only while the current content is still a plasmagram, for example
      // before any step has replaced it.
      dataAreEditable = (inputContent instanceof PlasmagramContent);

    } else { // stepNumber >= totalSteps
      // Reached once stepNumber equals the step count. Only on that first arrival are Traces
      // output copied into the plasmagram; later calls just redraw the final content.
      String className = inputContent.getClass().getName();
      if (stepNumber == totalSteps && className.equals("Recognizer.Traces")) {
        setTraces((Traces) inputContent);
        draw("Plasmagram scaled", null);
      } else
        draw("Plasmagram processing completed", inputContent);
      
      stepNumber++;
    }

    // With 3 steps in normal mode, calls 1 to 3 run the steps and return true (stepNumber 1, 2, 3
    // ≤ 3). Call 4 takes the completion branch, sets stepNumber to 4 and returns false.
    if (stepNumber <= totalSteps)
      return true;
    else
      return false;
      
  } //nextStep
  
  // Visualization: set collected traces in plasmagram image
  private void setTraces(Traces traces) {
    // Replaces all traces in LXX.si with the recognized ones rather than adding to them.
    int qty = traces.getSize();
    LXX.si.removeAllTraces();
    for (int i=0; i<qty; i++)
      LXX.si.addTrace(traces.getTrace(i));
  }
  
  @Override
  public void selectAlgorithms() {
  } //RecognitionStep.selectAlgorithms

  //----------------------------------------------------------------------------
  @Override
  public void tuneParameters() {
  }

  //----------------------------------------------------------------------------
  /**
   * Display given content on screen.
   * Actual displaying will occur only if step or verbose mode is set
   * and we are not in console mode.
   */
  public void draw(String label, Content content) {
    // Drawing between steps happens only in step or verbose mode and never in console mode.
    if ((stepMode || verboseOption) && !consoleMode)
      drawPlasmagram(label, content);
  }

  @Override
  public void drawPlasmagram(String label) {
    drawPlasmagram(label, null);
  }
  
  /**
   * Sets content and title, then paints at once through the component's current Graphics instead
   * of waiting for a repaint.
   */
  public void drawPlasmagram(String label, Content content) {
    if (!consoleMode) {
      plasmagramImage.setContent(content);
      plasmagramImage.setTitle(label);
      plasmagramImage.paint(plasmagramImage.getGraphics());
    }
  }
} // PlasmaRecConveyor
