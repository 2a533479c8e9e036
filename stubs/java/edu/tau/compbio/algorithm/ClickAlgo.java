// Stand-in for the maker's library class edu.tau.compbio.algorithm.ClickAlgo: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * CLICK-style clustering of the rows of "Matrix data" by the Pearson correlation of their
 * profiles. The correlations of all pairs are modelled as a mix of two normal distributions,
 * mates (same cluster) and non-mates, fitted by EM. Each pair gets the log-likelihood ratio of
 * "mates" as its weight. The graph of the positive weights is cut recursively, at its minimum cut
 * (Stoer-Wagner) or at the spectral cut of all the weights, whichever weighs less once all pairs
 * across it are counted, until every part is a kernel: a part whose cut still favours "mates".
 * Parts of fewer than 3 rows are no kernels. Left-over rows are adopted by the kernel whose mean
 * profile they fit best, clusters of similar mean profiles are merged, and rows that fit no
 * cluster stay singletons (label 0).
 * "Expected mean homogeneity" (-1: not given) is the bar a cluster must meet: the least
 * correlation of an adopted row with its cluster's mean profile, of two merged clusters' mean
 * profiles, and the least homogeneity of a cluster (mean correlation of each member with the mean
 * of the others); members are dropped, worst first, until the cluster meets it. When given it is
 * also the mates' mean similarity in the fit. When not given, the bar is the similarity at which a
 * pair is as likely mates as not. The working folder is not needed: everything runs in memory.
 */
public class ClickAlgo extends Algorithm {

	private static final String MATRIX_INPUT = "Matrix data";
	private static final String HOM_INPUT = "Expected mean homogeneity";
	/** fewer rows than this make no kernel */
	private static final int MIN_KERNEL = 3;
	/** largest part cut exactly (Stoer-Wagner, cubic time); larger ones only by the spectral cut */
	private static final int MAX_EXACT_CUT = 500;

	private MatrixData matrix;
	private float expMeanHom;
	private int[] probeToClust;

	/** unit-length centred profiles of the rows taken in (valid ones) */
	private float[][] u;
	/** correlations between valid rows */
	private float[][] sim;
	private double p, muT, sdT, muF, sdF, logPrior;

	public ClickAlgo(String inWorkDir) {
	}

	protected void defineInputConstraints() {
		input.setGeneralParam(MATRIX_INPUT, true);
		input.setFloatParam(HOM_INPUT, -1f, 1f, false);
	}

	protected boolean extractInput() {
		Object m = input.getVal(MATRIX_INPUT);
		if (!(m instanceof MatrixData)) {
			errMsg = "No expression matrix given";
			return false;
		}
		matrix = (MatrixData)m;
		expMeanHom = input.containsField(HOM_INPUT) ? input.getFloatVal(HOM_INPUT) : -1f;
		return true;
	}

	/** Cluster (1..k, 0 = singleton) of each row. */
	public int[] getProbeToClustMap() {
		return probeToClust;
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		int n = matrix.sizeProbes();
		probeToClust = new int[n];
		int[] valid = standardize(n);
		int v = valid.length;
		fireOutStreamText("CLICK: " + n + " rows, " + matrix.sizeConditions() + " conditions (" + (n - v) + " rows without a usable profile)");
		if (v < 2) {
			errMsg = "Too few rows with a usable profile to cluster";
			return false;
		}
		sim = new float[v][v];
		for (int i = 0; i < v; i++) {
			for (int j = 0; j < i; j++)
				sim[i][j] = sim[j][i] = dot(u[i], u[j]);
			sim[i][i] = 1f;
		}
		boolean homGiven = expMeanHom >= 0f;
		fitMixture(v, homGiven);
		double bar = homGiven ? expMeanHom : boundary();
		fireOutStreamText(String.format("Similarity of mates %.3f (sd %.3f), of non-mates %.3f (sd %.3f), mates' share %.3f; cluster bar %.3f", muT, sdT, muF, sdF, p, bar));

		ArrayList<ArrayList<Integer>> clusters = findKernels(v);
		if (clusters == null)
			return cancelled();
		fireOutStreamText(clusters.size() + " kernels found");
		boolean[] assigned = new boolean[v];
		for (ArrayList<Integer> c : clusters)
			for (int x : c)
				assigned[x] = true;
		adopt(clusters, assigned, bar);
		merge(clusters, bar);
		enforceBar(clusters, bar);
		if (getCancelledFlag().getValue())
			return cancelled();

		clusters.sort((a, b) -> b.size() - a.size());
		int label = 0, singles = n;
		for (ArrayList<Integer> c : clusters) {
			if (c.size() < MIN_KERNEL)
				continue;
			label++;
			singles -= c.size();
			for (int x : c)
				probeToClust[valid[x]] = label;
		}
		fireOutStreamText("CLICK result: " + label + " clusters, " + singles + " singletons");
		return true;
	}

