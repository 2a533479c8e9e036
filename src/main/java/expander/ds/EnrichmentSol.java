package expander.ds;

import edu.tau.compbio.ds.ChangeReportingData;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.GeneToProbesMap;
import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.events.DataChangeEvent;
import edu.tau.compbio.events.DataListener;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import expander.events.GeneSetsContainerDetector;

import java.io.FileWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * An InputOutput class which contains enrichments values as well as
 * the enriched categories.
 * 
 */

public class EnrichmentSol extends GeneralSolution implements DataListener{
	

	private int dummyVar = 0;
	
	/**
	 * Array containing the names of all the categories that show enrichments
	 */
	protected String[] catNames = null;
	/**
	 * For each of the GeneSets, data regarding enrichments
	 * within the set.
	 */
	AbstractList<EnrichmentResult> enrichments;
	/**
	 * A boolean matrix whose columns corresponds to enriched categories,
	 * and rows correspond to sets.
	 * boolean[i][j] denotes whether enrichments[i] has j'th category enriched.
	 */
	protected boolean[][] enrichmentSpec;
	/**
	 * The threshold for displaying enrichment values.
	 */
	private float threshPVal;
	/**
	 * Contains group of basest to which the enrichment procedure was performed.
	 */
	private GeneSetsContainer baseSets;
	/**
	 * Finds the base sets by key and study ID when the second constructor was used. It stays null
	 * when the base sets were passed in directly.
	 */
	private transient GeneSetsContainerDetector baseSetsDetector; 
	
	/**
	 * Stores a unique feedback of the "origin" of the
	 * clustering result.
	 */
	private String studyID = "no study assoc";
		
	/**
	 * A unique study key used identify base sets
	 */
	private String baseSetsKey;
	
	/**
	 * P-values never exceed 1, so a value above 1 means the minimum has not been computed yet.
	 */
	private double minPVal = 2;
	private double minRawPVal  = 2;
	
	/**
	 * The study ID is taken from the base sets when they are a PreprocGEData or a Solution;
	 * otherwise the default stays. inCatNames must not be null.
	 */
	public EnrichmentSol(String inSolName,ArrayList inOpInfo,IOStorage inInput,int inSolType,String[] inCatNames, 
									AbstractList<EnrichmentResult> inEnrichments,GeneSetsContainer inBaseSets){
		super(inSolType,inSolName,inOpInfo,inInput);
		
		baseSets = inBaseSets;
		if (baseSets != null){
			if (baseSets instanceof PreprocGEData){
				studyID = ((PreprocGEData)baseSets).getName();
			}
			else if (baseSets instanceof Solution){
				studyID = ((Solution)baseSets).getStudyID();
			}
		}
		enrichments = inEnrichments;
		catNames = inCatNames;
		// Sorts the caller's array in place. The columns of enrichmentSpec follow this sorted
		// order, so the sort must come before calcEnrichmentSpec.
		Arrays.sort(catNames);
		
		threshPVal   = inInput.getFloatVal("Threshold p-value");
		
		calcEnrichmentSpec();//for each category finds out which GeneSets are enriched with it
		
		
	}

	/**
	 * The reason we can't just pass the baseSets (unless we change the constructor and export
	 * function of UiOutputFiles) is that we want to get hold of the GeneSetsContainer
	 * only when we actually need it. The reason for this is that in some cases,
	 * a large computation/data can be saved.
	 */
	public EnrichmentSol(String inSolName,ArrayList inOpInfo,IOStorage inInput,int inSolType,String[] inCatNames, 
			AbstractList<EnrichmentResult> inEnrichments,String inBaseSetsKey,String inStudyID,GeneSetsContainerDetector inBaseSetsDetector){
		super(inSolType,inSolName,inOpInfo,inInput);
		baseSetsKey = inBaseSetsKey;
		studyID = inStudyID;
		// studyID may be null here; getStudyID then falls back to the base sets once they are
		// loaded.
		baseSetsDetector = inBaseSetsDetector;
		
		enrichments = inEnrichments;
		catNames = inCatNames;
		Arrays.sort(catNames);
		
		threshPVal = inInput.getFloatVal("Threshold p-value");
		
		calcEnrichmentSpec();//for each category finds out which GeneSets are enriched with it		
	}
	
