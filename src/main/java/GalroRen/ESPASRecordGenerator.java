/*
 * Command-line batch that connects to the rating database, builds a list of rated plasmagram
 * sessions between fixed dates, and writes ESPAS XML metadata records for them. For each session
 * it walks the active experts twice. The first pass sorts the session into a collection from
 * rating rows, picks the display and scaling experts and gathers manual comments. The second pass
 * reads the session program for each expert and writes either the plasmagram record or one
 * derived-data record per manual expert, as chosen by plasmagramPass. Written records are counted
 * and the count is logged every 10000 records and at the end, and the statement, log and
 * connection are closed in a finally block.
 */
package GalroRen;

import Expert.ActiveOnSessionExperts;
import Expert.ArrayOfExperts;
import Expert.Expert;
import Expert.Experts;
import Expert.RatePanel;

import General.C;
import General.TimeScale;

import gsfc.nssdc.cdf.CDFException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;

import javax.xml.stream.XMLStreamException;

public class ESPASRecordGenerator
{
    static final String DATABASE_URL = "jdbc:firebirdsql://203.0.113.10/rpi";
    static String appName = "ESPAS_RpiScalingRecordGenerator";
    static String appVersion = "0.1";
    /**
     * Collection codes rise with rank, and the classification step lets a higher code overwrite a
     * lower one.
     */
    final static int COLLECTION_PLASMAGRAM_AUTOPROSPECTED = 1;
    final static int COLLECTION_PLASMAGRAM_INTERESTING = 2;
    final static int COLLECTION_PLASMAGRAM_SPECTACULAR = 3;
    private static RPIConnect rpidb;
    private static RPI_ControlPar cp;
    private static PredictedOrbit po;
    private static RpiLXX LXX;
    /**
     * Static so that the output methods can put the current session ident into each record.
     */
    private static int measurementIdent; 
    private static int expertIdent;
    private static String expertName = "";
    private static boolean expertHuman = false;
    static OutputStream out;
    static PrintWriter log;
    /**
     * Start of the current counting interval; it is reset whenever an interval is logged.
     */
    static TimeScale counterStart = new TimeScale();
    static int counter = 0;
    
    
    public static void main(String[] args)
    {
		try
		{
			new ESPASRecordGenerator();
		}
		catch (CDFException | IOException | SQLException
				| ClassNotFoundException | InterruptedException e)
		{
			e.printStackTrace();
		}
    }
            
