/*
 * XStream converter for EnrichmentSol and its subclasses. Writing, and reading the current format,
 * go through the GeneralSolution converter. The older format is recognized when the first child
 * element is rawPVals or relativeFreqs. Its reader walks the child elements in a fixed order,
 * rebuilds per-set EnrichmentResult lists from the stored arrays, and builds a FuncAnalSol or
 * PromoterAnalSol directly. An exception inside that walk is printed and gives a null result.
 */
package expander.io.converters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import edu.tau.compbio.io.IOMgr;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.EnrichmentSol;
import expander.ds.FuncAnalSol;
import expander.ds.GeneralSolution;
import expander.ds.PromoterAnalSol;
import expander.events.GeneSetsContainerDetector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Used to translate files that are an instance of the EnrichmentSol data structure
 * into an instance of that data structure, providing backward compatibility
 * with files saved in the older format.
 *
 */
public class EnrichmentSolConverter implements Converter {
	private ConverterLookup conLookup;
	/**
	 * Passed into every FuncAnalSol or PromoterAnalSol rebuilt from an old-format file.
	 */
	private GeneSetsContainerDetector baseSetsDetector;
	
	public EnrichmentSolConverter(ConverterLookup inConLookup,
		GeneSetsContainerDetector inBaseSetsDetector) {
		baseSetsDetector = inBaseSetsDetector;
		conLookup = inConLookup;
	}	
	
