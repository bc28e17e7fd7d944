/*
 * Reads a scaling file laid out as consecutive program records. `createList` walks every record
 * and stores its title, start offset and start MET in the inherited lists. `readProgram` then
 * loads one record into an RpiLXX after `seek` or `locateSession` has positioned the shared `file`
 * at a stored offset. All reads are sequential on that one handle, so each call depends on where
 * the previous one left the pointer.
 */
package GalroRen;

import General.FileRW;
import General.WaitWindow;

import java.io.IOException;

public class FileScaling extends FileLXX
{
	FileRW file;
	long currentReadRecord=-1;
	protected short itemSize;
	private String titleStr;
	private Long fileOffset;


	FrequencyHeader tmpFrequencyHeader=new FrequencyHeader();
	
	
	public FileScaling(RPI_ControlPar cp,String fileName) throws IOException
	{
		super(cp,fileName);
		formatLXX=5;
		file=new FileRW(fileName,"r");
	}


	public int getDataType() { return 5; }


	public void createList(WaitWindow f) throws IOException
	{
		// Clearing first makes a repeated scan replace the lists instead of appending duplicates.
		vRPIList.removeAllElements();
		vRPIOffset.removeAllElements();
		vRPIMET.removeAllElements();
		vRPIHKList.removeAllElements();
		vRPIHKOffset.removeAllElements();
		warningString="";
		resetCounters();

		long startProgramMET=0;
		long fileSize=file.length();

		while(file.ready())
		{
			fileOffset=new Long(file.getFilePointer());
			if(f!=null)
				f.setProgressBarValue((double)(fileOffset.longValue())/(double)fileSize);
			
			// A start MET of 0 ends the scan.
			startProgramMET=ScalingInfo.getStartMET(file);
			if(startProgramMET==0)
				break; // EOF
			ScalingInfo.readPreface(preface,file);
			ScalingInfo.getEndMET(file);
			totalSessions++;
			
			// Title format is "<short UT> <databin name> pr<program>".
			titleStr=cp.getMet().toTimeScaleUT(startProgramMET).toShortUT();
			titleStr+=" "+preface.getDatabinName()+" pr"+preface.program;
			vRPIList.addElement(titleStr);
			vRPIOffset.addElement(fileOffset);
			vRPIMET.addElement(new Long(startProgramMET));
			if(verbose)
				System.out.println("Session "+totalSessions+" started at MET="+
						cp.getMet().toString(startProgramMET)+"("+startProgramMET+")");
		}

		// An empty list leaves a warning for the caller instead of throwing.
		if(vRPIList.size()==0)
			warningString="No RPI data found in this file"+
			    "\nSee INFO section for file contents listing";
	}
	
	public void seek(long position) throws IOException
	{
		file.seek(position);
	}
	public void close() throws IOException
	{
		  file.close();
	}
	
	@Override
	public int read() throws IOException
	{
		return 0; // Not applicable
	}
		
	/////////////////////////////
	// Dummy routines
	/////////////////////////////
	public void locateSession(long offset) throws IOException { file.seek(offset); }
	public void readHk(RpiLXX lxx)  throws IOException{}
	public void readCommandEcho(CommandEcho echo) throws IOException{}
	public void readHouseKeeping(HK hk) throws IOException{}
	public void readSoftwareMessage(SoftwareMessage msg) throws IOException{}
	public void readSegmentReport(SegmentReport srd) throws IOException{}
	public void readProgram(RpiLXX lxx) throws IOException
	{ 
		readProgram(lxx,false);
	}
	/**
	 * With onlyTraceInfo true, header reading and allocation are skipped and lxx keeps its current
	 * preface and headers, so the pointer must already sit at the traces.
	 */
	public void readProgram(RpiLXX lxx,boolean onlyTraceInfo) throws IOException
	{
		if(!onlyTraceInfo)
		{
			lxx.releaseMemory(); // Release memory before allocating again
			
			lxx.startMET=ScalingInfo.getStartMET(file);
			// End MET is the start plus the record's stored duration.
			lxx.endMET=lxx.startMET+ScalingInfo.getDuration(file);
			ScalingInfo.readPreface(lxx.preface,file); 
			lxx.setupBinDomain(Preface.getDatabinNumber(lxx.preface.getDatabinName())); // Extract number from name
			lxx.allocateMemory();
			
			// One fresh DataHeader per frequency, matching the preface just read.
			lxx.vDataHeader.clear();
			for(int i=0;i<lxx.preface.totalFreqs();i++)
			{
				dataHeader=new DataHeader();
				lxx.vDataHeader.add(dataHeader);
			}
		}
		
		// Links the scaling reader to lxx before the section reads that fill it.
		lxx.si.setLXX(lxx);
		
		// Traces
		lxx.si.readTraces(file);
		
		// Local plasma
		lxx.si.readLocalPlasma(file);
		
		// Profiles
		lxx.si.readProfiles(file);
	}
}
