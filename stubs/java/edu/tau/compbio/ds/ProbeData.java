// Stand-in for the maker's library class edu.tau.compbio.ds.ProbeData: the members this program calls.
package edu.tau.compbio.ds;

/**
 * A probe (row ID) of a study with the gene it measures (null when unknown).
 */
public class ProbeData {

	private String id;
	private String desc;
	private GeneData gene;

	/** @param inDesc description (may be null) */
	public ProbeData(String inId, String inDesc, GeneData inGene) {
		id = inId;
		desc = inDesc;
		gene = inGene;
	}

	public String getID() {
		return id;
	}

	public GeneData getGeneInfo() {
		return gene;
	}

	public String getGeneSymbol() {
		return gene == null ? null : gene.getSymbol();
	}
}
