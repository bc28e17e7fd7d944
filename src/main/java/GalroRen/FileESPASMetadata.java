/*
 * Writes an ESPAS observation metadata XML document through one indenting StAX writer held in
 * static fields. setupWriter must run first, because every other writer method dereferences ixtw.
 * writeHeader then opens the document and the root ESPAS_Observation element, which stays open.
 * The body writers each emit a balanced element group inside it. finalizeWriting closes the root
 * and the writer. Because the writer state is static and shared, only one export can be in
 * progress at a time.
 */
package GalroRen;

import General.FC;
import General.TimeScale;

import com.sun.xml.txw2.output.IndentingXMLStreamWriter;

import java.io.OutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class FileESPASMetadata {
	private static final String VERSION = "0.1";
	/**
	 * These fields are replaced on every setupWriter call, so starting a second document before
	 * finalizeWriting redirects all later output to the new stream.
	 */
	static XMLOutputFactory xof=null;
	static XMLStreamWriter xtw=null;
	static IndentingXMLStreamWriter ixtw = null;
	static XMLInputFactory xif = null;
	static XMLStreamReader  parser = null;
	private static int totalElements=0;
	private static int currentElement=0;
	private static int totalPoints=0;
	private static int currentPoint=0;

	/**
	 * The encoding passed here must agree with the "UTF-8" declared in writeStartDocument. The
	 * wrapper puts each element on its own line, indented four spaces per nesting level.
	 */
	public static void setupWriter(OutputStream out) throws XMLStreamException {
		xof = XMLOutputFactory.newInstance();
		xtw = xof.createXMLStreamWriter(out, "UTF-8");
		ixtw = new IndentingXMLStreamWriter (xtw);
		ixtw.setIndentStep("    "); // four spaces
	}

	/**
	 * @param content - the type of content in the exported file
	 * @throws XMLStreamException 
	 */
	public static void writeHeader(String appName, String appVersion, String content) throws XMLStreamException{
		// The namespace declarations are written as ordinary attributes with literal qualified
		// names, so the prefixes xsi, xlink, gml and om are declared on the root for every later
		// element. The explicit newline after each comment keeps each comment on its own line. The
		// root element is deliberately not closed here.
		TimeScale now = new TimeScale();
		ixtw.writeStartDocument("UTF-8","1.0");
		ixtw.writeStartElement("ESPAS_Observation");
		ixtw.writeAttribute("xmlns", "http://schemas.espas-fp7.eu/2.1");
		ixtw.writeAttribute("xsi:schemaLocation", "http://schemas.espas-fp7.eu/2.1 http://schemas.espas-fp7.eu/xsd/2.1/espas.xsd");
		ixtw.writeAttribute("xmlns:espas", "http://schemas.espas-fp7.eu/2.1");
		ixtw.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		ixtw.writeAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
		ixtw.writeAttribute("xmlns:gml", "http://www.opengis.net/gml/3.2");
		ixtw.writeAttribute("xmlns:om", "http://www.opengis.net/om/2.0");
		ixtw.writeAttribute("gml:id", "pr1");
		ixtw.writeCharacters("\n\n");
		ixtw.writeComment("Lowell GIRO Data Center (LGDC)"); ixtw.writeCharacters("\n");
		ixtw.writeComment("NASA IMAGE Radio Plasma Imager (RPI) Archive"); ixtw.writeCharacters("\n");
		ixtw.writeComment("Lowell RPI Intelligent Resident Archive (RIRA)"); ixtw.writeCharacters("\n");
		ixtw.writeComment(content); ixtw.writeCharacters("\n");
		ixtw.writeComment("Export record produced at "+now.toHumanUT()+" by "+appName+" V"+appVersion); ixtw.writeCharacters("\n");
		ixtw.writeComment(""); ixtw.writeCharacters("\n");
	}

	/**
	 * writeEndElement closes the innermost open element. It closes the root only if every element
	 * opened by the body writers has already been closed.
	 */
	public static void finalizeWriting() throws XMLStreamException {
		ixtw.writeEndElement(); // "ESPAS_Observation"
		ixtw.writeEndDocument();
		ixtw.flush();
		ixtw.close();
	}

	/**
	 * @param LXX - record whose start time and duration give the observation period
	 * @throws XMLStreamException 
	 */
	public static void writeTimestamp(RpiLXX LXX) throws XMLStreamException {
		// The begin is startTime and the end is startTime's milliseconds plus duration_ms; for
		// example, 1000 ms plus 2500 ms gives an end of 3500 ms. The gml:id values tp1, tib, tie
		// and rt1 are fixed, so this method should be called once per document to keep ids unique.
		ixtw.writeStartElement("om:phenomenonTime");
		ixtw.writeStartElement("gml:TimePeriod");
		ixtw.writeAttribute("gml:id", "tp1");
		// begin of the time period
		ixtw.writeStartElement("gml:begin");
		ixtw.writeStartElement("gml:TimeInstant");
		ixtw.writeAttribute("gml:id", "tib");
		ixtw.writeStartElement("gml:timePosition");
		ixtw.writeCharacters(LXX.startTime.toFormatISO8601());
		ixtw.writeEndElement(); // "gml:timePosition"
		ixtw.writeEndElement(); // "gml:TimeInstant"
		ixtw.writeEndElement(); // "gml:begin"
		// end of the period
		ixtw.writeStartElement("gml:end");
		ixtw.writeStartElement("gml:TimeInstant");
		ixtw.writeAttribute("gml:id", "tie");
		ixtw.writeStartElement("gml:timePosition");
		TimeScale endTime = new TimeScale(LXX.startTime.getTimeInMillis()+LXX.duration_ms);
		ixtw.writeCharacters(endTime.toFormatISO8601());
		ixtw.writeEndElement(); // "gml:timePosition"
		ixtw.writeEndElement(); // "gml:TimeInstant"
		ixtw.writeEndElement(); // "gml:end"
		ixtw.writeEndElement(); // "gml:TimePeriod"
		ixtw.writeEndElement(); // "om:phenomenonTime"
		// results timestamp
		ixtw.writeStartElement("om:resultTime");
		ixtw.writeStartElement("gml:TimeInstant");
		ixtw.writeAttribute("gml:id", "rt1");
		ixtw.writeStartElement("gml:timePosition");
		ixtw.writeCharacters(LXX.startTime.toFormatISO8601());
		ixtw.writeEndElement(); // "gml:timePosition"
		ixtw.writeEndElement(); // "gml:TimeInstant"
		ixtw.writeEndElement(); // "om:resultTime"
	}

	/**
	 * @param url - an URL of the associated CompositeProcess description
	 * @throws XMLStreamException 
	 */
	static void writeProcedure(String url) throws XMLStreamException {
		// writeAttribute applies to the most recently started element, so it must directly follow
		// writeEmptyElement.
		ixtw.writeEmptyElement("om:procedure");
		ixtw.writeAttribute("xlink:href", url);		
	}

	/**
	 * @param filename - the name of the Plasmagram referenced in the RPI Data Server
	 * @throws XMLStreamException 
	 */
	static void writeRelatedPlasmagram(String filename) throws XMLStreamException {
		// Empty elements need no end call, so the two writeEndElement calls close
		// ObservationContext and then the outer om:relatedObservation, whatever their trailing
		// labels say. The link is built from the filename, so "X" becomes .../observation/rpi/X/1.
		ixtw.writeStartElement("om:relatedObservation");
		ixtw.writeStartElement("om:ObservationContext");
		ixtw.writeEmptyElement("om:role");
		ixtw.writeAttribute("xlink:href", "http://ontology.espas-fp7.eu/relatedObservationRole/derivedFrom");
		ixtw.writeEmptyElement("om:relatedObservation");
		ixtw.writeAttribute("xlink:href", "http://resources.espas-fp7.eu/observation/rpi/"+filename+"/1");
		ixtw.writeEndElement(); // "om:relatedObservation"
		ixtw.writeEndElement(); // "om:ObservationContext"
	}

	/**
	 * @param prefix - beginning of the local ID
	 * @param mid - number placed between prefix and suffix in the local ID
	 * @param suffix - end of the local ID
	 * @throws XMLStreamException 
	 */
	static void writeIdentifier(String prefix, int mid, String suffix) throws XMLStreamException {
		// localID is plain string concatenation, so ("a", 5, "b") gives "a5b". Both dates come
		// from the same now, so they are always equal.
		TimeScale now = new TimeScale();
		ixtw.writeStartElement("identifier");
		ixtw.writeStartElement("ESPAS_Identifier");
		ixtw.writeStartElement("localID");
		ixtw.writeCharacters(prefix+mid+suffix);
		ixtw.writeEndElement(); // "localID"
		ixtw.writeStartElement("namespace");
		ixtw.writeCharacters("uml");
		ixtw.writeEndElement(); // "namespace"
		ixtw.writeStartElement("version");
		ixtw.writeCharacters("1");
		ixtw.writeEndElement(); // "version"
		ixtw.writeStartElement("creationDate");
		ixtw.writeCharacters(now.toFormatISO8601());
		ixtw.writeEndElement(); // "creationDate"
		ixtw.writeStartElement("lastModificationDate");
		ixtw.writeCharacters(now.toFormatISO8601());
		ixtw.writeEndElement(); // "lastModificationDate"
		ixtw.writeEndElement(); // "ESPAS_Identifier"
		ixtw.writeEndElement(); // "identifier"
	}

	/**
	 * @param si - ScalingInfo holding the spacecraft position in GSM coordinates
	 * @throws XMLStreamException 
	 */
	static void writeLocalExtent(ScalingInfo si) throws XMLStreamException {
		// Writes the spacecraft position as x, y and z in km, each with one decimal and separated
		// by spaces. This requires si.LXX.SD and its three-element position_GSM_km array to be
		// present.
		ixtw.writeStartElement("geographicExtent");
		ixtw.writeStartElement("EX_BoundingPolygon");
		// Redeclaring the default namespace here puts the unprefixed polygon element in the gmd
		// namespace, while gml-prefixed elements keep the gml namespace.
		ixtw.writeAttribute("xmlns", "http://www.isotc211.org/2005/gmd");
		ixtw.writeStartElement("polygon");
		ixtw.writeStartElement("gml:Point");
		ixtw.writeAttribute("gml:id", "p1");
		ixtw.writeAttribute("srsName", "http://ontology.espas-fp7.eu/crs/GSM");
		ixtw.writeStartElement("gml:pos");
		ixtw.writeCharacters(FC.doubleToString(si.LXX.SD.position_GSM_km[0], 1)+" "+
			FC.doubleToString(si.LXX.SD.position_GSM_km[1], 1)+" "+
			FC.doubleToString(si.LXX.SD.position_GSM_km[2], 1));
		ixtw.writeEndElement(); // "gml:pos"
		ixtw.writeEndElement(); // "gml:Point"
		ixtw.writeEndElement(); // "polygon"
		ixtw.writeEndElement(); // "EX_BoundingPolygon"
		ixtw.writeEndElement(); // "geographicExtent"
	}

	/**
	 * Writes two fully closed relatedParty blocks, first the data provider and then the point of
	 * contact.
	 */
	static void writeRelatedParty() throws XMLStreamException {
		ixtw.writeStartElement("relatedParty");
		ixtw.writeStartElement("ESPAS_ResponsiblePartyInfo");
		ixtw.writeEmptyElement("role");
		ixtw.writeAttribute("xlink:href", "http://ontology.espas-fp7.eu/relatedPartyRole/DataProvider");
		ixtw.writeEmptyElement("party");
		ixtw.writeAttribute("xlink:href", "http://resources.espas-fp7.eu/organisation/uml/UML/1");
		ixtw.writeEndElement(); // "ESPAS_ResponsiblePartyInfo"
		ixtw.writeEndElement(); // "relatedParty"
		// 2-nd responsible party
		ixtw.writeStartElement("relatedParty");
		ixtw.writeStartElement("ESPAS_ResponsiblePartyInfo");
		ixtw.writeEmptyElement("role");
		ixtw.writeAttribute("xlink:href", "http://ontology.espas-fp7.eu/relatedPartyRole/PointOfContact");
		ixtw.writeEmptyElement("party");
		ixtw.writeAttribute("xlink:href", "http://resources.espas-fp7.eu/individual/uml/pcontact/1");
		ixtw.writeEndElement(); // "ESPAS_ResponsiblePartyInfo"
		ixtw.writeEndElement(); // "relatedParty"
	}

	static void writeStatusAndResolution() throws XMLStreamException {
		ixtw.writeEmptyElement("status");
		ixtw.writeAttribute("xlink:href", "http://ontology.espas-fp7.eu/status/Completed");
		ixtw.writeStartElement("temporalResolution");
		// This ISO 8601 duration has zero date parts, and its time part T0H04M0S is four minutes.
		ixtw.writeCharacters("P0Y0M0DT0H04M0S"); // 4 minutes
		ixtw.writeEndElement(); // "temporalResolution"
	}

	/**
	 * An empty element that links the export to the project resource.
	 */
	static void writeProject() throws XMLStreamException {
		ixtw.writeEmptyElement("project");
		ixtw.writeAttribute("xlink:href", "http://resources.espas-fp7.eu/project/uml/RIRA/1");
	}
}
