// Stand-in for the maker's library class edu.tau.compbio.ds.ExperimentalDataType: the members this program calls.
package edu.tau.compbio.ds;

/**
 * Kind of values a matrix holds.
 */
public enum ExperimentalDataType {

	GENE_EXPRESSION, DETECTION_CALLS, GO_FUNCTION, TF_BINDING;
}