    public ESPASRecordGenerator()throws CDFException, IOException, SQLException, ClassNotFoundException, InterruptedException
    {
        try
        {
            // The log is opened in append mode with auto-flush and named from the start time. If
            // opening fails, log stays null and every later log write is skipped.
            log = new PrintWriter(new FileOutputStream("ESPAS_RPI_Generator_"+counterStart.toFormatUT("yyyy.MM.dd_HH.mm")+".log",true),true);
        }
        catch (IOException ioe)
        {
            System.out.println("Log stream not created because of error:");
            System.out.println(ioe.toString());
        }
        
        
        System.out.print("Connect to RIRA...");
        rpidb = connectToRIRA();
        cp = new RPI_ControlPar(rpidb);
        po = cp.getPredictedOrbit();
        LXX = new RpiLXX(cp);
        // Orbital data is read from the database, while clock drift and predicted orbit data are
        // not.
        RpiLXX.setOrbitalDataFromDBFlag(true);
        RpiLXX.setClockDriftFromDBFlag(false);
        RpiLXX.setPredictedDataFromDBFlag(false);
        po.setReadFromDatabase(false);
        rpidb.dbCommit();
        // The MET data is reloaded from the open connection before any session time is converted.
        cp.getMet().reload(rpidb);
        Statement statement = rpidb.createStatement();
        String filename_plasmagram = "";
        String filename_plasmagramDerived = "";
        String name_plasmagram = "";
        boolean plasmagramPass = true;
        
    	RatePanel rp = new RatePanel(cp);
    	ArrayOfExperts aoe = new ArrayOfExperts(cp);  
        TimeScale startTime = new TimeScale();
    	try
    	{
    		// Cleared before the dates are parsed, so this run writes derived records under
    		// RPI/Scaled and no plasmagram files.
    		plasmagramPass = false;
    		startTime = new TimeScale("2005.01.03 04:15:00","yyyy.MM.dd HH:mm:ss");
    		TimeScale endTime = new TimeScale("2006.01.01 00:00:00","yyyy.MM.dd HH:mm:ss");
            System.out.println("Building list of rated plasmagrams from "+startTime.toHumanUT()+" to "+endTime.toHumanUT());
            // If a date fails to parse, no list is built, and the loop below returns at once
            // because there are no sessions.
            BuildRatedPlasmagramList(startTime,endTime);                    	
    	}
    	catch (ParseException pe)
    	{
    		System.err.println("Error in start/end date");
    	}

        // The statement, the log and the connection are closed however the loop ends.
        try
        {
    	// Returning here still runs the finally block, so the resources are closed even when no
    	// sessions exist.
    	if (LXX.totalDataSessions() == 0)return;
    	for (int k=0;k<LXX.totalDataSessions();k++)
    	{
    		// The session position is set before that session's MET is read by the same index k.
    		LXX.setSessionPosition(k);//set session record in the session list				
			long met = LXX.vRPIMET.get(k);
			System.out.print("Session "+k+" mid=");
			measurementIdent = QueryUtil.getSessionIdent(cp.getDbConnect(), met);
			System.out.print(measurementIdent+" eid=");
			Experts experts = new ActiveOnSessionExperts(cp,measurementIdent);
			Experts.ExpertsEnumeration allExperts = experts.getEnum();
			boolean lordelia = false;
			boolean lordelia_best = false;
			boolean manual = false;
			boolean spectacular = false;
			boolean prf = false;
			
			int expertIdentDisplay = 0;
			int expertIdentScaling = 0;
			String expertNameDisplay = "";
			String expertNameScaling = "";
			String expertComment = "";
			while (allExperts.hasMoreElements())
			{
				Expert expert = allExperts.nextElement();
				expertIdent = expert.getIdent();
				System.out.print(expertIdent+"...");
				LXX.expertIdent = expertIdent;
				// Expert 25 is handled as the automatic scaler, and every other expert is treated
				// as manual.
				if (expertIdent == 25)//LordeLia
				{
					lordelia = true;
					// Expert 25 becomes the display expert only while no manual expert has been
					// seen; manual experts found later overwrite it.
					if (manual == false)
					{
						expertIdentDisplay = expertIdent;
					    expertNameDisplay = expert.getFullName();
					}
					if (statement != null)
					{
						String queryStr = "SELECT RATE FROM ALLRATES WHERE EXPERT_ID = "+expertIdent+" AND "+
						    "SESSION_ID = "+measurementIdent+" AND "+
						    "RATECAT_ID = 8";
					    ResultSet rs = statement.executeQuery(queryStr);
					    if (rs.next())
					    {
					    	double numTraces = rs.getDouble(1);
					    	// A NULL rate withdraws the automatic result entirely (lordelia
					    	// cleared). More than 3.0 in this category marks it as best.
					    	if (!rs.wasNull())
					    	{
					    		// Category 8 holds a number compared with 3.0: a rate of 4.0 marks
					    		// the result as best, while 3.0 only counts as ok. If there is no
					    		// row, lordelia stays true without best.
					    		if (numTraces > 3.0)
					    		{
					    			lordelia_best = true;
					    			System.out.print("best ");
					    		}
					    		else
					    			System.out.print("ok ");
					    	}
					    	else
					    	{
					    		lordelia = false;
					    		System.out.print("ng ");
					    	};
					    }
					    else
					    	System.out.print("? ");
					}
					else
						System.err.println("DIDBase statement problem!");
				}
				else//Manual 
				{
					manual = true;
					// The first manual expert becomes the scaling expert, unless a later expert
					// has a category 13 row, which takes over at the prf branch below.
					if (expertIdentScaling == 0)//scaling expert is the first found
					{
						expertIdentScaling = expertIdent;
						expertNameScaling = expert.getFullName();
					}
					if (statement != null)
					{
						String queryStr = "SELECT RATE FROM ALLRATES WHERE EXPERT_ID = "+expertIdent+" AND "+
						    "SESSION_ID = "+measurementIdent+" AND "+
						    "RATECAT_ID = 18";			
						ResultSet rs = statement.executeQuery(queryStr);
					    if (rs.next())
					    {
					    	// Any category 18 row marks the session spectacular, whatever its
					    	// value.
					    	spectacular = true;
					    	expertIdentDisplay = expertIdent;
					    	expertNameDisplay = expert.getFullName();
					    	System.out.print("wow ");
					    }
					    queryStr = "SELECT RATE FROM ALLRATES WHERE EXPERT_ID = "+expertIdent+" AND "+
						    "SESSION_ID = "+measurementIdent+" AND "+
						    "RATECAT_ID = 13";			
						rs = statement.executeQuery(queryStr);
					    if (rs.next())
					    {
					    	prf = true;
					    	expertIdentScaling = expertIdent;
					    	expertNameScaling = expert.getFullName();
					    	System.out.print("prf ");
					    	expertIdentDisplay = expertIdent;
					    	expertNameDisplay = expert.getFullName();
					    };
					    // Since spectacular and prf are flags for the whole session, once either
					    // is set, later plain experts no longer replace the display expert. For
					    // example, with A rated in category 18 followed by a plain B, A stays the
					    // display expert.
					    if ((!spectacular)&&(!prf))
					    {
					    	expertIdentDisplay = expertIdent;
					    	expertNameDisplay = expert.getFullName();
					    }
					    //Collect comments
					    queryStr = "SELECT COMMENT FROM ALLSNCOMM WHERE EXPERT_ID = "+expertIdent+" AND "+"SESSION_ID = "+measurementIdent;
					    rs = statement.executeQuery(queryStr);
					    if (rs.next())
					    {
					    	InputStream is = rs.getBinaryStream(1);
					    	String comment = QueryUtil.getTextBlobToString(is,C.ISO_8859_1);
					    	// Comments from all manual experts are joined with separators, giving
					    	// for example "first; second; ".
					    	expertComment += comment + "; ";
					    	System.out.print("#C# ");

					    }
					}
					else
						System.err.println("DIDBase statement problem!");

				}
			}
			
			//Display category
			int collection = 0;
			// Later lines overwrite earlier ones, giving spectacular > interesting > auto, and any
			// manual expert alone gives interesting. A session with no experts stays 0 and falls
			// to the default case.
			if (lordelia) collection = COLLECTION_PLASMAGRAM_AUTOPROSPECTED;
			if ((lordelia_best)||(manual)) collection = COLLECTION_PLASMAGRAM_INTERESTING;
			if (spectacular) collection = COLLECTION_PLASMAGRAM_SPECTACULAR;
            // For example, session 1234 with scaling expert 7 and display expert 25 gives
            // "_1234_E7_D25".
            String suffix = "_"+measurementIdent+"_E"+expertIdentScaling+"_D"+expertIdentDisplay;
            // This name is also passed into each derived record as its reference to the
            // plasmagram.
            name_plasmagram = "IMAGE_RPI_PlasmagramImage"+suffix;//will be placed in metadata record
            switch (collection)
            {
	    		case COLLECTION_PLASMAGRAM_AUTOPROSPECTED:
	    			System.out.print("| Collection=Auto, ");
	    			filename_plasmagram = "Observation_RPI_ProspectedPlasmagram"+suffix+".xml";
	    			break;
	    		case COLLECTION_PLASMAGRAM_INTERESTING:
	    			System.out.print("| Collection=Interesting, ");
	    			filename_plasmagram =  "Observation_RPI_InterestingPlasmagram"+suffix+".xml";
	    			break;
	    		case COLLECTION_PLASMAGRAM_SPECTACULAR:
	    			System.out.print("| Collection=Spectacular, ");
	    			filename_plasmagram =  "Observation_RPI_SpectacularPlasmagram"+suffix+".xml";
	    			break;
	    		default:
	    			System.out.print("| Collection Unknown! ");
	    			filename_plasmagram = "Observation_RPI_Plasmagram_"+measurementIdent+".xml";
            }
			ESPAS_CompositeProcess_Plasmagrams plasmagramProcess = ESPAS_CompositeProcess_Plasmagrams.get(lordelia, lordelia_best, manual, spectacular);
			System.out.print("PID="+plasmagramProcess.getId()+" ");
			// This is only a default; it is replaced by the per-expert choice below before any
			// derived record is written.
			ESPAS_CompositeProcess_PlasmagramDerived plasmagramDerivedProcess = ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_AUTOMATIC;
			
			// A fresh enumeration is needed because the first pass used up the previous one.
			allExperts = experts.getEnum();			
			boolean firstTime = true;
			while (allExperts.hasMoreElements())
			{
				Expert expert = allExperts.nextElement();
				// Expert 25 is skipped when manual experts exist. When it is the only expert it is
				// still read, but the check below writes no derived record for it.
				if ((expert.getIdent() == 25)&&(manual)) System.out.print("-");
				else
				{
					LXX.expertIdent = expert.getIdent();
				    if (firstTime)
					{
					    System.out.print("reading...");
					    // The first expert processed reads the session with mode 0, and each later
					    // expert reads it with mode 2.
					    LXX.readProgram(0);//first read for this session
					    firstTime = false;
					    
					    if (plasmagramPass)
					    {
					        // Plasmagram files go under RPI/ and the year of the start time.
					        out = new FileOutputStream("RPI/"+startTime.toFormatUT("yyyy")+"/"+filename_plasmagram);
					        
					        //Output
					        System.out.print("p>out");
					        OutputPlasmagram(out,plasmagramProcess,expertIdentDisplay,expertNameDisplay,expertIdentScaling,expertNameScaling,expertComment);
					        this.increaseCounter();
					    }
					}
					else//subsequent reads for the same session
				    {
					    System.out.print("+");
					    LXX.readProgram(2);
					}
				    // Derived records are written only for manual experts whose scaling data is
				    // available.
				    if ((expert.getIdent() != 25)&&(LXX.si.isAvailable()))
				    {
				    	int profilesAvailable = 0;
				    	// Traces with a nonzero profile length are counted. The choice then runs:
				    	// profiles, then traces with in-situ data, then traces alone, then in-situ
				    	// alone, then nothing.
				    	for (int i=0;i<LXX.si.totalTraces();i++)
				    		if (LXX.si.getTrace(i).profileLength > 0)
				    			profilesAvailable++;
				    	if (profilesAvailable > 0)
				    	{
				    		filename_plasmagramDerived = "Observation_RPI_PlasmagramDerived_Profile_"+measurementIdent+"_E"+LXX.expertIdent+".xml";
				    		plasmagramDerivedProcess = ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_PROFILE;
				    		System.out.print(",(P)");
				    	}
				    	else
				    	{
				    		if (LXX.si.totalTraces() > 0)
				    		{
				    			if (LXX.si.localPlasma.isAvailable())
				    			{
				    				filename_plasmagramDerived = "Observation_RPI_PlasmagramDerived_InsituTraces_"+measurementIdent+"_E"+LXX.expertIdent+".xml";
				    				plasmagramDerivedProcess = ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_INSITU_TRACES;
				    				System.out.print(",(IT)");
				    			}
				    			else
				    			{
				    				filename_plasmagramDerived = "Observation_RPI_PlasmagramDerived_Traces_"+measurementIdent+"_E"+LXX.expertIdent+".xml";
				    				plasmagramDerivedProcess = ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_TRACES;
				    				System.out.print(",(T)");
				    			}			    			
				    		}
				    		else
				    		{
				    			if (LXX.si.localPlasma.isAvailable())
				    			{
				    				filename_plasmagramDerived = "Observation_RPI_PlasmagramDerived_Insitu_"+measurementIdent+"_E"+LXX.expertIdent+".xml";
				    				plasmagramDerivedProcess = ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_INSITU;
				    				System.out.print(",(I)");
				    			}
				    			else
				    			{
				    				// An empty name stops output through the length check below,
				    				// and the name is reassigned for every expert, so no old name
				    				// carries over.
				    				filename_plasmagramDerived = "";
				    				System.out.print(",%");
				    			}			    			
				    		}
				    	}
				    	if ((filename_plasmagramDerived.length() > 1)&&(!plasmagramPass))
				    	{
				            System.out.print("s>out");
				            // The RPI/Scaled directory must exist; otherwise the FileOutputStream
				            // exception leaves the constructor after the finally block has closed
				            // the resources.
				            out = new FileOutputStream("RPI/Scaled/"+filename_plasmagramDerived);				        
				        //Output
				            OutputPlasmagramScaling(out,plasmagramDerivedProcess,name_plasmagram,expert,expertComment);
				            this.increaseCounter();
				        }
				    }
				}
			}
			System.out.println();
            experts = null;
    	}
        
        // Logs the last partial interval, which holds fewer than 10000 records.
        String start = counterStart.toHumanUT();
        counterStart = new TimeScale();
        if (log != null)
            log.println(start+" to "+counterStart.toHumanUT()+" = "+counter+" records.");
        }
        finally
        {
		statement.close();
		if (log != null)
			log.close();
		rpidb.close();
        }
		System.out.println("Done.");
	}
    
