// Stand-in for the maker's library class edu.tau.compbio.algorithm.RowsNormalizer: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.math.VecCalc;

/**
 * Standardizes each row of "Matrix data" by "norm type": 0 to mean 0 and standard deviation 1
 * (sample deviation), 1 to Euclidean norm 1. Missing values (NaN) stay missing and count in
 * neither; a row without spread (or all zero, for norm 1) becomes all 0.
 */
public class RowsNormalizer extends Algorithm {

	private static final String MATRIX_DATA_INPUT = "Matrix data";
	private static final String NORM_TYPE_INPUT = "norm type";

	private MatrixData data;
	private int normType;
	private FloatMatrix resMatrix;

	public RowsNormalizer() {
	}

	protected void defineInputConstraints() {
		input.setGeneralParam(MATRIX_DATA_INPUT, true);
		input.setIntegerParam(NORM_TYPE_INPUT, 0, 1, true);
	}

	protected boolean extractInput() {
		data = matrixInput(MATRIX_DATA_INPUT);
		if (data == null)
			return false;
		normType = input.getIntVal(NORM_TYPE_INPUT);
		return true;
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		resMatrix = new FloatMatrix(data.sizeProbes(), data.sizeConditions());
		for (int r = 0; r < data.sizeProbes(); r++) {
			float[] row = data.getDataRow(r);
			float shift = 0, scale;
			if (normType == 0) {
				shift = VecCalc.average(row);
				scale = VecCalc.calcStd(row);
			}
			else {
				double sum = 0;
				for (float v : row)
					if (!Float.isNaN(v))
						sum += v * v;
				scale = (float)Math.sqrt(sum);
			}
			float[] res = resMatrix.getDataRow(r);
			for (int c = 0; c < row.length; c++)
				res[c] = Float.isNaN(row[c]) ? Float.NaN : scale > 0 ? (row[c] - shift) / scale : 0;
		}
		return true;
	}

	/** The standardized matrix (null before a successful run). */
	public FloatMatrix getResMatrix() {
		return resMatrix;
	}
}
