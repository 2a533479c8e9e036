// Stand-in for the maker's library class edu.tau.compbio.ds.GseaItem: the members this program calls.
package edu.tau.compbio.ds;

/**
 * GSEA result of one gene set.
 */
public class GseaItem {

	private String geneSetName;

	public GseaItem(String inGeneSetName) {
		geneSetName = inGeneSetName;
	}

	public String getGeneSetName() {
		return geneSetName;
	}
}
