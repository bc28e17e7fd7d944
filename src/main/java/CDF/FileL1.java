/*
 * Reads RPI science records from a CDF file. The constructor opens the file once to read its
 * LOGICAL_SOURCE attribute, which picks one of three CdfFile readers and a databin type.
 * createList then walks the StartMET variable and turns each record into one session entry holding
 * a UT title, its record index as offset and its start MET. Callers later pass a stored index to
 * locateSession, which only sets currentReadRecord. readProgram then fills an RpiLXX from that
 * record through the chosen reader.
 */
package CDF;

import General.WaitWindow;

import GalroRen.CommandEcho;
import GalroRen.DataHeader;
import GalroRen.FileLXX;
import GalroRen.FrequencyHeader;
import GalroRen.HK;
import GalroRen.MET;
import GalroRen.RPI_ControlPar;
import GalroRen.RpiLXX;
import GalroRen.SegmentReport;
import GalroRen.SoftwareMessage;

import gsfc.nssdc.cdf.Attribute;
import gsfc.nssdc.cdf.CDFConstants;
import gsfc.nssdc.cdf.CDFException;
import gsfc.nssdc.cdf.CDF;
import gsfc.nssdc.cdf.Variable;

import java.io.IOException;

public class FileL1 extends FileLXX implements CDFConstants {
    CdfFile cdfFile;
    /**
     * Index of the record that readProgram reads. It stays -1 until seek or locateSession sets it,
     * so callers set it before calling readProgram.
     */
    long currentReadRecord = -1;
    protected short itemSize;
    private String titleStr;
    private Long fileOffset;
    public int databinType;
    public int cdfType;
    /**
     * Values of cdfType; each also indexes typesArray, so CDF_DS (1) maps to "DS".
     */
    public static final int CDF_PL = 0;
    public static final int CDF_DS = 1;
    public static final int CDF_FF = 2;
    String typesArray[] = {"PL", "DS", "FF"};
    FrequencyHeader tmpFrequencyHeader = new FrequencyHeader();

    public FileL1(RPI_ControlPar cp, String fileName) throws CDFException, IOException {
        super(cp, fileName);
        // Format code 4 matches the value getDataType reports.
        this.formatLXX = 4;
        openFiles(fileName);
    }

    @Override
    public int getDataType() {
        return 4;
    }

    private void openFiles (String inFullName) throws CDFException, IOException {
        // The file is opened here only to read its LOGICAL_SOURCE attribute. It is closed in the
        // finally block before the chosen reader opens fileName again.
        CDF cdf = CDF.open(inFullName, 0L);
        String cdfSpecs;
        try {
            Attribute attrCdfSpecs = cdf.getAttribute("LOGICAL_SOURCE"); // gets attributes
            cdfSpecs = (String) attrCdfSpecs.getEntry(0L).getData();       // gets the first (zeroth) entry of the attribute
        } finally {
            cdf.close();
        }
        // The logical source picks the reader and databin type: im_k0_rpi gives PL with databin 9,
        // im_k1_rpi gives DS with 10, and im_k2_rpi gives FF with 11. Any other value leaves
        // cdfFile unset and throws, so construction fails.
        if (cdfSpecs.equals("im_k0_rpi")) {
            cdfType = CDF_PL;
            databinType = 9;
            cdfFile = new CdfFilePL();
        } else {
            if (cdfSpecs.equals("im_k1_rpi")) {
                cdfType = CDF_DS;
                databinType = 10;
                cdfFile = new CdfFileDS();
            } else {
                if (cdfSpecs.equals("im_k2_rpi")) {
                    cdfType = CDF_FF;
                    databinType = 11;
                    cdfFile = new CdfFileFF();
                } else {
                    databinType = 0;
                    throw new IOException("RPI CDF does not contain valid contents ID");
                }
            }
        }
        cdfFile.open(fileName);

    }