	private boolean cancelled() {
		errMsg = "Operation cancelled";
		return false;
	}

	/** Fills u with the unit-length centred profiles of rows that have one; returns their row indices. */
	private int[] standardize(int n) {
		int m = matrix.sizeConditions();
		ArrayList<float[]> rows = new ArrayList<float[]>();
		ArrayList<Integer> idx = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			float[] row = matrix.getDataRow(i);
			double sum = 0;
			int cnt = 0;
			for (int j = 0; j < m; j++) {
				if (!Float.isNaN(row[j])) {
					sum += row[j];
					cnt++;
				}
			}
			if (cnt < 3)
				continue;
			float[] z = new float[m];
			double norm = 0;
			for (int j = 0; j < m; j++) {
				z[j] = Float.isNaN(row[j]) ? 0f : (float)(row[j] - sum / cnt);
				norm += z[j] * z[j];
			}
			if (norm <= 1e-12)
				continue;
			for (int j = 0; j < m; j++)
				z[j] /= Math.sqrt(norm);
			rows.add(z);
			idx.add(i);
		}
		u = rows.toArray(new float[rows.size()][]);
		int[] res = new int[idx.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = idx.get(i);
		return res;
	}

	private static float dot(float[] a, float[] b) {
		double s = 0;
		for (int i = 0; i < a.length; i++)
			s += a[i] * b[i];
		return (float)s;
	}

	/** EM fit of the mates / non-mates normal mix to the pair similarities (a sample of at most 200000 pairs). */
	private void fitMixture(int v, boolean inFixMuT) {
		long pairs = (long)v * (v - 1) / 2;
		int size = (int)Math.min(pairs, 200000);
		double[] s = new double[size];
		if (pairs <= size) {
			int k = 0;
			for (int i = 0; i < v; i++)
				for (int j = 0; j < i; j++)
					s[k++] = sim[i][j];
		}
		else {
			Random rnd = new Random(0);
			for (int k = 0; k < size; k++) {
				int i = rnd.nextInt(v), j = rnd.nextInt(v - 1);
				s[k] = sim[i][j >= i ? j + 1 : j];
			}
		}
		double[] sorted = s.clone();
		Arrays.sort(sorted);
		// start: mates are the top tenth of the pairs, non-mates all of them
		int top = (int)(0.9 * (size - 1));
		muT = inFixMuT ? expMeanHom : mean(sorted, top, size);
		sdT = Math.max(Math.sqrt(var(sorted, top, size, muT)), 0.02);
		muF = mean(sorted, 0, size);
		sdF = Math.max(Math.sqrt(var(sorted, 0, size, muF)), 0.02);
		p = 0.1;
		for (int it = 0; it < 100; it++) {
			double sr = 0, srs = 0, sf = 0, sfs = 0;
			double[] r = new double[size];
			for (int k = 0; k < size; k++) {
				double t = p * normal(s[k], muT, sdT), f = (1 - p) * normal(s[k], muF, sdF);
				r[k] = t + f > 0 ? t / (t + f) : (Math.abs(s[k] - muT) < Math.abs(s[k] - muF) ? 1 : 0);
				sr += r[k];
				srs += r[k] * s[k];
				sf += 1 - r[k];
				sfs += (1 - r[k]) * s[k];
			}
			if (sr < 1e-9 || sf < 1e-9)
				break;
			if (!inFixMuT)
				muT = srs / sr;
			muF = sfs / sf;
			double vt = 0, vf = 0;
			for (int k = 0; k < size; k++) {
				vt += r[k] * (s[k] - muT) * (s[k] - muT);
				vf += (1 - r[k]) * (s[k] - muF) * (s[k] - muF);
			}
			sdF = Math.max(Math.sqrt(vf / sf), 0.02);
			// mates are the tight high mode: a spread as wide as the non-mates' would split the pairs by sign instead
			sdT = Math.min(Math.max(Math.sqrt(vt / sr), 0.02), sdF / 2);
			p = Math.min(Math.max(sr / size, 1e-4), 0.9999);
		}
		if (!inFixMuT && muT < muF) {
			double t = muT; muT = muF; muF = t;
			t = sdT; sdT = sdF; sdF = t;
			p = 1 - p;
		}
		logPrior = Math.log(p * sdF / ((1 - p) * sdT));
	}

