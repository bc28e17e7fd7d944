/*
 * Writes one ESPAS observation record as XML for an expert's scaling of an IMAGE RPI plasmagram,
 * through the stream writer ixtw, which is not declared here and so comes from FileESPASMetadata.
 * writeOneRecord writes the header elements in a fixed order, then a result block whose shape
 * depends on the process. For the profile process it writes two segments, one at the spacecraft
 * position and one along the derived density curve. For any other process it writes one source
 * plus capability links. Each helper closes every element it opens, so the calls must nest
 * correctly inside the record that writeOneRecord is filling.
 */
package GalroRen;

import Expert.Expert;

import General.FC;
import General.R3;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamException;

public class FileScalingESPASMetadata extends FileESPASMetadata{
/**
 * The body is empty, so any IOException can only come from the implicit call to the parent
 * constructor.
 */
public FileScalingESPASMetadata() throws IOException{
  }
/**
 * Elements are written in call order, so reordering these calls changes the XML sequence. The
 * process value chooses both the extent and the result layout.
 */
public static void writeOneRecord(ScalingInfo si,int measurementIdent,ESPAS_CompositeProcess_PlasmagramDerived process,String relatedPlasmagram,Expert expert,String expertComment) throws XMLStreamException{
   writeRelatedPlasmagram(relatedPlasmagram);
   writeTimestamp(si.LXX);
   writeProcedure(process.getUrl());
   writeOPandFOI();
   writeIdentifier("IMAGE_RPI_PlasmagramDerived_",measurementIdent,"_E"+expert.getIdent());
   writeDescription(expert.getFullName(), expertComment);
   // The profile process skips the record-level extent because each of its segments writes its own
   // segmentGeographicExtent.
   if(process!=ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_PROFILE) writeLocalExtent(si);
   writeStatusAndResolution();
   writeRelatedParty();
   // These two elements stay open across the branch below and are closed at the end of
   // writeOneRecord.
   ixtw.writeStartElement("result");
     ixtw.writeStartElement("ESPAS_Result");
   if(process==ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_PROFILE){
      writeLocalResultSegment(si,measurementIdent,expert.getIdent());
      writeRemoteResultSegment(si,measurementIdent,expert.getIdent());
   }else{
   writeSource(measurementIdent,expert.getIdent());       
   // The echo-trace capability is linked only when at least one trace exists.
   if(si.totalTraces()>0) writeUsedCapability_traces();
   if(si.localPlasma.isAvailable()) writeUsedCapability_resonances(si);
   }
     ixtw.writeEndElement(); //ESPAS_Result
   ixtw.writeEndElement(); //result
  writeProject();
  }
static void writeOPandFOI() throws XMLStreamException{
  // The observed property and feature of interest are the same for every record, and om:result is
  // written as an empty element.
  ixtw.writeEmptyElement("om:observedProperty");
   ixtw.writeAttribute("xlink:href","http://ontology.espas-fp7.eu/compositeObservedProperty/rpi_plasmagramDerived");
  ixtw.writeStartElement("om:featureOfInterest");
   ixtw.writeStartElement("ESPAS_FeatureOfInterest");
    ixtw.writeAttribute("gml:id","foi1");
    ixtw.writeEmptyElement("namedRegion");
     ixtw.writeAttribute("xlink:href","http://ontology.espas-fp7.eu/featureOfInterest/Plasmasphere");
   ixtw.writeEndElement();//ESPAS_FeatureOfInterest
  ixtw.writeEndElement();//om:featureOfInterest
  ixtw.writeEmptyElement("om:result");
  }
static void writeDescription(String name,String expertComment) throws XMLStreamException{
  ixtw.writeStartElement("description");
   ixtw.writeCharacters("This observation corresponds to the data product that combines in situ characteristic plasma frequencies, echo traces, and 1D field-aligned electron density derived by "+name+" from a plasmagram recorded by IMAGE RPI instrument.");
   // The comment is appended only when it is non-empty. A null comment throws a
   // NullPointerException at isEmpty().
   if(!expertComment.isEmpty()) ixtw.writeCharacters(" Expert comments were provided: ..."+expertComment); 
  ixtw.writeEndElement();
  }

/**
 * The download URL and the name are both built from the two idents. For example, measurementIdent
 * 42 and expertIdent 7 give the name IMAGE_RPI_PlasmagramDerived_42_E7 and a URL ending in
 * mid=42&eid=7.
 */
static void writeSource(int measurementIdent,int expertIdent) throws XMLStreamException{
  ixtw.writeStartElement("source");
   ixtw.writeStartElement("ESPAS_OnlineResource");
    ixtw.writeEmptyElement("serviceFunction");
    ixtw.writeAttribute("xlink:href","http://ontology.espas-fp7.eu/serviceFunction/Download");
    ixtw.writeStartElement("linkage");
     ixtw.writeStartElement("URL");
     // writeAttribute emits xmlns as an ordinary attribute on URL, so this element is in the gmd
     // namespace.
     ixtw.writeAttribute("xmlns", "http://www.isotc211.org/2005/gmd");
      ixtw.writeCharacters("http://scaling-data.example/common/RPIPlasmagramScaling?mid="+measurementIdent+"&eid="+expertIdent);
      ixtw.writeEndElement();//URL
    ixtw.writeEndElement();//linkage
    ixtw.writeStartElement("name");
     ixtw.writeCharacters("IMAGE_RPI_PlasmagramDerived_"+measurementIdent+"_E"+expertIdent);
     ixtw.writeEndElement();//name
    ixtw.writeStartElement("protocol");
     ixtw.writeCharacters("HTTP");
     ixtw.writeEndElement();//protocol
    ixtw.writeStartElement("description");
     ixtw.writeCharacters("This URL points to an XML document containing data derived (scaled) by an expert from an IMAGE RPI plasmagram");
     ixtw.writeEndElement();//description
    ixtw.writeEmptyElement("dataFormat");
    ixtw.writeAttribute("xlink:href","http://ontology.espas-fp7.eu/resultDataFormat/text-xml");
   ixtw.writeEndElement();//ESPAS_OnlineResource
  ixtw.writeEndElement();//source                      
  }
/**
 * Gives the same source and capability links as the non-profile branch of writeOneRecord, plus a
 * single GSM point at the spacecraft position.
 */
static void writeLocalResultSegment(ScalingInfo si,int measurementIdent,int expertIdent) throws XMLStreamException{
  ixtw.writeStartElement("segment");
    ixtw.writeStartElement("ESPAS_Result");
  writeSource(measurementIdent,expertIdent);
  if(si.totalTraces()>0) writeUsedCapability_traces();
  if(si.localPlasma.isAvailable()) writeUsedCapability_resonances(si);
      ixtw.writeStartElement("segmentGeographicExtent");
       ixtw.writeStartElement("EX_BoundingPolygon");
        ixtw.writeAttribute("xmlns", "http://www.isotc211.org/2005/gmd");
        ixtw.writeStartElement("polygon");
         ixtw.writeStartElement("gml:Point");
          ixtw.writeAttribute("gml:id","p1");
          ixtw.writeAttribute("srsName","http://ontology.espas-fp7.eu/crs/GSM");
        ixtw.writeStartElement("gml:pos");
         // The three components of position_GSM_km are written in x y z order, separated by
         // spaces, as gml:pos expects.
         ixtw.writeCharacters(FC.doubleToString(si.LXX.SD.position_GSM_km[0],1)+" "+FC.doubleToString(si.LXX.SD.position_GSM_km[1],1)+" "+FC.doubleToString(si.LXX.SD.position_GSM_km[2],1));
        ixtw.writeEndElement();//gml:pos
       ixtw.writeEndElement();//gml:Point
      ixtw.writeEndElement();//polygon
     ixtw.writeEndElement();//EX_BoundingPolygon
   ixtw.writeEndElement();//segmentGeographicExtent          
  ixtw.writeEndElement();//ESPAS_Result
 ixtw.writeEndElement();//segment                         
 }

static void writeUsedCapability_traces() throws XMLStreamException{
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#echoTraceX");
 }
static void writeUsedCapability_resonances(ScalingInfo si) throws XMLStreamException{
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#fpe");
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#electronDensityInSitu");
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#fce");
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#N_nfce");
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#fuh");
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#fx");
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#fz");
  // The N_fQn link needs a positive first harmonic and a last harmonic no lower than the first.
  // For example, first 2 and last 4 qualify, while first 0 or last 1 with first 2 do not.
  if(si.localPlasma.firstQHarmonicWithinPlasmagram>0 && si.localPlasma.lastQHarmonicWithinPlasmagram>=si.localPlasma.firstQHarmonicWithinPlasmagram){
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#N_fQn");
  // The kappa link is nested inside the harmonic check, so it is never written when that check
  // fails, even if a model is set.
  if(si.localPlasma.bf.getModel()!=0){
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#kappa");
  }
  }
 }
static void writeUsedCapability_profile() throws XMLStreamException{
  ixtw.writeEmptyElement("usedProcessCapability");
  ixtw.writeAttribute("xlink:href","http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1#electronDensityProfile");
 }
/**
 * Describes the derived density profile as a GSM curve built from the profile points of every
 * trace.
 */
static void writeRemoteResultSegment(ScalingInfo si,int measurementIdent,int expertIdent) throws XMLStreamException{
  ixtw.writeStartElement("segment");
    ixtw.writeStartElement("ESPAS_Result");
  writeSource(measurementIdent,expertIdent);
  writeUsedCapability_profile();
  // profile points in km (Earth radius 6371.2 km), ordered by magnetic latitude
  Map<Double,R3> prf=new TreeMap<>();
  Trace trace;
  for(int j=0;j<si.totalTraces();j++){
    trace=si.getTrace(j);
    // Traces with no profile points add nothing. If no trace has any, the LineStringSegment is
    // written with no gml:pos children.
    if(trace.profileLength>=1){
      // Profile GSM coordinates are multiplied by 6371.2 to give kilometres. For example, an X of
      // 1.5 becomes 9556.8 km.
      for(int i=0;i<trace.profileLength;i++){ prf.put(trace.profileGM[i].getMagLatitude(),new R3(trace.profileGSM[i].getX()*6371.2,trace.profileGSM[i].getY()*6371.2,trace.profileGSM[i].getZ()*6371.2));
      }
    }  
  }
 
   ixtw.writeStartElement("segmentGeographicExtent");
    ixtw.writeStartElement("EX_BoundingPolygon");
     ixtw.writeAttribute("xmlns", "http://www.isotc211.org/2005/gmd");
     ixtw.writeStartElement("polygon");
      ixtw.writeStartElement("gml:Curve");
       ixtw.writeAttribute("gml:id","curve1");
       ixtw.writeAttribute("srsName","http://ontology.espas-fp7.eu/crs/GSM");
       ixtw.writeAttribute("srsDimension", "3");
      ixtw.writeStartElement("gml:segments");
       ixtw.writeStartElement("gml:LineStringSegment");
        R3 value;
        // Entries come out in ascending latitude order, so the curve runs from the lowest to the
        // highest magnetic latitude.
        for(Map.Entry<Double,R3> entry : prf.entrySet() ){
          value=entry.getValue(); 
        ixtw.writeStartElement("gml:pos");
         ixtw.writeCharacters(FC.doubleToString(value.getX(),1)+" "+FC.doubleToString(value.getY(),1)+" "+FC.doubleToString(value.getZ(),1));
        ixtw.writeEndElement();//gml:pos
        } 
       ixtw.writeEndElement();//gml:LineStringSegment
      ixtw.writeEndElement();//gml:segments                                                     
      ixtw.writeEndElement();//gml:Curve
     ixtw.writeEndElement();//polygon
    ixtw.writeEndElement();//EX_BoundingPolygon
   ixtw.writeEndElement();//segmentGeographicExtent              
  ixtw.writeEndElement();//ESPAS_Result
 ixtw.writeEndElement();//segment                         
 }
}
