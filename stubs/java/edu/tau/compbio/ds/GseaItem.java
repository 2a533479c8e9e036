// Stand-in for the maker's library class edu.tau.compbio.ds.GseaItem: the members this program calls.
package edu.tau.compbio.ds;

/**
 * GSEA result of one gene set.
 */
public class GseaItem {

	private String geneSetName;
	private String url;
	private int size;
	private double es = Double.NaN;
	private double nes = Double.NaN;
	private double pValue = Double.NaN;

	public GseaItem(String inGeneSetName) {
		geneSetName = inGeneSetName;
	}

	/** @param inSize the set's genes in the ranked list; @param inES enrichment score; @param inNES normalized enrichment score */
	public GseaItem(String inGeneSetName, String inUrl, int inSize, double inES, double inNES, double inPValue) {
		geneSetName = inGeneSetName;
		url = inUrl;
		size = inSize;
		es = inES;
		nes = inNES;
		pValue = inPValue;
	}

	public String getGeneSetName() {
		return geneSetName;
	}

	/** The set's URL, or null. */
	public String getUrl() {
		return url;
	}

	public int getSize() {
		return size;
	}

	public double getES() {
		return es;
	}

	public double getNES() {
		return nes;
	}

	public double getPValue() {
		return pValue;
	}
}
