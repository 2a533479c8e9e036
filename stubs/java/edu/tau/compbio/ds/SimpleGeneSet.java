// Stand-in for the maker's library class edu.tau.compbio.ds.SimpleGeneSet: the members this program calls.
package edu.tau.compbio.ds;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A gene set kept as gene IDs in insertion order, each with its symbol (or null); a gene added as
 * the session's gene record shows that record's symbol where it was given none.
 */
public class SimpleGeneSet implements GeneSet {

	private String name;
	private ArrayList<String> ids = new ArrayList<String>();
	private HashMap<String, String> symbols = new HashMap<String, String>();
	private HashMap<String, GeneData> genes = new HashMap<String, GeneData>();

	public SimpleGeneSet(String inName) {
		name = inName;
	}

	/**
	 * Adds a gene; a gene already in the set only gets its symbol updated when one is given.
	 */
	public void addGene(String inId, String inSymbol) {
		if (!symbols.containsKey(inId))
			ids.add(inId);
		if (inSymbol != null || !symbols.containsKey(inId))
			symbols.put(inId, inSymbol);
	}

	/** Adds the gene record (of the session's genes), whose symbol is shown while none was given. */
	public void addGene(GeneData inGene, String inSymbol) {
		addGene(inGene.getID(), inSymbol);
		genes.put(inGene.getID(), inGene);
	}

	public String getName() {
		return name;
	}

	public void setName(String inName) {
		name = inName;
	}

	public int size() {
		return ids.size();
	}

	public AbstractList<String> getGeneIds() {
		return ids;
	}

	public AbstractList<String> getGeneSymbols() {
		ArrayList<String> res = new ArrayList<String>();
		for (String id : ids)
			res.add(getGeneSymbol(id));
		return res;
	}

	public String getGeneSymbol(String inGeneId) {
		String res = symbols.get(inGeneId);
		return res == null && genes.containsKey(inGeneId) ? genes.get(inGeneId).getSymbol() : res;
	}
}
