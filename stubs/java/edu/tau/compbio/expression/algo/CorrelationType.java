// Stand-in for the maker's library class edu.tau.compbio.expression.algo.CorrelationType: the members this program calls.
package edu.tau.compbio.expression.algo;

/**
 * Correlation measures.
 */
public enum CorrelationType {
	PEARSON_CORRELATION
}
