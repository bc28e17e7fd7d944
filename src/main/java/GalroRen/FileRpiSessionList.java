/*
 * Builds a session list from a text file of MET values by looking each one up in the database.
 * `createList` reads the file line by line and takes the value after "MET=". It runs one prepared
 * statement per value against the session, file, program and databin tables. Each match appends to
 * four parallel vectors at the same index: title, offset, full data-file path and MET in tenths of
 * a second. The methods that read the session list do nothing here; `getFileName(i)` is valid only
 * after `createList` has filled the vectors.
 */
package GalroRen;

import General.DBUtil;
import General.FC;
import General.FileRW;
import General.StrUtil;
import General.WaitWindow;

import edu.uml.ssl.db.fb.DBConnect;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class FileRpiSessionList extends FileLXX
{
	private String pathStr;
	private String inputFileName;
	private RPIConnect connect;
	private String queryStr;
	public Vector<String> vRPIFileList;

	public FileRpiSessionList(RPI_ControlPar cp,String pathStr,String inputFileName)
	{
		super(cp,null);
		this.inputFileName=inputFileName.trim();
		this.pathStr=pathStr.trim();
		connect=cp.getDbConnect();
		
		// Reported by getDataType as this reader's format.
		formatLXX=6;
		
		vRPIFileList=new Vector<String>();
	}

	public int getDataType()
	{
		return formatLXX;
	}
	
	public void setDataQuery(String queryStr)
	{
		this.queryStr=queryStr;
	}
	
	public void setHkQuery(String queryStr)
	{
		this.queryStr=queryStr;
	}

	public void createList(WaitWindow f) throws IOException
	{
		createDataList(f,inputFileName);
	}
	
	private void createDataList(WaitWindow f,String inputFileName) throws IOException
	{
		ResultSet rs=null;
		PreparedStatement ps=null;
		double metInSec;
		long metLong;
		int count=0;
		FileRW fileObj=null;

		try
		{
			connect.dbCommit();
			String session;
			// Uses SESSIONHEAD when that table exists and falls back to SESSION otherwise.
			if(connect.isTable("SESSIONHEAD")) 
				session="SESSIONHEAD";		
			else
				session="SESSION";
			String queryStr=
				"SELECT MET_IN_SEC, F.NAME, OFFSET_M, OFFSET_L, D.NAME, PROGRAM_NO FROM "+
				session+" S, FILEDESC F, PROGRAM P, DATABIN D"+
				" WHERE "+
				"S.FILE_ID=F.IDENT"+
				" AND S.PROGRAM_ID = P.IDENT"+
				" AND P.DATABIN_ID = D.IDENT"+
				" AND S.MET_IN_SEC=?";
			// Prepared once and reused for every line; only the MET parameter is rebound.
			ps=connect.prepareStatement(queryStr);
			
			fileObj=new FileRW(inputFileName);
			int fileLength=(int)fileObj.length();
			while(fileObj.ready())
			{
				String string=fileObj.readLine();
				if(string==null)
					break;
				// Progress is the fraction of the file consumed so far.
				f.setProgressBarValue((double)fileObj.getFilePointer()/(double)fileLength);
				if(string.length()==0)
					continue;
				
				int posMET=string.indexOf("MET=");
				if(posMET<0)
					continue;
				// Moves past the keyword so the substring starts at the value.
				posMET+=MET.len_MET_KeyWord;
				
				// Find end of MET field
				int posLast=string.indexOf(' ',posMET);
				if(posLast<0)
					posLast=string.indexOf(',',posMET);
				if(posLast<0)
					posLast=string.length();
				
				string=string.substring(posMET,posLast).trim();
				// A digits-only value is in tenths of a second, so "123456" becomes 12345.6; a
				// floating-point value is already in seconds; any other value skips the line.
				if(StrUtil.isOnlyDigits(string))
				{
					metLong=FC.StringToLong(string);
					metInSec=(double)metLong/10.0;
				}
				else if(StrUtil.isFloatingPointNumber(string))
					metInSec=FC.StringToDouble(string);
				else
					continue;
				
				// Use same prepared statement to query the database
				ps.setDouble(1,metInSec);
				rs=ps.executeQuery();
				// Only the first matching row is used; a MET with no session adds nothing.
				if(rs.next())
				{
					vRPIList.addElement(
							cp.getMet().toTimeScaleUT((long)(rs.getDouble(1)*10.0)).toShortUT()+" "+
							rs.getString(5).trim()+" pr"+rs.getShort(6));
					vRPIOffset.addElement(FC.intToLong(rs.getInt(3),rs.getInt(4)));
					vRPIFileList.addElement(createFileName(pathStr,rs.getString(2).trim()));
					// Converted back to tenths, truncating, to match the other readers' MET units.
					vRPIMET.addElement((long)(rs.getDouble(1)*10.0));
				}
			}
		}
		catch(SQLException e)
		{
			// The error is reported and not rethrown, so the vectors keep whatever was collected
			// before the failure.
			DBUtil.showSQLError(e,"Unable to execute query: \n"+queryStr);
		}
		finally
		{
			if(fileObj!=null)
				fileObj.close();
			DBConnect.close(ps);
		}
	}

	public String getFileName(int i)
	{
		// With an empty path, every index returns null.
		if(pathStr.length()==0)
			return null;
		return vRPIFileList.elementAt(i); 
	}
	
	/**
	 * Joins characters 10–13 and 14–15 with an underscore, e.g. "WXYZ" and "PQ" give "WXYZ_PQ";
	 * names shorter than 16 characters throw StringIndexOutOfBoundsException.
	 */
	private String createDirName(String filename)
	{
		// Build directory name from filename
		return filename.substring(10,14)+"_"+filename.substring(14,16);
	}
	
	/**
	 * Prefers the file directly under path; otherwise builds the subdirectory path without
	 * checking that it exists.
	 */
	private String createFileName(String path,String fileName)
	{
		String fullFileName=null;
		File f=new File(path,fileName);
		if(f.exists() && !f.isDirectory())
			fullFileName=f.getPath();
		else
			fullFileName=path+File.separator+createDirName(fileName)+File.separator+fileName;
		return fullFileName;
	}
	
	public void seek(long position) {}
	public void close() {}
	public int read() { return 0; }
	
	/////////////////////////////
	// Dummy routines
	/////////////////////////////
	public void locateSession(long offset) {}
	public void readHk(RpiLXX lxx) {}
	public void readCommandEcho(CommandEcho echo) {}
	public void readHouseKeeping(HK hk) {}
	public void readSoftwareMessage(SoftwareMessage msg) {}
	public void readSegmentReport(SegmentReport srd) {}
	public void readProgram(RpiLXX lxx) {} 
}
