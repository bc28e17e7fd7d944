package GalroRen;

import General.FC;
import General.GroundCoord;
import General.PlasmaMath;
import General.R3;
import General.TimeScale;

import com.sun.xml.txw2.output.IndentingXMLStreamWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * @brief Handles the write and read operations of the numerical data from an RPI scaling programs in XML-format.
 * 
 * This class handles reading and writing numeric records of RPI plasmagram numeric 
 * data in XML-format: spacecraft location and orbit, instrument mode, expert 
 * identification, local plasma parameters, scaled traces and profiles.
 */
public class FileScalingXML extends FileScaling {

	// This class handles the transfer of XML-formatted analysis records for
	// automated or human-assisted scaling.

	// These version control constants pertain to the XML file format produced 
	// by this package. No version checking is done at this time.
	private static final String VERSION                       = "0.2";      

	// These Strings are static names of relevance in the internal representation.

	// Top level tags and attributes
	private static final String RPIXML_VERSION                          = "Version";
	/**
	 * These tag and attribute names make up the file format shared by writer and reader. Changing
	 * one changes how existing files parse.
	 */
	private static final String RPIXML_PLASMAGRAM_SCALING_RECORDS       = "PlasmagramScalingRecords";
	private static final String RPIXML_PLASMAGRAM_SCALING_RECORD        = "PlasmagramScalingRecord";

	// Format for the SPACECRAFT COORDINATES
	private static final String RPIXML_SPACECRAFT_LOCATION = "SpacecraftLocation";
	private static final String RPIXML_GCI_LOCATION        = "Location_GCI"; 
	private static final String RPIXML_GSM_LOCATION        = "Location_GSM"; 
	private static final String RPIXML_SM_LOCATION         = "Location_SM"; 

	// Information on the spacecraft orbit (helps define the coordinate frames)
	private static final String RPIXML_SPACECRAFT_ORBIT    = "SpacecraftOrbit";  
	private static final String RPIXML_SPACECRAFT_EPHEMERIS = "Ephemeris";  
	private static final String RPIXML_GCI_ORBIT_NORMAL     = "OrbitNormal_GCI"; 
	private static final String RPIXML_GSM_ORBIT_NORMAL     = "OrbitNormal_GSM"; 
	private static final String RPIXML_SM_ORBIT_NORMAL      = "OrbitNormal_SM"; 

	// This tag refers to the RPI instrument operating mode at the time of measurement.
	private static final String RPIXML_INSTRUMENT_MODE      = "InstrumentMode";  

	// Various flight software settings that inform scaling procedure and performance.
	private static final String RPIXML_MISSION_PLANNING     = "MissionPlanning";   	
	private static final String RPIXML_FREQUENCY_STEPPING   = "FrequencyStepping";   	
	private static final String RPIXML_RANGE_STEPPING       = "RangeStepping";
	private static final String RPIXML_PULSE_MANAGEMENT     = "PulseManagement";
	private static final String RPIXML_TRANSCEIVER_MANAGEMENT = "TransceiverManagement";
	private static final String RPIXML_ONBOARD_PROCESSING   = "OnboardProcessing";     

	// Human expert who performed the scaling operation
	private static final String RPIXML_EXPERT               = "Expert";

	// Local plasma tags
	private static final String RPIXML_LOCAL_PLASMA         = "LocalPlasma";
	private static final String RPIXML_PROJECTED_TO_MEASUREMENT_START = "ProjectedToMeasurementStart";
	private static final String RPIXML_AVERAGE_CHANGE_RATE  = "AverageChangeRate";
	private static final String RPIXML_AS_OBSERVED          = "AsObserved";

	// Other tags and attributes
	private static final String RPIXML_TRACES               = "Traces"; 
	private static final String RPIXML_TRACE                = "Trace";
	private static final String RPIXML_TRACE_POINT          = "TracePoint";
	private static final String RPIXML_PROFILES             = "Profiles"; 
	private static final String RPIXML_PROFILE              = "Profile";
	private static final String RPIXML_PROFILE_POINT        = "ProfilePoint";

	private static final String RPIXML_START_TIME_UT        = "StartTimeUT";
	private static final String RPIXML_MEASUREMENT_DURATION = "ExposureTime";
	private static final String RPIXML_START_TIME_EPOCH_MILLIS = "StartTime_EpochMillis";
	private static final String RPIXML_START_TIME_MISSION_ELAPSED_TIME_10MS = "StartTime_MissionElapsedTime_10ms";
	private static final String RPIXML_MEASUREMENT_ID       = "MeasurementID";
	private static final String RPIXML_UNITS                = "Units";
	private static final String RPIXML_DISTANCE_TO_EARTH    = "DistanceToEarth";

	// For R3 vector location information
	private static final String RPIXML_X = "X";
	private static final String RPIXML_Y = "Y";
	private static final String RPIXML_Z = "Z";

	// These are associated with the spacecraft ephemeris
	private static final String RPIXML_SEMIMAJOR_AXIS_KM                = "SemimajorAxis_km";
	private static final String RPIXML_ECCENTRICITY                     = "Eccentricity";
	private static final String RPIXML_COS_INCLINATION_ANGLE            = "CosineInclinationAngle";
	private static final String RPIXML_ASCENDING_NODE_LONGITUDE_DEG     = "LongitudeOfAscendingNode_deg";
	private static final String RPIXML_ARGUMENT_OF_PERIGEE_DEG          = "ArgumentOfPerigee_deg";
	private static final String RPIXML_PERIAPSE_PASSAGE_MET_10MS        = "PeriapsePassageMET_10ms";

	// These elements derive directly the RPI IMAGE data file
	private static final String RPIXML_FSW_VERSION          = "FlightSoftwareVersion";
	private static final String RPIXML_SCHEDULE_NUMBER      = "ScheduleNumber";
	private static final String RPIXML_PROGRAM_NUMBER       = "ProgramNumber";
	private static final String RPIXML_OPMODE_ID            = "OpModeID";

	private static final String RPIXML_LOWER_FREQUENCY_KHZ  = "LowerFrequency_kHz";
	private static final String RPIXML_UPPER_FREQUENCY_KHZ  = "UpperFrequency_kHz";
	private static final String RPIXML_COARSE_FREQUENCY_STEP_ENCODED = "CoarseFrequencyStep_encoded";
	private static final String RPIXML_FINE_FREQUENCY_STEP_KHZ = "FineFrequencyStep_kHz";
	private static final String RPIXML_TOTAL_FINE_FREQUENCIES = "TotalFineFrequencies";

	private static final String RPIXML_START_RANGE_960KM    = "StartRange_960km";
	private static final String RPIXML_RANGE_RESOLUTION_10KM = "RangeResolution_10km";
	private static final String RPIXML_TOTAL_RANGES         = "TotalRanges";
	private static final String RPIXML_OUTPUT_RANGES        = "OutputRanges";
	private static final String RPIXML_SEARCH_WINDOW_BOTTOM_RANGE_960KM = "SearchWindowBottomRange_960km";
	private static final String RPIXML_SEARCH_WINDOW_TOP_RANGE_960KM    = "SearchWindowTopRange_960km";

	private static final String RPIXML_WAVEFORM_ID          = "WaveformID";
	private static final String RPIXML_NUMBER_OF_REPETITIONS_BASE2 = "NumberOfRepetitions_base2";
	private static final String RPIXML_PULSE_REPETITION_RATE_PPS   = "PulseRepetitionRate_pps";
	private static final String RPIXML_ANTENNA_ID           = "AntennaID";
	private static final String RPIXML_OUTPUT_POWER_WATTS   = "OutputPower_Watts";
	private static final String RPIXML_BASE_GAIN_ENCODED           = "BaseGain_encoded";
	private static final String RPIXML_QUIET_FREQUENCY_SEARCH     = "QuietFrequencySearch";         

	private static final String RPIXML_DATABIN_FORMAT                    = "DatabinFormat";
	private static final String RPIXML_THRESHOLDING_PERCENT = "ThresholdingPercent";

	// RPI XML plasmagram scaling expert ID tags
	private static final String RPIXML_EXPERT_IDENT  = "ExpertID";
	private static final String RPIXML_EXPERT_NAME   = "Name";
	private static final String RPIXML_EXPERT_HUMAN  = "Processing"; // manual or automatic processing