	public boolean canConvert(Class type) {		
		// Accepts EnrichmentSol and any subclass, unlike ClustSolConverter, which matches one
		// exact class.
		return EnrichmentSol.class.isAssignableFrom(type);
	}	
	
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		// The default converter is looked up on each call rather than cached at construction.
		Converter defaultConv = conLookup.lookupConverterForType(GeneralSolution.class);
		defaultConv.marshal(source, writer, context);
	} 	
	
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// An element with no children yields null without moving the reader.
		if (!reader.hasMoreChildren())
			return null;
		// The requested class decides which old-format fields follow and which solution type is
		// built at the end.
		Class cType = context.getRequiredType();
		reader.moveDown();
		try {			
			String nodeName = reader.getNodeName();
			String[] catNames = null;
			boolean prevVer = false;
			
			float[][] freqs = null;
			float[][] relativeFreqs = null;
			float[][] pVals = null;
			float[][] rawPVals = null;
			String[][][][] enrichmntGenes = null;
			double threshPVal = 0.05;
			double minRawPVal = 2;
			String baseSetsKey = null;
			String studyID = null;
			ArrayList opInfo = null;
			String solName = null;
			IOStorage opInput = null;
			String key = null;
			Hashtable hitsHash = null;
			Hashtable pwmLengthHash = null;
			String seqsFilePath = null;
			// Only the first child is inspected: a leading rawPVals or relativeFreqs array marks
			// the older layout and is read right away.
			if (nodeName.equals("rawPVals")) {
				prevVer = true;
				rawPVals = (float[][]) context.convertAnother
					(context.currentObject(), float[][].class);
			} else if (nodeName.equals("relativeFreqs")) {
				prevVer = true;
				relativeFreqs = (float[][]) context.convertAnother
					(context.currentObject(), float[][].class);
			}
			if (!prevVer) {
				// current format: let the default converter read it
				reader.moveUp();			
				Converter defaultConverter = 
					conLookup.lookupConverterForType(GeneralSolution.class);
				return defaultConverter.unmarshal(reader, context);
			}
				// From here each moveUp/moveDown pair steps to the next sibling element. The reads
				// must follow the old layout's order exactly, and a pair with no read between them
				// skips an element.
				reader.moveUp();			
				reader.moveDown();
				// Old FuncAnalSol files hold a minimum raw p-value at this position; other types
				// hold two hashtables and a sequence file path in its place.
				if (cType.equals(FuncAnalSol.class)) {
					minRawPVal = Double.parseDouble(reader.getValue());
					reader.moveUp();						
					reader.moveDown();
				} else {
					hitsHash = (Hashtable)context.convertAnother
						(context.currentObject(), Hashtable.class);
					reader.moveUp();						
					reader.moveDown();
					pwmLengthHash = (Hashtable)context.convertAnother
						(context.currentObject(), Hashtable.class);
					reader.moveUp();						
					reader.moveDown();
					seqsFilePath = (String)context.convertAnother
					(context.currentObject(), String.class);
					reader.moveUp();						
					reader.moveDown();
				}
				catNames = (String[]) context.convertAnother
					(context.currentObject(), String[].class);
				reader.moveUp();
				reader.moveDown();
				// An optional coverage element is skipped when present, so freqs is read from the
				// element after it.
				if (reader.getNodeName().equals("coverage")) {
					reader.moveUp();						
					reader.moveDown();
				}
				freqs = (float[][]) context.convertAnother
					(context.currentObject(), float[][].class);
				reader.moveUp();			
				reader.moveDown();
				pVals = (float[][]) context.convertAnother
					(context.currentObject(), float[][].class);
				reader.moveUp();
				reader.moveDown();
				
				enrichmntGenes = (String[][][][]) context.convertAnother
					(context.currentObject(), String[][][][].class);
				// The element after the gene arrays is skipped unread before the p-value threshold
				// is parsed.
				reader.moveUp();
				reader.moveDown();
				reader.moveUp();
				reader.moveDown();
				threshPVal = Double.parseDouble(reader.getValue());
				reader.moveUp();			
				reader.moveDown();				
				// Files that began with rawPVals carry no relative frequencies, so the plain
				// frequencies are used in their place.
				if (relativeFreqs==null)
					relativeFreqs = freqs;			
	
				// Built here because the threshold is now known; the remaining reads only fill
				// solution metadata.
				ArrayList<EnrichmentResult> enrichments = 
					generateEnrichmentsList(catNames, relativeFreqs,
					pVals, rawPVals, enrichmntGenes, threshPVal);
				
				baseSetsKey = reader.getValue();				
				reader.moveUp();
				reader.moveDown();
				studyID = reader.getValue();
				reader.moveUp();		
							
				// One more element between the study ID and the operation info is skipped.
				reader.moveDown();
				reader.moveUp();
				reader.moveDown();				
				opInfo = (ArrayList) context.convertAnother
					(context.currentObject(), ArrayList.class);	
				reader.moveUp();
				reader.moveDown();
				reader.moveUp();
				reader.moveDown();
				solName = reader.getValue();
				reader.moveUp();			
				reader.moveDown();
				// The stored operation input is read as an IOMgr and held through its IOStorage
				// type.
				opInput = (IOStorage) context.convertAnother
					(context.currentObject(), IOMgr.class);				
				reader.moveUp();						
				reader.moveDown();
				key = reader.getValue();
				reader.moveUp();						
			// Any EnrichmentSol subclass other than these two leaves res null, so null is returned
			// for it.
			EnrichmentSol res = null;
			if (cType.equals(FuncAnalSol.class)) {	
				res = new FuncAnalSol(solName, opInfo, opInput, 
					catNames, enrichments, baseSetsKey, studyID, baseSetsDetector);
			} else if (cType.equals(PromoterAnalSol.class)) {
				res = new PromoterAnalSol(solName, opInfo, opInput, 
					catNames, enrichments, baseSetsKey, studyID, baseSetsDetector, 
					hitsHash, pwmLengthHash);	
				((PromoterAnalSol)res).setSeqsFilePath(seqsFilePath);					
			}
			if (res!=null) 
				res.setKey(key);	
			return res;		
				
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}	
	}	
	
	/**
	 * Builds one EnrichmentResult per row of inPVals. It adds only categories whose p-value is at
	 * or below the threshold, and collects the first entry of each enrichment gene record into a
	 * set. The overload that takes a raw p-value is used only when raw p-values were read.
	 * Example: with threshold 0.05, a row of p-values [0.01, 0.2] adds just the first category.
	 */
	protected ArrayList<EnrichmentResult> generateEnrichmentsList(
		String[] inClassNames, float[][] inRelativeFreqs, 
		float[][] inPVals, float[][] inRawPVals, 
		String[][][][] inEnrichmentGenes, double inThreshPVal) {
			
	  // The set count comes from inPVals. The other arrays need at least as many rows, and each
	  // row needs at least inClassNames.length columns, or indexing throws.
	  int numOfSets = inPVals.length;	 
	  ArrayList enrichments = new ArrayList();
	  for (int i=0; i<numOfSets; i++) {
		EnrichmentResult res_i = new EnrichmentResult();
		// Added even when no category passes, so each list index matches its set index.
		enrichments.add(res_i);
		for (int j=0; j<inClassNames.length; j++) {
			if (inPVals[i][j]>inThreshPVal)
				continue;
			HashSet<String> allGenes = 
				new HashSet();			
			// Repeated gene identifiers collapse to one entry in the HashSet.
			for (int k=0; k<inEnrichmentGenes[i][j].length; k++)
				allGenes.add(inEnrichmentGenes[i][j][k][0]);
			if (inRawPVals==null)
				res_i.addEnrichment(inClassNames[j], 
					inPVals[i][j], inRelativeFreqs[i][j], allGenes);			
			else res_i.addEnrichment(inClassNames[j], 
					inPVals[i][j], inRawPVals[i][j], inRelativeFreqs[i][j],
					allGenes);
		}
	  }
	  return enrichments;
    }
}
