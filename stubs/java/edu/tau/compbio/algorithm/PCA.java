// Stand-in for the maker's library class edu.tau.compbio.algorithm.PCA: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Principal component analysis of the rows of "Matrix data" (a MatrixData): each column is
 * centred on its mean (a missing value counts as the mean), the centred matrix is decomposed
 * (singular value decomposition, commons-math3), and each row is given its coordinates on the
 * components, the one of the largest variance first.
 */
public class PCA extends Algorithm {

	private static final String MATRIX_DATA_INPUT = "Matrix data";

	private MatrixData data;
	private float[][] resVecs;

	protected void defineInputConstraints() {
		super.defineInputConstraints();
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
		double[][] x = new double[rows][cols];
		for (int i = 0; i < rows; i++) {
			float[] row = data.getDataRow(i);
			for (int j = 0; j < cols; j++)
				x[i][j] = row[j];
		}
		for (int j = 0; j < cols; j++) {
			double sum = 0;
			int n = 0;
			for (int i = 0; i < rows; i++) {
				if (!Double.isNaN(x[i][j])) {
					sum += x[i][j];
					n++;
				}
			}
			double mean = n == 0 ? 0 : sum / n;
			for (int i = 0; i < rows; i++)
				x[i][j] = Double.isNaN(x[i][j]) ? 0 : x[i][j] - mean;
		}
		SingularValueDecomposition svd = new SingularValueDecomposition(new Array2DRowRealMatrix(x, false));
		double[][] u = svd.getU().getData();
		double[] s = svd.getSingularValues();
		// the plot takes the first two components, so a matrix of one column gets a zero second one
		resVecs = new float[Math.max(2, s.length)][rows];
		for (int c = 0; c < s.length; c++) {
			for (int i = 0; i < rows; i++)
				resVecs[c][i] = (float)(u[i][c] * s[c]);
		}
		return true;
	}

	/** Coordinates of each row on the principal components, [component][row]. */
	public float[][] getResVecs() {
		return resVecs;
	}
}
