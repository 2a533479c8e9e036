// Stand-in for the maker's library class edu.tau.compbio.ds.SimpleGeneSetsContainer: the members this program calls.
package edu.tau.compbio.ds;

import edu.tau.compbio.util.GeneSetsWriter;

import java.util.ArrayList;

/**
 * Gene sets kept in insertion order under a container name; the set objects are stored as given.
 */
public class SimpleGeneSetsContainer extends ChangeReportingData implements GeneSetsContainer {

	private String name;
	private ArrayList<GeneSet> sets = new ArrayList<GeneSet>();

	public SimpleGeneSetsContainer(String inName) {
		name = inName;
	}

	public void addSet(GeneSet inSet) {
		sets.add(inSet);
	}

	public GeneSet getSet(int inInd) {
		return sets.get(inInd);
	}

	public GeneSet getSet(String inName) {
		int ind = getSetInd(inName);
		return ind < 0 ? null : sets.get(ind);
	}

	public int countSets() {
		return sets.size();
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the index of the first set of that name, or -1
	 */
	public int getSetInd(String inName) {
		for (int i = 0; i < sets.size(); i++)
			if (sets.get(i).getName() != null && sets.get(i).getName().equals(inName))
				return i;
		return -1;
	}

	/** Indices of the sets containing the gene, in set order. */
	public int[] getSetsOf(String inGeneId) {
		ArrayList<Integer> found = new ArrayList<Integer>();
		for (int i = 0; i < sets.size(); i++)
			if (sets.get(i).getGeneIds().contains(inGeneId))
				found.add(i);
		int[] res = new int[found.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = found.get(i);
		return res;
	}

	/** Writes the sets in the gene-sets file format (gene IDs); false when the file cannot be written. */
	public boolean writeToFile(String inFileName) {
		return new GeneSetsWriter().writeSets(inFileName, this, true);
	}
}