	// Processing status of the local plasma record
	private static final String RPIXML_PROCESSING_STATUS = "ProcessingStatus"; 

	// Local plasma parameters
    private static final String RPIXML_FCE_KHZ = "fce_kHz";
    private static final String RPIXML_FPE_KHZ = "fpe_kHz";
    private static final String RPIXML_FUH_KHZ = "fuh_kHz";
    private static final String RPIXML_FZ_KHZ  = "fz_kHz";
    private static final String RPIXML_FX_KHZ  = "fx_kHz";
    private static final String RPIXML_FCE_KHZ_SEC = "fce_kHz-sec";
    private static final String RPIXML_FPE_KHZ_SEC = "fpe_kHz-sec";

	// Total traces and profiles
	private static final String RPIXML_TOTAL_NUMBER         = "TotalNumber";

	// This is the index function over all trace array elements
	private static final String RPIXML_TRACE_ID             = "TraceID";
	private static final String RPIXML_TOTAL_POINTS         = "TotalPoints";

	// These attributes are used to describe a trace or profile index
	// or profiling point on the magnetopause
	private static final String RPIXML_FREQUENCY_KHZ        = "Frequency_kHz";
	private static final String RPIXML_RANGE_KM             = "Range_km";
	private static final String RPIXML_DENSITY_CM3          = "Density_cm-3";
	private static final String RPIXML_GSM_X_KM             = "GSM-X_km";
	private static final String RPIXML_GSM_Y_KM             = "GSM-Y_km";
	private static final String RPIXML_GSM_Z_KM             = "GSM-Z_km";
	private static final String RPIXML_SM_X_KM              = "SM-X_km";
	private static final String RPIXML_SM_Y_KM              = "SM-Y_km";
	private static final String RPIXML_SM_Z_KM              = "SM-Z_km";
	private static final String RPIXML_GM_LONGITUDE_DEG     = "GM_Longitude_deg";
	private static final String RPIXML_GM_LATITUDE_DEG      = "GM_Latitude_deg";
	private static final String RPIXML_RANGE_TO_SPACECRAFT_KM = "RangeToSpacecraft_km";
	private static final String RPIXML_RANGE_TO_EARTH_KM    = "RangeToEarth_km";
	private static final String RPIXML_ANGLE_TO_B_DEG       = "AngleToB_deg";

	// Deployment variables. We create the instances of these classes dynamically,
	// as need be.
	static XMLOutputFactory xof            = null;
	static XMLStreamWriter xtw             = null;
	static IndentingXMLStreamWriter ixtw   = null;

	/**
	 * The parser and the reading counters below are static and shared by every FileScalingXML
	 * instance. A second setupReader replaces the stream for all instances, and trace and profile
	 * state passes from element to element only through these fields.
	 */
	static XMLInputFactory xif             = null;
	static XMLStreamReader parser          = null;

	// Reading variables
	private static int totalElements  = 0;
	private static int currentElement = 0;
	private static int totalPoints    = 0;
	private static int currentPoint   = 0;

	@Override
	public int getDataType() {
		return 6;
	}

	public FileScalingXML(RPI_ControlPar cp, String fileName) throws IOException {
		super(cp, fileName);
		formatLXX = 7;
	}
	
	/**
	 * @brief Opens a new object of the XMLStreamWriter object for writing scaling records in XML format 
	 *  
	 * This static member function initializes the type variable XMLStreamWriter within this class
	 * 
	 * @param out object of the type OutputStream
	 * @throws XMLStreamException 
	 */
	public static void setupWriter(OutputStream out) throws XMLStreamException {
		// Set up the stream writing object.
		xof = XMLOutputFactory.newInstance();
		// xof, xtw and ixtw are static, so every write method in this class goes to the last
		// stream given here, and only one file can be written at a time. The calls must come in
		// this order: setupWriter, writeHeader, any number of writeOneRecord calls, then
		// finalizeWriting.
		xtw = xof.createXMLStreamWriter(out, "UTF-8");
		ixtw = new IndentingXMLStreamWriter(xtw);
		ixtw.setIndentStep("    ");
	}

	/**
	 *	@brief Write the XML header information
	 *  
	 *  This static member function writes appropriate the XML header information
	 *  for a new file of scaling records.
	 *  
	 *  @param appName : name of the application producing the file
	 *  @param appVersion : the version number of the code
	 * 
	 * @throws XMLStreamException 
	 */
	public static void writeHeader(String appName, String appVersion) throws XMLStreamException {
		// Since all of the individual records, along with their respective
		// XML headers, will be appended to the file, we need only write this
		// once.

		// Time of the export, used in the identifying comment
		TimeScale now = new TimeScale();

		// Write the header
		ixtw.writeStartDocument("utf-8", "1.0");

		// Identify the export file

		// Right off the bat, write a comment to identify the creation of the file
		// by this piece of software

		ixtw.writeComment("Northfield Sounder Archive Office (NSAO)");
		// The newline after each comment keeps the header comments on separate lines ahead of the
		// root element. The "utf-8" named in writeStartDocument must agree with the UTF-8 passed
		// to createXMLStreamWriter. The header leaves PlasmagramScalingRecords open, and
		// finalizeWriting closes it.
		ixtw.writeCharacters("\n");

		ixtw.writeComment("NASA IMAGE Radio Plasma Imager (RPI) Archive");
		ixtw.writeCharacters("\n");

		ixtw.writeComment("Northfield RPI Intelligent Resident Archive (RIRA)");
		ixtw.writeCharacters("\n");

		// Take a moment to provide some identifying information regarding
		// this specific file
		ixtw.writeComment("RPI Plasmagram-derived Numerical Data");
		ixtw.writeCharacters("\n");

		// now is the export time, not the measurement time.
		ixtw.writeComment(
				"Export record produced at " + now.toHumanUT() + 
				" by " + appName + " V" + appVersion);
		ixtw.writeCharacters("\n");

		ixtw.writeComment("");
		ixtw.writeCharacters("\n");

		// Engage the general tag for the data storage
		ixtw.writeStartElement(RPIXML_PLASMAGRAM_SCALING_RECORDS);
	}

	/**
	 * @brief Finalize the writing process
	 * 
	 * This static member function ends the block of scaling records and finalizes the writing process (thus release the file)
	 * 
	 * @throws XMLStreamException
	 */
	public static void finalizeWriting() throws XMLStreamException {
		// This end tag closes the PlasmagramScalingRecords element opened by writeHeader, so every
		// record must already be closed.
		ixtw.writeEndElement();
		ixtw.writeEndDocument();
		ixtw.flush();
		// Under the StAX contract, closing the writer does not close the underlying OutputStream,
		// so the caller still has to close it.
		ixtw.close();
	}

