// Stand-in for the maker's library class edu.tau.compbio.algorithm.MatrixDataKNN: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;

import java.util.Arrays;

/**
 * K-nearest-neighbour estimation of the missing values of "Matrix data", in place. The distance
 * between two rows is the mean squared difference over the columns both have; a missing value is
 * the mean of that column's values in the K nearest rows that have it (the column's mean when no
 * other row shares a column with it). Estimates are made from the values as given, so one
 * estimate does not feed another.
 */
public class MatrixDataKNN extends Algorithm {

	/** How the neighbours' values are combined. */
	public enum ImputationMethod {
		BY_MEAN
	}

	private static final String MATRIX_INPUT = "Matrix data";
	/** number of neighbours */
	private static final int K = 10;

	private MatrixData matrix;

	public MatrixDataKNN(ImputationMethod inMethod) {
	}

	protected void defineInputConstraints() {
		input.setGeneralParam(MATRIX_INPUT, true);
	}

	protected boolean extractInput() {
		Object m = input.getVal(MATRIX_INPUT);
		if (!(m instanceof MatrixData)) {
			errMsg = "No expression matrix given";
			return false;
		}
		matrix = (MatrixData)m;
		return true;
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		int n = matrix.sizeProbes();
		float[][] rows = new float[n][];
		for (int i = 0; i < n; i++)
			rows[i] = matrix.getDataRow(i);
		float[][] res = new float[n][];
		int estimated = 0;
		for (int i = 0; i < n; i++) {
			if (getCancelledFlag().getValue()) {
				errMsg = "KNN estimation cancelled";
				return false;
			}
			if (!hasMissing(rows[i]))
				continue;
			double[] dist = new double[n];
			for (int j = 0; j < n; j++)
				dist[j] = (j == i) ? Double.NaN : distance(rows[i], rows[j]);
			res[i] = rows[i].clone();
			for (int c = 0; c < res[i].length; c++) {
				if (Float.isNaN(res[i][c])) {
					res[i][c] = estimate(rows, dist, c);
					estimated++;
				}
			}
		}
		for (int i = 0; i < n; i++) {
			if (res[i] != null)
				matrix.setDataRow(i, res[i]);
		}
		fireOutStreamText("KNN: " + estimated + " missing values estimated");
		return true;
	}

	/** Mean of column inCol over the K nearest rows having it; the column mean without neighbours. */
	private float estimate(float[][] inRows, double[] inDist, int inCol) {
		Integer[] order = new Integer[inRows.length];
		for (int j = 0; j < order.length; j++)
			order[j] = j;
		// rows sharing no column (and the row itself) have NaN distances and come last
		Arrays.sort(order, (a, b) -> Double.compare(key(inDist[a]), key(inDist[b])));
		double sum = 0;
		int count = 0;
		for (int j : order) {
			if (count == K || Double.isNaN(inDist[j]))
				break;
			if (!Float.isNaN(inRows[j][inCol])) {
				sum += inRows[j][inCol];
				count++;
			}
		}
		if (count == 0) {
			for (float[] row : inRows) {
				if (!Float.isNaN(row[inCol])) {
					sum += row[inCol];
					count++;
				}
			}
		}
		return count == 0 ? Float.NaN : (float)(sum / count);
	}

	private static double key(double inDist) {
		return Double.isNaN(inDist) ? Double.MAX_VALUE : inDist;
	}

	/** Mean squared difference over the columns both rows have; NaN when they share none. */
	private static double distance(float[] inRow1, float[] inRow2) {
		double sum = 0;
		int count = 0;
		for (int c = 0; c < inRow1.length; c++) {
			if (!Float.isNaN(inRow1[c]) && !Float.isNaN(inRow2[c])) {
				double d = inRow1[c] - inRow2[c];
				sum += d * d;
				count++;
			}
		}
		return count == 0 ? Double.NaN : sum / count;
	}

	private static boolean hasMissing(float[] inRow) {
		for (float v : inRow) {
			if (Float.isNaN(v))
				return true;
		}
		return false;
	}
}