	private static double mean(double[] inVals, int inFrom, int inTo) {
		double res = 0;
		for (int i = inFrom; i < inTo; i++)
			res += inVals[i] / (inTo - inFrom);
		return res;
	}

	private static double var(double[] inVals, int inFrom, int inTo, double inMean) {
		double res = 0;
		for (int i = inFrom; i < inTo; i++)
			res += (inVals[i] - inMean) * (inVals[i] - inMean) / (inTo - inFrom);
		return res;
	}

	private static double normal(double x, double mu, double sd) {
		double z = (x - mu) / sd;
		return Math.exp(-z * z / 2) / sd;
	}

	/** The similarity between the two means at which a pair is as likely mates as not (the middle if none). */
	private double boundary() {
		double lo = muF, hi = muT;
		if (weight((float)lo) > 0 || weight((float)hi) < 0)
			return (muT + muF) / 2;
		for (int i = 0; i < 50; i++) {
			double mid = (lo + hi) / 2;
			if (weight((float)mid) < 0)
				lo = mid;
			else
				hi = mid;
		}
		return hi;
	}

	/** Log-likelihood ratio of "mates" for a pair of the given similarity. */
	private double weight(float inSim) {
		double a = (inSim - muF) / sdF, b = (inSim - muT) / sdT;
		return logPrior + a * a / 2 - b * b / 2;
	}

	/** The kernels, or null when cancelled. */
	private ArrayList<ArrayList<Integer>> findKernels(int v) {
		ArrayList<ArrayList<Integer>> res = new ArrayList<ArrayList<Integer>>();
		ArrayDeque<int[]> todo = new ArrayDeque<int[]>();
		int[] all = new int[v];
		for (int i = 0; i < v; i++)
			all[i] = i;
		todo.push(all);
		while (!todo.isEmpty()) {
			if (getCancelledFlag().getValue())
				return null;
			for (int[] comp : components(todo.pop())) {
				if (comp.length < MIN_KERNEL)
					continue;
				boolean[] side = comp.length <= MAX_EXACT_CUT ? minCut(comp) : null;
				boolean[] spectral = spectralCut(comp);
				if (side == null || (spectral != null && fullCut(comp, spectral) < fullCut(comp, side)))
					side = spectral;
				if (side == null || fullCut(comp, side) > 0) {
					ArrayList<Integer> k = new ArrayList<Integer>();
					for (int x : comp)
						k.add(x);
					res.add(k);
				}
				else {
					todo.push(part(comp, side, true));
					todo.push(part(comp, side, false));
				}
			}
		}
		return res;
	}

	/** Weight of the cut, all pairs across it counted (the log-likelihood ratio of "all mates"). */
	private double fullCut(int[] inSet, boolean[] inSide) {
		double cut = 0;
		for (int i = 0; i < inSet.length; i++)
			for (int j = 0; j < inSet.length; j++)
				if (inSide[i] && !inSide[j])
					cut += weight(sim[inSet[i]][inSet[j]]);
		return cut;
	}

