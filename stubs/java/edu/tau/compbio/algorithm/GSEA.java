// Stand-in for the maker's library class edu.tau.compbio.algorithm.GSEA: the members this program calls (so far the nested type the saved results hold).
package edu.tau.compbio.algorithm;

/**
 * Gene Set Enrichment Analysis.
 */
public class GSEA {

	/** A ranked gene with its score. */
	public static class Entry {
	}
}