	/**
	 * @brief Write scaling and descriptive record information for the given ScalingInfo object
	 * 
	 * This static member function writes the ScalingInfo information of one plasmagram, together with
	 * spacecraft, instrument and (if available) expert identification.
	 * 
	 * @param si : ScalingInfo object to be stored
	 * @param measurementIdent : ID of the analysis record
	 * @param expertIdent : ID of the human expert who made the analysis record (if available)
	 * @param expertName : String maintained for the name of the human expert analyst (if available)
	 * @param expertHuman : true for human-assisted scaling, false for automated scaling
	 * 
	 * @throws XMLStreamException
	 */
	public static void writeOneRecord(ScalingInfo si,
			int measurementIdent,
			int expertIdent,
			String expertName,
			boolean expertHuman) throws XMLStreamException {

		// Time tag tells us to which plasmagram this information pertains
		ixtw.writeStartElement(RPIXML_PLASMAGRAM_SCALING_RECORD);
		ixtw.writeAttribute(RPIXML_START_TIME_UT, si.LXX.startTime.toFormatISO8601());
		// The MET difference is multiplied by 100 to give the milliseconds passed to the ISO 8601
		// period, and the reader divides duration_ms by the same 100 when it rebuilds endMET, so
		// the two factors must change together. For startMET 1000 and endMET 1350 the product is
		// 35000 ms, which is written as a 35 second period.
		ixtw.writeAttribute(RPIXML_MEASUREMENT_DURATION, FC.millis2period_ISO8601(100L * (si.LXX.endMET - si.LXX.startMET)));
		ixtw.writeAttribute(RPIXML_START_TIME_MISSION_ELAPSED_TIME_10MS, Long.toString(si.LXX.startMET));
		ixtw.writeAttribute(RPIXML_START_TIME_EPOCH_MILLIS, Long.toString(si.LXX.startTime.getTimeInMillis()));
		ixtw.writeAttribute(RPIXML_MEASUREMENT_ID, Long.toString(measurementIdent));		
		// The version is written with every record, but the reader's attribute switch has no case
		// for it, so it is never checked.
		ixtw.writeAttribute(RPIXML_VERSION, VERSION);

		// Spacecraft location in GCI, GSM and SM coordinates, along with its distance to Earth
		ixtw.writeStartElement(RPIXML_SPACECRAFT_LOCATION);
		ixtw.writeAttribute(RPIXML_UNITS, "km");
		ixtw.writeAttribute(RPIXML_DISTANCE_TO_EARTH, 
				FC.doubleToString(si.LXX.SD.distanceToEarth_km, 1));

		// GCI location of the spacecraft at this time
		ixtw.writeEmptyElement(RPIXML_GCI_LOCATION);
		ixtw.writeAttribute(RPIXML_X, FC.doubleToString(si.LXX.SD.position_GEI_km[0], 1));
		ixtw.writeAttribute(RPIXML_Y, FC.doubleToString(si.LXX.SD.position_GEI_km[1], 1));
		ixtw.writeAttribute(RPIXML_Z, FC.doubleToString(si.LXX.SD.position_GEI_km[2], 1));

		// GSM location of the spacecraft at this time
		ixtw.writeEmptyElement(RPIXML_GSM_LOCATION);
		ixtw.writeAttribute(RPIXML_X, FC.doubleToString(si.LXX.SD.position_GSM_km[0], 1));
		ixtw.writeAttribute(RPIXML_Y, FC.doubleToString(si.LXX.SD.position_GSM_km[1], 1));
		ixtw.writeAttribute(RPIXML_Z, FC.doubleToString(si.LXX.SD.position_GSM_km[2], 1));

		// SM location of the spacecraft at this time
		ixtw.writeEmptyElement(RPIXML_SM_LOCATION);
		ixtw.writeAttribute(RPIXML_X, FC.doubleToString(si.LXX.SD.position_SM_km[0], 1));
		ixtw.writeAttribute(RPIXML_Y, FC.doubleToString(si.LXX.SD.position_SM_km[1], 1));
		ixtw.writeAttribute(RPIXML_Z, FC.doubleToString(si.LXX.SD.position_SM_km[2], 1));

		// The three locations are empty elements that need no end tag, so this call closes
		// SpacecraftLocation itself.
		ixtw.writeEndElement();

		// describing the shape of an orbital ellipse and the spacecraft's position within it
		ixtw.writeStartElement(RPIXML_SPACECRAFT_ORBIT);
		// Ephemeris mixes the SD semi-major axis with preface values. On reading, each value is
		// also encoded back into preface integers.
		ixtw.writeEmptyElement(RPIXML_SPACECRAFT_EPHEMERIS);
		ixtw.writeAttribute(RPIXML_SEMIMAJOR_AXIS_KM, FC.doubleToString(si.LXX.SD.semiMajorAxis, 1));
		ixtw.writeAttribute(RPIXML_ECCENTRICITY, FC.doubleToString(si.LXX.preface.getEccentricity(), 7, true));
		ixtw.writeAttribute(RPIXML_COS_INCLINATION_ANGLE, FC.doubleToString(si.LXX.preface.getCosineOfAngleOfInclination(), 7,true));
		ixtw.writeAttribute(RPIXML_ASCENDING_NODE_LONGITUDE_DEG, 
				FC.doubleToString(si.LXX.preface.getLongitudeAscendingNode(),4,true));
		ixtw.writeAttribute(RPIXML_ARGUMENT_OF_PERIGEE_DEG, FC.doubleToString(si.LXX.preface.getArgumentOfPerigee(), 4, true));
		ixtw.writeAttribute(RPIXML_PERIAPSE_PASSAGE_MET_10MS, String.valueOf(si.LXX.preface.periapseMet));
		// orbit normal in the GCI, GSM and SM coordinates
		ixtw.writeEmptyElement(RPIXML_GCI_ORBIT_NORMAL);
		ixtw.writeAttribute(RPIXML_X, FC.doubleToString(si.LXX.SD.orbitNormal_GEI[0], 7));
		ixtw.writeAttribute(RPIXML_Y, FC.doubleToString(si.LXX.SD.orbitNormal_GEI[1], 7));
		ixtw.writeAttribute(RPIXML_Z, FC.doubleToString(si.LXX.SD.orbitNormal_GEI[2], 7));

		ixtw.writeEmptyElement(RPIXML_GSM_ORBIT_NORMAL);
		ixtw.writeAttribute(RPIXML_X, FC.doubleToString(si.LXX.SD.orbitNormal_GSM[0], 7));
		ixtw.writeAttribute(RPIXML_Y, FC.doubleToString(si.LXX.SD.orbitNormal_GSM[1], 7));
		ixtw.writeAttribute(RPIXML_Z, FC.doubleToString(si.LXX.SD.orbitNormal_GSM[2], 7));

		ixtw.writeEmptyElement(RPIXML_SM_ORBIT_NORMAL);
		ixtw.writeAttribute(RPIXML_X, FC.doubleToString(si.LXX.SD.orbitNormal_SM[0], 7));
		ixtw.writeAttribute(RPIXML_Y, FC.doubleToString(si.LXX.SD.orbitNormal_SM[1], 7));
		ixtw.writeAttribute(RPIXML_Z, FC.doubleToString(si.LXX.SD.orbitNormal_SM[2], 7));
		// This closes SpacecraftOrbit, since Ephemeris and the three normals are empty elements.
		ixtw.writeEndElement();

		// Current Instrument mode
		ixtw.writeStartElement(RPIXML_INSTRUMENT_MODE);
		// Only element 0 of opMode is written, and likewise only element 0 of wvForm, rate,
		// numDopps, antn, dataFmt and prcnThrsh.
		ixtw.writeAttribute(RPIXML_OPMODE_ID, String.valueOf(si.LXX.preface.opMode[0]));

		// Empty tags can accept multiple attributes
		ixtw.writeEmptyElement(RPIXML_MISSION_PLANNING);
		ixtw.writeAttribute(RPIXML_FSW_VERSION, String.valueOf(si.LXX.preface.softwareVersion));
		ixtw.writeAttribute(RPIXML_SCHEDULE_NUMBER, String.valueOf(si.LXX.preface.schedule));
		ixtw.writeAttribute(RPIXML_PROGRAM_NUMBER, String.valueOf(si.LXX.preface.program));

		ixtw.writeEmptyElement(RPIXML_FREQUENCY_STEPPING);
		ixtw.writeAttribute(RPIXML_LOWER_FREQUENCY_KHZ, String.valueOf(si.LXX.preface.stFreq));
		ixtw.writeAttribute(RPIXML_UPPER_FREQUENCY_KHZ, String.valueOf(si.LXX.preface.upFreq));
		ixtw.writeAttribute(RPIXML_COARSE_FREQUENCY_STEP_ENCODED, String.valueOf(si.LXX.preface.coarseStep));
		ixtw.writeAttribute(RPIXML_FINE_FREQUENCY_STEP_KHZ, String.valueOf(si.LXX.preface.fineStep));
		ixtw.writeAttribute(RPIXML_TOTAL_FINE_FREQUENCIES, String.valueOf(si.LXX.preface.numSteps));

		ixtw.writeEmptyElement(RPIXML_RANGE_STEPPING);
		ixtw.writeAttribute(RPIXML_START_RANGE_960KM, String.valueOf(si.LXX.preface.firstRng));
		ixtw.writeAttribute(RPIXML_RANGE_RESOLUTION_10KM, String.valueOf(si.LXX.preface.rngRes));
		ixtw.writeAttribute(RPIXML_TOTAL_RANGES, String.valueOf(si.LXX.preface.numRngs));
		ixtw.writeAttribute(RPIXML_OUTPUT_RANGES, String.valueOf(si.LXX.preface.rngsOut));
		ixtw.writeAttribute(RPIXML_SEARCH_WINDOW_BOTTOM_RANGE_960KM, String.valueOf(si.LXX.preface.bottom));
		ixtw.writeAttribute(RPIXML_SEARCH_WINDOW_TOP_RANGE_960KM, String.valueOf(si.LXX.preface.top));

		ixtw.writeEmptyElement(RPIXML_PULSE_MANAGEMENT);
		ixtw.writeAttribute(RPIXML_WAVEFORM_ID, String.valueOf(si.LXX.preface.wvForm[0]));
		ixtw.writeAttribute(RPIXML_PULSE_REPETITION_RATE_PPS, String.valueOf(si.LXX.preface.rate[0]));
		ixtw.writeAttribute(RPIXML_NUMBER_OF_REPETITIONS_BASE2, String.valueOf(si.LXX.preface.numDopps[0]));

		ixtw.writeEmptyElement(RPIXML_TRANSCEIVER_MANAGEMENT);
		ixtw.writeAttribute(RPIXML_OUTPUT_POWER_WATTS, String.valueOf(si.LXX.preface.watts));
		ixtw.writeAttribute(RPIXML_ANTENNA_ID, String.valueOf(si.LXX.preface.antn[0]));
		ixtw.writeAttribute(RPIXML_BASE_GAIN_ENCODED, String.valueOf(si.LXX.preface.gain));
		ixtw.writeAttribute(RPIXML_QUIET_FREQUENCY_SEARCH, String.valueOf(si.LXX.preface.fSrch));

		ixtw.writeEmptyElement(RPIXML_ONBOARD_PROCESSING);
		ixtw.writeAttribute(RPIXML_DATABIN_FORMAT, String.valueOf(si.LXX.preface.dataFmt[0]));
		ixtw.writeAttribute(RPIXML_THRESHOLDING_PERCENT, String.valueOf(si.LXX.preface.prcnThrsh[0]));

		// We close the instrument mode tag
		ixtw.writeEndElement();

		// Conditionally add node for the expert
		if (!expertName.isEmpty()) {
			// This is reached only for a non-empty name, and expertName must not be null because
			// isEmpty is called on it. The identifier and the processing kind are written only
			// together with a name.
			ixtw.writeEmptyElement(RPIXML_EXPERT);
			ixtw.writeAttribute(RPIXML_EXPERT_IDENT, Integer.toString(expertIdent));
			ixtw.writeAttribute(RPIXML_EXPERT_NAME, expertName);
			// If this is not a human-assisted scaling, it was automated
			ixtw.writeAttribute(RPIXML_EXPERT_HUMAN, (expertHuman) ? "manual" : "automatic");
		}

		// Conditionally add node for local plasma knowledge
		if (si.localPlasma.isAvailable())
			writeRecord_LocalPlasma(si.localPlasma, si.LXX.CM);

		// Conditionally add nodes for scaled data
		if (si.totalTraces() > 0) {
			// Traces must be written before Profiles, because the reader attaches each Profile to
			// a trace created while reading Traces. With no traces, neither element is written.
			// Profiles is also skipped when no trace has profile points. The points go by row,
			// one element each, as readOneRecord reads them.
			writeRecord_Traces_byRow(si);
			writeRecord_Profiles_byRow(si);
		}

		// Finally, close the main tag
		ixtw.writeEndElement();
	}