	/**
	 * A method that states whether the p-values for this EnrichmentSol
	 * are multiple testing corrected.
	 */
	public boolean arePValsCorrected(){
		IOStorage input = getOpInput();
		// A missing setting counts as uncorrected, the same as NO_CORRECTION.
		MultipleTestingCorrection mtc = (MultipleTestingCorrection)input.getVal("MTC type");
		if ((mtc == null) || (mtc == MultipleTestingCorrection.NO_CORRECTION))
			return false;
		else
			return true;
	}
	
	/**
	 * Finds the minimal pre-corrected p-value for this EnrichmentResult.
	 * In other words, if arePValCorrected==false, than this
	 * method returns lowest p-value.
	 */
	public double getMinPVal(){
		// The result is cached after the first scan. With no enrichments the sentinel 2 is
		// returned and the scan repeats on every call.
		if (minPVal > 1){
			Iterator iter = enrichments.iterator();
			while (iter.hasNext()){
				EnrichmentResult nextRes = (EnrichmentResult)iter.next();
				double nextLowestPVal = nextRes.getLowestPValue();
				if (nextLowestPVal < minPVal)
					minPVal = nextLowestPVal;
				
			} // while there are more enrichments
		} // if not initialized yet
		
		return minPVal;
	}
	public double getMinRawPVal(){
		if (minRawPVal > 1){
			Iterator iter = enrichments.iterator();
			while (iter.hasNext()){
				EnrichmentResult nextRes = (EnrichmentResult)iter.next();
				double nextLowestRawPVal = nextRes.getLowestRawPValue();
				if (nextLowestRawPVal < minRawPVal)
					minRawPVal = nextLowestRawPVal;
				
			} // while there are more enrichments
		} // if not initialized yet
		
		return minRawPVal;
	}
	
	/**
	 * Calculates the enrichmentSpec matrix, by checking for each of
	 * the GeneSets what are its enriched categories, according
	 * user supplied parameters.
	 */
	private void calcEnrichmentSpec(){
		if (enrichments == null)
			return;
		
		// Row i is the i-th enrichment in list order, which must match set i of the base sets. A
		// null list leaves the matrix null.
		int numOfSets = enrichments.size();
		enrichmentSpec = new boolean[numOfSets][catNames.length];
			
		getThreshPVal();
		
		Iterator iter = enrichments.iterator();
		int i = 0;
		while (iter.hasNext()){
			EnrichmentResult nextRes = (EnrichmentResult)iter.next();			
			for (int j = 0; j < catNames.length; j++){
				enrichmentSpec[i][j] = nextRes.isEnriched(catNames[j]);
			}			
			++i;
		}
	}
	
	/**
	 * Returns the number of GeneSets
	 */
	public int getSetsCount(){
		return getBaseSets().countSets();
	}
	
	/**
	 * Returns the enrichment threshold
	 */
	public float getThreshPVal(){		return threshPVal;	}
	
	public String[] getCategoryNames(){		return catNames;	}
	
	public AbstractList<String> getNamesOfEnrichedSets(){
		ArrayList<String> res = new ArrayList<String>();
		int numOfSets = getSetsCount();
		// Walks by the base set count and pairs enrichment i with set i, so both must share
		// indexing. Sets with a null or empty result are left out.
		for (int i = 0; i < numOfSets; ++i){
			EnrichmentResult enrch_i = enrichments.get(i);
			if (enrch_i == null)
				continue;
			AbstractList cats = enrch_i.getCategories();
			if (cats == null || cats.size() == 0)
				continue;
			
			res.add(baseSets.getSet(i).getName());
		}
		return res;
	}
	
	public boolean[][] getEnrichmentSpec(){	return enrichmentSpec;}
	
	/**
	 * @return the baseSetsKey
	 */
	public String getBaseSetsKey() {
		// A stored key wins; otherwise the Solution key is used, or the container name for other
		// containers.
		if (baseSetsKey != null)
			return baseSetsKey;
		if (baseSets instanceof Solution)
			return ((Solution)baseSets).getKey();
		else return baseSets.getName();
	}
	
