// Stand-in for the maker's library class edu.tau.compbio.expression.algo.TTestAnalysis: the members this program calls.
package edu.tau.compbio.expression.algo;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.stat.FDRPvalueCorrectionAlgo;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.inference.TTest;

/**
 * Two-group t-test per row of a matrix, the groups given by condition series. Missing values
 * (NaN) are left out of a row's test; a row with fewer than two values in a group, or constant
 * over both groups, is not tested (p-value NaN).
 */
public class TTestAnalysis {

	/** Statistical tests offered. */
	public enum StatisticalTest {
		TTEST
	}

	/** Required direction of differential expression: up means series 1 above series 2. */
	public enum Direction {
		UP_REGULATED, DOWN_REGULATED, DIFFERENTIALLY_REGULATED
	}

	/** Variance assumption of the t-test: the pooled-variance (Student) test. */
	public enum TTestType {
		EQUAL_VARIANCE
	}

	private MultipleTestingCorrection correction;

	private Direction direction;

	private TTestType type = TTestType.EQUAL_VARIANCE;

	private float[] ratios, differences, scores;

	private double[] pVals;

	/** @param inTest the test (the t-test) */
	public TTestAnalysis(StatisticalTest inTest, MultipleTestingCorrection inCorrection, Direction inDirection) {
		correction = inCorrection;
		direction = inDirection;
	}

	public void setTTestType(TTestType inType) {
		type = inType;
	}

	/**
	 * IDs of the rows (in row order) whose corrected p-value is at most the threshold, series 1
	 * against series 2: two-sided for differential regulation, one-sided in the required direction
	 * otherwise.
	 */
	public AbstractList<String> getDifferentiallyExpressed(MatrixData inData, String inSeries1, String inSeries2, float inThreshPVal) {
		int rows = inData.sizeProbes();
		ratios = new float[rows];
		differences = new float[rows];
		scores = new float[rows];
		double[] raw = new double[rows];
		TTest test = new TTest();
		for (int i = 0; i < rows; i++) {
			float[] row = inData.getDataRow(i);
			double[] v1 = values(inData, row, inSeries1), v2 = values(inData, row, inSeries2);
			double m1 = v1.length == 0 ? Double.NaN : StatUtils.mean(v1);
			double m2 = v2.length == 0 ? Double.NaN : StatUtils.mean(v2);
			ratios[i] = (float)(m1 / m2);
			differences[i] = (float)(m1 - m2);
			scores[i] = Float.NaN;
			raw[i] = Double.NaN;
			if (v1.length < 2 || v2.length < 2)
				continue;
			double t = test.homoscedasticT(v1, v2);
			double p = test.homoscedasticTTest(v1, v2);
			scores[i] = (float)t;
			if (direction == Direction.UP_REGULATED)
				p = t > 0 ? p / 2 : 1 - p / 2;
			else if (direction == Direction.DOWN_REGULATED)
				p = t < 0 ? p / 2 : 1 - p / 2;
			raw[i] = p;
		}
		pVals = raw;
		double[] corrected = correct(raw);
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			if (corrected[i] <= inThreshPVal)
				res.add(inData.getProbeId(i));
		}
		return res;
	}

	private double[] correct(double[] inRaw) {
		if (correction == MultipleTestingCorrection.FDR)
			return FDRPvalueCorrectionAlgo.correctPvalues(inRaw);
		if (correction != MultipleTestingCorrection.BONFERRONI_CORRECTION)
			return inRaw;
		int n = 0;
		for (double p : inRaw) {
			if (!Double.isNaN(p))
				n++;
		}
		double[] res = new double[inRaw.length];
		for (int i = 0; i < res.length; i++)
			res[i] = Math.min(1, inRaw[i] * n);
		return res;
	}

	/** The row's values present in the columns of the series. */
	private static double[] values(MatrixData inData, float[] inRow, String inSeries) {
		int n = 0;
		double[] res = new double[inRow.length];
		for (int j = 0; j < inRow.length; j++) {
			if (inSeries.equals(inData.getConditionSeries(j)) && !Float.isNaN(inRow[j]))
				res[n++] = inRow[j];
		}
		return Arrays.copyOf(res, n);
	}

	/** mean1 / mean2 per row. */
	public float[] getRatios() {
		return ratios;
	}

	/** mean1 - mean2 per row. */
	public float[] getDifferences() {
		return differences;
	}

	/** t statistic per row (positive: series 1 higher). */
	public float[] getScores() {
		return scores;
	}

	/** The p-values per row before correction (NaN: not tested). */
	public double[] getPValues() {
		return pVals;
	}
}
