package GalroRen;

import General.CommonConst;

import java.io.File;
import java.io.PrintWriter;

/** Control parameters shared by the RPI programs: database access, MET, orbit and run modes. */
public class RPI_ControlPar {

  /** A -m command line value (key) and the mode code it selects. */
  public static class MK {
    public String key;
    public int code;
  }

  public String databaseURL;
  public String dataInputPath;
  public String user;
  public String password;
  public PrintWriter logOutput;

  private RPIConnect connect;
  private MET met = new MET();
  private PredictedOrbit predictedOrbit = new PredictedOrbit();
  private boolean consoleMode, batchMode;

  public RPI_ControlPar() { this(new RPIConnect()); }

  public RPI_ControlPar(RPIConnect connect) { this.connect = connect; }

  public RPIConnect getDbConnect() { return connect; }

  public MET getMet() { return met; }

  public PredictedOrbit getPredictedOrbit() { return predictedOrbit; }

  public boolean isConnected() { return connect.isConnected(); }

  public String getAppName() { return CommonConst.getApplicationName(); }

  public String getAppVersion() { return CommonConst.getApplicationVersion(); }

  public String getCopyright() { return CommonConst.getApplicationCopyright(); }

  public boolean isConsoleMode() { return consoleMode; }

  public void setConsoleMode(boolean b) { consoleMode = b; }

  public void setBatchMode(boolean b) { batchMode = b; }

  /** Creates the folder dir when it does not exist. */
  public void checkLocalDir(String dir) { new File(dir).mkdirs(); }
}
