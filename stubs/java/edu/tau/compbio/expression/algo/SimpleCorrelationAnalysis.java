// Stand-in for the maker's library class edu.tau.compbio.expression.algo.SimpleCorrelationAnalysis: the members this program calls.
package edu.tau.compbio.expression.algo;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.math.VecCalc;

import java.util.HashMap;

/**
 * Gene-gene correlations of a matrix, computed on demand from the rows of the genes (a gene with
 * several rows is represented by its first one).
 */
public class SimpleCorrelationAnalysis {

	private HashMap<String, float[]> rowOfGene = new HashMap<String, float[]>();

	public SimpleCorrelationAnalysis(MatrixData inData, CorrelationType inType) {
		for (int i = 0; i < inData.sizeProbes(); i++)
			if (inData.getGeneId(i) != null && !rowOfGene.containsKey(inData.getGeneId(i)))
				rowOfGene.put(inData.getGeneId(i), inData.getDataRow(i));
	}

	/** True if the gene has a row (expression data). */
	public boolean hasGene(String inGeneId) {
		return rowOfGene.containsKey(inGeneId);
	}

	/** Pearson correlation of two genes' rows (NaN if one has no row or too few values). */
	public float getCorrelation(String inGeneId1, String inGeneId2) {
		float[] r1 = rowOfGene.get(inGeneId1);
		float[] r2 = rowOfGene.get(inGeneId2);
		return r1 == null || r2 == null ? Float.NaN : VecCalc.calcCorrelationCoefficient(r1, r2);
	}
}
