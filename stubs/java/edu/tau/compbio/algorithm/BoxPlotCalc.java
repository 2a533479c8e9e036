// Stand-in for the maker's library class edu.tau.compbio.algorithm.BoxPlotCalc: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;
import java.util.Arrays;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;

/**
 * Box-plot statistics of each column of "Matrix data" (a MatrixData): minimum, maximum, median and
 * the upper and lower quartiles of its non-missing values (NaN for a column without any).
 */
public class BoxPlotCalc extends Algorithm {

	/** The input: the MatrixData whose columns are described. */
	private static final String MATRIX_DATA_INPUT = "Matrix data";

	private MatrixData data;
	private float[] minVals;
	private float[] maxVals;
	private float[] medianVals;
	private float[] upperQuarVals;
	private float[] lowerQuarVals;

	public BoxPlotCalc() {
	}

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
		int cols = data.sizeConditions();
		minVals = new float[cols];
		maxVals = new float[cols];
		medianVals = new float[cols];
		upperQuarVals = new float[cols];
		lowerQuarVals = new float[cols];
		Percentile pct = new Percentile();
		for (int c = 0; c < cols; c++) {
			float[] col = data.getDataColumn(c);
			double[] vals = new double[col.length];
			int n = 0;
			for (float v : col)
				if (!Float.isNaN(v))
					vals[n++] = v;
			if (n == 0) {
				minVals[c] = maxVals[c] = medianVals[c] = upperQuarVals[c] = lowerQuarVals[c] = Float.NaN;
				continue;
			}
			Arrays.sort(vals, 0, n);
			pct.setData(vals, 0, n);
			minVals[c] = (float)vals[0];
			maxVals[c] = (float)vals[n - 1];
			medianVals[c] = (float)pct.evaluate(50);
			upperQuarVals[c] = (float)pct.evaluate(75);
			lowerQuarVals[c] = (float)pct.evaluate(25);
		}
		return true;
	}

	public float[] getMinVals() {
		return minVals;
	}

	public float[] getMaxVals() {
		return maxVals;
	}

	public float[] getMedianVals() {
		return medianVals;
	}

	public float[] getUpperQuarVals() {
		return upperQuarVals;
	}

	public float[] getLowerQuarVals() {
		return lowerQuarVals;
	}
}
