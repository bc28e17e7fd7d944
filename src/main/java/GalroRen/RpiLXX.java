package GalroRen;

import ZendeTix.CacheOptions;

import CDF.FileL1;

import LORDELIA.PlasmagramContent;
import LORDELIA.RS_Plasmagram2Image;

import General.CommonConst;
import General.DBUtil;
import General.Distribution;
import General.FC;
import General.Geopack;
import General.Sort;
import General.Statistic;
import General.TimeScale;
import General.Util;
import General.WaitWindow;

import Recognizer.ImageContent;
import Recognizer.RS_BkgRemover_MorphFilter;

import UDF.FileL05;

import edu.uml.ssl.db.fb.DBConnect;

import gsfc.nssdc.cdf.CDFException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jnt.FFT.ComplexFloatFFT;
import jnt.FFT.ComplexFloatFFT_Radix2;

public class RpiLXX 
{
 /**
  * Static, so the edit bits are shared by every instance.
  */
 static int scalingChanged = 0;
 public static final int INF_NO_FILE = -1;
 public static final int INF_SCALING_FILE = 0;
 public static final int INF_DATA_FILE = 1;
 public static final int INF_EDITED = 2;
 public static final int REREAD_ALL = 0;
 public static final int REREAD_PLASMAGRAM = 1;
 public static final int REREAD_SCALING = 2;
 public static final int PLASMAGRAM_COLOR = 0;
 public static final int PLASMAGRAM_SIZE = 1;
 public static final int ECHOMAP_AMP = 0;
 public static final int ECHOMAP_AZIMUTH = 1;
 public static final int ECHOMAP_THETA = 2;
 /**
  * Marks "all repetitions" or "all ranges" in the current-position fields, and selects the
  * max-amplitude repetition in fillTwoElementsArray.
  */
 public static final int MAX_OVER_ALL_REPETITIONS = -1; 
 private static boolean orbitalDataFromDB = true;
 private static boolean clockDriftFromDB = true;
 private static boolean predictedDataFromDB = false;
 private RPI_ControlPar cp;
 private RPIConnect connect;
 
 
  public boolean process_fft_ltd = true; 
  public boolean read_preface_only = false; 
  public boolean read_blob_data = true; 



 static boolean uncalibrationFlag = true;
 public String warningString = ""; //additional info to be shown instead of warnings at the end of readProgram

 public List<String> vRPIList, vRPIFileList;
 public List<Integer> vRPIFormatLXXList;
 public List<Long> vRPIOffsetList;
 public List<String> vRPIScalingFileList;
 public List<Long> vRPIScalingOffsetList;
 public List<Long> vRPIMET;
 public List<String> vRPITempScalingFileList;  //To store link to temporary scaling files
 private int sessionPosition = 0;//Position in the list to read data from
 private int hkPosition = 0; //Position in the list to read hk data from

//If we tie the lines below, this will be the HK list in MET order
 public List<String> vRPIHKList, vRPIHKFileList;
 public List<Integer> vRPIHKFormatLXXList;
 public List<Long> vRPIHKOffsetList;
 public List<Long> vRPIHKMET;
 public List<Integer> vRPIHKIdentList; //db-specific

 public Geopack geopack = new Geopack();

 public ScalingInfo si;

 public GeneralHeader genHeader = new GeneralHeader();
 public Preface preface = new Preface();//in L05: Segment_ID has MET timestamp in UT
 public SpacecraftData SD;

 public ChangingMedium CM = new ChangingMedium(this);//Determines changing medium in magnetosphere
 // and returns the new parameter of wave propagation in ionosphere.
 public DataHeader dataHeader;
 public FrequencyHeader[] freqHeader;

 public HkHeader hkHeader = new HkHeader();
 public HK hk = new HK();

 public SegmentReport srd = new SegmentReport();
 public SoftwareMessage msg = new SoftwareMessage();
 public CommandEcho ech = new CommandEcho();
 public MemoryRwResponse mrwr = new MemoryRwResponse();

 public List<DataHeader> vDataHeader = new ArrayList<DataHeader>();
 public int databinType; //Type of data to process (TTD, LTD...)
 public int expertIdent = -1;

//These arrays pass the data to the UDFlib  
 private float[][][][] polarization0Raw; //[freq][range][doppler][sibe] - outdated 
 private float[][][][] polarization1Raw;
 public float[][][][] raw; //[freq][range][doppler][sibe] - outdated 
 public float[][][][] data; //[freq][range][doppler][sibe] complex spectra or returned values interpolated from raw
 public float[][][] oneFreqBuffer; //[range][doppler][sibe] //Temporary buffer to handle one frequency data

//Plasmagram
 public float[][][] plasmagramData; //[freq][range][]. Index 0==color, Index 1 == circle size 
 public float maxColorInThisPlasmagram, minColorInThisPlasmagram;
 
//Echomap 
 public float[][][] echomapData; // [freq][range][] 0=amplitude, 1=realAzimuth, 2=imaginaryAzimuth
 
//Dynamic spectrogram
 public double[] dynamicSpectrogramTime;
 public float[][] dynamicSpectrogramFreq, dynamicSpectrogramData;
 public double[] activeSpectrogramTime;
 public float[][] activeSpectrogramFreq, activeSpectrogramData;
 int targetFrequencyIndex;
 private boolean showDSoneFrequency = false;
 private boolean showDSantennaDifferences = false;
 private boolean showDSantennaMedians = false;
 public float[][] dynamicSpectrogramData1, dynamicSpectrogramData2, dynamicSpectrogramData3;

 public float maxDataDynamicSpectrogram, minDataDynamicSpectrogram;
 public String namesDynamicSpectrogram;
 private static int shownDSElement = 3; 
 public static final String[] shownDSElementName = {"X", "Y", "Z", "XY"};

 private static int shownDSvalue = 0;
 public String namesActiveSpectrogram;
 private static int shownASElement = 0; 

 /**
  * Static, like isMPA and subtractBackground, so these settings apply to every instance.
  */
 protected static int currentThreshold = 0;
 protected static boolean isMPA = false;
 protected static boolean subtractBackground = false;
 public static boolean removeTxPulse = true;
 public static boolean removeCodeLeakage = true;
 public static boolean drawMinColor = true;
//Current segment position
 public int freqIndex,   //0 <= freqIndex < totalFreqs
             repetitionIndex,//0 <= repeatIndex < Num. repetitions
             rangeIndex, //index of the range bin
             polarizationIndex; //index of current polarization

 public float[][] columnData; //[row][]. Actual data to be drawn in the Datawindow, one column per dopple, one row per retition/range
 private int totalRows, totalPlanes; //Dimentions for columnData

 protected int currentFrequency;
 protected int currentRepetition;
 protected int currentRange;
 protected int currentMxProgram;
 protected int currentPolarization;
 protected int currentPacketNumber;
 /**
  * Scratch space for one bin from getBin. Several methods refill it, so its contents are valid
  * only right after the call that filled it.
  */
 private float[] tmp = new float[20];
 protected int prevFreqIndex;

 public int firstMetOffsetInSession;  // First MET offset in this session in units of 100 ms
 public int lastMetOffsetInSession;   // Last MET offset in this session in units of 100 ms
 public long startMET;
 public long endMET;
 public TimeScale startTime;
 public long duration_ms;

 public LtdBinSpecs LTD = new LtdBinSpecs(this);
 public SsdBinSpecs SSD = new SsdBinSpecs(this);
 public SmdBinSpecs SMD = new SmdBinSpecs(this);
 public DbdBinSpecs DBD = new DbdBinSpecs(this);
 
 
 public SbdBinSpecs SBD = new SbdBinSpecs(this); //sounding bin specs for sounding mode

 public PrdBinSpecs PRD = new PrdBinSpecs(this);
 public TtdBinSpecs TTD = new TtdBinSpecs(this);
 public RpiplBinSpecs RPIPL = new RpiplBinSpecs(this);
 public RpidsBinSpecs RPIDS = new RpidsBinSpecs(this);
 public RpiffBinSpecs RPIFF = new RpiffBinSpecs(this);
 public DatabinSpecs binSpecs;
 public String newline;
 public int totalTTD;
 public int totalPlasmagrams;
 /**
  * 256 entries cap the number of rows taken into a median.
  */
 public float[] mbuf = new float[256];     //buffer for median calculation
 public float[] medians = new float[256];