    /**
     * After every 10000 records this logs the interval's start and end times and resets the
     * counter. For example, the 10000th record writes a line and the 10001st counts as 1.
     */
    void increaseCounter()
    {
    	counter++;
    	if (counter == 10000)
    	{
            String start = counterStart.toHumanUT();
            counterStart = new TimeScale();
            if (log != null)
                log.println(start+" to "+counterStart.toHumanUT()+" ("+counter+" records)");
            counter = 0;    		
    	}
    }


    /**
     * Opens the database connection and checks isConnected, throwing a RuntimeException if it
     * failed, before logging in as an expert on the same connection.
     */
    private static RPIConnect connectToRIRA() throws SQLException, InterruptedException, ClassNotFoundException
	{
		RPIConnect rpidb = new RPIConnect();
		rpidb.open(DATABASE_URL, "ZendeTix", "DB_PASSWORD", "COMMON"); 
		System.out.println("connected.");
		if (!rpidb.isConnected())
		{
			throw new RuntimeException("can not connect to database");
		}
		System.out.println("Logging in...");
		rpidb.connectRPIExpert(DATABASE_URL,"E1", "EXPERT_PASSWORD"); 
		return rpidb;
	}
    
    /**
     * Selects the distinct sessions that have at least one rating and fall within the time range,
     * builds a file catalog from them, and loads it into LXX. It returns the session count, or 0
     * when nothing was found or an exception happened before the count was taken; exceptions are
     * printed and not rethrown.
     */
    public int BuildRatedPlasmagramList(TimeScale startTime, TimeScale endTime)
    {
        int total = 0;
    	try
        {
            String queryStr = "SELECT DISTINCT "+
                              "MET_IN_SEC, " +
                              "F.NAME, " +
                              "OFFSET_M, " +
                              "OFFSET_L, " +
                              "D.NAME, " +
                              "PROGRAM_NO "+
                              "FROM "+
                              "ALLRATES R, "+
                              "SESSIONHEAD S, "+
                              "EXPERT E, " +
                              "FILEDESC F, " +
                              "PROGRAM P, "+
                              "DATABIN D "+
                              "WHERE "+
                              "R.SESSION_ID = S.IDENT AND "+
                              "R.Expert_ID = E.Ident AND "+
                              "S.FILE_ID = F.IDENT AND "+
                              "S.PROGRAM_ID = P.IDENT AND "+
                              "P.DATABIN_ID = D.IDENT AND "+
                              "S.TIME_UT >= '"+startTime.toTimestamp()+"'"+ " AND "+
                              "S.TIME_UT <= '"+endTime.toTimestamp()+"'";
            FileCatalog fileCatalog = new FileCatalog(cp,"");
            fileCatalog.setDataQuery(queryStr);            
            fileCatalog.setOutputThreshold(700000);
            fileCatalog.createList(null);
            LXX.createList(null, fileCatalog);
            fileCatalog.close();
            fileCatalog = null;
            
            total = LXX.totalDataSessions();
            System.out.println("Total session list records: "+total);
            if (total == 0)
            {
            	System.err.println("No rated plasmagrams could be retrieved in the requested period");
                return 0;
            }
            // The reader is moved to the first session and linked back to LXX before init, so it
            // starts from a defined session.
            LXX.setSessionPosition(0);
            LXX.si.setLXX(LXX);
            LXX.si.init();
        }
        catch (Exception se)
        {
        	System.err.println("Query execution error"+se.getMessage());

        }
        return total;
    }
    
