// Stand-in for the maker's library class edu.tau.compbio.ds.ChipSeqPeakData: the members this program calls.
package edu.tau.compbio.ds;

import java.util.ArrayList;
import java.util.List;

/**
 * One ChIP-seq peak: its position and score, and the genes (transcript names) associated with it,
 * each with its region code (0 5'UTR, 1 3'UTR, 2 exon, 3 intron, 4 upstream of the TSS, 5
 * downstream of the TTS, 6 intergenic) and its distance from the TSS.
 */
public class ChipSeqPeakData {

	private final int chrNum, chrStart, chrEnd;
	private final double score;
	private final List<String> genes = new ArrayList<String>();
	private final List<Integer> regions = new ArrayList<Integer>();
	private final List<Integer> disFromTss = new ArrayList<Integer>();

	/** @param inChrNum 1-based chromosome number (line of the reference genome's chromInfo.txt) */
	public ChipSeqPeakData(int inChrNum, int inChrStart, int inChrEnd, double inScore) {
		chrNum = inChrNum;
		chrStart = inChrStart;
		chrEnd = inChrEnd;
		score = inScore;
	}

	public void addAssociatedGene(String inGene, int inRegion, int inDisFromTss) {
		genes.add(inGene);
		regions.add(inRegion);
		disFromTss.add(inDisFromTss);
	}

	public int getChrNum() {
		return chrNum;
	}

	public int getChrStart() {
		return chrStart;
	}

	public int getChrEnd() {
		return chrEnd;
	}

	public double getScore() {
		return score;
	}

	public List<String> getAssociatedGenesToPeak() {
		return genes;
	}

	/** Region code per associated gene. */
	public List<Integer> getRegion() {
		return regions;
	}

	public List<Integer> getDisFromTss() {
		return disFromTss;
	}
}
