/*
 * Gathers the run settings for the application in a fixed order: the ini file name (default or the
 * -i key), then the values stored in that ini file with built-in defaults, then the -c, -m and -p
 * command-line keys, and finally the log and plasmagram list output files and the util helper. The
 * order matters: the ini name must be known before loading, and keys read after loading override
 * stored values, as with the password. saveProperties writes the current values back into the same
 * properties object that loadProperties filled.
 */
package LORDELIA;

import General.ApplicationProperties;
import General.CommandLineParam;
import General.CommonConst;
import General.TimeScale;

import GalroRen.RPI_ControlPar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Extends RPI_ControlPar, whose user, password, databaseURL, logOutput and console/batch flags are
 * filled or set here alongside this class's own fields.
 */
public class Lordelia_ControlPar extends RPI_ControlPar {
  /**
   * Stays null if the list file cannot be opened, so every writer must check it first, as
   * recordPlasmagramTime does.
   */
  public PrintWriter listOutput = null;
  /**
   * Fallback interval, used for both bounds when either StartTime or EndTime is missing from the
   * ini file.
   */
  private final static TimeScale startTimeDef = new TimeScale("2001.05.29 03:00:00");
  private final static TimeScale endTimeDef   = new TimeScale("2001.05.29 03:30:00");
  // modes (used in command line & batch applications)
  private static RPI_ControlPar.MK[] mk = {}; 
  
  /**
   * Created last in setDependentParam, after both output streams have been opened.
   */
  Lordelia_Util util = null;
  
  /**
   * Assigned in loadProperties; saveProperties relies on the constructor having run that first.
   */
  private ApplicationProperties properties;

  // variables used to save the parameter config
  String logFileName = "Lordelia.log";
  String listFileName = "LordeliaPlasmagramList.txt";
  String iniFile = "LORDELIA.ini";
  boolean savePassword;
  boolean dbOnline;
  int expertIdent = -1;

  String dataInputPath;
  String rslDir = CommonConst.getWorkingDir();
  
  // time interval for processing
  TimeScale startTime;
  TimeScale endTime;

  boolean stepMode = false;
  boolean verboseOption = false;
  boolean saveInDatabase = false;
  boolean saveTraces = true;
  boolean saveResonances = false;
  String expertName = "AnnRotor";
  boolean skipManuallyRatedSessions = true;
  boolean fixThresholder = true;
  boolean fixRecognizer = true;
  
  // name of ini file where variable parameters are stored
  String plasmagraphIniFileName = null;
  
  /**
   * Set when the ini file lacks either bound. Both bounds are then replaced by the defaults, even
   * the one that was present.
   */
  boolean timeIntervalIsAbsent = false;
  /**
   * Stays -1 unless the -m value matches a key in mk.
   */
  int mode = -1;
  
  //----------------------------------------------------------------------------
  public Lordelia_ControlPar() {
    // Behaves as an empty command line, so only ini values and built-in defaults apply.
    this(new String[0]);
  }
  
  //----------------------------------------------------------------------------
  public Lordelia_ControlPar(String[] args) {
    // Ini name first, so loadProperties reads the right file; command-line keys after loading, so
    // they override stored values.
    setIniFile(args);
    loadProperties();
    crackBatchParams(args);
    setDependentParam();
  }

  //----------------------------------------------------------------------------
  // name from command line has higher priority than the default one
  private void setIniFile(String[] args) {
    CommandLineParam p = new CommandLineParam(args);
    String inputIni = p.getKeyValue("i");
    // A missing or empty -i value keeps the default ini name.
    if (inputIni != null && !inputIni.equals(""))
      iniFile = inputIni;
  }
  
  //----------------------------------------------------------------------------
  private void crackBatchParams(String[] args) {
    CommandLineParam p = new CommandLineParam(args);
    // Console mode depends only on whether -c is present, not on its value.
    setConsoleMode(p.isKeyExists("c"));
    
    // mode to run console application in
    String s = p.getKeyValue("m");
    // On the first entry of mk whose key equals the -m value, its code becomes the mode and batch
    // mode is switched on. With no match, mode stays -1.
    if (s != null) 
      for (int i=0; i<mk.length; i++)
        if (s.equals(mk[i].key)) {
          mode = mk[i].code;
          setBatchMode(true);
          break;
        }
    
    // password may be set for console application as a command line key
    s = p.getKeyValue("p");
    // A non-empty -p value replaces any password loaded from the ini file; an empty one is
    // ignored.
    if (s != null && !s.equals(""))
      password = s;
  } //crackBatchParams
  
