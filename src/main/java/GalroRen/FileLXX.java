package GalroRen;

import General.WaitWindow;

import gsfc.nssdc.cdf.CDFException;

import java.io.IOException;
import java.util.Vector;

/**
 * A source of RPI sessions (a file of one format, or a catalog). createList fills the parallel
 * session lists (title, offset, start MET) and HK lists; locateSession and readProgram read one
 * session into an RpiLXX. formatLXX is the format code of RpiLXX.readProgram.
 */
public abstract class FileLXX {
  protected RPI_ControlPar cp;
  protected String fileName;
  public int formatLXX;
  public Preface preface = new Preface();
  protected DataHeader dataHeader;
  public Vector<String> vRPIList = new Vector<String>(), vRPIHKList = new Vector<String>();
  public Vector<Long> vRPIOffset = new Vector<Long>(), vRPIMET = new Vector<Long>();
  public Vector<Long> vRPIHKOffset = new Vector<Long>(), vRPIHKMET = new Vector<Long>();
  public String warningString = "";
  public int totalSessions;
  public boolean verbose;

  public FileLXX(RPI_ControlPar cp, String fileName) {
    this.cp = cp;
    this.fileName = fileName;
  }

  public void resetCounters() { totalSessions = 0; }

  protected void clearLists() {
    vRPIList.removeAllElements();
    vRPIOffset.removeAllElements();
    vRPIMET.removeAllElements();
    vRPIHKList.removeAllElements();
    vRPIHKOffset.removeAllElements();
    vRPIHKMET.removeAllElements();
    warningString = "";
    resetCounters();
  }

  /** Lists the session whose preface (in preface) is at offset and which starts at met. */
  protected void addSession(long offset, long met) {
    vRPIList.addElement(cp.getMet().toTimeScaleUT(met).toShortUT() + " " + preface.getDatabinName() + " pr" + preface.program);
    vRPIOffset.addElement(offset);
    vRPIMET.addElement(met);
    totalSessions++;
  }

  protected void addHk(long offset, long met, int apid) {
    vRPIHKList.addElement(cp.getMet().toTimeScaleUT(met).toShortUT() + " ApID=" + Integer.toHexString(apid));
    vRPIHKOffset.addElement(offset);
    vRPIHKMET.addElement(met);
  }

  /** The file holding session i of the list. */
  public String getFileName(int i) { return fileName; }

  /** The file holding HK record i of the list. */
  public String getHkFileName(int i) { return fileName; }

  public abstract int getDataType();
  public abstract void createList(WaitWindow f) throws IOException, CDFException;
  public abstract void seek(long position) throws IOException;
  public abstract void locateSession(long offset) throws IOException;
  public abstract int read() throws IOException;
  public abstract void readProgram(RpiLXX lxx) throws IOException, CDFException;
  public abstract void readHk(RpiLXX lxx) throws IOException, CDFException;
  public abstract void close() throws IOException, CDFException;
  public abstract void readCommandEcho(CommandEcho echo) throws IOException;
  public abstract void readHouseKeeping(HK hk) throws IOException;
  public abstract void readSoftwareMessage(SoftwareMessage msg) throws IOException;
  public abstract void readSegmentReport(SegmentReport srd) throws IOException;
}
