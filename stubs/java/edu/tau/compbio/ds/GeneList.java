// Stand-in for the maker's library class edu.tau.compbio.ds.GeneList: the members this program calls.
package edu.tau.compbio.ds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The genes known to a session (the gene universe), in insertion order, looked up by ID.
 */
public class GeneList {

	private ArrayList<GeneData> genes = new ArrayList<GeneData>();
	private HashMap<String, GeneData> byId = new HashMap<String, GeneData>();

	public GeneList() {
	}

	/**
	 * Adds a gene whose ID is not yet in the list; a known ID is left as it is.
	 */
	public void add(GeneData inGene) {
		if (byId.containsKey(inGene.getID()))
			return;
		genes.add(inGene);
		byId.put(inGene.getID(), inGene);
	}

	public Object get(String inId) {
		return byId.get(inId);
	}

	public int size() {
		return genes.size();
	}
}
