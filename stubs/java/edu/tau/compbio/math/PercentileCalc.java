// Stand-in for the maker's library class edu.tau.compbio.math.PercentileCalc: the members this program calls.
package edu.tau.compbio.math;

import edu.tau.compbio.ds.MatrixData;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;

/**
 * Percentiles of the values of a matrix.
 */
public class PercentileCalc {

	/**
	 * The percentile (0-100) of the matrix's non-missing values (of their absolute values if asked);
	 * NaN for a matrix without values.
	 */
	public static float calcPercentile(int inPercentile, MatrixData inData, boolean inAbsolute) {
		double[] vals = new double[inData.sizeProbes() * inData.sizeConditions()];
		int n = 0;
		for (int r = 0; r < inData.sizeProbes(); r++)
			for (float v : inData.getDataRow(r))
				if (!Float.isNaN(v))
					vals[n++] = inAbsolute ? Math.abs(v) : v;
		if (n == 0)
			return Float.NaN;
		if (inPercentile <= 0) {
			double min = vals[0];
			for (int i = 1; i < n; i++)
				min = Math.min(min, vals[i]);
			return (float)min;
		}
		return (float)new Percentile().evaluate(vals, 0, n, Math.min(100, inPercentile));
	}
}
