// Stand-in for the maker's library class edu.tau.compbio.ds.ChipSeqPeakData: the members this program calls.
package edu.tau.compbio.ds;

import java.util.ArrayList;
import java.util.List;

/**
 * One ChIP-seq peak: its place (chromosome number, 0-based start, end), its score, and the genes
 * (transcripts) tied to it, each with the region code (0-6, 6 intergenic) of the peak in it and
 * the peak's distance from its TSS along its strand.
 */
public class ChipSeqPeakData {

	private int chrNum, chrStart, chrEnd;
	private double score;
	private ArrayList<String> genes = new ArrayList<String>();
	private ArrayList<Integer> regions = new ArrayList<Integer>();
	private ArrayList<Integer> disFromTss = new ArrayList<Integer>();

	/** @param inChrNum 1-based chromosome number */
	public ChipSeqPeakData(int inChrNum, int inChrStart, int inChrEnd, double inScore) {
		chrNum = inChrNum;
		chrStart = inChrStart;
		chrEnd = inChrEnd;
		score = inScore;
	}

	/** Ties a transcript to the peak. */
	public void addAssociatedGene(String inTranscript, int inRegion, int inDisFromTss) {
		genes.add(inTranscript);
		regions.add(inRegion);
		disFromTss.add(inDisFromTss);
	}

	/** 1-based chromosome number. */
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

	/** Region code (0-6, 6 intergenic) per associated gene. */
	public List<Integer> getRegion() {
		return regions;
	}

	public List<Integer> getDisFromTss() {
		return disFromTss;
	}
}