	/**
	 * The cut given by the signs of the eigenvector of the smallest eigenvalue of the weights'
	 * Laplacian (found by power iteration), or null when that eigenvalue is not negative, i.e.
	 * when no cut of negative weight shows.
	 */
	private boolean[] spectralCut(int[] inSet) {
		int c = inSet.length;
		double[][] w = new double[c][c];
		double[] deg = new double[c];
		double bound = 0;
		for (int i = 0; i < c; i++) {
			double abs = 0;
			for (int j = 0; j < c; j++) {
				w[i][j] = i == j ? 0 : weight(sim[inSet[i]][inSet[j]]);
				deg[i] += w[i][j];
				abs += Math.abs(w[i][j]);
			}
			bound = Math.max(bound, Math.abs(deg[i]) + abs);
		}
		// power iteration on bound*I - L, kept orthogonal to the constant vector (eigenvalue 0 of L)
		double[] x = new double[c];
		Random rnd = new Random(c);
		for (int i = 0; i < c; i++)
			x[i] = rnd.nextDouble() - 0.5;
		double lambda = 0;
		for (int it = 0; it < 1000; it++) {
			double mean = 0, norm = 0;
			for (double a : x)
				mean += a / c;
			for (int i = 0; i < c; i++) {
				x[i] -= mean;
				norm += x[i] * x[i];
			}
			norm = Math.sqrt(norm);
			if (norm < 1e-300)
				return null;
			double[] y = new double[c];
			double rq = 0;
			for (int i = 0; i < c; i++)
				x[i] /= norm;
			for (int i = 0; i < c; i++) {
				double lx = deg[i] * x[i];
				for (int j = 0; j < c; j++)
					lx -= w[i][j] * x[j];
				y[i] = bound * x[i] - lx;
				rq += x[i] * lx;
			}
			x = y;
			if (Math.abs(rq - lambda) < 1e-9 * (1 + Math.abs(rq)) && it > 10) {
				lambda = rq;
				break;
			}
			lambda = rq;
		}
		if (lambda >= -1e-9)
			return null;
		boolean[] side = new boolean[c];
		int pos = 0;
		for (int i = 0; i < c; i++) {
			side[i] = x[i] > 0;
			if (side[i])
				pos++;
		}
		return pos == 0 || pos == c ? null : side;
	}

	private static int[] part(int[] inSet, boolean[] inSide, boolean inWhich) {
		int cnt = 0;
		for (boolean b : inSide)
			if (b == inWhich)
				cnt++;
		int[] res = new int[cnt];
		for (int i = 0, k = 0; i < inSet.length; i++)
			if (inSide[i] == inWhich)
				res[k++] = inSet[i];
		return res;
	}

	/** Connected parts of the set in the graph of positive weights. */
	private ArrayList<int[]> components(int[] inSet) {
		ArrayList<int[]> res = new ArrayList<int[]>();
		boolean[] seen = new boolean[inSet.length];
		for (int s = 0; s < inSet.length; s++) {
			if (seen[s])
				continue;
			ArrayList<Integer> comp = new ArrayList<Integer>();
			ArrayDeque<Integer> q = new ArrayDeque<Integer>();
			q.add(s);
			seen[s] = true;
			while (!q.isEmpty()) {
				int a = q.poll();
				comp.add(inSet[a]);
				for (int b = 0; b < inSet.length; b++) {
					if (!seen[b] && weight(sim[inSet[a]][inSet[b]]) > 0) {
						seen[b] = true;
						q.add(b);
					}
				}
			}
			res.add(comp.stream().mapToInt(Integer::intValue).toArray());
		}
		return res;
	}

	/** Stoer-Wagner minimum cut of the positive-weight graph on the set; true marks one side. */
	private boolean[] minCut(int[] inSet) {
		int c = inSet.length;
		double[][] w = new double[c][c];
		for (int i = 0; i < c; i++)
			for (int j = 0; j < c; j++)
				w[i][j] = i == j ? 0 : Math.max(weight(sim[inSet[i]][inSet[j]]), 0);
		int[] group = new int[c];
		for (int i = 0; i < c; i++)
			group[i] = i;
		boolean[] exists = new boolean[c];
		Arrays.fill(exists, true);
		boolean[] best = new boolean[c];
		double bestCut = Double.POSITIVE_INFINITY;
		for (int phase = c; phase > 1; phase--) {
			double[] key = new double[c];
			boolean[] added = new boolean[c];
			int prev = -1, last = -1;
			double lastKey = 0;
			for (int k = 0; k < phase; k++) {
				int sel = -1;
				for (int x = 0; x < c; x++)
					if (exists[x] && !added[x] && (sel < 0 || key[x] > key[sel]))
						sel = x;
				added[sel] = true;
				prev = last;
				last = sel;
				lastKey = key[sel];
				for (int x = 0; x < c; x++)
					if (exists[x] && !added[x])
						key[x] += w[sel][x];
			}
			if (lastKey < bestCut) {
				bestCut = lastKey;
				for (int i = 0; i < c; i++)
					best[i] = group[i] == last;
			}
			for (int x = 0; x < c; x++) {
				w[prev][x] += w[last][x];
				w[x][prev] = w[prev][x];
			}
			w[prev][prev] = 0;
			exists[last] = false;
			for (int i = 0; i < c; i++)
				if (group[i] == last)
					group[i] = prev;
		}
		return best;
	}