 public RpiLXX(RPI_ControlPar cp) 
 {
  this.cp = cp;
  this.connect = cp.getDbConnect();
  si = new ScalingInfo(cp);
  si.setLXX(this);
  SD = new SpacecraftData(cp, geopack);
  databinType = 0;
  currentPolarization = 0;//temporary!!!
  newline = System.getProperty("line.separator");
  // A lone "\r" separator is widened to "\r\n".
  if (newline.length() == 1 && newline.equals("\r")) newline += "\n";
  vRPIList = new ArrayList<String>();
  vRPIFileList = new ArrayList<String>();
  vRPIFormatLXXList = new ArrayList<Integer>();
  vRPIOffsetList = new ArrayList<Long>();
  vRPIScalingFileList = new ArrayList<String>();
  vRPIScalingOffsetList = new ArrayList<Long>();
  vRPIMET = new ArrayList<Long>();
  vRPITempScalingFileList = new ArrayList<String>();  //To store link to temporary scaling files
  vRPIHKList = new ArrayList<String>();
  vRPIHKFileList = new ArrayList<String>();
  vRPIHKFormatLXXList = new ArrayList<Integer>();
  vRPIHKOffsetList = new ArrayList<Long>();
  vRPIHKMET = new ArrayList<Long>();
  vRPIHKIdentList = new ArrayList<Integer>();
  RepresentationCodes.setLXX(this);
 }
 /**
  * Gives access to the common control paremeters and to common database connection
  */
 public RPI_ControlPar getControlPar() {
  return cp;
 }
 /**
  * Removes one session from all eight parallel lists at once; the HK lists are untouched.
  */
 public void closeDataSession(int index) 
 {
  vRPIList.remove(index);
  vRPIFileList.remove(index);
  vRPIFormatLXXList.remove(index);
  vRPIOffsetList.remove(index);
  vRPIScalingFileList.remove(index);
  vRPIScalingOffsetList.remove(index);
  vRPIMET.remove(index);
  vRPITempScalingFileList.remove(index);
 }
 /**
  * The last three characters of a session string are flag slots: length-3 holds 'S' for a scaling
  * file, length-2 holds 'D' for a data file, and length-1 holds 'E' for edited scaling. createList
  * appends four spaces to make room. Strings shorter than three characters throw
  * StringIndexOutOfBoundsException.
  */
 public String setInfo(String s, int informationType) 
 {
  StringBuffer sb = new StringBuffer(s);
  if(informationType == INF_SCALING_FILE)      sb.setCharAt(s.length() - 3, 'S');
  else if(informationType == INF_DATA_FILE)    sb.setCharAt(s.length() - 2, 'D');
  else if(informationType == INF_EDITED)       sb.setCharAt(s.length() - 1, 'E');
  return sb.toString();
 }
 /**
  * Clears one flag slot back to a space and keeps the other slots.
  */
 public String removeInfo(String s, int informationType) 
 {
  StringBuffer sb = new StringBuffer(s);
  if(informationType == INF_SCALING_FILE)      sb.setCharAt(s.length() - 3, ' ');
  else if(informationType == INF_DATA_FILE)    sb.setCharAt(s.length() - 2, ' ');
  else if(informationType == INF_EDITED)       sb.setCharAt(s.length() - 1, ' ');
  return sb.toString();
 }
 /**
  * Unknown information types give false.
  */
 public boolean isInfo(String s, int informationType) 
 {
  if(informationType == INF_SCALING_FILE) 
  {
   if(s.charAt(s.length() - 3) == 'S') return true;
   else return false;
  }
  else if(informationType == INF_DATA_FILE) 
  {
   if(s.charAt(s.length() - 2) == 'D') return true;
   else return false;
  }
  else if(informationType == INF_EDITED) 
  {
   if(s.charAt(s.length() - 1) == 'E') return true;
   else return false;
  }
  return false;
 }
 /**
  * Merges the sessions of one file into the parallel session lists. All eight vRPI lists share one
  * index per session, keyed by MET. A scaling file (format 5) and a data file with the same MET
  * share one entry and carry both flags.
  */
 public void createList(WaitWindow f, FileLXX fileLXX) throws IOException, CDFException 
 {
  fileLXX.createList(f);
  int element;
  String str;
  int dataSize = fileLXX.vRPIList.size();
  for(int i = 0; i < dataSize; i++) 
  {
   // A MET already listed from another file is updated in place instead of being added.
   element = searchMETInList(vRPIMET, fileLXX.vRPIMET.get(i));
   if(element < 0) {
    str = fileLXX.vRPIList.get(i) + "    ";
  if(fileLXX.formatLXX == 5) 
   {
    str = setInfo(str, INF_SCALING_FILE);
    vRPIScalingFileList.add(fileLXX.getFileName(i));
    vRPITempScalingFileList.add(null);
    vRPIScalingOffsetList.add(fileLXX.vRPIOffset.get(i));
    // Null placeholders keep every list the same length; readProgram picks the offset list by
    // format.
    vRPIOffsetList.add(null);
    vRPIFileList.add(null);
    vRPIFormatLXXList.add(fileLXX.formatLXX);
    vRPIMET.add(fileLXX.vRPIMET.get(i));
    } else 
    {
    str = setInfo(str, INF_DATA_FILE);
    vRPIScalingFileList.add(null);
    vRPITempScalingFileList.add(null);
    vRPIScalingOffsetList.add(null);
    vRPIOffsetList.add(fileLXX.vRPIOffset.get(i));
    vRPIFileList.add(fileLXX.getFileName(i));
    vRPIFormatLXXList.add(fileLXX.formatLXX);
    vRPIMET.add(fileLXX.vRPIMET.get(i));
   }
   vRPIList.add(str);
   } else 
   {
    str = vRPIList.get(element);
    if(fileLXX.formatLXX == 5) 
   {
    str = setInfo(str, INF_SCALING_FILE);
    vRPIScalingOffsetList.set(element, fileLXX.vRPIOffset.get(i));
    vRPIScalingFileList.set(element, fileLXX.getFileName(i));
    vRPITempScalingFileList.set(element, null);
    } else 
   {
    str = setInfo(str, INF_DATA_FILE);
    vRPIOffsetList.set(element, fileLXX.vRPIOffset.get(i));
    vRPIFileList.set(element, fileLXX.getFileName(i));
    // Only data files overwrite the format. An entry holding both therefore becomes a data entry,
    // and readProgram reads its scaling file as the attached scaling.
    vRPIFormatLXXList.set(element, fileLXX.formatLXX);
    }
    vRPIList.set(element, str);
  }
 }
 if(dataSize > 0) 
 {
  // One permutation, taken from vRPIList, is applied to every list so entries stay aligned. A list
  // left out of this step would pair sessions with the wrong files.
  Sort sort = new Sort(vRPIList);
  vRPIList = sort.doSort(vRPIList);
  vRPIScalingOffsetList = sort.doSort(vRPIScalingOffsetList);
  vRPIScalingFileList = sort.doSort(vRPIScalingFileList);
  vRPITempScalingFileList = sort.doSort(vRPITempScalingFileList);
  vRPIOffsetList = sort.doSort(vRPIOffsetList);
  vRPIFileList = sort.doSort(vRPIFileList);
  vRPIFormatLXXList = sort.doSort(vRPIFormatLXXList);
  vRPIMET = sort.doSort(vRPIMET);
 }
 int hkSize = fileLXX.vRPIHKList.size();
 for(int i = 0; i < hkSize; i++) 
 {
  element = -1;
  if(element < 0) 
  {
   // Every HK record is appended and labelled with its 1-based position, for example " #3" for the
   // third.
   vRPIHKList.add(fileLXX.vRPIHKList.get(i) + " #" + (vRPIHKList.size() + 1));
   vRPIHKOffsetList.add(fileLXX.vRPIHKOffset.get(i));
   vRPIHKFileList.add(fileLXX.getHkFileName(i));
   vRPIHKFormatLXXList.add(new Integer(fileLXX.formatLXX));
   vRPIHKMET.add(fileLXX.vRPIHKMET.get(i));
   // Only catalog sources add idents, so vRPIHKIdentList stays aligned with the other HK lists
   // only while all HK records come from a FileCatalog.
   if (fileLXX instanceof FileCatalog)
    vRPIHKIdentList.add(((FileCatalog)fileLXX).vRPIHKIdentList.get(i));
  } else 
  {
   vRPIHKList.set(element, fileLXX.vRPIHKList.get(i));
   vRPIHKOffsetList.set(element, fileLXX.vRPIHKOffset.get(i));
   vRPIHKFileList.set(element, fileLXX.getHkFileName(i));
   vRPIHKFormatLXXList.set(element, new Integer(fileLXX.formatLXX));
   vRPIHKMET.set(element, fileLXX.vRPIHKMET.get(i));
  }
}
 // These counts rely on " TTD " and " LTD " appearing in the session strings.
 totalTTD = countSession(" TTD ");
 totalPlasmagrams = countSession(" LTD ");
}
 public void removeList() 
 {
  vRPIList.clear();
  vRPIScalingOffsetList.clear();
  vRPIScalingFileList.clear();
  vRPIOffsetList.clear();
  vRPIFileList.clear();
  vRPIFormatLXXList.clear();
  vRPIMET.clear();
  vRPIHKList.clear();
  vRPIHKFileList.clear();
  vRPIHKFormatLXXList.clear();
  vRPIHKOffsetList.clear();
  vRPIHKMET.clear();
  vRPIHKIdentList.clear();
  vRPITempScalingFileList.clear();
 }
 public void close() 
 {
  releaseMemory();
  removeList();
 }
 public void readProgram() throws SQLException, CDFException, IOException 
 {
  readProgram(null, REREAD_ALL);
 }
 public void readProgram(int rereadMode) throws SQLException, CDFException, IOException 
 {
  readProgram(null, rereadMode);
 }
 /**
  * Reads the session at getSessionPosition(). REREAD_PLASMAGRAM keeps the current scaling and
  * skips scaling files. REREAD_SCALING skips the data files and reads only scaling. fileName is
  * passed on only for format 2 and for the blob stream.
  */
 public void readProgram(String fileName, int rereadMode) throws SQLException, CDFException, IOException 
 {
  Statement st = null;
  InputStream blobInputStream = null;

  try 
  {
   st = connect.createStatement();
   if(rereadMode != REREAD_PLASMAGRAM) 
   {
    si.init();
    // scalingChanged is static, so this clears the edit state for every instance.
    scalingChanged = 0;
   }
   FileLXX file = null;
   long offset;
   // Format 5 entries point into a scaling file, so their position comes from the scaling offset
   // list.
   int format = vRPIFormatLXXList.get(getSessionPosition()).intValue();
   if(format == 5)
    offset = vRPIScalingOffsetList.get(getSessionPosition()).longValue();
   else
    offset = vRPIOffsetList.get(getSessionPosition()).longValue();
  switch(format) 
   {
   case 1:// CDF binary files (sets)
    if(rereadMode != REREAD_SCALING) {
     file = new FileL0_PKG(cp, vRPIFileList.get(getSessionPosition()));
   }
   break;
   case 2:// L0 binary files at packet level
    if(rereadMode != REREAD_SCALING) {
     file = new FileL0_PKT(cp, vRPIFileList.get(getSessionPosition()));
   }
   break;
   case 3:
    if(rereadMode != REREAD_SCALING) 
   {
    file = new FileL05(cp, vRPIFileList.get(getSessionPosition()));
    ((FileL05)file).setEndian(2);
   }
   break;
   case 4:// CDF (JAVA_VM.cdf) binary files.
    if(rereadMode != REREAD_SCALING) {
     file = new FileL1(cp, vRPIFileList.get(getSessionPosition()));
   }
   break;
   case 5:// RSI binary files
    if(rereadMode != REREAD_PLASMAGRAM) {
     file = new FileScaling(cp, vRPIScalingFileList.get(getSessionPosition()));
   }
   break;
   case 6:// L0 packets stored in database
    // A null file name means the packets exist only in the database. With cache files on, the blob
    // is written to a cache file holding just this session, which is why offset becomes 0.
    if (vRPIFileList.get(getSessionPosition()) == null)
    {	
     if (CacheOptions.useCacheFiles) {
      if(rereadMode != REREAD_SCALING)  {		 		 		 	
       file = new FileL0_PKT(cp, getSessionFileFromBlob());	  
      }
      offset = 0;	  
     }
     else {
      if(rereadMode != REREAD_SCALING)  {		 		 		 	
       // Without cache files the blob is streamed. A stream has no session to locate, and it is
       // closed in finally.
       blobInputStream = getBlobInputStream(st, true);        		
      }		  
     }
    } else 
    {
     if(rereadMode != REREAD_SCALING) {
      file = new FileL0_PKT(cp, vRPIFileList.get(getSessionPosition()));
    }
   }
   break;
  default:
    break;
  }
  if(file != null || blobInputStream != null) 
  {
   if (file != null) 
    {
     try {
     file.locateSession(offset);
     if (fileName != null && format == 2) {
      ((FileL0)file).readProgram(this, fileName);
     } else
      file.readProgram(this);
     } finally {
     file.close();
     }
    } else {
     file = new FileL0_PKT(blobInputStream);
     ((FileL0)file).readProgram(this, fileName);
    }
  // Order matters here. The MET offsets need the frequency headers just read, and they set
  // startTime and startMET, which geopack and SD use. Code leakage removal edits raw, so it must
  // come before thresholdAmplitudes copies raw into data.
  if(!read_preface_only)
   {
    preface.calculateTimes();
   calculateMetOffsetForAllFrequencies();
    geopack.recalc(startTime);
    // flag switches use of orbital data
    SD.setOrbitalDataFromDB(orbitalDataFromDB && cp.isConnected());
    SD.calculate(startMET / 10.0, preface);
    SD.setupSpacecraftCoordinates();
    CM.recalculate();
    removeCodeLeakageFromSMD();
    setUncalibration();
    thresholdAmplitudes(); // Threshold amplitudes and fill data array
    UnitsConverter.switchTable(Preface.couplerMode(preface.antn[0]));
   }
 }
 String str = vRPIList.get(getSessionPosition());
 // A temporary scaling file from editing takes precedence, marks the session 'E' and is read from
 // offset 0. Otherwise a non-scaling session uses its own attached scaling file, if it has one.
 // Format 5 sessions were already read as the main file above.
 String scalingFileName = vRPITempScalingFileList.get(getSessionPosition());
 long scalingOffset = 0;
 if(scalingFileName != null) {
   str = setInfo(str, INF_EDITED);
  } 
  else 
  {
   if(format != 5)
   {
    scalingFileName = vRPIScalingFileList.get(getSessionPosition());
    if(scalingFileName != null) {
     scalingOffset = vRPIScalingOffsetList.get(getSessionPosition()).longValue();
   }
   str = removeInfo(str, INF_EDITED);
   }
  }
  if(scalingFileName != null && rereadMode != REREAD_PLASMAGRAM) 
  {
   FileLXX scalingFile = new FileScaling(cp, scalingFileName);
   scalingFile.locateSession(scalingOffset);
   boolean onlyTraceInfo = true;
   ((FileScaling)scalingFile).readProgram(this, onlyTraceInfo);  
   scalingFile.close();
  }
  else if (expertIdent > 0 && rereadMode != REREAD_PLASMAGRAM){
   // might be limtation - if session re-read with RP X6/X9 created
   // ScalingEditor will read session Ident and thus expertIdent
   // might be > 0
   si.readFromDB(expertIdent, QueryUtil.getSessionIdent(connect,this.startMET));
  }
  // The string is written back so the flag changes made above persist.
  vRPIList.set(getSessionPosition(), str);
 } finally {
  // The statement and any blob stream are closed even when reading fails.
  if(blobInputStream != null) blobInputStream.close();
  DBConnect.close(st);
 }
}
 public void readHk() throws IOException, CDFException 
 {
  readHk(null);
 }
 /**
  * Reads the HK record at getHkPosition(). SQLExceptions are printed and not passed on.
  */
 public void readHk(String fileName) throws IOException, CDFException 
 {
  Statement st = null;
  InputStream blobInputStream = null;

  try 
  {
   st = connect.createStatement();
   FileLXX file = null;
   long offset = vRPIHKOffsetList.get(getHkPosition()).longValue();
   int format = vRPIHKFormatLXXList.get(getHkPosition()).intValue();
  switch(format)
  {
   case 1:// CDF binary files (sets)
    {
     //existence of CDFException forces the IOException to be separated
     {
      file = new FileL0_PKG(cp, vRPIHKFileList.get(getHkPosition()));
     }
     break;
    }
   case 2: //  Binary files at packet level
    {
     file = new FileL0_PKT(cp, vRPIHKFileList.get(getHkPosition()));
     break;
    }
   case 3:
    {
     file = new FileL05(cp, vRPIHKFileList.get(getHkPosition()));
     ((FileL05)file).setEndian(2);
     break;
    }
   case 6:// L0 packets stored in database
    {
     if (vRPIHKFileList.get(getHkPosition()) == null)
     { 
      // Unlike readProgram, the choice here depends on the network. Off the local network the blob
      // is copied into a cache file that is read from offset 0; on it the blob is streamed.
      if (!connect.isLocalNetwork()) {	
       file = new FileL0_PKT(cp, getHkFileFromBlob()); 
       offset = 0;
      }
     else
      {		  
       blobInputStream = getBlobInputStream(st, false); 	
      }
     }
     else
     {	
      file = new FileL0_PKT(cp, vRPIHKFileList.get(getHkPosition()));
     }
     break;
    }
  default:
    break;
  }
  if(file != null)
  {
   try {
   file.locateSession(offset);
   // The whole file is read before the HK records are extracted.
   file.read();
   if (fileName != null && format == 2) {
    ((FileL0)file).readHk(this, fileName);
   } else
    file.readHk(this);   //  Standard call
   } finally {
   file.close();
   }
  }
  else
   if(blobInputStream != null) {
    file = new FileL0_PKT(blobInputStream);
    file.read();
    ((FileL0)file).readHk(this, fileName);
   }
 } catch (SQLException e) {
  e.printStackTrace();
 } finally {
  if(blobInputStream != null) blobInputStream.close();
  DBConnect.close(st);
 }
}
 // Returns a String that describes the usage of complimentary
 // data for defining the orbital and clock position of the spacecraft
 // and if DB reads for predicted data are enabled.
 // For example: -o+c-p
 public String getRPIDefinitiveUseLegend() {

  // With the default flags (orbital and clock drift on, predicted off) this gives "+o+c-p".
  return  ( (orbitalDataFromDB ? "+" : "-")+"o" +
           (clockDriftFromDB ? "+" : "-") +"c" +
           (predictedDataFromDB ? "+" : "-")+"p"
          );
 }