    public void createList(WaitWindow waitWindow) throws CDFException {
        // Every list is emptied and the counters are reset, so calling createList again rebuilds
        // the listing instead of appending to it.
        vRPIList.removeAllElements();
        vRPIOffset.removeAllElements();
        vRPIMET.removeAllElements();
        vRPIHKList.removeAllElements();
        vRPIHKOffset.removeAllElements();
        warningString = "";
        this.resetCounters();

        Variable cdf_startMET = cdfFile.cdf.getVariable("StartMET");
        // getMaxWrittenRecord is the last written index, so adding one gives the record count; a
        // value of -1 yields zero sessions and skips the loop.
        long totalRec = cdf_startMET.getMaxWrittenRecord() + 1;
        long currentRecord;
        long startProgramMET=0;

        for (currentRecord = 0; currentRecord < totalRec; currentRecord ++) {
            if (waitWindow != null)
                waitWindow.setProgressBarValue((double)currentRecord/(double)totalRec);

            // The offset stored for a session is its record index, which locateSession later hands
            // to seek.
            fileOffset = new Long(currentRecord);
            // The preface is read first because the title below uses its databin name and program
            // number.
            cdfFile.readPreface(preface,currentRecord);

            startProgramMET = (Long)cdf_startMET.getRecord(currentRecord);

            totalSessions++;

            // A title is the short UT form of the start MET, followed by the databin name and "pr"
            // plus the program number.
            titleStr = cp.getMet().toTimeScaleUT (startProgramMET).toShortUT();

            titleStr += " " + preface.getDatabinName() + " pr" + preface.program ;

            // The three lists grow in step, so one index addresses the title, record offset and
            // start MET of the same session.
            vRPIList.addElement(titleStr);
            vRPIOffset.addElement(fileOffset);
            vRPIMET.addElement (startProgramMET);

            if (verbose)
                System.out.println("Session " + totalSessions + " started at MET=" + MET.toString(startProgramMET) + "(" + startProgramMET +")");

        }

        // This method clears the HK list and adds nothing to it, so an empty session list always
        // gets the first message.
        if (vRPIList.size() == 0 && vRPIHKList.size() == 0)
            warningString = "No RPI data found in this file\n" +
                    "See INFO section for file contents listing";
        else  if (vRPIList.size() == 0)
            warningString = "No science data found in this file\n" +
                    "See HK section for housekeeping data listing";
    }

    // Records are addressed by index; the position is the record to read next
    public void seek(long position) throws IOException{
        currentReadRecord = position;
    }

    public void close() throws IOException, CDFException {
        cdfFile.close();
    }

    public int read() throws IOException{
        return 0;
    }

    public void locateSession(long offset) throws IOException {
        this.seek(offset);
    }

    public void readHk(RpiLXX LXX) throws IOException {
    }

    public void readCommandEcho(CommandEcho commandEcho) throws IOException {
    }

    public void readHouseKeeping(HK hk) throws IOException {
    }

    // Description: SoftwareMessage status denote conditions which may alter the normal RPI operation.
    public void readSoftwareMessage(SoftwareMessage sm) throws IOException {
    }

    // Description: Segment status contains a summary of the segments in the PRODAT
    public void readSegmentReport(SegmentReport segmentReport) throws IOException {
    }

    // Description: Reads all frequency/BG headers & data
    public void readProgram(RpiLXX LXX) throws IOException, CDFException {
        LXX.releaseMemory();                // removes previous det/BG frequency headers

        LXX.firstMetOffsetInSession = 0;

        Variable cdf_duration = cdfFile.cdf.getVariable("Duration_ms");
        // The preface is read before setupBinDomain and the header loop, since totalFreqs depends
        // on it.
        cdfFile.readPreface(LXX.preface,currentReadRecord);
        Variable cdf_nadirMET = cdfFile.cdf.getVariable("NadirMET");
        Variable cdf_startMET = cdfFile.cdf.getVariable("StartMET");
        // preface.met takes NadirMET while startMET takes StartMET, both from the same record.
        LXX.preface.met = (Long)cdf_nadirMET.getRecord(currentReadRecord);
        LXX.startMET = (Long)cdf_startMET.getRecord(currentReadRecord);
        // endMET adds the Duration_ms value divided by 100 using integer division, so 5000 adds 50
        // and 199 adds 1.
        LXX.endMET = LXX.startMET + ((Long)cdf_duration.getRecord(currentReadRecord)).intValue()/100;

        // The bin domain is set from the databin type chosen at open time, before allocateMemory
        // runs.
        LXX.setupBinDomain(databinType);
        LXX.allocateMemory();

        LXX.vDataHeader.clear();
        // One fresh DataHeader per frequency keeps vDataHeader indexed by frequency number for
        // getDataHeader.
        for (int i = 0; i<LXX.preface.totalFreqs(); i++) {
            dataHeader = new DataHeader();
            LXX.vDataHeader.add (dataHeader);
        }

        // Read data arrays
        cdfFile.read(LXX, currentReadRecord, LXX.raw);
    }


    // Returns the data header of the given frequency.
    public DataHeader getDataHeader(int freqNumber, int databinNumber,RpiLXX LXX) {
        // The list holds one entry per frequency of the last program read, so valid indexes run
        // from 0 to totalFreqs minus one.
        return LXX.vDataHeader.get(freqNumber);
    }

}