	/**
	 * @brief Writes the local plasma information obtained from the expert scaling operation
	 * @param lp : local plasma parameters
	 * @param cm : source of the average change rates
	 * @throws XMLStreamException 
	 */
	public static void writeRecord_LocalPlasma(LocalPlasma lp, ChangingMedium cm) throws XMLStreamException {
		// This begins the local plasma record section
		ixtw.writeStartElement(RPIXML_LOCAL_PLASMA);
		// Record processing status
		ixtw.writeAttribute(RPIXML_PROCESSING_STATUS, lp.statusToString());
		// Projection to start of measurement
		ixtw.writeEmptyElement(RPIXML_PROJECTED_TO_MEASUREMENT_START);
		// The start-projected values come from lp and the drift rates come from cm. The reader
		// passes the drift pair back through setPerSecGradients.
		ixtw.writeAttribute(RPIXML_FCE_KHZ, FC.doubleToString(lp.gyroFrequencyAtStart_kHz(), 2));
		ixtw.writeAttribute(RPIXML_FPE_KHZ, FC.doubleToString(lp.plasmaFrequencyAtStart_kHz(), 2));
		// Average change rates from the ChangingMedium object
		ixtw.writeEmptyElement(RPIXML_AVERAGE_CHANGE_RATE);
		ixtw.writeAttribute(RPIXML_FCE_KHZ_SEC, FC.doubleToString(cm.fceDriftPerSec_kHz, 3));
		ixtw.writeAttribute(RPIXML_FPE_KHZ_SEC, FC.doubleToString(cm.fpeDriftPerSec_kHz, 3));
		// Specific interpretations that were provided as observed
		// relative to cutoff data
		ixtw.writeEmptyElement(RPIXML_AS_OBSERVED);
		ixtw.writeAttribute(RPIXML_FCE_KHZ, FC.doubleToString(lp.gyroFrequency_kHz(), 2));
		ixtw.writeAttribute(RPIXML_FPE_KHZ, FC.doubleToString(lp.plasmaFrequency_kHz(), 2));
		ixtw.writeAttribute(RPIXML_FUH_KHZ, FC.doubleToString(lp.upperHybridFrequency_kHz(), 2));
		ixtw.writeAttribute(RPIXML_FZ_KHZ, FC.doubleToString(lp.zCutoffFrequency_kHz(), 2));
		ixtw.writeAttribute(RPIXML_FX_KHZ, FC.doubleToString(lp.xCutoffFrequency_kHz(), 2));
		// Local plasma record ends
		ixtw.writeEndElement();
	}

	/**
	 * @brief Write the Trace Information -- organized by row (frequency, range; frequency, range; ...)
	 * 
	 * This static member function writes the trace information organized in a row form specified by frequency_kHz and range_km respectively 
	 * 
	 * @param sc : ScalingInfo that contains the traces
	 * 
	 * @throws XMLStreamException 
	 */
	public static void writeRecord_Traces_byRow(ScalingInfo sc) throws XMLStreamException {
		// This type begins this structure
		ixtw.writeStartElement(RPIXML_TRACES);
		// TotalPoints counts frequency indices from start to end inclusive, so start 5 and end 12
		// give 8 points, one per index.
		ixtw.writeAttribute(RPIXML_TOTAL_NUMBER, Integer.toString(sc.totalTraces()));

		// Fill the structure
		for(int j = 0; j < sc.totalTraces(); ++j) {

			// Open a new trace section 
			ixtw.writeStartElement(RPIXML_TRACE);
			ixtw.writeAttribute(RPIXML_TRACE_ID, Integer.toString(j + 1));
			final Trace currentTrace = sc.getTrace(j);
			ixtw.writeAttribute(RPIXML_TOTAL_POINTS, 
					Integer.toString(currentTrace.getEndFreqIndex() - 
							currentTrace.getStartFreqIndex() + 1));

			// Fill in the points
			for(int i = currentTrace.getStartFreqIndex(); 
					i <= currentTrace.getEndFreqIndex(); i++) {
				ixtw.writeEmptyElement(RPIXML_TRACE_POINT);
				// Note that the frequency is written in kilohertz 
				ixtw.writeAttribute(RPIXML_FREQUENCY_KHZ, 
						FC.doubleToString(sc.LXX.preface.indexToFrequency(i), 2));
				// Ranges are held in Earth radii and multiplied by 6371.2 km, and the int cast
				// truncates toward zero. For example, 1.5 radii gives 9556 km (from 9556.8).
				ixtw.writeAttribute(RPIXML_RANGE_KM, 
						Integer.toString((int)(currentTrace.getRangeValue(i) * 6371.2d)));
			}

			// Close the current trace section
			ixtw.writeEndElement();
		}

		// Close the structure
		ixtw.writeEndElement();
	}