    /**
     * Writes one derived-data XML document: writer setup, header, one record, then finalize. XML
     * errors are only printed, and the stream is closed in every case, so each call uses up its
     * stream.
     */
    public void OutputPlasmagramScaling(OutputStream out,ESPAS_CompositeProcess_PlasmagramDerived process,String name_plasmagram, Expert expert, String expertComment)
    {
    	try
		{
    		FileScalingESPASMetadata.setupWriter(out);
    		FileScalingESPASMetadata.writeHeader(appName,appVersion,"RPI Plasmagram-derived Numerical Data");
			FileScalingESPASMetadata.writeOneRecord(LXX.si, measurementIdent, process, name_plasmagram, expert, expertComment);		
			FileScalingESPASMetadata.finalizeWriting();		
		}
		catch (XMLStreamException e)
		{
			System.err.println("Problems creating XML writer");
		}
    	finally
    	{
    		try{out.close();}catch(Exception ex){};
    	}
    }
    
    /**
     * Same write-and-close steps as the derived output. Here did and dname name the display
     * expert, and sid and sname name the scaling expert.
     */
    public void OutputPlasmagram(OutputStream out,ESPAS_CompositeProcess_Plasmagrams process, int did, String dname, int sid, String sname, String expertComment)
    {
    	try
		{
    		FilePlasmagramESPASMetadata.setupWriter(out);
    		FilePlasmagramESPASMetadata.writeHeader(appName,appVersion,"RPI Plasmagram Display Data");
			FilePlasmagramESPASMetadata.writeOneRecord(LXX.si, measurementIdent, process, did, dname, sid, sname, expertComment);		
			FilePlasmagramESPASMetadata.finalizeWriting();		
		}
		catch (XMLStreamException e)
		{
			System.err.println("Problems creating XML writer");
		}
    	finally
    	{
    		try{out.close();}catch(Exception ex){};
    	}
    }
}//class ESPASRecordGenerator