 /************************************ CACHE *******************************************/
 /*
  CACHE FILES
  ***********
  look for temp directory
  create Cache subdirectory if not exist
  use Cache directory
  List of file names
      file name: l0_###########(12 zeros).pkt
      example:   l0_000001326398.pkt
*/  
 //Buffer for retriving Blob
 private static byte[] buffer = new byte[20000]; 	
 /**
  * Identifiers are left-padded with these zeros to 12 digits in cache file names.
  */
 private static final String zeroStr = "000000000000";
 private static boolean tempDirChecked = false; //temp.directory checked for Cache subdirectory (will be created if necessary) 
 private static final String tempDir = CommonConst.getTempDir();  
 private static final String cacheSubDir = "Cache";
 
 private transient String tmpDir;

 private String getSessionFileFromBlob() throws SQLException {
  return getFileFromBlob(true);
 }
 
 private String getHkFileFromBlob() throws SQLException {
  return getFileFromBlob(false); 	 
 }
 
 //Retrieve blob data from database and store in file; return file name 
 private String getFileFromBlob(boolean isSession) throws SQLException {         
  // Returns a cache file holding the blob, downloading it only when no file of that name exists;
  // an existing file is reused as it is. Returns null when the copy throws IOException, and the
  // partial file is deleted.
  Statement st = null;
  try {
   st = connect.createStatement();    
   
   String suffix = ".pkt";
   String prefix; 
   String identStr;
   if (isSession) {
     // Session files are named by MET and HK files by their database ident: l0_<MET>.pkt and
     // hk_<ident>.pkt.
     prefix = "l0_";  
     identStr = getMetStr(isSession);
   }
   else {
    prefix = "hk_";
    identStr = vRPIHKIdentList.get(getHkPosition())+"";
   }

   String fileName = buildFileNameByIdentStr(identStr, prefix, suffix);   
   
   if (!tempDirChecked) {
    ensureCacheDirExist();    
    tempDirChecked = true;
   }      
    // targetpath: tempDir/Cache/fileName
    fileName = tempDir + File.separator + cacheSubDir + File.separator + fileName; 
      
   File file = new File(fileName);    
   if (file.isFile()) return fileName;
   
   //We got valid file name and need to create file; get blob data from DB
   InputStream inputStream = null; 
   OutputStream outputStream = null;      
   int nBytes = 0;
   int totBytes = 0;
   try {         
      file.delete(); // get rid of old file with same name if it exists
      inputStream = getBlobInputStream(st, isSession);        
      outputStream = new FileOutputStream(file);
      while (inputStream.available() > 0 && (nBytes = inputStream.read(buffer)) >= 0) {         
         totBytes += nBytes;
         outputStream.write(buffer, 0, nBytes);               
      } 
      outputStream.close();      
   }
   catch (IOException ex) {
      System.out.println(ex.getMessage());
      fileName = null;
   } finally {         
      if (inputStream != null) { try { inputStream.close(); } catch (IOException ex) {ex.printStackTrace();} } 
      if (outputStream != null) {
       try { outputStream.close(); } catch (IOException ex) {ex.printStackTrace();}
      }
      // An empty download leaves no file behind, so the next call downloads again instead of
      // reusing an empty cache entry.
      if (fileName == null || totBytes == 0) file.delete();
   }             
   return fileName;
   
  } finally {
   DBConnect.close(st);
  }
 }
  
 /** 
  * Clears cache removing all files in the cache subdirectory from temp directory   
  */
 public static void clearCache() {
  clearCache(0);
 }
 /**
  * Clears cache leaving specified number of most recently modified files in the cache.
  * @param keepThisNumberOfFiles 
  */
 public static void clearCache(int keepThisNumberOfFiles) {  
  // The directory is checked once per JVM, so a cache directory removed later is not recreated.
  if (!tempDirChecked) {
   ensureCacheDirExist();
   tempDirChecked = true;
  }
  // A negative count behaves as 0, which deletes everything.
  keepThisNumberOfFiles = Math.max(0, keepThisNumberOfFiles);
  String cacheDirStr = tempDir + File.separator + cacheSubDir;  
  File cacheDir = new File(cacheDirStr);
  String fileList [] = cacheDir.list();
  int totalToDelete = 0, alreadyDeleted = 0;
  // When the cache holds no more files than are kept, nothing happens, not even the wait window.
  if (keepThisNumberOfFiles < fileList.length) { // delete files!!!!!!        
   totalToDelete = fileList.length - keepThisNumberOfFiles;
   WaitWindow f = new WaitWindow(null, "Deleting cache files");
   f.setProgressBarValue(0);
   f.setVisible(true);
   if (keepThisNumberOfFiles > 0) {
    long lastMod[] = new long[fileList.length];
    for (int i = 0; i < fileList.length; i++) {
     File file = new File(cacheDir, fileList[i]);
     lastMod[i] = file.lastModified();
    }
    Sort.qsort(lastMod);
    // With the times in ascending order, the cut-off is the time at position length-1-keep. Every
    // file not newer than the cut-off is deleted, so files tying with it go too. Example: with 5
    // files and keep 2, the three oldest are deleted.
    long thresHold = lastMod[fileList.length - 1 - keepThisNumberOfFiles];
    for (int i = 0; i < fileList.length; i++) {
     File file = new File(cacheDir, fileList[i]);
     if (file.lastModified() <= thresHold) {
      file.delete();
      alreadyDeleted++;      
      f.setProgressBarValue(alreadyDeleted / (double)totalToDelete);
     }
    }
   }
   else { // delete all files
    for (int i = 0; i < fileList.length; i++) {
     File file = new File(cacheDir, fileList[i]);
     file.delete();
     alreadyDeleted++;      
     f.setProgressBarValue(alreadyDeleted / (double)totalToDelete);
    }
   }
   f.setProgressBarValue(1);
   f.dispose();
  }  
 }
  
 /**
  * Session blobs are found by the session ident looked up from the entry's MET, and HK blobs by
  * the stored ident.
  */
 private InputStream getBlobInputStream(Statement st, boolean isSession) {  
  int ident = -1;
  if (isSession) {
    ident = QueryUtil.getSessionIdent(connect, vRPIMET.get(getSessionPosition()).longValue());
  }
  else{
   ident = vRPIHKIdentList.get(getHkPosition()).intValue();
  }
  return getBlobInputStream(st, isSession, ident);
 }
 
 private InputStream getBlobInputStream(Statement st, boolean isSession, int ident) {     
  String table = isSession ? "SessionBlob" : "HkBlob";
  String queryStr = null;
  if (isSession) {
   queryStr = "SELECT DATA FROM " + table + " " +
     "WHERE Session_ID = " + ident;
  }
  else{
   queryStr = "SELECT DATA FROM " + table + " " +
     "WHERE Hk_ID = " + ident;
  }           
  InputStream blobInputStream = null;
  try {
   // The caller's statement, which the caller closes once the stream is read.
   ResultSet rs = st.executeQuery(queryStr);
   // Returns null when no row matches. A zero-length blob is reported, but its stream is still
   // returned.
   if (rs.next()) {
    blobInputStream = rs.getBinaryStream(1);
   }
   else {
    System.out.println("***Can't find "+table+" with Ident = "+ident);
   }
   if (blobInputStream != null && blobInputStream.available() == 0) Util.showError("Data blob has zero length");
  } catch (SQLException e) {
   System.out.println("Unable to execute QUERY "+queryStr);
   DBUtil.showSQLError(e);
  } catch (IOException e) {
   e.printStackTrace();
   Util.showError("Data blob has zero length");
  }    
  return blobInputStream;
 }
 
