package LORDELIA;

import Expert.Experts;

import ZendeTix.QueryDialog;

import General.TimeScale;

import GalroRen.FileCatalog;
import GalroRen.FileL0_PKG;
import GalroRen.FileL0_PKT;
import GalroRen.FileLXX;
import GalroRen.QueryUtil;
import GalroRen.RPIQueryOptions;
import GalroRen.RpiLXX;

import java.awt.Frame;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Runs the recogniser over the sessions from StartTime to EndTime: listed from the database when
 * it connects (without the sessions rated by hand when SkipManuallyRatedSessions), else from the
 * L0 files (.pkt, .pkg) in DataInputPath. Each plasmagram processed goes to the list file and its
 * progress to the log; its scaling is kept as the RSI file <start time>.rsi in rslDir (SaveTraces)
 * and stored in the database as expert ExpertName's, with its number of traces as rate category 8
 * (SaveInDatabase).
 */
public class Processor {
  final Lordelia_ControlPar cp;
  final RpiLXX LXX;
  final RPIRecognizer recognizer = new PlasmaRecConveyor();
  private final Frame host;

  public Processor(Frame host, Lordelia_ControlPar cp) {
    this.host = host;
    this.cp = cp;
    LXX = new RpiLXX(cp);
    recognizer.setLXX(LXX);
    recognizer.setConsoleMode(cp.isConsoleMode());
    recognizer.setStepMode(cp.stepMode);
    recognizer.setVerboseOption(cp.verboseOption);
    recognizer.setFixThresholder(cp.fixThresholder);
    recognizer.setFixRecognizer(cp.fixRecognizer);
  }

  public void loadAndProcess() {
    loadList();
    for (int i = 0; i < LXX.totalDataSessions(); i++)
      if (load(i)) process();
  }

  void log(String s) {
    System.out.println(s);
    if (cp.logOutput != null) cp.logOutput.println(s);
  }

  void loadList() {
    LXX.removeList();
    try {
      if (!cp.isConnected()) cp.getDbConnect().connectRPIExpert(cp.databaseURL, cp.user, cp.password);
    } catch (SQLException e) {
      log("No database (" + e.getMessage() + "): sessions from the files in " + cp.dataInputPath);
    }
    try {
      if (cp.isConnected()) {
        cp.expertIdent = new Experts(cp, true).getIdent(cp.expertName);
        if (cp.saveInDatabase && cp.expertIdent < 0) log("No expert " + cp.expertName + ": nothing is saved in the database");
        RPIQueryOptions o = new RPIQueryOptions();
        o.setMinTime(cp.startTime);
        o.setMaxTime(cp.endTime);
        o.setExcludeRatedManuallyEnabled(cp.skipManuallyRatedSessions);
        QueryDialog qd = new QueryDialog(cp, host, "", true);
        qd.setFields(o);
        qd.run();
        FileCatalog cat = new FileCatalog(cp, "");
        cat.setDataQuery(qd.getQuery());
        LXX.createList(null, cat);
      } else {
        File[] files = new File(cp.dataInputPath).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
          String n = files[i].getName().toLowerCase();
          FileLXX f = n.endsWith(".pkt") ? new FileL0_PKT(cp, files[i].getPath())
              : n.endsWith(".pkg") ? new FileL0_PKG(cp, files[i].getPath()) : null;
          if (f == null) continue;
          LXX.createList(null, f);
          f.close();
        }
        for (int i = LXX.totalDataSessions() - 1; i >= 0; i--) {
          TimeScale t = cp.getMet().toTimeScaleUT(LXX.vRPIMET.get(i));
          if (t.before(cp.startTime) || !t.before(cp.endTime)) LXX.closeDataSession(i);
        }
      }
    } catch (Exception e) {
      log("Cannot list the sessions: " + e);
    }
    log(LXX.totalDataSessions() + " sessions from " + cp.startTime.toShortUT() + " to " + cp.endTime.toShortUT());
  }

  /** Why the last load failed. */
  String problem;

  /** Reads session i and its plasmagram; false when it cannot be read or has no frequency sweep. */
  boolean load(int i) {
    LXX.setSessionPosition(i);
    try {
      LXX.readProgram();
      problem = "no frequency sweep";
      if (LXX.traceNotPermitted()) return false;
      LXX.allocatePlasmagramMemory();
      LXX.fillPlasmagramData(RpiLXX.MAX_OVER_ALL_REPETITIONS, RpiLXX.PLASMAGRAM_COLOR, RpiLXX.PLASMAGRAM_SIZE);
      return true;
    } catch (Exception e) {
      problem = "cannot be read: " + e;
      log("Cannot read " + LXX.vRPIList.get(i) + ": " + e);
      return false;
    }
  }

  void process() {
    recognizer.startOver();
    while (recognizer.nextStep());
    finish();
  }

  /** Records and keeps the scaling of the plasmagram just recognised. */
  void finish() {
    String time = LXX.startTime.toShortUT();
    cp.recordPlasmagramTime(time);
    log(time + ": " + LXX.si.totalTraces() + " traces");
    try {
      if (cp.saveTraces) {
        cp.checkLocalDir(cp.rslDir);
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(cp.rslDir, LXX.startTime.toFilename() + ".rsi")))) {
          LXX.si.write(o);
        }
      }
      if (cp.saveInDatabase && cp.isConnected() && cp.expertIdent > 0) {
        int session = QueryUtil.getSessionIdent(cp.getDbConnect(), LXX.startMET);
        LXX.si.writeToDB(cp.expertIdent, session);
        PreparedStatement ps = cp.getDbConnect().prepare("UPDATE OR INSERT INTO ALLRATES (SESSION_ID, EXPERT_ID,"
            + " RATECAT_ID, RATE) VALUES (?, ?, 8, ?) MATCHING (SESSION_ID, EXPERT_ID, RATECAT_ID)", session, cp.expertIdent);
        ps.setDouble(3, LXX.si.totalTraces());
        ps.executeUpdate();
        ps.close();
        cp.getDbConnect().dbCommit();
      }
    } catch (Exception e) {
      log("Cannot save the scaling of " + time + ": " + e);
    }
  }
}