	/**
	 * @brief Writes the trace information organized as an two columns for frequency and ranges
	 * 
	 * This static member function writes the ScalingInfo trace objects in column form indicating the frequencies and their corresponding range values in two columns
	 * 
	 * @param sc : object of the ScalingInfo class 
	 * @throws XMLStreamException 
	 */
	public static void writeRecord_Traces_byColumn(ScalingInfo sc) throws XMLStreamException {
		// This begins the structure
		ixtw.writeStartElement(RPIXML_TRACES);
		// This is the same data as writeRecord_Traces_byRow, but with one Frequency_kHz and one
		// Range_km element per trace. Each holds a comma-separated list that wraps after every
		// tenth item.
		ixtw.writeAttribute(RPIXML_TOTAL_NUMBER, Integer.toString(sc.totalTraces()));

		// Fill the structure
		for(int j = 0; j < sc.totalTraces(); ++j) {

			// Open a new trace section 
			ixtw.writeStartElement(RPIXML_TRACE);
			ixtw.writeAttribute(RPIXML_TRACE_ID, Integer.toString(j + 1));
			final Trace currentTrace = sc.getTrace(j);
			ixtw.writeAttribute(RPIXML_TOTAL_POINTS, 
					Integer.toString(currentTrace.getEndFreqIndex() - 
							currentTrace.getStartFreqIndex() + 1));

			// Vectorize frequencies
			ixtw.writeStartElement(RPIXML_FREQUENCY_KHZ);
			// The opening newline puts the first value on a line of its own.
			ixtw.writeCharacters("\n");
			int written = 0;

			// Note that the frequency is written in kilohertz 
			for(int i = currentTrace.getStartFreqIndex(); 
					i <= currentTrace.getEndFreqIndex(); i++) {
				ixtw.writeCharacters(FC.doubleToString(sc.LXX.preface.indexToFrequency(i), 2));

				if (i != currentTrace.getEndFreqIndex())
					ixtw.writeCharacters(", ");

				// written counts the values, and a newline follows every tenth one, so the
				// separator stays at the end of the line. With 23 points the lines hold 10, 10 and
				// 3 values.
				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			// The closing newline is added only when the last line is partial, so the end tag
			// always starts a new line. For 20 points, the newline after the 20th value has
			// already done this. With no points, only the opening newline is written.
			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			// Close frequencies section
			ixtw.writeEndElement();

			// Vectorize ranges
			ixtw.writeStartElement(RPIXML_RANGE_KM);
			ixtw.writeCharacters("\n");
			written = 0;

			for(int i = currentTrace.getStartFreqIndex(); 
					i <= currentTrace.getEndFreqIndex(); i++) {
				// This uses the same 6371.2 km factor and truncation as the row form.
				ixtw.writeCharacters(Integer.toString((int)(currentTrace.getRangeValue(i) * 6371.2d)));

				if (i != currentTrace.getEndFreqIndex())
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			// Close ranges section
			ixtw.writeEndElement();		

			// Close the current trace section
			ixtw.writeEndElement();
		}

		// Close the structure
		ixtw.writeEndElement();
	}

	/**
	 * @brief Writes the onboard profile information for all existing 
	 *        profiles -- one ProfilePoint element per point
	 * 
	 * @param si : object of the ScalingInfo class 
	 * @throws XMLStreamException
	 */
	public static void writeRecord_Profiles_byRow(ScalingInfo si) throws XMLStreamException {
		// For efficiency, we need to know how many profiles exist
		int profilesExist = 0;

		// Counting first supplies TotalNumber before any profile is written, and lets the method
		// write nothing when no trace has profile points.
		for (int j = 0; j < si.totalTraces(); ++j)
			if (si.getTrace(j).profileLength > 0)
				++profilesExist;

		// If no profiles exist, exit immediately
		if (profilesExist == 0)
			return;

		// This begins the profile structure
		ixtw.writeStartElement(RPIXML_PROFILES);
		ixtw.writeAttribute(RPIXML_TOTAL_NUMBER, Integer.toString(profilesExist));

		// Fill the coordinate math objects
		for(int j = 0; j < si.totalTraces(); ++j) {
			final Trace currentTrace = si.getTrace(j);

			// Conditionally write this profile
			if (currentTrace.profileLength < 1)  continue;

			// Begin this profile
			ixtw.writeStartElement(RPIXML_PROFILE);
			// TraceID keeps the trace's position j + 1, so IDs skip numbers when some traces have
			// no profile, while TotalNumber counts only the profiles written.
			ixtw.writeAttribute(RPIXML_TRACE_ID, Integer.toString(j + 1));
			ixtw.writeAttribute(RPIXML_TOTAL_POINTS, Integer.toString(currentTrace.profileLength));

			// Fill this profile
			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeEmptyElement(RPIXML_PROFILE_POINT);

				// Note that range is in kilometers for the profiling surrounds
				ixtw.writeAttribute(RPIXML_DENSITY_CM3, FC.doubleToString(currentTrace.profileNE[i], 3));

				// Coordinates and distances in Earth radii become whole kilometres through the
				// same 6371.2 factor, truncated toward zero. For example, -0.5 gives -3185 (from
				// -3185.6).
				ixtw.writeAttribute(RPIXML_GSM_X_KM, 
						Integer.toString((int)(currentTrace.profileGSM[i].getX() * 6371.2d)));
				ixtw.writeAttribute(RPIXML_GSM_Y_KM, 
						Integer.toString((int)(currentTrace.profileGSM[i].getY() * 6371.2d)));
				ixtw.writeAttribute(RPIXML_GSM_Z_KM, 
						Integer.toString((int)(currentTrace.profileGSM[i].getZ() * 6371.2d)));

				ixtw.writeAttribute(RPIXML_SM_X_KM, 
						Integer.toString((int)(currentTrace.profileSM[i].getX() * 6371.2d)));
				ixtw.writeAttribute(RPIXML_SM_Y_KM, 
						Integer.toString((int)(currentTrace.profileSM[i].getY() * 6371.2d)));
				ixtw.writeAttribute(RPIXML_SM_Z_KM, 
						Integer.toString((int)(currentTrace.profileSM[i].getZ() * 6371.2d)));

				ixtw.writeAttribute(RPIXML_GM_LONGITUDE_DEG, 
						FC.doubleToString(currentTrace.profileGM[i].getMagLongitude(), 3));
				ixtw.writeAttribute(RPIXML_GM_LATITUDE_DEG, 
						FC.doubleToString(currentTrace.profileGM[i].getMagLatitude(), 3));

				ixtw.writeAttribute(RPIXML_RANGE_TO_SPACECRAFT_KM, 
						Integer.toString((int)(currentTrace.profileRFS[i] * 6371.2d)));
				ixtw.writeAttribute(RPIXML_RANGE_TO_EARTH_KM, 
						Integer.toString((int)(currentTrace.profileRFE[i] * 6371.2d)));

				ixtw.writeAttribute(RPIXML_FCE_KHZ, 
						FC.doubleToString(currentTrace.profileFH[i], 3));
				ixtw.writeAttribute(RPIXML_ANGLE_TO_B_DEG, FC.doubleToString(currentTrace.profileBK[i], 3));
			}

			// Close the current profiling surrounds
			ixtw.writeEndElement();
		}

		// Close the profiling structure
		ixtw.writeEndElement();
	}

	/* Writes all profile information with one element per quantity,
	 * each holding a comma-separated list broken into lines of 10 items.
	 */
	public static void writeRecord_Profiles_byColumn(ScalingInfo si) throws XMLStreamException {
		// For efficiency, we need to know how many profiles exist
		int profilesExist = 0;

		// This counts and skips profiles exactly as writeRecord_Profiles_byRow does. Each quantity
		// then becomes its own element, using the ten-per-line list layout of the trace columns.
		for (int j = 0; j < si.totalTraces(); ++j)
			if (si.getTrace(j).profileLength > 0)
				++profilesExist;

		// If no profiles exist, exit immediately
		if (profilesExist == 0)
			return;

		// This begins the profile structure
		ixtw.writeStartElement(RPIXML_PROFILES);
		ixtw.writeAttribute(RPIXML_TOTAL_NUMBER, Integer.toString(profilesExist));

		// Fill the coordinate math objects
		for(int j = 0; j < si.totalTraces(); ++j) {
			final Trace currentTrace = si.getTrace(j);

			// Conditionally write this profile
			if (currentTrace.profileLength < 1)  continue;

			// Begin this profile
			ixtw.writeStartElement(RPIXML_PROFILE);
			ixtw.writeAttribute(RPIXML_TRACE_ID, Integer.toString(j + 1));
			ixtw.writeAttribute(RPIXML_TOTAL_POINTS, Integer.toString(currentTrace.profileLength));

			// Plasma density
			ixtw.writeStartElement(RPIXML_DENSITY_CM3);
			ixtw.writeCharacters("\n");
			int written = 0;

			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(FC.doubleToString(currentTrace.profileNE[i], 3));

				// The separator test against profileLength - 1 matches the end-index test used for
				// traces, so no comma follows the last value.
				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// GSM-X ranges
			ixtw.writeStartElement(RPIXML_GSM_X_KM);
			ixtw.writeCharacters("\n");
			written = 0;

			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(Integer.toString((int)(currentTrace.profileGSM[i].getX() * 6371.2d)));

				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// GSM-Y ranges
			ixtw.writeStartElement(RPIXML_GSM_Y_KM);
			ixtw.writeCharacters("\n");
			written = 0;

			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(Integer.toString((int)(currentTrace.profileGSM[i].getY() * 6371.2d)));

				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// GSM-Z ranges
			ixtw.writeStartElement(RPIXML_GSM_Z_KM);
			ixtw.writeCharacters("\n");
			written = 0;
			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(Integer.toString((int)(currentTrace.profileGSM[i].getZ() * 6371.2d)));

				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// SM-X ranges
			ixtw.writeStartElement(RPIXML_SM_X_KM);
			ixtw.writeCharacters("\n");
			written = 0;
			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(Integer.toString((int)(currentTrace.profileSM[i].getX() * 6371.2d)));

				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// SM-Y ranges
			ixtw.writeStartElement(RPIXML_SM_Y_KM);
			ixtw.writeCharacters("\n");
			written = 0;
			for(int i = 0; i < currentTrace.profileLength; i++) {
				ixtw.writeCharacters(Integer.toString((int)(currentTrace.profileSM[i].getY() * 6371.2d)));

				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// SM-Z ranges
			ixtw.writeStartElement(RPIXML_SM_Z_KM);
			ixtw.writeCharacters("\n");
			written = 0;
			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(Integer.toString((int)(currentTrace.profileSM[i].getZ() * 6371.2d)));

				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// GM longitudes
			ixtw.writeStartElement(RPIXML_GM_LONGITUDE_DEG);
			ixtw.writeCharacters("\n");
			written = 0;
			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(FC.doubleToString(currentTrace.profileGM[i].getMagLongitude(), 3));
				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// GM latitudes
			ixtw.writeStartElement(RPIXML_GM_LATITUDE_DEG);
			ixtw.writeCharacters("\n");
			written = 0;
			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(FC.doubleToString(currentTrace.profileGM[i].getMagLatitude(), 3));
				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// RFS ranges
			ixtw.writeStartElement(RPIXML_RANGE_TO_SPACECRAFT_KM);
			ixtw.writeCharacters("\n");
			written = 0;
			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(Integer.toString((int)(currentTrace.profileRFS[i] * 6371.2d)));
				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// RFE ranges
			ixtw.writeStartElement(RPIXML_RANGE_TO_EARTH_KM);
			ixtw.writeCharacters("\n");
			written = 0;
			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(Integer.toString((int)(currentTrace.profileRFE[i] * 6371.2d)));
				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// Electron gyrofrequencies
			ixtw.writeStartElement(RPIXML_FCE_KHZ);
			ixtw.writeCharacters("\n");
			written = 0;
			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(FC.doubleToString(currentTrace.profileFH[i], 3));
				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// Angles to the magnetic field
			ixtw.writeStartElement(RPIXML_ANGLE_TO_B_DEG);
			ixtw.writeCharacters("\n");
			written = 0;
			for(int i = 0; i < currentTrace.profileLength; ++i) {
				ixtw.writeCharacters(FC.doubleToString(currentTrace.profileBK[i], 1));
				if (i < currentTrace.profileLength - 1)
					ixtw.writeCharacters(", ");

				if (++written % 10 == 0)
					ixtw.writeCharacters("\n");
			}

			if (written % 10 != 0)
				ixtw.writeCharacters("\n");

			ixtw.writeEndElement();

			// Close the current profiling surrounds
			ixtw.writeEndElement();
		}

		// Close the profiling structure
		ixtw.writeEndElement();
	}

	/**
	 * @brief Opens the XMLStreamReader used for reading scaling records
	 * 
	 * @param in : stream holding the XML scaling records
	 * 
	 * @throws XMLStreamException 
	 */
	public static void setupReader(InputStream in) throws XMLStreamException {
		// Open up streaming resources
		xif = XMLInputFactory.newInstance();
		// Do not process DTDs or external entities
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		// readOneRecord reads from this static parser, so setupReader must run first.
		parser = xif.createXMLStreamReader(in);
	}

	/** 
	 * This member function reads the XMLStreamReader object and stores the data in the ScalingInfo object
	 * 
	 * @param si
	 * @throws XMLStreamException
	 */
	public void readOneRecord(ScalingInfo si) throws XMLStreamException {
		// Process the instance document
		while(parser.hasNext()) {
			// The loop runs until the stream is exhausted, not just through one record. Each
			// PlasmagramScalingRecord start calls si.init(), so after a file with several records
			// si holds only the last one. Start and end tags do the work, and every other event is
			// skipped.
			int whatsThis = parser.next();

			// Do something specific, depending on the type of element 
			// that is encountered
			switch(whatsThis) {
			case XMLStreamReader.START_ELEMENT:
				beginElement(si, parser); continue;
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.CDATA:
			case XMLStreamReader.SPACE:
				processBody(si, parser); continue;
			case XMLStreamReader.END_ELEMENT:
				endElement(si, parser); continue;
			case XMLStreamReader.ATTRIBUTE:
				continue;
			case XMLStreamReader.START_DOCUMENT:
				continue;
			case XMLStreamReader.END_DOCUMENT:
				continue;
			case XMLStreamReader.ENTITY_REFERENCE:
				continue;
			case XMLStreamReader.PROCESSING_INSTRUCTION:
				continue;
			case XMLStreamReader.COMMENT:
				continue;
			case XMLStreamReader.DTD:
				continue;
			case XMLStreamReader.NAMESPACE:
				continue;
			case XMLStreamReader.NOTATION_DECLARATION:
				continue;
			case XMLStreamReader.ENTITY_DECLARATION:
				continue;
			default:
				continue;
			}
		}
	}

	/**
	 * @brief Handles the opening tags from XMLStream reading 
	 * @param parser 
	 * @param si
	 */
	private void beginElement(ScalingInfo si, XMLStreamReader parser) {
		// Tag names with no case here are ignored, and so are unknown attributes in each inner
		// switch. A missing attribute leaves its field unchanged.
		final String tagName = parser.getLocalName();
		String attr;

		switch (tagName) {
		// This is included here for completeness, but it is not processed
		case RPIXML_PLASMAGRAM_SCALING_RECORDS:  return;

		// Start a new record
		case RPIXML_PLASMAGRAM_SCALING_RECORD:
			// Clearing first keeps values from a previous record out of this one. Anything the new
			// record omits stays at its initialized value.
			si.init();

			// Gather attributes
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				// This is now the proper attribute
				case RPIXML_START_TIME_EPOCH_MILLIS:
					// StartTimeUT and StartTime_EpochMillis both write startTime, and the last one
					// processed wins. In the order writeOneRecord lays them out,
					// StartTime_EpochMillis follows StartTimeUT, so for those files this
					// millisecond value is the one that remains.
					si.LXX.startTime.setTimeInMillis(FC.StringToLong(parser.getAttributeValue(i)));
					break;
				case RPIXML_START_TIME_UT:
					try {
						// A StartTimeUT that is not a valid xs:dateTime makes
						// newXMLGregorianCalendar throw IllegalArgumentException. Nothing here
						// catches it, so it ends readOneRecord. An ExposureTime that newDuration
						// cannot parse does the same.
						XMLGregorianCalendar c =
								DatatypeFactory.newInstance()
								.newXMLGregorianCalendar( parser.getAttributeValue(i) );
						// getSecond returns whole seconds, so any fractional part of the text is
						// dropped. These fields are interpreted in startTime's own time zone.
						si.LXX.startTime.set(c.getYear(), c.getMonth(), c.getDay(), 
								c.getHour(), c.getMinute(), c.getSecond());  
					} catch (DatatypeConfigurationException e) {
						e.printStackTrace();
					}
					break;
				case RPIXML_START_TIME_MISSION_ELAPSED_TIME_10MS:
					si.LXX.startMET = FC.StringToLong(parser.getAttributeValue(i));
					break;
				case RPIXML_MEASUREMENT_DURATION:
					try {
						Calendar cal = new GregorianCalendar();
						// Duration.getTimeInMillis needs a start instant because months and years
						// have no fixed length, so the period is measured from the epoch instant.
						// PT35S gives 35000 ms, and P1M gives the 31 days of January 1970, which
						// is 2678400000 ms.
						cal.setTimeInMillis(0);
						Duration d = DatatypeFactory.newInstance().newDuration(parser.getAttributeValue(i));
						si.LXX.duration_ms = d.getTimeInMillis(cal);
					} catch (DatatypeConfigurationException e) {
						e.printStackTrace();
					}
					break;
				}
			}

			// This runs after the attribute loop because StartTime_MissionElapsedTime_10ms and
			// ExposureTime can arrive in either order. Long division truncates, so 35000 ms and
			// 35050 ms both add 350. If ExposureTime is absent, duration_ms keeps whatever
			// si.init() left there.
			si.LXX.endMET = si.LXX.startMET + si.LXX.duration_ms / 100l;
			return;

		// This is also included for completeness
		case RPIXML_SPACECRAFT_LOCATION:  return;

		case RPIXML_GCI_LOCATION:	
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_X:
					si.LXX.SD.position_GEI_km[0] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Y:
					si.LXX.SD.position_GEI_km[1] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Z:
					si.LXX.SD.position_GEI_km[2] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				}
			}
			return;

