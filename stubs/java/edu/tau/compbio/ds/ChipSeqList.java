// Stand-in for the maker's library class edu.tau.compbio.ds.ChipSeqList: the members this program calls.
package edu.tau.compbio.ds;

import java.util.ArrayList;

/**
 * The peaks of a ChIP-seq data set, in the order read.
 */
public class ChipSeqList {

	private ArrayList<ChipSeqPeakData> peaks = new ArrayList<ChipSeqPeakData>();

	public ChipSeqList() {
	}

	/** The peaks themselves (callers may sort them in place). */
	public ArrayList<ChipSeqPeakData> getChipList() {
		return peaks;
	}
}