	private float[] centroid(ArrayList<Integer> inClust) {
		float[] res = new float[u[0].length];
		for (int x : inClust)
			for (int j = 0; j < res.length; j++)
				res[j] += u[x][j];
		return res;
	}

	/** Correlation of a unit-length centred profile with a centred vector. */
	private static double corr(float[] inUnit, float[] inVec) {
		double n = Math.sqrt(dot(inVec, inVec));
		return n <= 1e-12 ? 0 : dot(inUnit, inVec) / n;
	}

	/** Gives each unassigned row to the cluster whose mean profile it fits best, if at least the bar. */
	private void adopt(ArrayList<ArrayList<Integer>> ioClusters, boolean[] ioAssigned, double inBar) {
		boolean changed = true;
		while (changed && !ioClusters.isEmpty()) {
			changed = false;
			ArrayList<float[]> cents = new ArrayList<float[]>();
			for (ArrayList<Integer> c : ioClusters)
				cents.add(centroid(c));
			for (int x = 0; x < u.length; x++) {
				if (ioAssigned[x])
					continue;
				int best = -1;
				double bestCorr = inBar;
				for (int k = 0; k < cents.size(); k++) {
					double r = corr(u[x], cents.get(k));
					if (r >= bestCorr) {
						bestCorr = r;
						best = k;
					}
				}
				if (best >= 0) {
					ioClusters.get(best).add(x);
					ioAssigned[x] = true;
					changed = true;
				}
			}
		}
	}

	/** Mean correlation of each member with the mean profile of the others. */
	private double homogeneity(ArrayList<Integer> inClust) {
		if (inClust.size() < 2)
			return 1;
		float[] sum = centroid(inClust);
		double res = 0;
		for (int x : inClust) {
			float[] others = sum.clone();
			for (int j = 0; j < others.length; j++)
				others[j] -= u[x][j];
			res += corr(u[x], others);
		}
		return res / inClust.size();
	}

	/** Merges the two clusters of most similar mean profiles while that similarity and the merged cluster's homogeneity reach the bar. */
	private void merge(ArrayList<ArrayList<Integer>> ioClusters, double inBar) {
		while (true) {
			int a = -1, b = -1;
			double best = inBar;
			for (int i = 0; i < ioClusters.size(); i++) {
				float[] ci = centroid(ioClusters.get(i));
				for (int j = 0; j < i; j++) {
					float[] cj = centroid(ioClusters.get(j));
					double n = Math.sqrt(dot(ci, ci) * dot(cj, cj));
					double r = n <= 1e-12 ? 0 : dot(ci, cj) / n;
					if (r >= best) {
						ArrayList<Integer> m = new ArrayList<Integer>(ioClusters.get(i));
						m.addAll(ioClusters.get(j));
						if (homogeneity(m) >= inBar) {
							best = r;
							a = i;
							b = j;
						}
					}
				}
			}
			if (a < 0)
				return;
			ioClusters.get(b).addAll(ioClusters.remove(a));
		}
	}

	/** Drops the worst-fitting member of each cluster until it meets the bar; dropped rows become singletons. */
	private void enforceBar(ArrayList<ArrayList<Integer>> ioClusters, double inBar) {
		for (ArrayList<Integer> c : ioClusters) {
			while (c.size() > 1 && homogeneity(c) < inBar) {
				float[] sum = centroid(c);
				int worst = 0;
				double worstCorr = Double.POSITIVE_INFINITY;
				for (int i = 0; i < c.size(); i++) {
					float[] others = sum.clone();
					for (int j = 0; j < others.length; j++)
						others[j] -= u[c.get(i)][j];
					double r = corr(u[c.get(i)], others);
					if (r < worstCorr) {
						worstCorr = r;
						worst = i;
					}
				}
				c.remove(worst);
			}
		}
	}
}
