/*
 * Writes one metadata record for a single RPI plasmagram image through the inherited XML writer
 * `ixtw`. `writeOneRecord` calls the helpers in a fixed sequence, and that sequence is the order
 * of the elements in the output. Each helper closes every element it opens, so the document stays
 * balanced between calls. `writeOneRecord` opens the `result` and `ESPAS_Result` wrappers itself;
 * the source and capability helpers must run inside them. The identifier from `writeOneRecord` and
 * the `name` from `writeSource` use the same pattern, so both name the same image.
 */
package GalroRen;

import javax.xml.stream.XMLStreamException;

/**
 * This class writes the metadata file for a single IMAGE file used by ESPAS.
 */
public class FilePlasmagramESPASMetadata extends FileESPASMetadata
{
	private final static String VERSION="0.1";
	
	public static void writeOneRecord(final ScalingInfo si,
					final int measurementIdent,
					final ESPAS_CompositeProcess_Plasmagrams process,
					final int did,
					final String dname,
					final int sid,
					final String sname,
					final String expertComment
				) throws XMLStreamException
	{
		writeTimestamp(si.LXX);
		writeProcedure(process.getUrl());
		writeOPandFOI();
		// Same prefix and "_E<sid>_D<did>" suffix as the name in writeSource, e.g. 7, sid 2 and
		// did 3 give "IMAGE_RPI_PlasmagramImage_7_E2_D3".
		writeIdentifier("IMAGE_RPI_PlasmagramImage_",measurementIdent,"_E"+sid+"_D"+did);
		writeDescription(dname,sname,expertComment);
		writeLocalExtent(si);
		writeStatusAndResolution();
		ixtw.writeEmptyElement("permission");     //  empty
		writeRelatedParty();
		// Both wrappers stay open so writeSource and writeUsedCapability_plasmagram write inside
		// ESPAS_Result; the two end calls below close them in reverse order.
		ixtw.writeStartElement("result");
		ixtw.writeStartElement("ESPAS_Result");
		writeSource(measurementIdent,sid,sname,did,dname);
		writeUsedCapability_plasmagram(process);
		ixtw.writeEndElement(); // ESPAS_Result
		ixtw.writeEndElement(); // result
		writeProject();
	}
	
	static void writeOPandFOI() throws XMLStreamException
	{
		// The href attribute is written right after the empty element because StAX attaches an
		// attribute to the most recently started element.
		ixtw.writeEmptyElement("om:observedProperty");      
		ixtw.writeAttribute("xlink:href","http://ontology.espas-fp7.eu/compositeObservedProperty/rx_signalStrength_E-field");
		ixtw.writeStartElement("om:featureOfInterest");
		ixtw.writeStartElement("ESPAS_FeatureOfInterest");
		ixtw.writeAttribute("gml:id","foi1");
		ixtw.writeEmptyElement("namedRegion");
		ixtw.writeAttribute("xlink:href","http://ontology.espas-fp7.eu/featureOfInterest/Plasmasphere");
		ixtw.writeEndElement(); // ESPAS_FeatureOfInterest
		ixtw.writeEndElement(); // om:featureOfInterest
		ixtw.writeEmptyElement("om:result");      //  empty
	}	
	
	/**
	 * Names of two characters or fewer count as absent and add no clause, so "" or "AB" are
	 * skipped, while an empty expert comment is the only one dropped. A null argument throws
	 * NullPointerException. With display "XYZ", scaling "" and no comment, the text is the base
	 * sentence plus ", optimized for display by XYZ.".
	 */
	static void writeDescription(final String nameDisplay,final String nameScaling,final String expertComment) throws XMLStreamException
	{
		String description="This image is built by using the raw image of RPI plasmagram";
		if(nameDisplay.length()>2)
			description += ", optimized for display by "+nameDisplay;
		// Ends the first sentence whether or not the display clause was added.
		description +=".";
		if(nameScaling.length()>2)
			description += " Plasmagram-derived Level 2 products for this plasmagram are provided by "+nameScaling+".";
		if(!expertComment.isEmpty())
			description += " Expert comments were provided: ..."+expertComment;
		ixtw.writeStartElement("description");
		ixtw.writeCharacters(description);
		ixtw.writeEndElement(); // description
	}
	
	/**
	 * The caller passes (measurementIdent, sid, sname, did, dname), so expertIdent is the scaling
	 * expert and expertIdentDisplay the display expert.
	 */
	static void writeSource(final int measurementIdent,final int expertIdent,final String nameScaling,final int expertIdentDisplay,final String nameDisplay) throws XMLStreamException
	{
		String description="This URL points to one of the RPI plasmagram images, "+
				"a raster plot of received signal strength"+
				"(color scale) as a function of echo delay (virtual range) (vertical axis) "+
				"and sounder frequency (horizontal axis) of the transmitted pulses";
		if(nameDisplay.length()>2)
			description += ". The image was optimized for display by "+nameDisplay;
		description +=".";
		if(nameScaling.length()>2)
			description += " Plasmagram-derived Level 2 products for this image are provided by "+nameScaling+".";
		ixtw.writeStartElement("source");
		ixtw.writeStartElement("ESPAS_OnlineResource");
		ixtw.writeEmptyElement("serviceFunction");      //  empty
		ixtw.writeAttribute("xlink:href","http://ontology.espas-fp7.eu/serviceFunction/Download");
		ixtw.writeStartElement("linkage");
		ixtw.writeStartElement("URL");
		// Sets the default namespace on URL as a plain attribute.
		ixtw.writeAttribute("xmlns","http://www.isotc211.org/2005/gmd");
		// The query carries all three ids, e.g. mid=7&eid=2&did=3.
		ixtw.writeCharacters("http://datacenter.example/common/ShowPlasmagram?"+"mid="+measurementIdent+
				"&eid="+expertIdent+"&did="+expertIdentDisplay);
		ixtw.writeEndElement(); // URL
		ixtw.writeEndElement(); // linkage
		ixtw.writeStartElement("name");
		ixtw.writeCharacters("IMAGE_RPI_PlasmagramImage_"+measurementIdent+"_E"+expertIdent+"_D"+expertIdentDisplay);
		ixtw.writeEndElement(); // name
		ixtw.writeStartElement("protocol");
		ixtw.writeCharacters("HTTP");
		ixtw.writeEndElement(); // protocol
		ixtw.writeStartElement("description");
		ixtw.writeCharacters(description);
		ixtw.writeEndElement(); // description
		ixtw.writeEmptyElement("dataFormat");      //  empty
		ixtw.writeAttribute("xlink:href","http://ontology.espas-fp7.eu/resultDataFormat/image-png");
		ixtw.writeEndElement(); // ESPAS_OnlineResource
		ixtw.writeEndElement(); // source
	}
	
	/**
	 * Writes two capability links, both formed by appending a fragment to the process URL.
	 */
	static void writeUsedCapability_plasmagram(final ESPAS_CompositeProcess_Plasmagrams process) throws XMLStreamException
	{
		ixtw.writeEmptyElement("usedProcessCapability");      //  empty
		ixtw.writeAttribute("xlink:href",process.getUrl()+"#waveElectricFieldStrength_EM");
		ixtw.writeEmptyElement("usedProcessCapability");      //  empty
		ixtw.writeAttribute("xlink:href",process.getUrl()+"#waveElectricFieldStrength_ES");
	}
}
