// Stand-in for the maker's library class edu.tau.compbio.algorithm.KMeansAlgo: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.ml.clustering.CentroidCluster;
import org.apache.commons.math3.ml.clustering.Clusterable;
import org.apache.commons.math3.ml.clustering.KMeansPlusPlusClusterer;
import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.apache.commons.math3.random.JDKRandomGenerator;
import org.apache.commons.math3.util.MathArrays;

/**
 * K-means clustering of the rows of "Matrix data" into "Number of clusters (K)" by Euclidean
 * distance (commons-math3's k-means++; of 10 starts, a fixed seed, the one with the least sum
 * of squared distances of the rows to their cluster's centre). A missing value counts as its
 * column's mean.
 */
public class KMeansAlgo extends Algorithm {

	private static final String K_INPUT = "Number of clusters (K)";

	private MatrixData matrix;
	private int k;
	private int[] probeToClust;

	protected void defineInputConstraints() {
		input.setGeneralParam("Matrix data", true);
		input.setIntegerParam(K_INPUT, Integer.MIN_VALUE, Integer.MAX_VALUE, true);
	}

	protected boolean extractInput() {
		Object m = input.getVal("Matrix data");
		if (!(m instanceof MatrixData)) {
			errMsg = "No expression matrix given";
			return false;
		}
		matrix = (MatrixData)m;
		k = input.getIntVal(K_INPUT);
		if (k < 1 || k > matrix.sizeProbes()) {
			errMsg = "The number of clusters (K) must be between 1 and the number of probes (" + matrix.sizeProbes() + ")";
			return false;
		}
		return true;
	}

	/** Cluster (1..k, 0 = unassigned) of each row. */
	public int[] getProbeToClustMap() {
		return probeToClust;
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		int n = matrix.sizeProbes(), m = matrix.sizeConditions();
		double[] colMeans = new double[m];
		for (int j = 0; j < m; j++) {
			float[] col = matrix.getDataColumn(j);
			int cnt = 0;
			for (float x : col) {
				if (!Float.isNaN(x)) {
					colMeans[j] += x;
					cnt++;
				}
			}
			colMeans[j] = cnt == 0 ? 0 : colMeans[j] / cnt;
		}
		ArrayList<Row> rows = new ArrayList<Row>();
		for (int i = 0; i < n; i++) {
			float[] vals = matrix.getDataRow(i);
			double[] p = new double[m];
			for (int j = 0; j < m; j++)
				p[j] = Float.isNaN(vals[j]) ? colMeans[j] : vals[j];
			rows.add(new Row(i, p));
		}
		fireOutStreamText("K-means: " + n + " rows into " + k + " clusters");
		KMeansPlusPlusClusterer<Row> clusterer = new KMeansPlusPlusClusterer<Row>(k, 1000, new EuclideanDistance(), new JDKRandomGenerator(0));
		List<CentroidCluster<Row>> clusters = null;
		double bestSum = Double.MAX_VALUE;
		for (int run = 0; run < 10; run++) {
			List<CentroidCluster<Row>> res = clusterer.cluster(rows);
			double sum = 0;
			for (CentroidCluster<Row> c : res)
				for (Row r : c.getPoints()) {
					double d = MathArrays.distance(r.point, c.getCenter().getPoint());
					sum += d * d;
				}
			if (sum < bestSum) {
				bestSum = sum;
				clusters = res;
			}
		}
		probeToClust = new int[n];
		for (int c = 0; c < clusters.size(); c++)
			for (Row r : clusters.get(c).getPoints())
				probeToClust[r.index] = c + 1;
		return true;
	}

	/** A row as a point that remembers its index. */
	private static class Row implements Clusterable {
		final int index;
		final double[] point;

		Row(int inIndex, double[] inPoint) {
			index = inIndex;
			point = inPoint;
		}

		public double[] getPoint() {
			return point;
		}
	}
}
