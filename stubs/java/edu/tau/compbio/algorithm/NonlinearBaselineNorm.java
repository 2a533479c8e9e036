// Stand-in for the maker's library class edu.tau.compbio.algorithm.NonlinearBaselineNorm: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.expression.ds.FloatMatrix;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.analysis.interpolation.LoessInterpolator;
import org.apache.commons.math3.stat.ranking.NaturalRanking;

/**
 * Non-linear normalization of each column of "Matrix data" against a baseline: the column
 * "Baseline array" (an index), or the rows' means for -1. For each other column a smooth curve
 * (loess) maps its values onto the baseline's, fitted on the rows both have ("Used rows input"
 * 0) or on its rank-invariant rows (1: rows whose ranks in the column and in the baseline differ
 * by at most 5% of the rows); each value is replaced by the curve's value, the curve being
 * interpolated linearly between fitted points and shifted by its end offsets beyond them.
 * Missing values (NaN) stay missing; the baseline column is kept as it is.
 */
public class NonlinearBaselineNorm extends Algorithm {

	private static final String MATRIX_DATA_INPUT = "Matrix data";
	private static final String BASELINE_INPUT = "Baseline array";
	private static final String USED_ROWS_INPUT = "Used rows input";
	/** rank-invariant rows: largest rank difference, as a fraction of the rows */
	private static final double RANK_DIFF = 0.05;
	/** the curve is fitted on at most this many points (means of consecutive sorted rows) */
	private static final int MAX_FIT_POINTS = 1000;

	private MatrixData data;
	private int baseline;
	private int usedRows;
	private FloatMatrix resMatrix;

	public NonlinearBaselineNorm() {
	}

	protected void defineInputConstraints() {
		input.setGeneralParam(MATRIX_DATA_INPUT, true);
		input.setIntegerParam(BASELINE_INPUT, -1, Integer.MAX_VALUE, true);
		input.setIntegerParam(USED_ROWS_INPUT, 0, 1, true);
	}

	protected boolean extractInput() {
		data = matrixInput(MATRIX_DATA_INPUT);
		if (data == null)
			return false;
		baseline = input.getIntVal(BASELINE_INPUT);
		usedRows = input.getIntVal(USED_ROWS_INPUT);
		if (baseline >= data.sizeConditions()) {
			errMsg = "No baseline column " + baseline;
			return false;
		}
		return true;
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		int rows = data.sizeProbes(), cols = data.sizeConditions();
		float[] base = baseline >= 0 ? data.getDataColumn(baseline) : new float[rows];
		for (int r = 0; baseline < 0 && r < rows; r++) {
			double sum = 0;
			int n = 0;
			for (float v : data.getDataRow(r))
				if (!Float.isNaN(v)) {
					sum += v;
					n++;
				}
			base[r] = n == 0 ? Float.NaN : (float)(sum / n);
		}
		resMatrix = new FloatMatrix(rows, cols);
		for (int c = 0; c < cols; c++) {
			if (getCancelledFlag().getValue()) {
				errMsg = "Normalization cancelled";
				return false;
			}
			float[] col = data.getDataColumn(c);
			float[] res = c == baseline ? col : normalize(col, base);
			if (res == null)
				return false;
			for (int r = 0; r < rows; r++)
				resMatrix.getDataRow(r)[c] = res[r];
		}
		return true;
	}

	/** The column mapped onto the baseline; null (errMsg set) if too few rows to fit on. */
	private float[] normalize(float[] inCol, float[] inBase) {
		ArrayList<Integer> both = new ArrayList<Integer>();
		for (int r = 0; r < inCol.length; r++)
			if (!Float.isNaN(inCol[r]) && !Float.isNaN(inBase[r]))
				both.add(r);
		int n = both.size();
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = inCol[both.get(i)];
			y[i] = inBase[both.get(i)];
		}
		boolean[] used = new boolean[n];
		NaturalRanking ranking = new NaturalRanking();
		double[] rx = ranking.rank(x), ry = ranking.rank(y);
		int m = 0;
		for (int i = 0; i < n; i++) {
			used[i] = usedRows == 0 || Math.abs(rx[i] - ry[i]) <= RANK_DIFF * n;
			if (used[i])
				m++;
		}
		Integer[] order = new Integer[m];
		for (int i = 0, k = 0; i < n; i++)
			if (used[i])
				order[k++] = i;
		Arrays.sort(order, (a, b) -> Double.compare(x[a], x[b]));
		// means of consecutive sorted points, equal means merged: strictly increasing abscissae
		int bin = Math.max(1, (m + MAX_FIT_POINTS - 1) / MAX_FIT_POINTS);
		double[] fx = new double[m], fy = new double[m];
		int[] cnt = new int[m];
		int k = 0;
		for (int i = 0; i < m; i += bin) {
			double sx = 0, sy = 0;
			int end = Math.min(m, i + bin);
			for (int j = i; j < end; j++) {
				sx += x[order[j]];
				sy += y[order[j]];
			}
			if (k == 0 || sx / (end - i) > fx[k - 1] / cnt[k - 1])
				k++;
			fx[k - 1] += sx;
			fy[k - 1] += sy;
			cnt[k - 1] += end - i;
		}
		for (int i = 0; i < k; i++) {
			fx[i] /= cnt[i];
			fy[i] /= cnt[i];
		}
		if (k < 3) {
			errMsg = "Too few " + (usedRows == 0 ? "" : "rank-invariant ") + "probes to fit a normalization curve on";
			return null;
		}
		fx = Arrays.copyOf(fx, k);
		double[] fit = new LoessInterpolator(Math.min(1, Math.max(0.3, 3.0 / k)), 2).smooth(fx, Arrays.copyOf(fy, k));
		float[] res = new float[inCol.length];
		for (int r = 0; r < inCol.length; r++)
			res[r] = Float.isNaN(inCol[r]) ? Float.NaN : (float)curve(fx, fit, inCol[r]);
		return res;
	}

	/** The fitted curve at inX: linear between the points, shifted by the end offsets beyond them. */
	private static double curve(double[] inX, double[] inFit, double inX0) {
		int last = inX.length - 1;
		if (inX0 <= inX[0])
			return inX0 + inFit[0] - inX[0];
		if (inX0 >= inX[last])
			return inX0 + inFit[last] - inX[last];
		int i = Arrays.binarySearch(inX, inX0);
		if (i >= 0)
			return inFit[i];
		i = -i - 2;
		return inFit[i] + (inX0 - inX[i]) / (inX[i + 1] - inX[i]) * (inFit[i + 1] - inFit[i]);
	}

	/** The normalized matrix (null before a successful run). */
	public FloatMatrix getResMatrix() {
		return resMatrix;
	}
}