 /**
  * Returns MET value as String
  * @param isSession true for session HK record otherwise false
  * @return MET str for session or HK record
  */
 private String getMetStr(boolean isSession) {
  if (isSession) {
   return vRPIMET.get(getSessionPosition())+"";
  }
  else {
   return vRPIHKMET.get(getHkPosition())+"";
  }
 }
 
 private String buildFileNameByIdentStr(String identStr, String prefix, String suffix) {    
  // Example: MET 42 gives "l0_000000000042.pkt". Identifiers longer than 12 digits make substring
  // throw.
  return prefix + zeroStr.substring(0, 12-identStr.length()) + identStr + suffix; 
 }
 
 /**
  * Ensure cache subdirectory exists crating it if necessary 
  */
 private static void ensureCacheDirExist() {
  File dir = new File(tempDir, cacheSubDir);
  if (!dir.isDirectory()) {
   File parentDir = new File(tempDir);
   // The parent is created first because mkdir creates only one level.
   if (!parentDir.isDirectory()) parentDir.mkdir();
   dir.mkdir();
  }     
 }
 /** Cache *********************************************/
/**
 * unpack databin number
 */
public void unpackDatabinNumber(int databinNumber, int freqNumber) 
{
 // Databin numbers are laid out as repetition + rangeOffset*D + polarization*D*rngsOut, with D
 // planes per range. Example: D = 4, rngsOut = 10, databin 57 gives polarization 57/40 = 1 and
 // remainder 17, so range firstRangeBin + 4 and repetition 1.
 int D = preface.totalPlanes(currentMxProgram);                  //D    = Nrpts*Nsh*Npip*Npol
 int DR = D*preface.rngsOut;                 //D*R  = Nrpts*Nsh*Npip*Npol * (lastRangeBin - firstRangeBin + 1)
 polarizationIndex = databinNumber / DR;
 //remainder = densed databin number *****************************************
 int nDb = databinNumber % DR;
 rangeIndex = nDb / D + freqHeader[freqNumber].firstRangeBin;
 repetitionIndex = nDb % D;
}

/**
 * pack databin number, by numbers: freqNumber, polarization, range, repetition
 */
public int packDatabinNumber(int freqNumber, int polarization, int range, int repetition) 
{
 // This inverts unpackDatabinNumber only while totalDopplers(numDopps[currentMxProgram]) equals
 // totalPlanes(currentMxProgram), the D used there. Example with D = 4 and rngsOut = 10:
 // polarization 1, range firstRangeBin + 4 and repetition 1 give 1 + 16 + 40 = 57.
 int D = Preface.totalDopplers(preface.numDopps[currentMxProgram]);                  //D    = Nrpts*Nsh*Npip*Npp
 return repetition + (range - freqHeader[freqNumber].firstRangeBin)*D +polarization * D * preface.rngsOut;
}

/**
 * get data header(containig first repetition, ant...) by freq and databinNumber
 */
public DataHeader getDataHeader(int freqIndex, int databinNumber) 
{
 int i;
 // vDataHeader must be ordered by freqStepNumber, then by firstDatabinNumber. The loop stops at
 // the first header past (freqIndex, databinNumber), so the one before it is the packet holding
 // that databin.
 for(i = 0; i < vDataHeader.size(); i++) 
 {
  int dhfreqIndex = vDataHeader.get(i).freqStepNumber;
  int dhFirstDatabinNumber = vDataHeader.get(i).firstDatabinNumber;
  if(dhfreqIndex < freqIndex) continue;
  else if(dhfreqIndex == freqIndex) 
  {
   if(dhFirstDatabinNumber <= databinNumber) continue;
   else break;
  }
  else break;
 }
 // When no header precedes the target, the first header is returned. When the frequency has no
 // header of its own, the last header of an earlier frequency is returned. An empty vDataHeader
 // throws IndexOutOfBoundsException.
 int currentPacketNumber = i - 1;
 if(currentPacketNumber < 0) currentPacketNumber = 0;
 return vDataHeader.get(currentPacketNumber);
}

/**
 * Databin type codes are 8 TTD, 3 LTD, 4 SMD, 2 DBD, 7 SSD, 5 SBD, 6 PRD, 9 RPIPL, 10 RPIDS and 11
 * RPIFF. These codes are tested directly elsewhere in this class. An unknown code leaves binSpecs
 * null.
 */
public void setupBinDomain(int databin) {
 databinType = databin;
 switch(databinType) 
 {
  case 8: binSpecs = TTD; break;
  case 3: binSpecs = LTD; break;
  case 4:   binSpecs = SMD; break;
  case 2:   binSpecs = DBD; break;
  case 7: binSpecs = SSD; break;
  case 5: binSpecs = SBD; break; //sounding mode
  case 6: binSpecs = PRD; break;
  case 9: binSpecs = RPIPL; break;
  case 10: binSpecs = RPIDS; break;
  case 11:   binSpecs = RPIFF; break;

  default: binSpecs = null;
 }
}
/**
 * Sizes follow the current preface and bin spec, so setupBinDomain must run first because binSpecs
 * is read here. Every cell starts at Float.MIN_VALUE, the marker used throughout for "no data".
 */
public void allocateMemory() 
{
 int freqs = preface.totalFreqs();
 int ranges = preface.totalRanges();
 int planes = preface.totalPlanes(currentMxProgram);
 int elements = binSpecs.naturalTotalElements;
 // The buffer keeps all original ranges; fillDataFromFreqBuffer drops the range offset when
 // copying into raw.
 oneFreqBuffer = new float[preface.totalOriginalRanges()][planes][elements];
 polarization0Raw = new float[freqs][ranges][planes][elements];
 data = new float[freqs][ranges][planes][elements];
 if(preface.totalPolarizations() == 2) 
 {
  // A second polarization array exists only for two-polarization sessions. Otherwise
  // setCurrentPolarization falls back to polarization 0.
  polarization1Raw = new float[freqs][ranges][planes][elements];
 }
 for(int i1 = 0; i1 < freqs; i1++) 
 {
  for(int i2 = 0; i2 < ranges; i2++) 
  {
   for(int i3 = 0; i3 < planes; i3++) 
   {
    for(int i4 = 0; i4 < elements; i4++) 
    {
     polarization0Raw[i1][i2][i3][i4] = Float.MIN_VALUE;
     data[i1][i2][i3][i4] = Float.MIN_VALUE;
     if(preface.totalPolarizations() == 2) {
      polarization1Raw[i1][i2][i3][i4] = Float.MIN_VALUE;
    }
  }
 }
}
}
// raw aliases polarization 0 until setCurrentPolarization switches it.
raw = polarization0Raw;
// Frequency headers are replaced on each allocation, so earlier headers are lost.
freqHeader = new FrequencyHeader[freqs];
for(int i1 = 0; i1 < freqs; i1++) {
 freqHeader[i1] = new FrequencyHeader();
}
}
public void initOneFreqBuffer() 
{
 int len2 = oneFreqBuffer.length;
 int len3 = oneFreqBuffer[0].length;
 int len4 = oneFreqBuffer[0][0].length;
 for(int i2 = 0; i2 < len2; i2++) 
 {
  for(int i3 = 0; i3 < len3; i3++) 
  {
   for(int i4 = 0; i4 < len4; i4++) 
   {
    oneFreqBuffer[i2][i3][i4] = Float.MIN_VALUE;
   }
  }
 }
}
public void fillDataFromFreqBuffer(int freqIndex) 
{
 int rangeOffset = preface.getRangeOffset();
 int len2 = oneFreqBuffer.length;
 int len3 = oneFreqBuffer[0].length;
 int len4 = oneFreqBuffer[0][0].length;
 int i2, i3, i4;
 // Only LTD (type 3) chirp data is transformed, and only while process_fft_ltd is set. The FFT
 // runs along the range axis for every Doppler plane and every element pair.
 if(databinType == 3 && preface.isChirpWaveForm() && process_fft_ltd) 
 {
  float[] fftArray = new float[len2*2];
  // This is a radix-2 transform, so the number of original ranges must be a power of two.
  ComplexFloatFFT fft = new ComplexFloatFFT_Radix2(len2);
  for (i4=0; i4 < len4/2; i4++) 
  {
   for (i3=0; i3 < len3;  i3++) 
   {
    for (i2=0; i2 < len2;  i2++) 
    {
     // Elements are read as interleaved pairs, i4*2 real and i4*2+1 imaginary, so an odd last
     // element is never transformed.
     fftArray[i2*2] = oneFreqBuffer[i2][i3][i4*2];
     fftArray[i2*2 + 1] = oneFreqBuffer[i2][i3][i4*2 + 1];
    }
    fft.transform(fftArray, 0, 2);
    // exchanging positives and negatives
    for (i2=0; i2 < len2/2;  i2++) 
    {
     oneFreqBuffer[len2/2+i2][i3][i4*2] = fftArray[i2*2];
     oneFreqBuffer[len2/2+i2][i3][i4*2 + 1] = fftArray[i2*2 + 1];
    }
    for (i2=len2/2; i2 < len2;  i2++) 
    {
     oneFreqBuffer[i2-len2/2][i3][i4*2] = fftArray[i2*2];
     oneFreqBuffer[i2-len2/2][i3][i4*2 + 1] = fftArray[i2*2 + 1];
    }
   }
  }
 }
 // The first rangeOffset rows of the buffer are dropped, so raw row i2 takes buffer row i2 +
 // rangeOffset. Example: 8 buffer rows with offset 2 fill raw rows 0..5.
 len2 -= rangeOffset;
 for(i2 = 0; i2 < len2; i2++) 
 {
  for(i3 = 0; i3 < len3; i3++) 
  {
   for(i4 = 0; i4 < len4; i4++) 
   {
    raw[freqIndex][i2][i3][i4] = oneFreqBuffer[i2 + rangeOffset][i3][i4];
  }
 }
}
// Ranges covered by the transmitter pulse are set to 0, not to the Float.MIN_VALUE fill, and the
// count is capped at the rows copied. removeTxPulse turns this off.
int clearRangesNumber = preface.numberOfTxRangesToClear();
if( (clearRangesNumber > 0) && (removeTxPulse) ) 
{
 if(clearRangesNumber > len2) 
 {
  clearRangesNumber = len2;
 }
 for(i2 = 0; i2 < clearRangesNumber; i2++) 
 {
  for(i3 = 0; i3 < len3; i3++) 
  {
   for(i4 = 0; i4 < len4; i4++) 
   {
    raw[freqIndex][i2][i3][i4] = 0;
  }
 }
}
}
}
/**
 * Fills in a MET offset, in 100 ms units, for every frequency step, then sets the session start,
 * end and duration from them. Steps that share a stamp with the step before, or have no stamp
 * (zero), get times interpolated linearly between neighbouring distinct stamps.
 */
public void calculateMetOffsetForAllFrequencies() 
{
 int firstMetOffset = -1;
 int lastMetOffset = -1;
 int startMetOffset = -1;
 int startOffsetIndex = -1;
 int endOffsetIndex = -2;
 // With fixed frequency only the first positive offset is used. Every later step is placed
 // 10*cit[0] units after the one before. If no step has a positive offset the chain starts from
 // -1. timeSinceStart is not set on this path.
 if(preface.isFixedFrequency()) 
 {
  int i1;
  for(i1 = 0; i1 < freqHeader.length; i1++) 
  {
   if(freqHeader[i1].metOffset > 0) 
   {
    startMetOffset = firstMetOffset = freqHeader[i1].metOffset;
    break;
  }
 }
 freqHeader[0].metOffset = startMetOffset;
 int timePerFreq = (int)(10*preface.cit[0]);
 for(i1 = 1; i1 < freqHeader.length; i1++) 
 {
  freqHeader[i1].metOffset = freqHeader[i1 - 1].metOffset + timePerFreq;
 }
 endOffsetIndex = freqHeader.length - 1;
 lastMetOffset = freqHeader[endOffsetIndex].metOffset;
 } else 
 {
  double interval = 0;
  for(int i1 = 0; i1 < freqHeader.length; i1++) 
  {
   if((freqHeader[i1].metOffset > 0 && firstMetOffset == -1)) 
   {
    firstMetOffset = freqHeader[i1].metOffset;
  }
  // A segment closes at each new distinct positive stamp, or at the last step. Example: offsets
  // 10, 10, 10, 16 give interval (16-10)/3 = 2 and become 10, 12, 14, 16.
  if((freqHeader[i1].metOffset > 0 && freqHeader[i1].metOffset != startMetOffset)
     || i1 == freqHeader.length - 1) 
  {
   // Before the first positive stamp startOffsetIndex is -1 and endOffsetIndex is -2, so nothing
   // is filled and index -1 is never read.
   if(endOffsetIndex >= startOffsetIndex) 
   {
    endOffsetIndex = i1;
    // At the last step, unless it has a new stamp of its own, the interval of the previous segment
    // is kept, so trailing repeated stamps are spaced with the last known step.
    if(i1 != freqHeader.length - 1 || (freqHeader[i1].metOffset > 0 && freqHeader[i1].metOffset != startMetOffset)) 
    {
     interval = (double)(freqHeader[endOffsetIndex].metOffset - freqHeader[startOffsetIndex].metOffset)/(endOffsetIndex - startOffsetIndex);
    }
    for(int i2 = startOffsetIndex + 1; i2 <= endOffsetIndex; i2++) 
    {
     freqHeader[i2].metOffset = freqHeader[startOffsetIndex].metOffset +
       (int)(interval*(i2 - startOffsetIndex));
     lastMetOffset = freqHeader[i2].metOffset;
    }
   }
   startMetOffset = freqHeader[i1].metOffset;
   startOffsetIndex = i1;
  }
  if(freqHeader[i1].metOffset == startMetOffset) endOffsetIndex = i1;
  // Relative to the first positive stamp; 0 when the session has none.
  freqHeader[i1].timeSinceStart = firstMetOffset == -1 ? 0 : freqHeader[i1].metOffset - firstMetOffset;
 }
}
firstMetOffsetInSession = firstMetOffset;
lastMetOffsetInSession = lastMetOffset;
// startMET and endMET stay in 100 ms units; readProgram divides startMET by 10.0 before passing it
// to SD.calculate.
startMET = preface.met + firstMetOffsetInSession;
endMET = preface.met + lastMetOffsetInSession;
// Offsets count 100 ms, so the factor 100 gives milliseconds. Example: first offset 12 and last
// 312 give 300 units, or 30000 ms.
duration_ms = (endMET - startMET) * 100; // Duration in units of ms
startTime = cp.getMet().toTimeScaleUT(startMET);
}

public double timeSinceStart_sec(double where_kHz) {
 int iFreq = preface.frequencyToLegalIndex(where_kHz);
 // Offsets count 100 ms, so the division by 10 gives seconds. Example: offsets 0 and 25 give 2.5
 // s.
 double timeSinceStart = (freqHeader[iFreq].metOffset - freqHeader[0].metOffset)/10.;
 double plasmagramFreq = preface.indexToFrequency(iFreq);
 double deltaFreq = where_kHz - plasmagramFreq;
 double stepPortion = 0.;
 if (deltaFreq < 0. && iFreq > 0) {
  stepPortion = deltaFreq / (plasmagramFreq - preface.indexToFrequency(iFreq - 1));
  timeSinceStart += (freqHeader[iFreq].metOffset - freqHeader[iFreq - 1].metOffset) * stepPortion /10.;
 }
 if (deltaFreq > 0. && iFreq < preface.totalFreqs() - 1) {
  stepPortion = deltaFreq / (preface.indexToFrequency(iFreq + 1) - plasmagramFreq); 
  timeSinceStart += (freqHeader[iFreq + 1].metOffset - freqHeader[iFreq].metOffset) * stepPortion /10.;
 }
 return timeSinceStart;
}

public void fillDataArray() 
{
 for(int freqIndex = 0; freqIndex < preface.totalFreqs(); freqIndex++) 
 {
  for(int rangeIndex = 0; rangeIndex < preface.totalRanges(); rangeIndex++) 
  {
   for(int repeatIndex = 0; repeatIndex < raw[0][0].length; repeatIndex++) 
   {
    for(int elementIndex = 0; elementIndex < raw[0][0][0].length; elementIndex++) 
    {
     data[freqIndex][rangeIndex][repeatIndex][elementIndex] = raw[freqIndex][rangeIndex][repeatIndex][elementIndex];
   }
  }
 }
}
}
public void thresholdAmplitudes()
{
/*
  * Now thresholding only if MPA is specifined and
  * the data type is neither TTD nor RPIDS
  */
 if(!isMPA || (databinType == 8) || (databinType == 10))
 {
  fillDataArray();
  return;
 }

 double[] oneFreqArray = new double[preface.totalRanges()];
 int oldRepresentation = binSpecs.currentRepresentation;
 // The level-1 representation is set so that tmp[0] holds the amplitude compared below. The
 // caller's representation is restored at the end.
 setRepresentation(binSpecs.level1Representation());
 for(int freqIndex = 0; freqIndex < preface.totalFreqs(); freqIndex++) 
 {
  for(int rangeIndex = 0; rangeIndex < preface.totalRanges(); rangeIndex++) 
  {
    // A range holding only fill values keeps 0, not the fill marker, so it does enter the
    // distribution.
    oneFreqArray[rangeIndex] = 0;
    for(int repeatIndex = 0; repeatIndex < raw[0][0].length; repeatIndex++) 
    {
   binSpecs.getBin(raw[freqIndex][rangeIndex][repeatIndex], tmp, freqIndex, this);
   if(tmp[0] == Float.MIN_VALUE) continue;
   if(oneFreqArray[rangeIndex] < tmp[0]) 
    {
     oneFreqArray[rangeIndex] = tmp[0];
   }
  }
 }
 Distribution dist = new Distribution();
 dist.setFillValue(Float.MIN_VALUE);
 dist.calculate(oneFreqArray);
 double threshold = .0;
 // Per frequency, bins whose amplitude is at or below the most common peak amplitude plus the GUI
 // offset are zeroed in every element. The rest are copied from raw.
 threshold = dist.mode + currentThreshold; //Threshold is set by the GUI

 for(int rangeIndex = 0; rangeIndex < preface.totalRanges(); rangeIndex++) 
 {
  for(int repeatIndex = 0; repeatIndex < raw[0][0].length; repeatIndex++) 
  {
   binSpecs.getBin(raw[freqIndex][rangeIndex][repeatIndex], tmp, freqIndex, this);
   for(int elementIndex = 0; elementIndex < raw[0][0][0].length; elementIndex++) 
   {
    if(tmp[0] <= threshold) 
    {
     data[freqIndex][rangeIndex][repeatIndex][elementIndex] = 0;
   }
   else 
   {
    data[freqIndex][rangeIndex][repeatIndex][elementIndex] = raw[freqIndex][rangeIndex][repeatIndex][elementIndex];
  }
 }
 }
 }
 }
 setRepresentation(oldRepresentation);
}

public void subtractBackground(String properties)
{
 // When disabled, or for TTD and RPIDS, only data is refreshed and plasmagramData is left as it
 // is.
 if(!subtractBackground || (databinType == 8) || (databinType == 10))
 {
  fillDataArray();
  return;
 }

 // Works on plasmagramData, so that array must already be allocated and filled.
 RS_Plasmagram2Image  p2i = new RS_Plasmagram2Image();
     PlasmagramContent  plcont = new PlasmagramContent();
           plcont.setPlasmagram (this);
            p2i.setInputContent (plcont);
                    p2i.nextStep();

 RS_BkgRemover_MorphFilter  bkgRemover = new RS_BkgRemover_MorphFilter();
  bkgRemover.setProrerties(properties);    // must be equal in RP_Recognizer
      bkgRemover.setInputContent(p2i.getOutputContent());
      bkgRemover.setStepMode(false);
  bkgRemover.startOver();
    while ( bkgRemover.nextStep() ) { }
  ImageContent imcont = (ImageContent) bkgRemover.getOutputContent();

  for(int i=0; i < preface.totalFreqs(); i++)
   for(int k=0 ; k < preface.totalRanges(); k++)
    {
     double y = imcont.data[i][k];
     // The filter marks empty cells with Double.MAX_VALUE; they become the Float.MIN_VALUE fill.
     if (y != Double.MAX_VALUE)  this.plasmagramData[i][k][0] = (float)y;
     else                        this.plasmagramData[i][k][0] = Float.MIN_VALUE;
    }

}

/**
 * For each frequency, the strongest amplitude (X, Y, and Z) is found. 
 * Then a range (48 km = one C/4 pulse) around each one of these peaks is scanned to find remaining contributions of these peaks due to waveform code leakage.
 * Once found, the amplitude in the leakage is reduced such that
 * A_peak = 10**[(A_peak,raw + 3 A_leak)/20]
 * is satisfied, where A_peak is the final amplitude of the leakage- corrected peak, 
 * A_peak,raw is the uncorrected peak amplitude,
 * and A_leak is the initial amplitude of the leakage contribution to be removed 
 * (this is the code 16 point non-coherent integration amplitude 
 *  divided by the 8 peak results from W0, Nrpts=2, Nshift=8 case multiplied by a factor of 3 for 8 pulses).
 */
 void removeCodeLeakageFromSMD(){
  // Runs only for SMD data (type 4) while removeCodeLeakage is set. It edits raw, so readProgram
  // calls it before thresholdAmplitudes copies raw into data.
  if (!removeCodeLeakage || databinType != 4) return;
  // Range bins per 48 km. Example: rngRes 6 gives 8. This is integer division, so rngRes above 48
  // gives 0 and rngRes 0 throws ArithmeticException.
  int rangeCoef = 48/preface.rngRes;

  for(int freqIndex = 0; freqIndex < preface.totalFreqs(); freqIndex++) 
  { 
   // Elements 0, 2 and 4 hold the X, Y and Z amplitudes, and element 5 holds the peak Doppler
   // index. Only repetition 0 is searched. The search starts at range 1 against range 0 and needs
   // a strictly larger value, so ties keep the lower range.
   int maxAmpZIndex = 0;
   int maxAmpYIndex = 0;
   int maxAmpXIndex = 0;
   //find max values
   for(int rangeIndex = 1; rangeIndex < preface.totalRanges(); rangeIndex++)
   { 
    //only for repetition number == 0
    if(raw[freqIndex][rangeIndex][0][0] > raw[freqIndex][maxAmpXIndex][0][0]){
     maxAmpXIndex = rangeIndex;
 }
 if(raw[freqIndex][rangeIndex][0][2] > raw[freqIndex][maxAmpYIndex][0][2]){
  maxAmpYIndex = rangeIndex;
 }
 if(raw[freqIndex][rangeIndex][0][4] > raw[freqIndex][maxAmpZIndex][0][4]){
  maxAmpZIndex = rangeIndex;
 }
}
removeLeakageFromPeak(freqIndex, maxAmpXIndex, 0);
removeLeakageFromPeak(freqIndex, maxAmpYIndex, 2);
removeLeakageFromPeak(freqIndex, maxAmpZIndex, 4);

 // Neighbours within one 48 km span of a peak whose amplitude is above half the peak's are
 // corrected as peaks too. Range 0 is excluded by the > 0 test.
 for(int i = -rangeCoef; i <=rangeCoef; i++)
 {
  if(i==0)continue;
  if(maxAmpXIndex+i>0 && maxAmpXIndex+i<preface.totalRanges() && (raw[freqIndex][maxAmpXIndex+i][0][0] > raw[freqIndex][maxAmpXIndex][0][0]/2.)){
   removeLeakageFromPeak(freqIndex, maxAmpXIndex+i, 0);
}
if(maxAmpYIndex+i>0 && maxAmpYIndex+i<preface.totalRanges() && (raw[freqIndex][maxAmpYIndex+i][0][2] > raw[freqIndex][maxAmpYIndex][0][2]/2.)){
 removeLeakageFromPeak(freqIndex, maxAmpYIndex+i, 2);
}
if(maxAmpZIndex+i>0 && maxAmpZIndex+i<preface.totalRanges() && (raw[freqIndex][maxAmpZIndex+i][0][4] > raw[freqIndex][maxAmpZIndex][0][4]/2.)){
 removeLeakageFromPeak(freqIndex, maxAmpZIndex+i, 4);
}
}
}
}

