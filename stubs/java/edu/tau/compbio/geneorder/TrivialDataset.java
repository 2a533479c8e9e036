// Stand-in for the maker's library class edu.tau.compbio.geneorder.TrivialDataset: the members this program calls.
package edu.tau.compbio.geneorder;

import edu.stanford.genomics.domain.Dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * A genome-view dataset marking a list of genes.
 */
public class TrivialDataset extends Dataset {

	private final String name;
	private final List<String> geneIds;

	/** @param inGenome the genome the genes are placed on (the view's own is used) */
	public TrivialDataset(String inName, SysbioAnnotatedGenome inGenome, List<String> inGeneIds) {
		name = inName;
		geneIds = new ArrayList<String>(inGeneIds);
	}

	public String getName() {
		return name;
	}

	public List<String> getGeneIds() {
		return geneIds;
	}
}
