// Stand-in for the maker's library class edu.tau.compbio.algorithm.QuantileNorm: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.expression.ds.FloatMatrix;

import java.util.Arrays;

import org.apache.commons.math3.stat.ranking.NaturalRanking;
import org.apache.commons.math3.stat.ranking.TiesStrategy;

/**
 * Quantile normalization of the columns of "Matrix data": every column gets the same
 * distribution, the mean of the columns' sorted values, each value taking the reference value
 * of its rank (tied values the reference at their mean rank). A column with missing values (NaN,
 * kept) is matched on the quantiles of its present values.
 */
public class QuantileNorm extends Algorithm {

	private static final String MATRIX_DATA_INPUT = "Matrix data";

	private MatrixData data;
	private FloatMatrix resMatrix;

	public QuantileNorm() {
	}

	protected void defineInputConstraints() {
		input.setGeneralParam(MATRIX_DATA_INPUT, true);
	}

	protected boolean extractInput() {
		data = matrixInput(MATRIX_DATA_INPUT);
		return data != null;
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		int rows = data.sizeProbes(), cols = data.sizeConditions();
		double[][] sorted = new double[cols][];
		int refSize = 0;
		for (int c = 0; c < cols; c++) {
			sorted[c] = present(data.getDataColumn(c));
			Arrays.sort(sorted[c]);
			refSize = Math.max(refSize, sorted[c].length);
		}
		// the reference distribution: the mean of the columns' values at each quantile
		double[] ref = new double[refSize];
		for (int k = 0; k < refSize; k++) {
			int n = 0;
			for (double[] s : sorted) {
				if (s.length > 0) {
					ref[k] += at(s, refSize == 1 ? 0 : (double)k / (refSize - 1) * (s.length - 1));
					n++;
				}
			}
			ref[k] /= n;
		}
		resMatrix = new FloatMatrix(rows, cols);
		NaturalRanking ranking = new NaturalRanking(TiesStrategy.AVERAGE);
		for (int c = 0; c < cols; c++) {
			if (getCancelledFlag().getValue()) {
				errMsg = "Quantile normalization cancelled";
				return false;
			}
			float[] col = data.getDataColumn(c);
			double[] ranks = ranking.rank(present(col));
			int n = ranks.length;
			for (int r = 0, p = 0; r < rows; r++) {
				float val = Float.NaN;
				if (!Float.isNaN(col[r])) {
					double rank = ranks[p++] - 1;
					val = (float)at(ref, n == 1 ? 0 : rank / (n - 1) * (refSize - 1));
				}
				resMatrix.getDataRow(r)[c] = val;
			}
		}
		return true;
	}

	/** The matrix with its columns normalized (null before a successful run). */
	public FloatMatrix getResMatrix() {
		return resMatrix;
	}

	/** The present (non-NaN) values, in order. */
	private static double[] present(float[] inVals) {
		double[] res = new double[inVals.length];
		int n = 0;
		for (float v : inVals)
			if (!Float.isNaN(v))
				res[n++] = v;
		return Arrays.copyOf(res, n);
	}

	/** The sorted values at a fractional position, interpolated linearly. */
	private static double at(double[] inSorted, double inPos) {
		int low = (int)Math.floor(inPos);
		if (low >= inSorted.length - 1)
			return inSorted[inSorted.length - 1];
		return inSorted[low] + (inPos - low) * (inSorted[low + 1] - inSorted[low]);
	}
}
