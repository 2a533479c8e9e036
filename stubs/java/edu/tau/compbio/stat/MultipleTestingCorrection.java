// Stand-in for the maker's library class edu.tau.compbio.stat.MultipleTestingCorrection: the members this program calls.
package edu.tau.compbio.stat;

/**
 * How p-values of many tests are corrected.
 */
public enum MultipleTestingCorrection {
	NO_CORRECTION, BONFERRONI_CORRECTION, FDR
}