 private void removeLeakageFromPeak(int freqIndex, int maxAmpIndex, int binOffset)
 {
  int rangeCoef = 48/preface.rngRes;
  int peakDoppler = (int)raw[freqIndex][maxAmpIndex][0][5];
  int leakageDopplerShift = preface.totalDopplers()/2;
  // Leakage sits half the Doppler count away, wrapping around. Example with 16 Dopplers: peak 3
  // gives 11, and peak 12 gives 4.
  int targetDopplerShift = (peakDoppler+leakageDopplerShift)%preface.totalDopplers();

  // Converts the dB amplitude to linear and divides by 8. Example: 60 dB gives 1000 / 8 = 125, and
  // correction3 is then 375.
  float correction1 = (float)(Math.pow(10,raw[freqIndex][maxAmpIndex][0][binOffset]/20.)/8.);
  /*The code 16 point non-coherent integration amplitude 
   *  divided by the 8 peak results from W0, Nrpts=2, Nshift=8 case multiplied by a factor of 3 for 8 pulses*/
  float correction3 = correction1 * 3;
  // Only waveform 8 is corrected; other waveforms leave raw unchanged. Offsets of 1, 3 and 7
  // pulses take the single correction, and 5 pulses take the tripled one.
  if(preface.wvForm[0] == 8 ){
   //P1
   correctLeakageAmp( freqIndex, maxAmpIndex-1*rangeCoef , targetDopplerShift, correction1, binOffset);
   correctLeakageAmp( freqIndex, maxAmpIndex+1*rangeCoef , targetDopplerShift, correction1, binOffset);
   //P3
   correctLeakageAmp( freqIndex, maxAmpIndex-3*rangeCoef , targetDopplerShift, correction1, binOffset);
   correctLeakageAmp( freqIndex, maxAmpIndex+3*rangeCoef , targetDopplerShift, correction1, binOffset);
   //P7
   correctLeakageAmp( freqIndex, maxAmpIndex-7*rangeCoef , targetDopplerShift, correction1, binOffset);
   correctLeakageAmp( freqIndex, maxAmpIndex+7*rangeCoef , targetDopplerShift, correction1, binOffset);
   //P5
   correctLeakageAmp( freqIndex, maxAmpIndex-5*rangeCoef , targetDopplerShift, correction3, binOffset);
   correctLeakageAmp( freqIndex, maxAmpIndex+5*rangeCoef , targetDopplerShift, correction3, binOffset);
  }
 }

