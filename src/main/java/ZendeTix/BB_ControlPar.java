/*
 * Gathers the application's settings. The constructor picks the ini file from -i, loads values
 * from that file in the user directory, then reads -c and -m from the same arguments. Loaded
 * values sit in fields, some of them inherited. saveProperties writes most of them back and saves
 * the file, and RPIQueryOptions reads and writes its own keys through the same properties object.
 */
package ZendeTix;

import General.ApplicationProperties;
import General.CommandLineParam;
import General.CommonConst;
import General.MutableString;
import General.Util;

import GalroRen.RPIQueryOptions;
import GalroRen.RPI_Constants;
import GalroRen.RPI_ControlPar;

import java.io.File;

public class BB_ControlPar extends RPI_ControlPar {

  private static MK[] mk = new MK[] {
  };

  public Util util                              =  null;

  private ApplicationProperties properties;

  private String predictionsDir                 =  null;

  private boolean useDatabase                   =  true;

  String iniFile                                =  "ZendeTix.ini";

  private MutableString exportPath              =  new MutableString("");

  private RPIQueryOptions queryOptions    =  new RPIQueryOptions();

  String[] recentExpertNames                    =  null;
  int maxRecentExpertNames                      =  8;

  int mode                                      = -1;

  public  BB_ControlPar() { this(new String[]{}); }

  /**
   * Order matters here: iniFile must be chosen before loadProperties builds the file path. The
   * caller must also have set CommonConst's user directory beforehand.
   */
  public  BB_ControlPar(String[] args) {
    setIniFile(args);
    loadProperties();
    checkLocalDir(RPI_Constants.TEMP_DIR);
    crackBatchParams(args);
    setDependentParam();
  }

  public RPIQueryOptions getGeneralOptions() { return queryOptions; }

  /**
   * A missing or empty -i value keeps the default ZendeTix.ini.
   */
  private void setIniFile(String[] args) {
    CommandLineParam clp = new CommandLineParam(args);
    String value = clp.getKeyValue("i");
    if (value != null) { if (!value.equals("")) iniFile = value; }
  }

  /**
   * -c toggles console mode. A -m value switches to batch mode only when it equals an mk entry's
   * key, and that entry's code then becomes mode. Otherwise mode stays -1.
   */
  private void crackBatchParams(String[] args) {
    CommandLineParam clp = new CommandLineParam(args);
    setConsoleMode(clp.isKeyExists("c"));
    // mk is empty
    String value = clp.getKeyValue("m");
    if (value != null) {
      for (int i=0; i<mk.length; i++) {
        if (value.equals(mk[i].key)) { mode = mk[i].code;  setBatchMode(true);  return; }
      }
    }
  }

  private void loadProperties() {
    properties = new ApplicationProperties(
      new File(CommonConst.getUserDir(), iniFile).getPath(), getAppName() + " " + getAppVersion());
    properties.load();

    // Each lookup falls back to the field's current value when the key is absent, except
    // DatabaseURL, which falls back to a built-in URL.
    databaseURL      = properties.get("DatabaseURL",     "jdbc:firebirdsql://203.0.113.10/rpi");
    dataInputPath    = properties.get("DataInputPath",   dataInputPath);
    predictionsDir   = properties.get("PredictionsDir",  predictionsDir);

    useDatabase      = properties.get("UseUmlDatabase", useDatabase);
      setExportPath( properties.get("ExportPath", exportPath.get()) );

    recentExpertNames = properties.get("RecentExpertNames",
                          (String[])null, maxRecentExpertNames);

    queryOptions.get(properties);
  }

  void saveProperties() {
    // DatabaseURL goes through put, which skips a null value; the other keys are passed to
    // properties as they are.
    put("DatabaseURL", databaseURL);
    properties.put("DataInputPath",   dataInputPath);
    properties.put("ExportPath",      exportPath.get());
    properties.put("RecentExpertNames",  recentExpertNames);
    queryOptions.put(properties);
    properties.save();
  }

  private void setDependentParam() {
  }

  public ApplicationProperties getProperties() { return properties; }

  public MutableString getExportPath() { return exportPath; }
  public void setExportPath(MutableString aExportPath) { exportPath = aExportPath; }
  /**
   * Writes into the existing MutableString rather than replacing it, so objects already holding
   * getExportPath() see the new path.
   */
  public void setExportPath(String aExportPath) { exportPath.put(aExportPath); }

  private void put(String key, String value) {
    if (value != null) properties.put(key, value);
  }

}
