// Stand-in for the maker's library class edu.tau.compbio.interaction.mirna.MiRNATargetEnrichment: the members this program calls.
package edu.tau.compbio.interaction.mirna;

/**
 * miRNA target enrichment settings.
 */
public class MiRNATargetEnrichment {

	/** Tested direction of target enrichment. */
	public enum EnrichmentDirection {
		OVER_REPRESENTED, UNDER_REPRESENTED
	}
}