 private void correctLeakageAmp(int freqIndex, int rangeIndex,int targetDopplerShift, float correction, int binOffset)
 {
  // Targets outside the range axis are skipped, so callers may pass offsets past either edge.
  if(rangeIndex<0 || rangeIndex>=preface.totalRanges()) return;

  // Only a bin whose own peak Doppler equals the leakage Doppler is reduced. The back-conversion
  // undoes the 10^(A/20) step only if LN_TO_20LOG10 is 20/ln 10.
  if(raw[freqIndex][rangeIndex][0][5]==targetDopplerShift){
   // 10**[(A_peak,raw + 3 A_leak)/20]
   raw[freqIndex][rangeIndex][0][binOffset] =  
     (float)(DatabinSpecs.LN_TO_20LOG10 * Math.log( Math.pow(10, raw[freqIndex][rangeIndex][0][binOffset]/20.) - correction ));
  }
 }

 public static int getThreshold()
 {
  return currentThreshold;
 }

 public static void setThreshold(int threshold)
 {
  currentThreshold = threshold;
 }

 public static boolean isMPA()
 {
  return isMPA;
 }

 public static void enableMPA(boolean enable)
 {
  isMPA = enable;
 }

 public static void enableBackgroundSubtraction(boolean enable)
 {
  subtractBackground = enable;
 }

 public static boolean backgroundSubtractionEnabled()
 {
  return subtractBackground;
 }


 public void releaseMemory() 
 {
  polarization0Raw               = null;
  polarization1Raw               = null;
  data                           = null;
  raw                            = null;
  freqHeader                     = null;
  oneFreqBuffer                  = null;
 }

/**
* Returns current segment as a String
*/
 public String columnsToText() 
 {
  // Layout is a 4-wide row-number column followed by 12-wide columns, with a dashed line and an
  // empty line after the header. Fill values print as "---".
  int firstColumnWidth = 4;
  int columnWidth = 12;
  int lineWidth = firstColumnWidth + columnWidth * totalColumns();
  StringBuffer result = new StringBuffer(lineWidth*(totalRows + 2));

  // Creating column header
  result.append(FC.padLeft("N", firstColumnWidth));
  int j;
  for(j = 0; j < totalColumns(); j++) {
   result.append(FC.padLeft(binSpecs.names[j], columnWidth));
  }
  result.append(newline);

 // Creating underlined column header
  result.append("----");
  for(j = 0; j < totalColumns(); j++) {
   result.append(FC.padLeft("-----", columnWidth));
  }
  result.append(newline);

 result.append("    ");
 for(j = 0; j < totalColumns(); j++) {
  result.append(FC.padLeft(" ", columnWidth));
 }
 result.append(newline);

//Filling lines
  for(int i = 0; i < totalRows; i++) {
   result.append(FC.padLeft(Integer.toString(i + 1), firstColumnWidth));
   for(j = 0; j < totalColumns(); j++) {
    float value = columnData[i][j];
    String strVal;
    if(value == Float.MIN_VALUE)
      strVal = "---";
    else
      strVal = "" + FC.DoubleToString(value, binSpecs.precision[j][0], binSpecs.precision[j][1]);
     result.append(FC.padLeft(strVal, columnWidth));
  }
  result.append(newline);
 }
 return result.toString();
}

 public String createTempScalingFileName()
 {
  // The name comes from the session start time, so two sessions with the same start name share one
  // file.
  return new File(getTmpDir(), startTime.toFilename() + ".rsi").getPath();
 }

 private String getTmpDir() {
  if (tmpDir == null) {
   synchronized (this) {
    tmpDir = new File(CommonConst.getUserDir(), "temp").getPath();
    File tmp = new File(tmpDir);
    if (!tmp.exists()) tmp.mkdir();
   }
  }
  return tmpDir;
 }

/**
 * Returns the data value for clicken point to the viewmenu
 */
 public float getValue(int columnNumber, int row) 
 {
  return columnData[row][columnNumber];
 }

/**
* Recalculates DataWindow dimensions in accordance with the current scan setting
*/
 public void createColumnData() 
 {
  // MAX_OVER_ALL_REPETITIONS in currentRange means a range scan, with one row per range. In
  // currentRepetition it means a repetition scan, with one row per repetition. If neither field is
  // set the previous row count is kept; if both are set, the repetition scan wins.
  if(currentRange == MAX_OVER_ALL_REPETITIONS)
  {
   totalRows = preface.totalRanges();
   totalPlanes = preface.totalPlanes(currentMxProgram);
  }
  if(currentRepetition == MAX_OVER_ALL_REPETITIONS)
  {
   totalRows = preface.totalPlanes(currentMxProgram);
   totalPlanes = preface.totalRanges();
  }
  columnData = new float[totalRows][binSpecs.totalElements];
 }

/**
 * Creates columnData from data
 */
 public void fillColumnData() 
 {
  int i, j, k;
  if(currentRange == MAX_OVER_ALL_REPETITIONS)
  {
   for(j = 0; j < totalRows; j++) 
   {
    binSpecs.getBin(data[currentFrequency][j][currentRepetition], columnData[j], currentFrequency, this);
  }
   // For LTD representation 6, the last row is replaced by the per-column median of rows 4 onward.
   // mbuf holds 256 values, which caps the row count.
   if(databinType == 3 &&
      binSpecs.currentRepresentation == 6)
   {
    for (i = 0; i < binSpecs.totalElements; i++)
    {
     for (j = 4; j < totalRows; j++) 
     {
      mbuf[j - 4] = columnData[j][i];
    }
    columnData[totalRows - 1][i] = Statistic.median(mbuf, totalRows-4);
  }
 }
  if((databinType == 3 && binSpecs.currentRepresentation == 14) ||
     (databinType == 4 && binSpecs.currentRepresentation == 12))
    {
     // For LTD representation 14 and SMD representation 12, each row j becomes the median of rows
     // 0..j, and row 0 is unchanged. Medians go to a separate array first so that replaced rows do
     // not feed later medians. Example: for rows 5, 1, 3, row 2 becomes 3.
     for(i = 0; i < binSpecs.totalElements; i++) 
     {
      for(j = 1; j < totalRows; j++) 
      {
       for(k = 0; k <= j; k++) 
       {
        mbuf[k] = columnData[k][i];
    }
  medians[j] = Statistic.median(mbuf, j + 1);
 }
  for(j = 1; j < totalRows; j++) 
  {
   columnData[j][i] = medians[j];
 }
 }
 }

  }
  // A repetition scan has no median step.
  if (currentRepetition == MAX_OVER_ALL_REPETITIONS){
    for(j = 0; j < totalRows; j++) {
     binSpecs.getBin(data[currentFrequency][currentRange][j], columnData[j],
        currentFrequency, this);
  }
 }
}

/**
 * Get gain value
 */
 public int getGain(int frequency) 
 {
  // Example: gain 10 with a frequency gain of 3 gives 16.
  if(preface.gain < 0) return Math.abs(preface.gain);//For L05
  else  return preface.gain + freqHeader[frequency].gain * 2;
 }

