// Stand-in for the maker's library class edu.tau.compbio.math.VecCalc: the members this program calls.
package edu.tau.compbio.math;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.moment.Variance;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Vector arithmetic and statistics on float arrays. NaN marks a missing value: statistics skip
 * missing values (pairwise for two vectors) and give NaN when no value is left.
 */
public class VecCalc {

	public static int getMax(int[] inVec) {
		int res = Integer.MIN_VALUE;
		for (int v : inVec)
			res = Math.max(res, v);
		return res;
	}

	public static float getMax(float[] inVec) {
		float res = Float.NaN;
		for (float v : inVec)
			if (!Float.isNaN(v) && !(v <= res))
				res = v;
		return res;
	}

	public static float getMin(float[] inVec) {
		float res = Float.NaN;
		for (float v : inVec)
			if (!Float.isNaN(v) && !(v >= res))
				res = v;
		return res;
	}

	/** Sum of the values present (0 when none). */
	public static float sum(float[] inVec) {
		double res = 0;
		for (float v : inVec)
			if (!Float.isNaN(v))
				res += v;
		return (float) res;
	}

	public static float average(float[] inVec) {
		return (float) average(present(inVec));
	}

	public static double average(double[] inVec) {
		if (inVec.length == 0)
			return Double.NaN;
		double res = 0;
		for (double v : inVec)
			res += v;
		return res / inVec.length;
	}

	/** Sample standard deviation (n-1). */
	public static float calcStd(float[] inVec) {
		return (float) new StandardDeviation().evaluate(present(inVec));
	}

	/** Sample variance (n-1). */
	public static float calcVariance(float[] inVec) {
		return (float) new Variance().evaluate(present(inVec));
	}

	/** Standard deviation over mean. */
	public static float CoefficientOfVariation(float[] inVec) {
		return calcStd(inVec) / average(inVec);
	}

	public static int countNanEntries(float[] inVec) {
		int res = 0;
		for (float v : inVec)
			if (Float.isNaN(v))
				res++;
		return res;
	}

	/** Pearson correlation over the positions where both values are present. */
	public static float calcCorrelationCoefficient(float[] inVec1, float[] inVec2) {
		double[][] pairs = presentPairs(inVec1, inVec2);
		if (pairs[0].length < 2)
			return Float.NaN;
		return (float) new PearsonsCorrelation().correlation(pairs[0], pairs[1]);
	}

	/** Spearman rank correlation over the positions where both values are present. */
	public static float calcSpearmanCorrelation(float[] inVec1, float[] inVec2) {
		double[][] pairs = presentPairs(inVec1, inVec2);
		if (pairs[0].length < 2)
			return Float.NaN;
		return (float) new SpearmansCorrelation().correlation(pairs[0], pairs[1]);
	}

	/** Euclidean distance over the positions where both values are present. */
	public static double distance(float[] inVec1, float[] inVec2) {
		double[][] pairs = presentPairs(inVec1, inVec2);
		double res = 0;
		for (int i = 0; i < pairs[0].length; i++)
			res += (pairs[0][i] - pairs[1][i]) * (pairs[0][i] - pairs[1][i]);
		return Math.sqrt(res);
	}

	/** The given percentile (0-100) of the values. */
	public static double getPercentile(double inPercentile, float[] inVec) {
		double[] vals = present(inVec);
		if (vals.length == 0)
			return Double.NaN;
		if (inPercentile <= 0) {
			Arrays.sort(vals);
			return vals[0];
		}
		return new Percentile().evaluate(vals, Math.min(100, inPercentile));
	}

	/** Sorts the vector in place (ascending, missing values last) and returns the original indices in sorted order. */
	public static int[] sortWithRanks(float[] inVec) {
		Integer[] order = new Integer[inVec.length];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		final float[] orig = inVec.clone();
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Float.compare(orig[a], orig[b]);
			}
		});
		int[] res = new int[order.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = order[i];
			inVec[i] = orig[order[i]];
		}
		return res;
	}

	public static float[] scaleVec(float[] inVec, float inFactor) {
		float[] res = new float[inVec.length];
		for (int i = 0; i < res.length; i++)
			res[i] = inVec[i] * inFactor;
		return res;
	}

	public static double[] scaleVec(double[] inVec, double inFactor) {
		double[] res = new double[inVec.length];
		for (int i = 0; i < res.length; i++)
			res[i] = inVec[i] * inFactor;
		return res;
	}

	/** Element-wise difference vec1 - vec2. */
	public static float[] subst(float[] inVec1, float[] inVec2) {
		float[] res = new float[inVec1.length];
		for (int i = 0; i < res.length; i++)
			res[i] = inVec1[i] - inVec2[i];
		return res;
	}

	/** Log of each value in the base. */
	public static float[] logVec(float[] inVec, double inBase) {
		float[] res = new float[inVec.length];
		for (int i = 0; i < res.length; i++)
			res[i] = (float) (Math.log(inVec[i]) / Math.log(inBase));
		return res;
	}

	/** base to the power of each value. */
	public static float[] expVec(float[] inVec, double inBase) {
		float[] res = new float[inVec.length];
		for (int i = 0; i < res.length; i++)
			res[i] = (float) Math.pow(inBase, inVec[i]);
		return res;
	}

	private static double[] present(float[] inVec) {
		double[] res = new double[inVec.length - countNanEntries(inVec)];
		int j = 0;
		for (float v : inVec)
			if (!Float.isNaN(v))
				res[j++] = v;
		return res;
	}

	private static double[][] presentPairs(float[] inVec1, float[] inVec2) {
		int n = 0;
		for (int i = 0; i < inVec1.length; i++)
			if (!Float.isNaN(inVec1[i]) && !Float.isNaN(inVec2[i]))
				n++;
		double[][] res = new double[2][n];
		int j = 0;
		for (int i = 0; i < inVec1.length; i++)
			if (!Float.isNaN(inVec1[i]) && !Float.isNaN(inVec2[i])) {
				res[0][j] = inVec1[i];
				res[1][j++] = inVec2[i];
			}
		return res;
	}
}
