/*
 * Presents a chosen subset of another container as if it were the whole container. Position i here
 * maps through selSets[i] to a set in the wrapped container, and name lookups scan only those
 * positions. Added sets go straight to the wrapped container, so they show up here only if their
 * index is already listed in selSets. If either field is null, the count is zero and lookups give
 * null or -1.
 */
package expander.ds;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;

/**
 * A GeneSetContainer which is a wrapper around another
 * GeneSetContainer, exposing only the selected groups.
 */
public class FilteredGeneSetsContainer implements GeneSetsContainer {

	private GeneSetsContainer allSets;
	private int[] selSets;
	
	public FilteredGeneSetsContainer(GeneSetsContainer inAllSets, int[] inSelSets){
		allSets = inAllSets;
		selSets = inSelSets;
	}
	
	@Override
	public void addSet(GeneSet inSet) { 
		allSets.addSet(inSet);	
	}

	@Override
	public GeneSet getSet(int inInd) {
		
		// With selSets {4, 7}, getSet(1) returns allSets.getSet(7), and getSet(2) returns null.
		if ((allSets == null) || (selSets == null) || (selSets.length <= inInd))
			return null;
		return allSets.getSet(selSets[inInd]);
		
	}

	@Override
	public GeneSet getSet(String inName) {
		if ((allSets == null) || (selSets == null))
			return null;
		for (int i = 0; i < selSets.length; ++i){
			GeneSet set_i = getSet(i);
			if (set_i.getName().equals(inName))
				return set_i;
		}
		
		return null;		
	}

	@Override
	public int countSets() {
		if ((allSets == null) || (selSets == null))
			return 0;
		return selSets.length;
	}

	@Override
	public String getName() {
		if (allSets == null)
			return null;
		return "Filtered " + allSets.getName();
	}
	
	@Override
	public int getSetInd(String inName) { 
		if ((allSets == null) || (selSets == null))
			return -1;
		// The index returned is the position in the selection, not in the wrapped container: with
		// selSets {4, 7}, the set stored at index 7 yields 1.
		for (int i = 0; i < selSets.length; ++i){
			GeneSet set_i = getSet(i);
			if (set_i.getName().equals(inName))
				return i;
		}
		return -1;
	}

	public String[] getSetNames() {
		if ((allSets == null) || (selSets == null))
			return null;
		String[] res = new String[selSets.length];
		for (int i = 0; i < selSets.length; ++i)
			res[i] = getSet(i).getName();
		return res;
	}

	/**
	 * @return the allSets
	 */
	public GeneSetsContainer getAllSets() {
		return allSets;
	}

}
