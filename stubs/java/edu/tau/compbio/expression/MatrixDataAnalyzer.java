// Stand-in for the maker's library class edu.tau.compbio.expression.MatrixDataAnalyzer: the members this program calls.
package edu.tau.compbio.expression;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.SimilarityMatrix;
import edu.tau.compbio.expression.algo.CorrelationType;

/**
 * Computes similarity matrices (between rows or between conditions) of a MatrixData: Pearson
 * correlations over the pairs of values present in both vectors (NaN with fewer than two such pairs
 * or no variation).
 */
public class MatrixDataAnalyzer {

	private final MatrixData data;

	public MatrixDataAnalyzer(MatrixData inData) {
		data = inData;
	}

	/** Row-to-row similarities of the matrix (items named by probe ID); absolute values if asked. */
	public SimilarityMatrix<String> getCorrelations(MatrixData inData, CorrelationType inType, boolean inAbsolute) {
		float[][] rows = new float[inData.sizeProbes()][];
		String[] names = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = inData.getDataRow(i);
			names[i] = inData.getProbeId(i);
		}
		return similarities(rows, names, inAbsolute);
	}

	/** Condition-to-condition similarities of the analyzer's matrix (items named by condition title). */
	public SimilarityMatrix<String> getConditionSimilarity(CorrelationType inType) {
		float[][] cols = new float[data.sizeConditions()][];
		for (int j = 0; j < cols.length; j++)
			cols[j] = data.getDataColumn(j);
		return similarities(cols, data.getConditionTitles(), false);
	}

	private static SimilarityMatrix<String> similarities(float[][] inVecs, String[] inNames, boolean inAbsolute) {
		int n = inVecs.length;
		float[][] sim = new float[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				float r = pearson(inVecs[i], inVecs[j]);
				sim[i][j] = sim[j][i] = inAbsolute ? Math.abs(r) : r;
			}
		}
		SimilarityMatrix<String> res = new SimilarityMatrix<String>();
		res.setConditionTitles(inNames);
		for (int i = 0; i < n; i++)
			res.addRow(inNames[i], inNames[i], sim[i]);
		return res;
	}

	private static float pearson(float[] inA, float[] inB) {
		int n = 0;
		double sa = 0, sb = 0;
		for (int k = 0; k < inA.length; k++) {
			if (!Float.isNaN(inA[k]) && !Float.isNaN(inB[k])) {
				sa += inA[k];
				sb += inB[k];
				n++;
			}
		}
		if (n < 2)
			return Float.NaN;
		double ma = sa / n, mb = sb / n, cov = 0, va = 0, vb = 0;
		for (int k = 0; k < inA.length; k++) {
			if (!Float.isNaN(inA[k]) && !Float.isNaN(inB[k])) {
				cov += (inA[k] - ma) * (inB[k] - mb);
				va += (inA[k] - ma) * (inA[k] - ma);
				vb += (inB[k] - mb) * (inB[k] - mb);
			}
		}
		return (va > 0 && vb > 0) ? (float)(cov / Math.sqrt(va * vb)) : Float.NaN;
	}
}
