// Stand-in for the maker's library class edu.tau.compbio.ds.CondList: the members this program calls.
package edu.tau.compbio.ds;

import edu.tau.compbio.expression.exceptions.IncompatibleElementException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The conditions of a study (unique IDs, in insertion order).
 */
public class CondList {

	private ArrayList<CondData> conds = new ArrayList<CondData>();
	private transient HashMap<String, Integer> byId;

	public CondList() {
	}

	/** @throws IncompatibleElementException for a null condition or an ID already in the list */
	public void add(CondData inCond) throws IncompatibleElementException {
		if (inCond == null || containsID(inCond.getID()))
			throw new IncompatibleElementException("Condition missing or already listed: " + (inCond == null ? null : inCond.getID()));
		byId.put(inCond.getID(), conds.size());
		conds.add(inCond);
	}

	/** The condition with the ID, or null. */
	public CondData get(String inCondId) {
		Integer ind = index().get(inCondId);
		return ind == null ? null : conds.get(ind);
	}

	public CondData get(int inInd) {
		return conds.get(inInd);
	}

	/** The position of the condition, or -1. */
	public int getIndex(CondData inCond) {
		return conds.indexOf(inCond);
	}

	public int size() {
		return conds.size();
	}

	public void clear() {
		conds.clear();
		index().clear();
	}

	public boolean containsID(String inCondId) {
		return index().containsKey(inCondId);
	}

	public String[] getIdStrings() {
		String[] res = new String[conds.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = conds.get(i).getID();
		return res;
	}

	/** A new list holding the same condition objects. */
	public CondList getCopy() {
		CondList res = new CondList();
		res.conds.addAll(conds);
		return res;
	}

	/** Rebuilds the ID table after a session load. */
	public void refreshTransientComps() {
		byId = null;
		index();
	}

	private HashMap<String, Integer> index() {
		if (byId == null) {
			byId = new HashMap<String, Integer>();
			for (int i = 0; i < conds.size(); i++)
				byId.put(conds.get(i).getID(), i);
		}
		return byId;
	}
}
