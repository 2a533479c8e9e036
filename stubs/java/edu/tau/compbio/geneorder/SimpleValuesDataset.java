// Stand-in for the maker's library class edu.tau.compbio.geneorder.SimpleValuesDataset: the members this program calls.
package edu.tau.compbio.geneorder;

import edu.stanford.genomics.domain.Dataset;

import java.util.Hashtable;

/**
 * A genome-view dataset of a value per gene.
 */
public class SimpleValuesDataset extends Dataset {

	private final String name;
	private final Hashtable<String, Float> values;

	/** @param inGenome the genome the genes are placed on (the view's own is used) */
	public SimpleValuesDataset(Hashtable<String, Float> inVals, String inName, SysbioAnnotatedGenome inGenome) {
		values = new Hashtable<String, Float>(inVals);
		name = inName;
	}

	public String getName() {
		return name;
	}

	public Hashtable<String, Float> getValues() {
		return values;
	}
}