	/**
	 * Writes statistics for one set/category pair. Returns true also when the category is not
	 * enriched and nothing is written, and false only when an exception occurred.
	 */
	protected boolean writeEnrichmentEstimationInfo(FileWriter inWriter,int setInd,int catInd,int inSetSize){
		try{
			EnrichmentResult res = enrichments.get(setInd);
			
			String cat = catNames[catInd]; 
			if (!res.isEnriched(cat))
				return true; // Ignore this set/category.
			
			
			double pVal = res.getPValue(cat);
			double rawPVal = res.getRawPValue(cat);
			int coverage = res.getGeneIds(cat).size();
			// The share of the set's genes that fall in the category, e.g. 5 of a 50-gene set
			// gives 0.1. A zero set size gives Infinity or NaN, not an exception.
			double frequency = (double)coverage / (double)inSetSize;
			double enrichmentFactor = res.getEnrichmentFactor(cat);// this is frequency/expectation
									
			if (arePValsCorrected()){
				inWriter.write("corrected p-value = " + pVal + " \n");
				// The raw value is printed only when it differs from the corrected one.
				if (rawPVal != pVal)
					inWriter.write("Raw p-value = " + rawPVal + " \n");
			}
			else
				inWriter.write("p-value = " + pVal + " \n");
			inWriter.write("Coverage = " + coverage + "\n");
			inWriter.write("Frequency = " + frequency + "\n");
			inWriter.write("Enrichment factor = "  + enrichmentFactor + "\n");
		}
		
		catch (Exception e){
			e.printStackTrace();
			return false;
		}

		
		return true;
	}	
	
	public boolean exportToFile(String inFileName){
		try{						
			// Loads the base sets lazily, since set names, sizes and symbols are needed below.
			if (baseSets == null){
				baseSets = baseSetsDetector.getSetsContainer(baseSetsKey,studyID);
				
				if (baseSets != null){
					// Update the studyID field
					if (baseSets instanceof PreprocGEData){
						studyID = ((PreprocGEData)baseSets).getName();
					}
					else if (baseSets instanceof Solution){
						studyID = ((Solution)baseSets).getStudyID();
					}
				}
			}
			
			
			FileWriter writer = new FileWriter(inFileName);
			writer.write(getName() + "\n");
			writer.write("+++++++++++++++++++++++++++++\n\n");
			writer.write(getOpInfo()+"\n\n\n");
			Iterator iter = enrichments.iterator();
			int i = 0;
			while (iter.hasNext()){
				EnrichmentResult nextRes = (EnrichmentResult)iter.next();
				int numOfEnriched = nextRes.sizeCategories();
				// i must advance for skipped results too, so it stays aligned with the base set
				// indices.
				if (numOfEnriched == 0){
					++i; continue;
				}
				
				GeneSet set_i = baseSets.getSet(i);
				int setSize = set_i.size();
				
				writer.write("Group name: " + set_i.getName() + "\n");
				writer.write("============================\n");
				
				for (int j = 0; j < catNames.length; j++){
					
					if (!nextRes.isEnriched(catNames[j]))
						continue; // Ignore this set/category.
					
					writer.write("\n");
					writer.write(catNames[j] + ": " + "\n");
					writer.write("----------------------------------- " + "\n");					
					
					// The return value is ignored, so a failure here still leaves this category's
					// header in the file.
					writeEnrichmentEstimationInfo(writer,i,j,setSize);
					
					Set geneIDs = nextRes.getGeneIds(catNames[j]);
					int numOfGenes =  geneIDs.size();
					Object[] geneIDObjs = geneIDs.toArray();						
					
					for (int k = 0; k < numOfGenes; ++k){
						String geneID = geneIDObjs[k].toString();
						
						writer.write("Gene_ID=" + geneID + "\t");
						String symbol = set_i.getGeneSymbol(geneID);
						writer.write(" Gene_Symbol=" + symbol + "\t");
						
						// Sets that map genes to probes also get their probe IDs on the same line.
						if (!(set_i instanceof GeneToProbesMap))
							writer.write("\n");
						else{
							String[] probeIDs = ((GeneToProbesMap)set_i).getProbeIDsForGene(geneID);
							if (probeIDs != null)
								writer.write(" Probe_IDs=" + Arrays.toString(probeIDs) + "\n");
						}							
					}					
				} 
				
				writer.write("\n\n");
				++i;
			} //while loop iterating over all GeneSets 
			writer.write("\n");
			writer.flush();
			writer.close();
		}
		
		catch (Exception e){
			e.printStackTrace();
			return false;
		}

		
		return true;
	}
	