  //----------------------------------------------------------------------------
  void loadProperties() {
    properties = new ApplicationProperties(iniFile, "LORDELIA");
    properties.load();

     //from super
    user = properties.get("User", user);
    password = properties.get("Password", password);
    savePassword = properties.get("SavePassword", savePassword);
    // Stored value is trimmed, so stray spaces in the ini file do not reach the connection string.
    databaseURL = properties.get("DatabaseURL", "jdbc:firebirdsql://203.0.113.10/rpi").trim();

    //from this
    logFileName = properties.get("LogFileName", logFileName);
    listFileName = properties.get("ListFileName", listFileName);
    // Falls back to the user directory when DataInputPath is not stored.
    dataInputPath = properties.get("DataInputPath", CommonConst.getUserDir());
    rslDir = properties.get("rslDir", rslDir);
    startTime = properties.get("StartTime", (TimeScale)null);
    endTime   = properties.get("EndTime",   (TimeScale)null);
    // Both bounds must be present for the stored interval to be used.
    if (startTime ==null || endTime ==null) {
      timeIntervalIsAbsent = true;
      startTime = startTimeDef;
      endTime  =  endTimeDef;
    }
    stepMode = properties.get("StepMode", stepMode);
    verboseOption = properties.get("VerboseOption", verboseOption);
    saveInDatabase = properties.get("SaveInDatabase", saveInDatabase);
    saveTraces = properties.get("SaveTraces", saveTraces);
    saveResonances = properties.get("SaveResonances", saveResonances);
    expertName = properties.get("ExpertName", expertName);
    skipManuallyRatedSessions = properties.get("SkipManuallyRatedSessions", skipManuallyRatedSessions);
    // Default is the literal true, not the field's current value.
    fixThresholder = properties.get("FixThresholder", true);
    fixRecognizer = properties.get("FixRecognizer", true);
    
    plasmagraphIniFileName = properties.get("PlasmagraphIniFileName", (String)null);
  } //loadProperties
  
  //----------------------------------------------------------------------------
  /**
   * Opens log and plasmagram list output streams 
   */
  private void setDependentParam() {
    
    try {
      // Opened in append mode with auto-flush, so each run adds to the same log and lines appear
      // at once. On failure the error is printed and startup continues without the stream.
      logOutput = new PrintWriter(new FileOutputStream(logFileName, true), 
                                  true);
    } catch(IOException err) {
      System.out.println("Log stream not created because of error:");
      System.out.println(err.toString());
    }
    
    try {
      listOutput = new PrintWriter(new FileOutputStream(listFileName, true), 
                                  true);
    } catch(IOException err) {
      System.out.println("Plasmagram list could not be created because of error:");
      System.out.println(err.toString());
    }
    
    util = new Lordelia_Util(this);
  }

  //----------------------------------------------------------------------------
  void saveProperties() {
    // Cleared first, so the saved file holds only the keys written below.
    properties.clear();
    // Save properties inherited from super
    properties.put("DatabaseURL", databaseURL);
    properties.put("User", user);
    properties.put("SavePassword", savePassword);
    // The password is written only when SavePassword is on; otherwise, after the clear, no
    // password is stored.
    if (savePassword)
      properties.put("Password", password);

    // These are param properties specific to this class:
    properties.put("LogFileName", logFileName);
    properties.put("ListFileName", listFileName);
    properties.put("DataInputPath", dataInputPath);
    properties.put("rslDir", rslDir);
    properties.put("StartTime", startTime);
    properties.put("EndTime", endTime);
    properties.put("StepMode", stepMode);
    properties.put("VerboseOption", verboseOption);
    properties.put("SaveInDatabase", saveInDatabase);
    properties.put("SaveTraces", saveTraces);
    properties.put("SaveResonances", saveResonances);
    // A null expert name leaves the ExpertName key out.
    if (expertName != null)
      properties.put("ExpertName", expertName);
    properties.put("SkipManuallyRatedSessions", skipManuallyRatedSessions);
    properties.put("FixThresholder", fixThresholder);
    properties.put("FixRecognizer", fixRecognizer);
    
    properties.save();
  }
  
  //----------------------------------------------------------------------------
  private void put(String key, String value) {
    if (value !=null)
      properties.put(key, value);
  }
  
  //----------------------------------------------------------------------------
  public void recordPlasmagramTime(String s) {
    // One line per call; auto-flush writes it out immediately. Nothing is written when the list
    // file could not be opened.
    if (listOutput != null)
      listOutput.println(s);
  }
} // Lordelia_ControlPar
