// Stand-in for the maker's library class edu.tau.compbio.ds.SimpleGeneSet: the members this program calls.
package edu.tau.compbio.ds;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A gene set kept as gene IDs in insertion order, each with its symbol (or null).
 */
public class SimpleGeneSet implements GeneSet {

	private String name;
	private ArrayList<String> ids = new ArrayList<String>();
	private HashMap<String, String> symbols = new HashMap<String, String>();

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
			res.add(symbols.get(id));
		return res;
	}

	public String getGeneSymbol(String inGeneId) {
		return symbols.get(inGeneId);
	}
}
