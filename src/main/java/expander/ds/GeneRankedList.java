package expander.ds;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.util.CollectionUtil;

import expander.util.Constants;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/**
 * A container holding exactly one set, itself, which stores a rank per gene ID.
 */
public class GeneRankedList extends SimpleGeneSetsContainer implements
		Solution, SessionData, GeneSet {

	private String key;
	private ArrayList info;
	private String orgName;
	private Hashtable<String,Float> ranks;
	
	public GeneRankedList(String inName,String inOrgName,ArrayList inInfo){
		
		super(inName);		
		orgName = inOrgName;
		info = inInfo;
		ranks = new Hashtable<String, Float>();
	}
	
	public void addRankedGene(String geneID, float rankVal){
		// A repeated gene ID replaces the earlier rank. Hashtable rejects a null gene ID with
		// NullPointerException.
		ranks.put(geneID, rankVal);
	}
	
	@Override
	public String getUniqueID() {
		return null;
	}

	@Override
	public String getOrgName() {
		return null;
	}

	@Override
	public int getType() {
		return Constants.GENE_RANKS_SOL;
	}

	@Override
	public boolean isClustering() {
		return false;
	}

	@Override
	public String getStudyID() {
		return "no study assoc";
	}

	@Override
	public String getOpInfo() {
		if (info == null)
			return "";
		
		String res = "\nName: "+getName();
		
		Object[] inputEntries = info.toArray();		
		for (int i = 0; i < inputEntries.length; ++i)
			res += "\n"+ inputEntries[i];
		
		return res;
	}

	@Override
	public IOStorage getOpInput() {
		return null;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String inKey) {
		this.key = inKey;
		
	}
	
	/**
	 * The group itself
	 */
	public GeneSet getSet(int inInd){		return this;}
	public int countSets(){		return 1;} // we are the only GeneSet...
	public boolean writeToFile(String inFileName){
		return super.writeToFile(inFileName);
	}

	/**
	 * We do not have symbols, only IDs
	 */
	public AbstractList getGeneSymbols() {
		return null; // no symbols...
	}


	/**
	 * Returns a new list in hash order, not in rank order.
	 */
	public AbstractList getGeneIds() {		
		Set<String> keys = ranks.keySet();
		ArrayList<String> ids = new ArrayList<String>();
		ids.addAll(keys);
		return ids;
	}

	public String getGeneSymbol(String inID) {return null;}

	public int size() {
		return ranks.size();
	}

	/**
	 * GeneSet method, which is not relevant here.
	 */
	public void setName(String inName) {}

	/**
	 * This methid is functions a little bit different
	 * than its name suggests. We do not check the ENTIRE
	 * gene ids that defining us, but just *some*
	 * of them. Why?
	 * Because when we load a gene ranking, the IDs for this ranking
	 * will probably not contain the entire relevant
	 * set of genes.
	 * Therefore, the problem really boils down to 
	 * finding at least one gene in the array.
	 */
	public boolean geneIDsMatch(Set inAllIDs) {
		AbstractList geneIDs = getGeneIds();
		Set overlap = CollectionUtil.getOverlap(geneIDs, inAllIDs);
		
		inAllIDs.toArray();
		if ((overlap == null) || (overlap.size() == 0))
			return false;
		return true;		
	}

	/**
	 * Returns the rank of gene.
	 * If no such gene in ranks list, exception thrown
	 */
	public float getRank(String inGeneID) {
		// For an unknown gene, get returns null and unboxing it throws NullPointerException.
		return ranks.get(inGeneID);
	}


}
