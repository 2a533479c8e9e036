// Stand-in for the maker's library class edu.tau.compbio.math.TailProbs: the members this program calls.
package edu.tau.compbio.math;

import org.apache.commons.math3.special.Erf;

/**
 * Tail probabilities of distributions.
 */
public class TailProbs {

	/** Upper tail probability P(Z >= z) of the standard normal. */
	public static double probNormal(double inZ) {
		return 0.5 * Erf.erfc(inZ / Math.sqrt(2));
	}
}