 public void setCurrentFrequency(int frequency) {
  currentFrequency = frequency;
 }

 public void setCurrentRepetition(int repetition) {
  currentRepetition = repetition;
 }

 public void setCurrentRange(int range) {
  currentRange = range;
 }

 public void setRangeScan(int repetition) {
  currentRange = MAX_OVER_ALL_REPETITIONS;
  currentRepetition = repetition;
 }

 public void setRepetitionScan(int range) {
  currentRepetition = MAX_OVER_ALL_REPETITIONS;
  currentRange = range;
 }

 public void setCurrentPolarization(int pol) {
  if(pol == 0 || preface.totalPolarizations() == 1) {
   raw = polarization0Raw;
   currentPolarization = 0;
  } else {
   raw = polarization1Raw;
   currentPolarization = 1;
 }
}

 public void setCurrentPolarization() 
 {
  setCurrentPolarization(polarizationIndex);
 }

 public int getCurrentFrequency() {
  return currentFrequency;
 }

 public int getCurrentRange() {
  return currentRange;
 }

 public int getCurrentRepetition() {
  return currentRepetition;
 }

 public int getCurrentPolarization() {
  return currentPolarization;
 }

 public int getCurrentPacketNumber() {
  return currentPacketNumber;
 }

 public int getTotalPackets() {
  return vDataHeader.size();
 }
 
 public void setRepresentation(int rep) {
  binSpecs.setRepresentation(rep, this);
 }

 public static boolean getUncalibrationFlag(){
  return uncalibrationFlag;
 }

 public static void setUncalibrationFlag(boolean flag){
  uncalibrationFlag = flag;
 }

// Flag to switch use of orbital data
 public static boolean getOrbitalDataFromDBFlag(){
  return orbitalDataFromDB;
 }
 
 public static void setOrbitalDataFromDBFlag(boolean flag){
  orbitalDataFromDB = flag;
 }

 // Flag to determine use of db for clock drift corrections
 public static boolean getClockDriftFromDBFlag(){
   return clockDriftFromDB;
 }

  // Flag to determine use of db for clock drift corrections
 public static void setClockDriftFromDBFlag(boolean flag){
   clockDriftFromDB = flag;
 }

  // Flag to determine use of db for predicted clock drift corrections
 public static boolean getPredictedDataFromDBFlag(){
   return predictedDataFromDB;
 }

  // Flag to determine use of predicted DB for clock drift corrections
 public static void setPredictedDataFromDBFlag(boolean flag){
   predictedDataFromDB = flag;
 }

 void setUncalibration() {
  binSpecs.setUncalibration(uncalibrationFlag, this);
 }

 public int getRepresentation() {
  return binSpecs.getRepresentation();
 }

 public int totalColumns() {
  return binSpecs.totalElements;
 }

 public int totalRows() {
  return totalRows;
 }

 public int totalPlanes() {
  return totalPlanes;
 }

 public int domainType() {
  return binSpecs.domainType;
 }

/**
* Allocates memory for plasmagramData
*/
 public void allocatePlasmagramMemory() 
 {
  plasmagramData = null;
  plasmagramData = new float[preface.totalFreqs()][preface.totalRanges()][2];
 }

 public void allocateEchomapMemory() 
 {
  if (!binSpecs.echomapPossible()) return;
  echomapData = null;
  echomapData = new float[preface.totalFreqs()][preface.totalRanges()][3];
 }

/**
* Creates plasmagramData from current data
*/
 public void fillPlasmagramData(int whichRepetition, int elementIndexForColor, int elementIndexForSize)
 {
  int j, k;
  // The colour range is tracked across all frequencies and skips fill values.
  maxColorInThisPlasmagram = Float.MIN_VALUE;
  minColorInThisPlasmagram = Float.MAX_VALUE;
  for(int freq = 0; freq < preface.totalFreqs(); freq++) 
  {
   for(int range = 0; range < preface.totalRanges(); range++) 
    fillTwoElementsArray(plasmagramData[freq][range], freq, range, whichRepetition, elementIndexForColor, elementIndexForSize, 0);

   // Applies the same running median along range as fillColumnData, to the colour element only.
   if ((databinType == 3 && binSpecs.currentRepresentation == 14) ||
       (databinType == 4 && binSpecs.currentRepresentation == 12)) 
   {
      for(j = 1; j < preface.totalRanges(); j++) 
       {
  for(k = 0; k <= j; k++) 
       {
        mbuf[k] = plasmagramData[freq][k][0];
    }
    medians[j] = Statistic.median(mbuf, j + 1);
   }
  for(j = 1; j < preface.totalRanges(); j++) 
   {
    plasmagramData[freq][j][0] = medians[j];
  }
 }

    //fix it for LTDbins more,that 2
  for(int range = 0; range < preface.totalRanges(); range++) 
  {
   if (plasmagramData[freq][range][0] != Float.MIN_VALUE)
   {
    if(plasmagramData[freq][range][0] > maxColorInThisPlasmagram)
     maxColorInThisPlasmagram = plasmagramData[freq][range][0];
    if(plasmagramData[freq][range][0] < minColorInThisPlasmagram)
       minColorInThisPlasmagram = plasmagramData[freq][range][0];
  }
 }
}
}

/**
 * For any ranges with data, selects the value with max amplitude over all
 * repetitions, and writes amplitude to amplitude array and azimuth angles
 * in other elements of array.
 */
 public void fillEchomapData() 
 {
  if (!binSpecs.echomapPossible()) return;
  int oldRepresentation = binSpecs.currentRepresentation;
  setRepresentation(binSpecs.echomapRepresentation());
  for (int freq = 0; freq < preface.totalFreqs(); freq++) {
   for (int range = 0; range < preface.totalRanges(); range++) {
    fillTwoElementsArray(echomapData[freq][range], freq, range,
                         MAX_OVER_ALL_REPETITIONS,  // -1
                         ECHOMAP_AMP, // 0
                         ECHOMAP_AZIMUTH, // 1
                         ECHOMAP_THETA); // 2
   }
  }
  setRepresentation(oldRepresentation);
 }

/**
 * Fills an array of 2 (could be 3) elements with the value of data for the
 * chosen segment "currentFreq" and "range". If "repeat" is -1(#define), then
 * choose the value with max amplitude.
 */
public void fillTwoElementsArray(float[] out, int freq, int range, int repeat, int elem_0, int elem_1, int elem_2) 
{
 // With repeat -1, the repetition with the largest elem_0 wins and fill values are skipped; on
 // ties the earliest is kept. If every repetition is fill, out[0] and out[1] stay Float.MIN_VALUE
 // and out[2] keeps its old value.
 float compare = Float.MIN_VALUE;
 out[0] = Float.MIN_VALUE;
 out[1] = Float.MIN_VALUE;
 if(repeat == MAX_OVER_ALL_REPETITIONS)  // -1
 {
  for(int repeatIndex = 0; repeatIndex < data[0][0].length; repeatIndex++) 
  {
   binSpecs.getBin(data[freq][range][repeatIndex], tmp, freq, this);
   if(tmp[elem_0] == Float.MIN_VALUE) continue;
   if(compare == Float.MIN_VALUE) 
   {
    out[0] = tmp[elem_0];
    out[1] = tmp[elem_1];
    // Only a three-element output, as the echomap uses, takes elem_2.
    if(out.length > 2) 
    {
     out[2] = tmp[elem_2];
    }
    compare = tmp[elem_0];
   }
   else if(compare < tmp[elem_0]) 
   {
    out[0] = tmp[elem_0];
    out[1] = tmp[elem_1];
    if(out.length > 2) 
    {
     out[2] = tmp[elem_2];
    }
    compare = tmp[elem_0];
   }
  }
 } 
 else 
 {
  binSpecs.getBin(data[freq][range][repeat], tmp, freq, this);
  out[0] = tmp[elem_0];
  out[1] = tmp[elem_1];
  if(out.length > 2) 
  {
   out[2] = tmp[elem_2];
  }
 }
}
public boolean activeSpectrogramPossible() 
{
 if (totalPlasmagrams > 0) return true; 
 return false; 
}
public boolean dynamicSpectrogramPossible() 
{
 if (totalTTD > 0) return true; 
 return false; 
}

/**
* Allocates memory for dynamic spectrogram arrays
*/ 
 public void allocateDynamicSpectrogramMemory() 
 {
  if (!dynamicSpectrogramPossible()) return;
  dynamicSpectrogramTime = null;
  dynamicSpectrogramTime = new double[totalTTD]; 
  dynamicSpectrogramFreq = null;
  // There are 256 columns; a session with more frequencies than that overflows the row.
  dynamicSpectrogramFreq = new float[totalTTD][256]; //based on max possible freq points 
  dynamicSpectrogramData = null;
  dynamicSpectrogramData = new float[totalTTD][256]; //based on max possible freq points 
  if (showDSantennaDifferences || showDSantennaMedians) 
  {
   dynamicSpectrogramData1 = null;
   dynamicSpectrogramData1 = new float[totalTTD][256]; //based on max possible freq points 
   dynamicSpectrogramData2 = null;
   dynamicSpectrogramData2 = new float[totalTTD][256]; //based on max possible freq points 
   dynamicSpectrogramData3 = null;
   dynamicSpectrogramData3 = new float[totalTTD][256]; //based on max possible freq points 
  }
 }

 /**
 * Allocates memory for active spectrogram arrays
 */ 
 public void allocateActiveSpectrogramMemory() 
 {
  if (!activeSpectrogramPossible()) return;
  activeSpectrogramTime = null;
  activeSpectrogramTime = new double[totalPlasmagrams]; 
  activeSpectrogramFreq = null;
  activeSpectrogramFreq = new float[totalPlasmagrams][256]; //based on max possible freq points 
  activeSpectrogramData = null;
  activeSpectrogramData = new float[totalPlasmagrams][256]; //based on max possible freq points 
 }

 public void setSessionPosition (int number) {
  sessionPosition = number;
 }
 public int getSessionPosition () 
 {
  return sessionPosition;
 }
 public int totalDataSessions() 
 {
  if(vRPIList == null) return 0;
  return vRPIList.size();
 }

 public void setHkPosition (int number) 
 {
  hkPosition = number;
 }
 public int getHkPosition () 
 {
  return hkPosition;
 }
 public int totalHKSessions() 
 {
  if(vRPIHKList == null) return 0;
  return vRPIHKList.size();
 }
 
 /**
  * Linear scan that returns the first matching index, or -1.
  */
 int searchMETInList(List<Long> list, Long longValue) 
 {
  int element = -1;
  long val = longValue.longValue();
  for (int i = 0; i < list.size(); i++) 
  {
   long tmpVal = list.get(i).longValue();
   if (val == tmpVal) 
   {
    element = i;
    break;
   }
  }
  return element;
 }
 
