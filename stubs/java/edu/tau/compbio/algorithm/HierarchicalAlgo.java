// Stand-in for the maker's library class edu.tau.compbio.algorithm.HierarchicalAlgo: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.TreeNode;

import java.util.ArrayList;

/**
 * Agglomerative hierarchical clustering of the rows ("Direction" 1) or the columns (0) of
 * "Matrix data". The distance of two items is 1 - their Pearson correlation (over the values both
 * have), so it runs from 0 (same profile shape) to 2; the two closest clusters are joined first,
 * and the distance of a joined cluster to the others follows the "Linkage": 0 complete (the
 * largest item distance), 1 single (the smallest), 2 average (the mean). Items without a profile
 * (fewer than 2 values, or constant) are left out of the tree as singletons. The algorithm may be
 * run again on the same object with another direction.
 */
public class HierarchicalAlgo extends Algorithm {

	/** Similarity measures. */
	public enum SimMeasurement {
		PEARSON_CORRELATION
	}

	private MatrixData matrix;
	private int linkage;
	private boolean byRows;
	private int[] leafsOrder;
	private int[] singletons;
	private TreeNode resTree;

	protected void defineInputConstraints() {
		input.setGeneralParam("Matrix data", true);
		input.setGeneralParam("Similarity measurement", false);
		input.setIntegerParam("Linkage", 0, 2, true);
		input.setIntegerParam("Direction", 0, 1, true);
	}

	protected boolean extractInput() {
		Object m = input.getVal("Matrix data");
		if (!(m instanceof MatrixData)) {
			errMsg = "No matrix given";
			return false;
		}
		matrix = (MatrixData)m;
		linkage = input.getIntVal("Linkage");
		byRows = input.getIntVal("Direction") == 1;
		return true;
	}

	/** Leaf order of the tree (items in the tree). */
	public int[] getLeafsOrder() {
		return leafsOrder;
	}

	/** Items left out of the tree. */
	public int[] getSingletons() {
		return singletons;
	}

	public TreeNode getResTree() {
		return resTree;
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		int n = byRows ? matrix.sizeProbes() : matrix.sizeConditions();
		ArrayList<float[]> profiles = new ArrayList<float[]>();
		ArrayList<Integer> items = new ArrayList<Integer>();
		ArrayList<Integer> left = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			float[] vec = byRows ? matrix.getDataRow(i) : matrix.getDataColumn(i);
			if (usable(vec)) {
				profiles.add(vec);
				items.add(i);
			}
			else
				left.add(i);
		}
		singletons = toArray(left);
		int v = items.size();
		fireOutStreamText("Hierarchical clustering of " + n + (byRows ? " rows" : " columns") + " (" + left.size() + " without a profile)");
		if (v == 0) {
			leafsOrder = new int[0];
			resTree = null;
			return true;
		}
		float[][] dist = new float[v][v];
		for (int i = 0; i < v; i++)
			for (int j = 0; j < i; j++)
				dist[i][j] = dist[j][i] = 1f - pearson(profiles.get(i), profiles.get(j));
		TreeNode[] nodes = new TreeNode[v];
		ArrayList<ArrayList<Integer>> members = new ArrayList<ArrayList<Integer>>();
		boolean[] alive = new boolean[v];
		int[] best = new int[v];
		for (int i = 0; i < v; i++) {
			nodes[i] = new TreeNode(items.get(i));
			ArrayList<Integer> m = new ArrayList<Integer>();
			m.add(items.get(i));
			members.add(m);
			alive[i] = true;
		}
		for (int i = 0; i < v; i++)
			best[i] = nearest(dist, alive, i);
		int root = 0;
		for (int step = 1; step < v; step++) {
			if (getCancelledFlag().getValue()) {
				errMsg = "Operation cancelled";
				return false;
			}
			int a = -1;
			for (int i = 0; i < v; i++)
				if (alive[i] && (a < 0 || dist[i][best[i]] < dist[a][best[a]]))
					a = i;
			int b = best[a];
			int na = members.get(a).size(), nb = members.get(b).size();
			for (int k = 0; k < v; k++) {
				if (!alive[k] || k == a || k == b)
					continue;
				float d = linkage == 0 ? Math.max(dist[a][k], dist[b][k]) : linkage == 1 ? Math.min(dist[a][k], dist[b][k])
						: (na * dist[a][k] + nb * dist[b][k]) / (na + nb);
				dist[a][k] = dist[k][a] = d;
			}
			nodes[a] = new TreeNode(nodes[a], nodes[b], dist[a][b]);
			members.get(a).addAll(members.get(b));
			alive[b] = false;
			root = a;
			for (int i = 0; i < v; i++)
				if (alive[i] && (i == a || best[i] == a || best[i] == b || dist[i][a] < dist[i][best[i]]))
					best[i] = nearest(dist, alive, i);
		}
		resTree = nodes[root];
		leafsOrder = toArray(members.get(root));
		return true;
	}

	/** The living cluster closest to cluster i (i itself when it is the last one). */
	private static int nearest(float[][] inDist, boolean[] inAlive, int inI) {
		int res = inI;
		for (int j = 0; j < inDist.length; j++)
			if (j != inI && inAlive[j] && (res == inI || inDist[inI][j] < inDist[inI][res]))
				res = j;
		return res;
	}

	/** At least 2 values that are not all the same. */
	private static boolean usable(float[] inVec) {
		float first = Float.NaN;
		for (float x : inVec) {
			if (Float.isNaN(x))
				continue;
			if (!Float.isNaN(first) && x != first)
				return true;
			first = x;
		}
		return false;
	}

	/** Pearson correlation over the positions where both have a value (0 if undefined there). */
	private static float pearson(float[] inA, float[] inB) {
		double sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0;
		int cnt = 0;
		for (int k = 0; k < inA.length; k++) {
			if (Float.isNaN(inA[k]) || Float.isNaN(inB[k]))
				continue;
			sa += inA[k];
			sb += inB[k];
			saa += inA[k] * inA[k];
			sbb += inB[k] * inB[k];
			sab += inA[k] * inB[k];
			cnt++;
		}
		double va = saa - sa * sa / cnt, vb = sbb - sb * sb / cnt;
		if (cnt < 2 || va <= 0 || vb <= 0)
			return 0f;
		return (float)Math.max(-1, Math.min(1, (sab - sa * sb / cnt) / Math.sqrt(va * vb)));
	}

	private static int[] toArray(ArrayList<Integer> inList) {
		int[] res = new int[inList.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = inList.get(i);
		return res;
	}
}
