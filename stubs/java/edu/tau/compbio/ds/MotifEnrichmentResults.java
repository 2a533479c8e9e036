// Stand-in for the maker's library class edu.tau.compbio.ds.MotifEnrichmentResults: the members this program calls.
package edu.tau.compbio.ds;

import edu.tau.compbio.pathway.EnrichmentResult;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Enrichment results whose categories are motifs (named by their consensus) with their position
 * weight matrices.
 */
public class MotifEnrichmentResults extends EnrichmentResult {

	private final HashMap<String, Motif> pwms = new HashMap<String, Motif>();

	public MotifEnrichmentResults() {
	}

	/** Adds an enriched motif with its per-position A/C/G/T frequencies. */
	public void addEnrichment(String inConsensus, float[] inAFreqs, float[] inCFreqs, float[] inGFreqs, float[] inTFreqs, float inPVal, float inEnrichFactor, HashSet<String> inGeneIds) {
		addEnrichment(inConsensus, inPVal, inEnrichFactor, inGeneIds);
		pwms.put(inConsensus, new Motif(new float[][] {inAFreqs, inCFreqs, inGFreqs, inTFreqs}));
	}

	/** The motif's matrix, or null. */
	public Motif getPwm(String inCategory) {
		return pwms.get(inCategory);
	}

	/**
	 * Position weight matrix of a motif.
	 */
	public static class Motif {

		/** Frequencies per position, rows A, C, G, T. */
		private final float[][] freqs;

		private Motif(float[][] inFreqs) {
			freqs = inFreqs;
		}

		/** Per-position frequencies of the nucleotide ("A", "C", "G" or "T"). */
		public float[] getPws(String inNucleotide) {
			return freqs["ACGT".indexOf(inNucleotide.toUpperCase())];
		}
	}
}
