// Stand-in for the maker's library class edu.tau.compbio.algorithm.SOMAlgo: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;

import java.util.Random;

/**
 * Self-organising map of the rows of "Matrix data" on a "SOM K" x "SOM L" grid, trained for
 * "Iterations" steps: each step takes a random row, finds the cell whose vector is nearest
 * (Euclidean) and pulls every cell towards the row by a rate times a Gaussian of the cell's grid
 * distance to the winner; the rate falls exponentially from 0.5 to 0.005, the Gaussian's width
 * from half the grid to half a cell. Cells start at rows drawn at random without repetition (a
 * fixed seed). Each row then belongs to its nearest cell. A missing value counts as its column's mean.
 */
public class SOMAlgo extends Algorithm {

	private MatrixData matrix;
	private int gridK, gridL, iterations;
	private int[] probeToClust;

	protected void defineInputConstraints() {
		input.setGeneralParam("Matrix data", true);
		input.setIntegerParam("SOM K", 1, Integer.MAX_VALUE, true);
		input.setIntegerParam("SOM L", 1, Integer.MAX_VALUE, true);
		input.setIntegerParam("Iterations", 1, Integer.MAX_VALUE, true);
	}

	protected boolean extractInput() {
		Object m = input.getVal("Matrix data");
		if (!(m instanceof MatrixData)) {
			errMsg = "No expression matrix given";
			return false;
		}
		matrix = (MatrixData)m;
		gridK = input.getIntVal("SOM K");
		gridL = input.getIntVal("SOM L");
		iterations = input.getIntVal("Iterations");
		if (matrix.sizeProbes() == 0) {
			errMsg = "The matrix has no rows";
			return false;
		}
		return true;
	}

	/** Grid cell (1..K*L, 0 = unassigned) of each row. */
	public int[] getProbeToClustMap() {
		return probeToClust;
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		int n = matrix.sizeProbes(), m = matrix.sizeConditions(), cells = gridK * gridL;
		double[] colMeans = new double[m];
		int[] counts = new int[m];
		double[][] rows = new double[n][m];
		for (int i = 0; i < n; i++) {
			float[] vals = matrix.getDataRow(i);
			for (int j = 0; j < m; j++) {
				rows[i][j] = vals[j];
				if (!Float.isNaN(vals[j])) {
					colMeans[j] += vals[j];
					counts[j]++;
				}
			}
		}
		for (int i = 0; i < n; i++)
			for (int j = 0; j < m; j++)
				if (Double.isNaN(rows[i][j]))
					rows[i][j] = counts[j] == 0 ? 0 : colMeans[j] / counts[j];
		fireOutStreamText("SOM: " + n + " rows on a " + gridK + " x " + gridL + " grid, " + iterations + " iterations");
		Random rnd = new Random(0);
		int[] perm = new int[n];
		for (int i = 0; i < n; i++)
			perm[i] = i;
		for (int i = n - 1; i > 0; i--) {
			int j = rnd.nextInt(i + 1), t = perm[i];
			perm[i] = perm[j];
			perm[j] = t;
		}
		double[][] w = new double[cells][];
		for (int c = 0; c < cells; c++)
			w[c] = rows[perm[c % n]].clone();
		double sigma0 = Math.max(Math.max(gridK, gridL) / 2.0, 1.0);
		for (int t = 0; t < iterations; t++) {
			if (getCancelledFlag().getValue()) {
				errMsg = "Operation cancelled";
				return false;
			}
			double frac = (double)t / iterations;
			double rate = 0.5 * Math.pow(0.01, frac);
			double sigma = sigma0 * Math.pow(0.5 / sigma0, frac);
			double[] x = rows[rnd.nextInt(n)];
			int win = nearest(w, x);
			for (int c = 0; c < cells; c++) {
				double dx = c % gridK - win % gridK, dy = c / gridK - win / gridK;
				double h = rate * Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma));
				for (int j = 0; j < m; j++)
					w[c][j] += h * (x[j] - w[c][j]);
			}
		}
		probeToClust = new int[n];
		for (int i = 0; i < n; i++)
			probeToClust[i] = nearest(w, rows[i]) + 1;
		return true;
	}

	private static int nearest(double[][] inCells, double[] inX) {
		int res = 0;
		double bestDist = Double.MAX_VALUE;
		for (int c = 0; c < inCells.length; c++) {
			double d = 0;
			for (int j = 0; j < inX.length; j++)
				d += (inX[j] - inCells[c][j]) * (inX[j] - inCells[c][j]);
			if (d < bestDist) {
				bestDist = d;
				res = c;
			}
		}
		return res;
	}
}