 public int searchSession(int currentSession, String searchingStr, int direction) 
 {
  if(direction != -1 && direction != 1) throw new IllegalArgumentException("direction != -1 && direction != 1");
  // Starts one step past currentSession, so pass -1 with direction 1 to search from the start.
  // Returns -1 when nothing matches.
  for(int index = currentSession + direction; index >= 0 && index < totalDataSessions(); index += direction) 
  {
   if(vRPIList.get(index).indexOf(searchingStr) >= 0) 
   {
    return index;
   }
  }
  return -1;
 }
 public int countSession(String searchingStr) {
  int count = 0;
 for(int i = 0; i < totalDataSessions(); i++) 
 {
  if(vRPIList.get(i).indexOf(searchingStr) >= 0) 
  {
   count++;
 }
 }
 return count;
}
 public int fillDynamicSpectrogramData(WaitWindow f) {
  return fillDynamicSpectrogramData(f, 0);
 }
 /**
  * Creates data for dynamic spectrogram
  * @param f - percent download will be reported to this WaitWindow if not null
  * @param programNumber - all sessions for TTD programs with this number should be downloaded if
  * > 0, othervise all TTD sessions
  * @return number of sessions read
  */
 public int fillDynamicSpectrogramData(WaitWindow f, int programNumber) 
 {
  int count = 0;
  if (!dynamicSpectrogramPossible()) return count;
  float[] tmp = new float[binSpecs.totalElements];

  //Setting time-independent strings in form
  maxDataDynamicSpectrogram = binSpecs.maxData[shownDSElement];
  minDataDynamicSpectrogram = binSpecs.minData[shownDSElement];
  namesDynamicSpectrogram = binSpecs.names[shownDSElement];
  
  OnboardCorrectionTable.reset(this);
  //Save state of useOrbitDataFromDB, then turn it off, save state of getCacheDBToDayCacheBuffers, 
  //  turn this on, then reset all at the end.=======================
  boolean savedOrbitalDataFromDB = orbitalDataFromDB;
  orbitalDataFromDB = false;
  PredictedOrbit po = cp.getPredictedOrbit();
  boolean savedCacheDBToDayCacheBuffers = po.getCacheDBToDayCacheBuffers(); 
  po.setCacheDBToDayCacheBuffers(true);
  
  /* This allows more information in the plot name if a specific program number
      is given
  */
  try {
   String searchPattern = " TTD ";
   // Program 7 gives " TTD pr7 ": the space that follows the number in the session strings keeps
   // programs 70 to 79 out.
   if(programNumber > 0) searchPattern = searchPattern + "pr" + programNumber + " ";
   double total = countSession(searchPattern);
   int nextSession = -1;
   do 
   {
    nextSession = searchSession(nextSession, searchPattern, 1);
    if(nextSession >= 0) //We have a TTD
    {
     if(f != null) f.setProgressBarValue(count/total);
     // Each read moves sessionPosition, which is left at the last session read.
     setSessionPosition(nextSession);

     // allow the window to continue and load the sessions even if one fails
     try
     {
      // A session that fails to read still fills a row, using whatever startTime and data the
      // object held before.
      readProgram();
     }
     catch(Exception E)
     {
      System.out.println("Session reading error");
      E.printStackTrace();
     }

     dynamicSpectrogramTime[count] = startTime.getTimeInMinutes();
     for(int freq = 0; freq < preface.totalFreqs(); freq++) 
     {
      float frequency = (float)preface.indexToFrequency(freq);
      dynamicSpectrogramFreq [count][freq] = frequency;
      // Only range bin 0 and repetition 0 are used.
      binSpecs.getBin(data[freq][0][0], tmp, freq, this);//Using fixed range bin 0
      dynamicSpectrogramData[count][freq] = tmp[shownDSElement];
      if (showDSantennaDifferences || showDSantennaMedians) 
      {
       dynamicSpectrogramData1[count][freq] = tmp[0];
       dynamicSpectrogramData2[count][freq] = tmp[1];
       dynamicSpectrogramData3[count][freq] = tmp[2];
   }
   if (showDSoneFrequency && tmp[0] != Float.MIN_VALUE) 
   { //When watching one frequency, write debugging results
    if (freq == targetFrequencyIndex) 
    {
     System.out.println(startTime.toFormatUT("yyyy.MM.dd HH:mm") + " " + tmp[0]+ " " + tmp[1] + " " + tmp[2]);
    }
   }
 }
 count++;
}
  } while(nextSession >= 0);
 } catch (Exception e){
  System.out.println("Dynamic spectrogram stopped after " + count + " sessions");
  e.printStackTrace();
 }
 finally {
 orbitalDataFromDB = savedOrbitalDataFromDB;
 }  
  //re-set DBCache from previous.
  po.setCacheDBToDayCacheBuffers(savedCacheDBToDayCacheBuffers);  
  return count;
 }
 
 public int fillActiveSpectrogramData(WaitWindow f) {
  return fillActiveSpectrogramData(f, 0);
 }
 /**
  * Creates data for active spectrogram
  * @param f - percent download will be reported to this WaitWindow if not null
  * @param programNumber - all sessions for LTD programs with this number should be downloaded if
  * > 0, othervise all LTD sessions
  * @return number of sessions read
  */
 public int fillActiveSpectrogramData(WaitWindow f, int programNumber) {
  int count = 0;
  if (!activeSpectrogramPossible()) return count;
  float[] tmp = new float[binSpecs.totalElements];
  Distribution d;
  float result;
  int maxInd;
  int hInd;
  double[] statData;

  //Setting time-independent strings in form
   namesActiveSpectrogram = binSpecs.names[shownASElement];
   OnboardCorrectionTable.reset(this);
   //Save state of useOrbitDataFromDB, then turn it off, save state of getCacheDBToDayCacheBuffers, 
  //  turn this on, then reset all at the end.=======================
  boolean savedOrbitalDataFromDB = orbitalDataFromDB;
  orbitalDataFromDB = false;
  PredictedOrbit po = cp.getPredictedOrbit();
  boolean savedCacheDBToDayCacheBuffers = po.getCacheDBToDayCacheBuffers(); 
  po.setCacheDBToDayCacheBuffers(true);
  try {
      int nextSession1, nextSession2;
      String searchPattern1 = " LTD ";
      if(programNumber > 0) searchPattern1 = searchPattern1 + "pr" + programNumber;
      double total = countSession(searchPattern1);
      int nextSession = -1;
      nextSession1 = searchSession(nextSession, searchPattern1, 1);
      nextSession2 = -1;
      do 
      {
      // nextSession2 stays -1, so sessions come in list order from nextSession1 alone.
      if((nextSession1 >= 0) && (nextSession1 <= nextSession) && (nextSession >= 0))
          {
       nextSession1 = searchSession(nextSession, searchPattern1, 1);
    }

   if((nextSession1 < 0) && (nextSession2 < 0)) {
    nextSession = -1;
 } else if(nextSession1 < 0) {
    nextSession = nextSession2;
 } else if(nextSession2 < 0) {
    nextSession = nextSession1;
 } else {
    nextSession = Math.min(nextSession1, nextSession2);
 }

 if(nextSession >= 0)
 {
     if(f != null) f.setProgressBarValue(count/total);
     setSessionPosition(nextSession);

     // allow the window to continue and load the sessions even if one fails
     try
     {
      readProgram();
   }
   catch(Exception E)
   {
      System.out.println("Session reading error");
      E.printStackTrace();
   }

   activeSpectrogramTime[count] = startTime.getTimeInMinutes();
   for(int freq = 0; freq < preface.totalFreqs(); freq++) 
   {
      float frequency = (float)preface.indexToFrequency(freq);
      activeSpectrogramFreq[count][freq] = frequency;
      // mean over all range bins
      maxInd = data[0].length;
      statData = new double[maxInd];
      for (hInd=0; hInd < maxInd; hInd++) 
      {
       binSpecs.getBin(data[freq][hInd][0], tmp, freq, this);
       statData[hInd] = tmp[shownASElement];
      }
      d = new Distribution();
      d.calculate(statData);
      result = (float)d.mean; 
      // A value is stored only when it is larger than the current cell. Cells start at 0 after
      // allocation, so negative means stay 0.
      if (activeSpectrogramData[count][freq] < result) 
      {
       activeSpectrogramData[count][freq] = result;
   }
   if (showDSoneFrequency && tmp[0] != Float.MIN_VALUE) 
   { //When watching one frequency, write debugging results
    if (freq == targetFrequencyIndex) 
    {
     System.out.println(startTime.toFormatUT("yyyy.MM.dd HH:mm") + " " + tmp[0]+ " " + tmp[1] + " " + tmp[2]);
 }
 }
}
count++;
}
} while(nextSession >= 0);
} catch (Exception ex){
   ex.printStackTrace();
} finally {
   orbitalDataFromDB = savedOrbitalDataFromDB;
}
//re-set DBCache from previous.
po.setCacheDBToDayCacheBuffers(savedCacheDBToDayCacheBuffers);  
return count;
}

 public void setDSaverageAntennaDifferencesMode(boolean b) { 
  showDSantennaDifferences = b;
 }
 public void setDSaverageAntennaMediansMode(boolean b) { 
  showDSantennaMedians = b;
 }
 public void setDSoneFrequencyMode(boolean b, int ifreq) { 
  showDSoneFrequency = b;
  targetFrequencyIndex = ifreq;
 }
 
 public static int getDSChannel() {
  return shownDSElement;
 }

 public static void setDSChannel(int channel){
  shownDSElement = channel;
 }
 
 public static int getDSvalue() {
  return shownDSvalue;
 }

 public static void setDSvalue(int value){
   shownDSvalue = value;
 }
/**
* Checks the first range bin of a frequency header, correcting it when it is one past the last legal value
*/
 public boolean badFirstRangeBin(FrequencyHeader fh) {
  // Legal first range bins are 0..numRngs-rngsOut. Example: with numRngs 100 and rngsOut 20, 81 is
  // corrected to 80 in place and accepted, while 82 is rejected.
  if(fh.firstRangeBin < 0) return true;
  if(fh.firstRangeBin == preface.numRngs - preface.rngsOut + 1) 
  {
   fh.firstRangeBin = (short)(preface.numRngs - preface.rngsOut);
   return false;
  } 
  if(fh.firstRangeBin > preface.numRngs - preface.rngsOut) return true;
  return false;
 }

/**
* returns a 'domain type' index for the frequency axis
*/
 public int chooseAxisForFrequency() 
 {
  int axisType;
  // Stepping 0 gives axis 2, stepping 1 gives 3, and stepping 2 or any other value gives 4.
  if(preface.frequencyStepping() == 2) 
  { 
   axisType = 4;
  } 
  else if(preface.frequencyStepping() == 1) 
  {
   axisType = 3;
  } 
  else if(preface.frequencyStepping() == 0) 
  {
   axisType = 2;
  } 
  else 
  {
   axisType = 4;
  }
  return axisType;
 }

 public int chooseAxisForRange() {
  return 3;
 }
 public boolean traceNotPermitted() {
   if(preface.frequencyStepping() != 0 && databinType != 8) return false;
   return true;
 }

/**
 * Init or set editing information flag in scalingChanged
 */
 public void setEditFlag(int changeFlag) {
  // scalingChanged is a static bit mask shared by all instances. 0 clears it, and other values are
  // OR'd in.
  if(changeFlag == 0) 
   scalingChanged = 0;
    else  
    scalingChanged |= changeFlag;
   }

/**
 * Returns whether the scaling has been edited
 */
 public boolean isEdited() 
 {
  if (scalingChanged != 0) 
   return true;
  return false;
 }

}
