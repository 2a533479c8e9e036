// Stand-in for the maker's library class edu.tau.compbio.ds.ChipSeqList: the members this program calls.
package edu.tau.compbio.ds;

/**
 * The peaks of a ChIP-seq data set.
 */
public class ChipSeqList {

	public ChipSeqList() {
	}
}