	@Override
	public String getStudyID() {
		// Returns the default "no study assoc" from the declaration unless the second constructor
		// passed null.
		if (studyID != null)
			return studyID;
		if (baseSets instanceof Solution)
			return ((Solution)baseSets).getStudyID();
		if (baseSets instanceof PreprocGEData)
			return ((PreprocGEData)baseSets).getName();
		return "no study assoc";
	}
	
	public AbstractList<EnrichmentResult> getEnrichments(){	return enrichments;	}
	
	public GeneSetsContainer getBaseSets(){
		// Same lazy lookup as in exportToFile, and it also refreshes studyID from the loaded
		// container.
		if (baseSets == null){
			baseSets = baseSetsDetector.getSetsContainer(baseSetsKey,studyID);
			if (baseSets != null){
				// Update the studyID field
				if (baseSets instanceof PreprocGEData){
					studyID = ((PreprocGEData)baseSets).getName();
				}
				else if (baseSets instanceof Solution){
					studyID = ((Solution)baseSets).getStudyID();
				}
			}
		}
		return baseSets;		
	}
	
	/**
	 * This method returns a temporary GeneSetsContainer containing
	 * GeneSets constructed according to the enrichment result
	 * with respect to a specific base GeneSet. 
	 * Each of the constructed GeneSets is a subset of the
	 * specified base set, containing genes which are enriched
	 * in one of the categories enriched in the original GeneSet. 
	 */
	public GeneSetsContainer getEnrichmentDerivedSets(String inSetName){
		// Returns null when no base set has that name. Otherwise it builds one derived set per
		// enriched category, named after the category, with symbols taken from the base set.
		SimpleGeneSetsContainer res = new SimpleGeneSetsContainer(getName()+"/"+inSetName + " - derived sets");
		
		GeneSet baseSet = getBaseSets().getSet(inSetName);
		if (baseSet == null)
			return null;
		
		// The set's position in baseSets selects the matching enrichment result.
		int setInd = baseSets.getSetInd(inSetName);
		// Now we should find the GeneSet containing all the categories
		// that were enriched in the original base GeneSet. 
		EnrichmentResult enrchRes = enrichments.get(setInd);
		for (int i = 0; i < catNames.length; ++i){
			if (enrchRes.isEnriched(catNames[i])){
				SimpleGeneSet set_i  = new SimpleGeneSet(catNames[i]);
				// Now we go over genes enriched for this category,
				// and add them to the set.
				Set<String> listGeneIds = enrchRes.getGeneIds(catNames[i]);
				Iterator iter = listGeneIds.iterator();
				while (iter.hasNext()){
					String nextId = (String)iter.next();
					set_i.addGene(nextId, baseSet.getGeneSymbol(nextId));
				}
				
				res.addSet(set_i);
			} // if this category is enriched in the original set
		} // for every enriched category
		
		return res;
	}
	
	/**
	 * The Solution/FuncAnalSol listens to changes in the base sets,
	 * and relays these changes.
	 */
	public void dataChanged(DataChangeEvent inEvent){
		// Relays the change without event details, since no per-set enrichment data is kept to
		// update.
		fireDataChanged(); // right now we don't keep the enrichment values, so there's no
		// point passing the data effected.
	}
	
	/**
	 * We want to get notified about changes in the GeneSets to which
	 * we did the enrichment.
	 */
	@Override
	public void addChangeListener(DataListener listener){
		// The count is checked before the listener is added, so this object registers with the
		// base sets only once, on the first listener.
		if ((countChangeListeners() == 0) && (getBaseSets() instanceof ChangeReportingData))
			((ChangeReportingData)baseSets).addChangeListener(this);
		super.addChangeListener(listener);
		
	}
	
	
}
