// Stand-in for the maker's library class edu.tau.compbio.ds.GeneList: the members this program calls.
package edu.tau.compbio.ds;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The genes known to a session (the gene universe), in insertion order, looked up by ID.
 */
public class GeneList {

	private ArrayList<GeneData> genes = new ArrayList<GeneData>();
	private transient HashMap<String, GeneData> byId;

	public GeneList() {
	}

	/**
	 * Adds a gene whose ID is not yet in the list; a known ID is left as it is.
	 */
	public void add(GeneData inGene) {
		if (index().containsKey(inGene.getID()))
			return;
		genes.add(inGene);
		byId.put(inGene.getID(), inGene);
	}

	public GeneData get(int inInd) {
		return genes.get(inInd);
	}

	public GeneData get(String inId) {
		return index().get(inId);
	}

	public boolean contains(GeneData inGene) {
		return inGene != null && index().get(inGene.getID()) == inGene;
	}

	public int size() {
		return genes.size();
	}

	public void clear() {
		genes.clear();
		index().clear();
	}

	public AbstractList<String> getGeneIds() {
		ArrayList<String> res = new ArrayList<String>();
		for (GeneData gene : genes)
			res.add(gene.getID());
		return res;
	}

	/** The symbol of the gene, or null when the gene is not in the list. */
	public String getGeneSymbol(String inGeneId) {
		GeneData gene = get(inGeneId);
		return gene == null ? null : gene.getSymbol();
	}

	/** True if every gene of the list is among the given IDs. */
	public boolean geneIDsMatch(Set inIDs) {
		for (GeneData gene : genes)
			if (!inIDs.contains(gene.getID()))
				return false;
		return true;
	}

	/** The ID table, rebuilt after a session load (it is not saved). */
	private HashMap<String, GeneData> index() {
		if (byId == null) {
			byId = new HashMap<String, GeneData>();
			for (GeneData gene : genes)
				byId.put(gene.getID(), gene);
		}
		return byId;
	}
}
