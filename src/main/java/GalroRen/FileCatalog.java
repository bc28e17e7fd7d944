package GalroRen;

import General.DBUtil;
import General.FC;
import General.WaitWindow;
import General.WarningMsg;

import edu.uml.ssl.db.fb.DBConnect;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/** A class derived from FileLXX to access RPI data files referenced in the RPI Inventory database.
 */
public class FileCatalog extends FileLXX {
	/**
	 * Trimmed in the constructor. An empty path makes getFileName and getHkFileName return null
	 * for every index.
	 */
	private String pathStr;
	private RPIConnect connect;
	private String queryStr;
	/**
	 * This limit applies to the data list only; the housekeeping list has no limit.
	 */
	private int outputThreshold = 10000;
	/**
	 * Whichever of setDataQuery or setHkQuery was called last decides which list createList
	 * builds.
	 */
	private boolean dataQuery = true;
	public Vector<String> vRPIFileList;// file names
	public Vector<String> vRPIHKFileList;// file names
	public Vector<Integer> vRPIHKIdentList;// ident numbers

	/**
	 * pathStr must not be null, because trim() on null throws NullPointerException. getDataType
	 * reports the formatLXX value.
	 */
	public FileCatalog(RPI_ControlPar cp, String pathStr) {
		super(cp, null);
		this.pathStr = pathStr.trim();
		this.connect = cp.getDbConnect();
		formatLXX = 6;
		vRPIFileList = new Vector<String>();
		vRPIHKFileList = new Vector<String>();
		vRPIHKIdentList = new Vector<Integer>();
	}

	/** overrides FileLXX.getDataType() */
	public int getDataType() {
		return formatLXX;
	}

	public void setDataQuery(String queryStr) {
		this.queryStr = queryStr;
		dataQuery = true;
	}

	public void setHkQuery(String queryStr) {
		this.queryStr = queryStr;
		dataQuery = false;
	}

	/** sets the maximum number of entries to be included in a session list */
	public void setOutputThreshold(int value) {
		this.outputThreshold = value;
	}

	/** overrides FileLXX.createList */
	public void createList(WaitWindow f) {
		if (dataQuery) {
			createDataList(f, queryStr, pathStr);
		} else {
			createHkList(f, queryStr, pathStr);
		}
	}

	/**
	 * Column 1 is a time as a double, scaled by 10 and truncated to long (12.56 becomes 125).
	 * Column 2 is the file name, columns 3 and 4 form the offset, and columns 5 and 6 label the
	 * entry.
	 */
	private void createDataList(WaitWindow f, String queryStr, String pathStr) {
		Statement st = null;
		int count = 0;
		try {
			connect.dbCommit();
			st = connect.createStatement();
			ResultSet rs = st.executeQuery(queryStr);

			while (rs.next()) {
				// The limit is checked before a row is added, so at most outputThreshold entries
				// are kept, and the warning appears only if more rows exist. A limit of 0 adds
				// nothing, and a negative limit never matches, so no limit applies.
				if(count==outputThreshold) {
					new WarningMsg("Number of records exceeded the requested limit of "+outputThreshold+".\n"+
					" The rest of records are not included in the session list.");
					break;
				}
				/* parse the table record */
				vRPIList.addElement(cp.getMet().toTimeScaleUT((long)(10*rs.getDouble(1))).toShortUT()+" "+rs.getString(5).trim()+" pr"+rs.getShort(6));
				vRPIOffset.addElement(new Long(FC.intToLong(rs.getInt(3), rs.getInt(4))));
				vRPIFileList.addElement(createFileName(pathStr, rs.getString(2).trim()));
				vRPIMET.addElement(new Long((long)(10*rs.getDouble(1))));
				count++;
			}
		} catch (SQLException e) {
			// Entries added before the error stay in the lists.
			DBUtil.showSQLError(e, "Unable to execute query: \n"+queryStr);
		} finally {
			DBConnect.close(st);
		}
	}

	/**
	 * Housekeeping rows fill their own five parallel vectors. ApID is shown in hex, so 255 becomes
	 * "ff".
	 */
	private void createHkList(WaitWindow f, String queryStr, String pathStr) {
		Statement st = null;
		try {
			connect.dbCommit();
			st = connect.createStatement();
			ResultSet rs = st.executeQuery(queryStr);
			int count = 0;
			while (rs.next()) {
				String sHK = cp.getMet().toTimeScaleUT((long)(10*rs.getDouble(1))).toShortUT();
				sHK += " ApID="+Integer.toHexString(rs.getInt(5));
				vRPIHKList.addElement(sHK);
				vRPIHKOffset.addElement(new Long(FC.intToLong(rs.getInt(3),rs.getInt(4))));
				vRPIHKFileList.addElement(createFileName(pathStr, rs.getString(2).trim()));
				vRPIHKMET.addElement(new Long((long)(10*rs.getDouble(1))));
				vRPIHKIdentList.addElement(rs.getInt(6));					
				count++;
			}
			// This is reached only when the query succeeds, and f must not be null here. The data
			// path never uses f.
			f.setProgressBarValue(1.0);
		} catch (SQLException e) {
			DBUtil.showSQLError(e, "Unable to execute query: \n"+queryStr);
		} finally {
			DBConnect.close(st);
		}
	}

	/** overrides FileLXX.getFileName */
	public String getFileName(int i) {
		// in case the archive path has not been initialized yet or is an empty string
		if(pathStr.length() == 0){
			return null;
		}else {
			return vRPIFileList.elementAt(i);
		}
	}

	/** overrides FileLXX.getHkFileName */
	public String getHkFileName(int i) {
		// in case the archive path has not been initialized yet or is an empty string
		if(pathStr.length() == 0){
			return null;
		}else {
			return vRPIHKFileList.elementAt(i);
		}
	}

	/**
	 * Joins characters 10 to 13 and 14 to 15 with an underscore; "200105" at those positions gives
	 * "2001_05". Names shorter than 16 characters throw StringIndexOutOfBoundsException.
	 */
	private String createDirName(String filename) {
		return filename.substring(10,14)+"_"+filename.substring(14,16);
	}

	/**
	 * A file found directly under path wins. Otherwise the subfolder path is returned without
	 * checking that it exists.
	 */
	private String createFileName(String path, String fileName){
		String fullFileName = null;
		File f = new File(path, fileName);
		// If this file is already in the top folder use it
		if(f.exists() && !f.isDirectory())
			fullFileName = f.getPath();
		else // search for this file in the appropriate subfolder
			fullFileName = path+File.separator+createDirName(fileName)+File.separator+fileName;
		return fullFileName;
	}

	/** overrides FileLXX.seek */
	public void seek(long position) {	}

	/** overrides FileLXX.close */
	public void close() {	}

	/** overrides FileLXX.read */
	public int read() {		return 0;	}

	/** overrides FileLXX.locateSession */
	public void locateSession(long offset) {
		// seek is a no-op here, so this does nothing.
		this.seek(offset);
	}

	/** overrides FileLXX.readHk */
	public void readHk(RpiLXX LXX) {	}

	/** overrides FileLXX.readCommandEcho */
	public void readCommandEcho(CommandEcho echo) {	}

	/** overrides FileLXX.readHouseKeeping */
	public void readHouseKeeping(HK hk) {	}

	/** overrides FileLXX.readSoftwareMessage */
	public void readSoftwareMessage(SoftwareMessage msg) {	}

	/** overrides FileLXX.readSegmentReport */
	public void readSegmentReport(SegmentReport srd) {	}

	/** overrides FileLXX.readProgram */
	public void readProgram(RpiLXX LXX) {	}
}
