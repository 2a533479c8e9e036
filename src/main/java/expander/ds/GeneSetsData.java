/*
 * A named container of gene sets that is also a Solution of the clustering type, carrying an
 * organism name and a list of operation-info entries. Its key stays null until setKey is called,
 * and getUniqueID returns that same key.
 */
package expander.ds;

import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

import java.util.ArrayList;

/**
 * Concrete GeneSet implementations.
 * Derives both from SimpleGeneSetsContainer and
 * from Solution
 *
 */
public class GeneSetsData extends SimpleGeneSetsContainer implements Solution,SessionData {
	
	private String key;
	private ArrayList info;
	private String orgName;
	
	public GeneSetsData(String inName,String inOrgName, ArrayList inInfo){
		super(inName);
		orgName = inOrgName;		
		info = inInfo;
	}

	public String getKey() {
		return key;
	}

	public String getOpInfo() {
		if (info == null)
			return "";
		
		// With name "X" and info ["a", "b"], the result is "\nName: X\na\nb". A null info returns
		// "" without the name line.
		String res = "\nName: "+getName();
		
		Object[] inputEntries = info.toArray();		
		for (int i = 0; i < inputEntries.length; ++i)
			res += "\n"+ inputEntries[i];
		
		return res;
	}

	public IOStorage getOpInput() {		return null;	}

	public String getStudyID() {	return "no study assoc";	}

	public int getType() {		return Constants.GENE_CLUST_SOL;	}

	public boolean isClustering() {		return true;	}

	public void setKey(String inKey) {
		key  = inKey;		
	}
	
	public String getUniqueID(){  return getKey(); }	
	public String getOrgName(){ return orgName; }

	// getName comes from the SimpleGeneSetsContainer

}