		case RPIXML_GSM_LOCATION:
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_X:
					si.LXX.SD.position_GSM_km[0] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Y:
					si.LXX.SD.position_GSM_km[1] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Z:
					si.LXX.SD.position_GSM_km[2] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				}
			}
			return;

		case RPIXML_SM_LOCATION:	
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_X:
					si.LXX.SD.position_SM_km[0] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Y:
					si.LXX.SD.position_SM_km[1] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Z:
					si.LXX.SD.position_SM_km[2] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				}
			}
			return;

		// Repeat for orbit information
		case RPIXML_SPACECRAFT_ORBIT:  return;

		case RPIXML_SPACECRAFT_EPHEMERIS:
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_SEMIMAJOR_AXIS_KM:
					si.LXX.SD.semiMajorAxis = FC.StringToDouble(parser.getAttributeValue(i));
					// store in the ephemeris cascading format value
					si.LXX.preface.semiMajorAxis = (int)si.LXX.SD.semiMajorAxis;
					break;
				case RPIXML_ECCENTRICITY:
					si.LXX.SD.eccentricity = FC.StringToDouble(parser.getAttributeValue(i));
					// SD keeps the decimal value, while preface holds it as an integer count of
					// 3e-05 steps truncated toward zero. An eccentricity of 0.5 is stored as
					// 16666, and 0.00004 is stored as 1.
					si.LXX.preface.eccentricity = 
							(int)(si.LXX.SD.eccentricity / 3e-05);
					break;
				case RPIXML_COS_INCLINATION_ANGLE:
					// This uses the same 3e-05 step as the eccentricity. A cosine of 0.5 becomes
					// 16666, and a negative cosine truncates toward zero, so -0.5 becomes -16666.
					si.LXX.preface.inclinationAngleCos =
							(int)(FC.StringToDouble(parser.getAttributeValue(i)) / 3e-05);
					break;
				case RPIXML_ASCENDING_NODE_LONGITUDE_DEG:
					// Degrees become integer counts of 0.0055 degree, truncated. For example, 90
					// degrees gives 16363, because 90 / 0.0055 = 16363.6.
					si.LXX.preface.ascendingNodeLongitude = 
							(int)(FC.StringToDouble(parser.getAttributeValue(i)) / 0.0055);
					break;
				case RPIXML_ARGUMENT_OF_PERIGEE_DEG:
					// This uses the same 0.0055 degree step and truncation as the ascending node
					// longitude.
					si.LXX.preface.perigeeArgument =
							(int)(FC.StringToDouble(parser.getAttributeValue(i)) / 0.0055);
					break;
				case RPIXML_PERIAPSE_PASSAGE_MET_10MS:
					si.LXX.preface.periapseMet = FC.StringToLong(parser.getAttributeValue(i));
					break;
				}
			}
			return;

		case RPIXML_GCI_ORBIT_NORMAL:
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_X:
					si.LXX.SD.orbitNormal_GEI[0] = 
					FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Y:
					si.LXX.SD.orbitNormal_GEI[1] = 
					FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Z:
					si.LXX.SD.orbitNormal_GEI[2] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				}
			}
			return;

		case RPIXML_GSM_ORBIT_NORMAL:
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_X:
					si.LXX.SD.orbitNormal_GSM[0] = 
					FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Y:
					si.LXX.SD.orbitNormal_GSM[1] = 
					FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Z:
					si.LXX.SD.orbitNormal_GSM[2] = 
					FC.StringToDouble(parser.getAttributeValue(i));
					break;
				}
			}
			return;

		case RPIXML_SM_ORBIT_NORMAL:
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_X:
					si.LXX.SD.orbitNormal_SM[0] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Y:
					si.LXX.SD.orbitNormal_SM[1] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_Z:
					si.LXX.SD.orbitNormal_SM[2] = FC.StringToDouble(parser.getAttributeValue(i));
					break;
				}
			}
			return;

		// Note that the expert tag may or may not exist
		case RPIXML_EXPERT:
			for(int i = 0; i < parser.getAttributeCount(); i++) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_EXPERT_IDENT:
					// Only the identifier is kept; the name and the processing kind are read past.
					si.LXX.expertIdent = FC.StringToInteger(parser.getAttributeValue(i));
					break;
				// The name is not stored
				case RPIXML_EXPERT_NAME:
					break;
				// The processing type is not stored
				case RPIXML_EXPERT_HUMAN:
					break;
				}
			}

			return;

		// This is essentially an empty container, but it can accept attributes
		case RPIXML_LOCAL_PLASMA:
			// Clear any previous local plasma values
			si.localPlasma.reset();

			// Parse the attributes that are found here
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_PROCESSING_STATUS:
					si.localPlasma.setStatus(parser.getAttributeValue(i));
					break;
				}
			}
			return;

		// This is an empty element, but it can accept attributes
		case RPIXML_PROJECTED_TO_MEASUREMENT_START:
			// Parse the attributes that are found here
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_FCE_KHZ:
					si.localPlasma.setGyroFrequencyAtStart(
							FC.StringToDouble(parser.getAttributeValue(i)));
					break;
				case RPIXML_FPE_KHZ:
					si.localPlasma.setPlasmaFrequencyAtStart(
							FC.StringToDouble(parser.getAttributeValue(i)));
					break;
				}
			}
			return;

		// Average change rates of the local plasma frequencies
		case RPIXML_AVERAGE_CHANGE_RATE:
			// Parse the attributes that are found here
			double fceDrift_kHz_per_s = 0d;
			double fpeDrift_kHz_per_s = 0d;

			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_FCE_KHZ_SEC:
					fceDrift_kHz_per_s = 
					FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_FPE_KHZ_SEC:
					fpeDrift_kHz_per_s = 
					FC.StringToDouble(parser.getAttributeValue(i));
					break;
				}
			}

			// We need to set this variable in the changing medium class
			si.LXX.CM.setPerSecGradients(fceDrift_kHz_per_s, fpeDrift_kHz_per_s);
			return;

		// These tags refer to the frequency and range tracings from the scaling trace information
		case RPIXML_TRACES:
			// Parse the attributes that are found here
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_TOTAL_NUMBER:
					totalElements = FC.StringToInteger(parser.getAttributeValue(i)); 
					break;
				}
			}

			return;

		// This tag uses Trace Identification and RPIXML_TOTAL_POINTS to find the corresponding Trace Object
		case RPIXML_TRACE:
			// A trace is appended for every Trace element before its attributes are read. TraceID
			// minus one must then equal that trace's position, which holds when traces are
			// numbered 1, 2, 3 in document order, as the writers do.
			si.addTrace();
			// Find a corresponding trace and record how many points it has
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_TRACE_ID:
					// Aware the Trace Numbering 1, 2, 3, ....
					currentElement = FC.StringToInteger(parser.getAttributeValue(i)) - 1;
					break;
				case RPIXML_TOTAL_POINTS:
					totalPoints = FC.StringToInteger(parser.getAttributeValue(i));
					currentPoint = 0;
					break;
				}
			}

			return;

		// These points exist within a trace with a specific index which will be identified based on the order of their appearance
		case RPIXML_TRACE_POINT:
			// Find a corresponding trace point and read out the values that are relevant to this measurement
			int frequencyIndex = 0;
			double range     = 0d;

			// Points attach to the trace whose TraceID the latest Trace start tag set, so each
			// TracePoint must follow its Trace element. Trace values come only from TracePoint
			// attributes, which is the layout of writeRecord_Traces_byRow. Element text is never
			// consumed, because processBody does nothing.
			Trace currentTrace = si.getTrace(currentElement);

			for(int i = 0; i < parser.getAttributeCount(); i++) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				// The frequency is given in kilohertz; map it to the nearest legal frequency index
				case RPIXML_FREQUENCY_KHZ:
					frequencyIndex = si.LXX.preface.frequencyToLegalIndex(
							FC.StringToDouble(parser.getAttributeValue(i)));
					break;
				case RPIXML_RANGE_KM:
					// km in the file; a Trace holds Earth radii (6371.2 km), as the writers assume
					range = FC.StringToDouble(parser.getAttributeValue(i)) / 6371.2d;
					break;
				}
			}

			// The first point of the trace sets the start frequency, later points the end frequency
			if (currentPoint == 0) {
				currentTrace.setStartFreq(frequencyIndex);
			}
			else {
				// The last point read fixes the end index, so points must arrive in ascending
				// frequency order, as the writers emit them. A trace with a single point never
				// reaches this branch, so its end index is not set here.
				currentTrace.setEndFreq(frequencyIndex);
			}

			// Parse this point
			currentTrace.setRangeValue(frequencyIndex, range);

			// Finished with this point
			++currentPoint;

			return;

		case RPIXML_PROFILES: 
			// Parse the attributes that are found here
			for(int i = 0; i < parser.getAttributeCount(); i++) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_TOTAL_NUMBER:
					// Total Profile Surrounds
					totalElements = FC.StringToInteger(parser.getAttributeValue(i)); 
					break;
				}
			}
			return;

		case RPIXML_PROFILE:
			// Find a corresponding trace and record how many points it has
			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);
				switch(attr) {
				case RPIXML_TRACE_ID:
					// Set up the trace that will contain the profile surrounds
					currentElement = FC.StringToInteger(parser.getAttributeValue(i)) - 1;
					break;
				case RPIXML_TOTAL_POINTS:
					totalPoints = FC.StringToInteger(parser.getAttributeValue(i));

					// The first point in the profile has the first index
					currentPoint = 0;
					break;
				}

				// Set this length
				currentTrace = si.getTrace(currentElement);
				// This runs on every attribute pass. When TraceID comes before TotalPoints, as the
				// writers order them, the final pass has both values and sets the length on the
				// right trace. If TotalPoints is missing, totalPoints keeps the value from the
				// previous Trace or Profile element. A Profile creates no trace, so the Traces
				// section must be read before it.
				currentTrace.profileLength = totalPoints;
			}

			return;

		// This tag tells us about individual points in a profile
		case RPIXML_PROFILE_POINT:
			// Find a corresponding point of the profile and read out its information
			double density, xgsm, ygsm, zgsm, xsm, ysm, zsm, maglong, maglat;
			density = xgsm = ygsm = zgsm = xsm = ysm = zsm = maglong = maglat = 0d;

			// This uses the trace and currentPoint set by the latest Profile element. currentPoint
			// indexes the profile arrays and rises by one per ProfilePoint, so points are stored
			// in document order.
			currentTrace = si.getTrace(currentElement);

			for(int i = 0; i < parser.getAttributeCount(); ++i) {
				attr = parser.getAttributeLocalName(i);

				switch(attr) {
				case RPIXML_DENSITY_CM3:
					density = FC.StringToDouble(parser.getAttributeValue(i)); 
					// The value is stored as float, so only about seven significant digits
					// survive.
					currentTrace.profileNE[currentPoint] = (float)density;
					// Also store the corresponding plasma frequency
					currentTrace.profileFN[currentPoint] = (float)(PlasmaMath.concentraion2Freq(density)*1000d);
					break;

				case RPIXML_GSM_X_KM:
					xgsm = FC.StringToDouble(parser.getAttributeValue(i)); 
					break;
				case RPIXML_GSM_Y_KM:
					ygsm = FC.StringToDouble(parser.getAttributeValue(i)); 
					break;
				case RPIXML_GSM_Z_KM:
					zgsm = FC.StringToDouble(parser.getAttributeValue(i)); 
					break;
				case RPIXML_SM_X_KM:
					xsm = FC.StringToDouble(parser.getAttributeValue(i)); 
					break;
				case RPIXML_SM_Y_KM:
					ysm = FC.StringToDouble(parser.getAttributeValue(i)); 
					break;
				case RPIXML_SM_Z_KM:
					zsm = FC.StringToDouble(parser.getAttributeValue(i)); 
					break;
				case RPIXML_GM_LONGITUDE_DEG:
					maglong = FC.StringToDouble(parser.getAttributeValue(i)); 
					break;
				case RPIXML_GM_LATITUDE_DEG:
					maglat  = FC.StringToDouble(parser.getAttributeValue(i)); 
					break;

				case RPIXML_RANGE_TO_SPACECRAFT_KM:
					currentTrace.profileRFS[currentPoint] = (float)(FC.StringToDouble(parser.getAttributeValue(i)) / 6371.2d);
					break;
				case RPIXML_RANGE_TO_EARTH_KM:
					currentTrace.profileRFE[currentPoint] = (float)(FC.StringToDouble(parser.getAttributeValue(i)) / 6371.2d);
					break;
				case RPIXML_FCE_KHZ:
					currentTrace.profileFH[currentPoint] = (float)FC.StringToDouble(parser.getAttributeValue(i));
					break;
				case RPIXML_ANGLE_TO_B_DEG:
					currentTrace.profileBK[currentPoint] = (float)FC.StringToDouble(parser.getAttributeValue(i));
					break;
				}
			}

			// Instance the coordinates with this data; the km of the file back to Earth radii, as the
			// ranges above
			currentTrace.profileGSM[currentPoint] = new R3(xgsm / 6371.2d, ygsm / 6371.2d, zgsm / 6371.2d);
			currentTrace.profileSM[currentPoint] = new R3(xsm / 6371.2d, ysm / 6371.2d, zsm / 6371.2d);
			currentTrace.profileGM[currentPoint] = new GroundCoord(maglat, maglong);
			currentTrace.profileGM[currentPoint].setMagCoord(maglat, maglong);

			// Proceed to the next point
			++currentPoint;
		}
	}

	/**
	 * Handles the data element from reading a reading tag 
	 * 
	 * @param parser
	 * @param si
	 */
	private void processBody(ScalingInfo si, XMLStreamReader parser) {
		// Nothing needs to be done here, but it is present for later alterations
	}

	/**
	 * @brief Calculates data processing information after the xml data stream read is complete
	 * 
	 * 
	 * @param parser
	 * @param si
	 */
	private void endElement(ScalingInfo si, XMLStreamReader parser) {
		switch (parser.getLocalName()) {
		// Coordinate setup waits for the record's end tag, so every location and orbit element of
		// that record has been read first.
		case RPIXML_PLASMAGRAM_SCALING_RECORD:
			// Set up the spacecraft coordinate data once the record is read
			si.LXX.SD.setupSpacecraftCoordinates();  return;
		default:
			return;
		}
	}

}
