// Stand-in for the maker's library class edu.tau.compbio.ds.Promoter: the members this program calls.
package edu.tau.compbio.ds;

import java.util.ArrayList;

/**
 * A gene's promoter with its TF binding sites and, optionally, its sequence. Positions are
 * relative to the gene's TSS; a site covers start..end-1 on strand '+' or '-'.
 */
public class Promoter {

	private final String geneId;
	private final ArrayList<String> tfNames = new ArrayList<String>();
	private final ArrayList<int[]> sites = new ArrayList<int[]>();
	private Sequence seq;
	private int seqStart;

	public Promoter(String inGeneId) {
		geneId = inGeneId;
	}

	public String getGeneId() {
		return geneId;
	}

	public void addTFBS(String inTFName, int inStart, int inEnd, char inStrand) {
		tfNames.add(inTFName);
		sites.add(new int[] {inStart, inEnd, inStrand});
	}

	public int getNumOfTFBSs() {
		return sites.size();
	}

	public String getTFBSName(int inInd) {
		return tfNames.get(inInd);
	}

	public int getTFBSStart(int inInd) {
		return sites.get(inInd)[0];
	}

	public int getTFBSEnd(int inInd) {
		return sites.get(inInd)[1];
	}

	public char getTFBSStrand(int inInd) {
		return (char) sites.get(inInd)[2];
	}

	/** Sets the sequence, its first base at the given position relative to the TSS. */
	public void setSeq(Sequence inSeq, int inStart) {
		seq = inSeq;
		seqStart = inStart;
	}

	/** The sequence, or null. */
	public Sequence getSeq() {
		return seq;
	}

	public int getSeqStart() {
		return seqStart;
	}
}
