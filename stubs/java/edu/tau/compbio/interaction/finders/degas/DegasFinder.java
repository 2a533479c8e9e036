// Stand-in for the maker's library class edu.tau.compbio.interaction.finders.degas.DegasFinder: the members this program calls (so far its settings).
package edu.tau.compbio.interaction.finders.degas;

/**
 * DEGAS: connected network modules of genes dysregulated in the cases against the controls.
 */
public class DegasFinder {

	/** Search algorithms, in the order of their batch-mode numbers. */
	public enum DegasAlgorithm {
		CONNECTING_GREEDY, CUSP, CUSP_STAR, EXTENDING_GREEDY, EXTENDING_GREEDY_TWICE, VANILLA_GREEDY
	}

	/** Required direction of dysregulation. */
	public enum DysregulationDirection {
		UP, DOWN, EITHER
	}

	/** Randomizations used for significance. */
	public enum RandomizationAlgorithm {
		PERMUTE
	}
}
