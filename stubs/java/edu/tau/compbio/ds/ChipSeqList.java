// Stand-in for the maker's library class edu.tau.compbio.ds.ChipSeqList: the members this program calls.
package edu.tau.compbio.ds;

import java.util.ArrayList;

/**
 * The peaks of a ChIP-seq data set.
 */
public class ChipSeqList {

	private final ArrayList<ChipSeqPeakData> peaks = new ArrayList<ChipSeqPeakData>();

	public ChipSeqList() {
	}

	/** The peaks, in reading order. */
	public ArrayList<ChipSeqPeakData> getChipList() {
		return peaks;
	}
}
