// Stand-in for the maker's library class edu.tau.compbio.ds.GeneSetsContainer: the members this program calls.
package edu.tau.compbio.ds;

/**
 * A named, ordered collection of gene sets.
 */
public interface GeneSetsContainer {

	public void addSet(GeneSet inSet);

	public GeneSet getSet(int inInd);

	public GeneSet getSet(String inName);

	public int countSets();

	public String getName();

	public int getSetInd(String inName);
}
