// Stand-in for the maker's library class edu.tau.compbio.ds.MatrixDataStudy: the members this program calls.
package edu.tau.compbio.ds;

/**
 * The raw data of a study.
 */
public class MatrixDataStudy {

	/**
	 * Names of the data scales; entry i is the scale whose code is i (0 z-scores, 1 log2, 2 original).
	 */
	public static final String[] STUDY_DATA_SCALES = new String[]{"Z-scores", "Log2", "Original values"};
}
