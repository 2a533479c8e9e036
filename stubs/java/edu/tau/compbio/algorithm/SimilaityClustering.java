// Stand-in for the maker's library class edu.tau.compbio.algorithm.SimilaityClustering: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.SimilarityMatrix;
import java.util.ArrayList;

/**
 * Orders the items of a similarity matrix so that similar items are adjacent: the leaf order of an
 * agglomerative (hierarchical) clustering that joins the most similar clusters first.
 */
public class SimilaityClustering {

	private final int linkage;

	/** @param inLinkage 0 complete, 1 single, 2 average linkage */
	public SimilaityClustering(int inLinkage) {
		linkage = inLinkage;
	}

	/** The display order of the items (indices into the matrix). */
	public int[] cluster(SimilarityMatrix inMatrix) {
		int n = inMatrix.sizeProbes();
		double[][] sim = new double[n][];
		for (int i = 0; i < n; i++) {
			float[] row = inMatrix.getDataRow(i);
			sim[i] = new double[n];
			for (int j = 0; j < n; j++)
				sim[i][j] = Float.isNaN(row[j]) ? Double.NEGATIVE_INFINITY : row[j];
		}
		ArrayList<ArrayList<Integer>> members = new ArrayList<ArrayList<Integer>>();
		boolean[] alive = new boolean[n];
		int[] best = new int[n];
		for (int i = 0; i < n; i++) {
			ArrayList<Integer> m = new ArrayList<Integer>();
			m.add(i);
			members.add(m);
			alive[i] = true;
		}
		for (int i = 0; i < n; i++)
			best[i] = nearest(sim, alive, i);
		for (int step = 1; step < n; step++) {
			int a = -1;
			for (int i = 0; i < n; i++)
				if (alive[i] && best[i] >= 0 && (a < 0 || sim[i][best[i]] > sim[a][best[a]]))
					a = i;
			int b = best[a];
			int na = members.get(a).size();
			int nb = members.get(b).size();
			for (int k = 0; k < n; k++) {
				if (!alive[k] || k == a || k == b)
					continue;
				double s = (linkage == 0) ? Math.min(sim[a][k], sim[b][k]) : (linkage == 1) ? Math.max(sim[a][k], sim[b][k])
						: (na * sim[a][k] + nb * sim[b][k]) / (na + nb);
				sim[a][k] = sim[k][a] = s;
			}
			members.get(a).addAll(members.get(b));
			alive[b] = false;
			for (int i = 0; i < n; i++)
				if (alive[i] && (i == a || best[i] == a || best[i] == b || (best[i] >= 0 && sim[i][a] > sim[i][best[i]])))
					best[i] = nearest(sim, alive, i);
		}
		int[] res = new int[n];
		for (int i = 0; i < n; i++) {
			if (alive[i]) {
				for (int k = 0; k < n; k++)
					res[k] = members.get(i).get(k);
				break;
			}
		}
		return res;
	}

	/** The living cluster most similar to cluster i (-1 if none). */
	private static int nearest(double[][] inSim, boolean[] inAlive, int inI) {
		int res = -1;
		for (int j = 0; j < inSim.length; j++)
			if (j != inI && inAlive[j] && (res < 0 || inSim[inI][j] > inSim[inI][res]))
				res = j;
		return res;
	}
}
