// Stand-in for the maker's library class edu.tau.compbio.stat.FDRPvalueCorrectionAlgo: the members this program calls.
package edu.tau.compbio.stat;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Benjamini-Hochberg correction of p-values.
 */
public class FDRPvalueCorrectionAlgo {

	/**
	 * The adjusted p-values, in the given order: the one of rank i (ascending) among n is
	 * min over ranks j &gt;= i of p_j * n / j, at most 1. NaN entries count as no test and stay NaN.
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
		for (int k = n - 1; k >= 0; k--) {
			min = Math.min(min, inPVals[order[k]] * n / (k + 1));
			res[order[k]] = min;
		}
		return res;
	}
}
