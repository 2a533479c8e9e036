// Stand-in for the maker's library class edu.tau.compbio.chipseq.ChipSeqParsingConfig: the members this program calls.
package edu.tau.compbio.chipseq;

import edu.tau.compbio.util.StringOps;

/**
 * Settings for reading ChIP-seq files (as text): start and end of the gene region and the end's
 * reference (0 TSS, 1 TTS); toString and parseParsConf round-trip.
 */
public class ChipSeqParsingConfig {

	private String startPos;
	private String endPos;
	private String endTypePos;

	public ChipSeqParsingConfig(String inStartPos, String inEndPos, String inEndTypePos) {
		startPos = inStartPos;
		endPos = inEndPos;
		endTypePos = inEndTypePos;
	}

	/** Reads the text of toString; null when it does not parse. */
	public static ChipSeqParsingConfig parseParsConf(String inStr) {
		String[] f = StringOps.split(inStr, "|");
		if (f.length != 3)
			return null;
		return new ChipSeqParsingConfig(f[0].substring(f[0].indexOf('=') + 1), f[1].substring(f[1].indexOf('=') + 1), f[2].substring(f[2].indexOf('=') + 1));
	}

	public String getStartPos() {
		return startPos;
	}

	public String getEndPos() {
		return endPos;
	}

	/** 0 TSS, 1 TTS. */
	public String getEndTypePos() {
		return endTypePos;
	}

	/** "start=..|end=..|endType=..". */
	public String toString() {
		return "start=" + startPos + "|end=" + endPos + "|endType=" + endTypePos;
	}
}
