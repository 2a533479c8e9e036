// Stand-in for the maker's library class edu.tau.compbio.stat.FDRPvalueCorrectionAlgo: the members this program calls.
package edu.tau.compbio.stat;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Benjamini-Hochberg correction of p-values.
 */
public class FDRPvalueCorrectionAlgo {

	/**
	 * The adjusted p-values, in the given order: the p-value of rank r among the n tested ones
	 * times n / r, made monotone from the largest down and capped at 1. A NaN p-value is not
	 * counted as a test and stays NaN.
	 */
	public static double[] correctPvalues(double[] inPVals) {
		Integer[] order = new Integer[inPVals.length];
		int n = 0;
		for (int i = 0; i < inPVals.length; i++) {
			if (!Double.isNaN(inPVals[i]))
				order[n++] = i;
		}
		Arrays.sort(order, 0, n, Comparator.comparingDouble(i -> inPVals[i]));
		double[] res = new double[inPVals.length];
		Arrays.fill(res, Double.NaN);
		double min = 1;
		for (int r = n; r >= 1; r--) {
			min = Math.min(min, inPVals[order[r - 1]] * n / r);
			res[order[r - 1]] = min;
		}
		return res;
	}
}
