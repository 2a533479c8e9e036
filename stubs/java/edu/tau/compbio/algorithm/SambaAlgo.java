// Stand-in for the maker's library class edu.tau.compbio.algorithm.SambaAlgo: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * SAMBA biclustering of "Matrix data". Each row is standardized by its median and its median
 * absolute deviation (after log2 when "Take log input" is 1), so that the responses themselves
 * hardly move the scale; a value at least response_threshold such deviations (x 1.4826) above
 * (below) the median is an up (down) response, and each condition also counts its "Minimal number of
 * responding probes per condition" strongest values as responses. Responses are the edges of a
 * bipartite graph between probes and (condition, direction) vertices. A bicluster (probes B,
 * condition vertices A, at most one direction per condition) scores the log-likelihood ratio of
 * its cells under "edge with probability bicluster_edge_prob" against the background, where an
 * edge's probability follows the degrees of its ends: the sum over A x B of log(pc/p) for edges
 * and log((1-pc)/(1-p)) for the others. Hashing: every probe hashes each subset of its responses
 * whose size lies between the minimal and maximal kernel size (its weakest responses are left
 * out when the hash would exceed the memory allowed); the subsets shared by at least min_probes
 * probes, largest first (at most max_seeds), are seeds. Each seed is improved by taking, in turn,
 * the condition vertices and then the probes that add to the score, until nothing changes.
 * Biclusters of at least min_probes probes and min_conditions conditions are kept by score,
 * dropping one whose cells are shared with a better one beyond the permitted overlap, up to
 * max_biclusters. "try covering all probes input" adds a second round seeded, for each probe
 * left out, by the largest shared subset it belongs to.
 * The constants come from the option file "./sambaConstOptFiles/&lt;option files location&gt;"
 * under the work folder: key=value lines, # starts a comment.
 */
public class SambaAlgo extends Algorithm {

	private static final String MATRIX = "Matrix data", LOG = "Take log input", OPT = "option files location input",
			COVER = "try covering all probes input", MAX_HASH = "Maximal kernel size in the hashing stage",
			HASH_MB = "Maximal memory allocated for hashing stage", MIN_HASH = "Minimal kernel size in the hashing stage",
			OVERLAP = "Permitted overlap between two biclusters", RESP = "Minimal number of responding probes per condition";
	private static final String[] OPT_KEYS = {"response_threshold", "bicluster_edge_prob", "min_probes", "min_conditions",
			"max_seeds", "max_biclusters"};
	/** bytes a hashed (subset, probe) entry is reckoned to take */
	private static final int ENTRY_BYTES = 100;

	private String workDir;
	private MatrixData matrix;
	private boolean takeLog, coverAll;
	private String optName;
	private int minHash, maxHash, hashMB, minResp;
	private float overlap;

	private double thresh, pc;
	private int minProbes, minConds, maxSeeds, maxBics;

	/** responses: resp[probe][cond] is 1 up, -1 down, 0 none; z the standardized values */
	private byte[][] resp;
	private float[][] z;
	/** edge weights of each probe to (cond, up) [2c] and (cond, down) [2c+1], and of a missing edge */
	private double[][] wEdge, wNone;
	private ArrayList<int[]> bicProbes = new ArrayList<int[]>(), bicConds = new ArrayList<int[]>();
	private ArrayList<Double> bicScores = new ArrayList<Double>();

	public SambaAlgo(String inWorkDir) {
		workDir = inWorkDir;
	}

	protected void defineInputConstraints() {
		input.setGeneralParam(MATRIX, true);
		input.setIntegerParam(LOG, 0, 1, false);
		input.setStringParam(OPT, 1, 1000, true);
		input.setBooleanParam(COVER, false);
		input.setIntegerParam(MAX_HASH, 1, 7, true);
		input.setIntegerParam(MIN_HASH, 1, 7, true);
		input.setIntegerParam(HASH_MB, 0, Integer.MAX_VALUE, true);
		input.setIntegerParam(RESP, 0, Integer.MAX_VALUE, true);
		input.setFloatParam(OVERLAP, 0, 1, true);
	}

	protected boolean extractInput() {
		if (!(input.getVal(MATRIX) instanceof MatrixData)) {
			errMsg = "No expression matrix given";
			return false;
		}
		matrix = (MatrixData)input.getVal(MATRIX);
		takeLog = input.containsField(LOG) && input.getIntVal(LOG) == 1;
		coverAll = input.containsField(COVER) && input.getBoolVal(COVER);
		optName = input.getStrVal(OPT);
		minHash = input.getIntVal(MIN_HASH);
		maxHash = input.getIntVal(MAX_HASH);
		hashMB = input.getIntVal(HASH_MB);
		minResp = input.getIntVal(RESP);
		overlap = input.getFloatVal(OVERLAP);
		if (minHash > maxHash) {
			errMsg = "The minimal kernel size exceeds the maximal one";
			return false;
		}
		return readOptions(new File(new File(workDir, "sambaConstOptFiles"), optName));
	}

	private boolean readOptions(File inFile) {
		Properties p = new Properties();
		try (BufferedReader in = new BufferedReader(new FileReader(inFile))) {
			p.load(in);
		}
		catch (IOException e) {
			errMsg = "Cannot read the SAMBA option file " + inFile.getPath();
			return false;
		}
		double[] v = new double[OPT_KEYS.length];
		for (int i = 0; i < v.length; i++) {
			try {
				v[i] = Double.parseDouble(p.getProperty(OPT_KEYS[i]).trim());
			}
			catch (RuntimeException e) {
				errMsg = "The SAMBA option file " + inFile.getPath() + " lacks a number for " + OPT_KEYS[i];
				return false;
			}
		}
		thresh = v[0];
		pc = v[1];
		minProbes = (int)v[2];
		minConds = (int)v[3];
		maxSeeds = (int)v[4];
		maxBics = (int)v[5];
		if (pc <= 0 || pc >= 1) {
			errMsg = "bicluster_edge_prob must lie between 0 and 1";
			return false;
		}
		return true;
	}

	public ArrayList<String> getInfo() {
		ArrayList<String> res = new ArrayList<String>();
		res.add("Option file:\t" + optName);
		res.add("Log taken:\t" + takeLog);
		res.add("Kernel sizes:\t" + minHash + "-" + maxHash);
		res.add("Hashing memory (MB):\t" + hashMB);
		res.add("Responding probes per condition (at least):\t" + minResp);
		res.add("Permitted overlap:\t" + overlap);
		res.add("Try covering all probes:\t" + coverAll);
		return res;
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		int n = matrix.sizeProbes(), m = matrix.sizeConditions();
		discretize(n, m);
		weigh(n, m);
		HashMap<String, ArrayList<Integer>> buckets = hash(n, m);
		if (buckets == null)
			return cancelled();
		ArrayList<String> keys = new ArrayList<String>();
		for (Map.Entry<String, ArrayList<Integer>> e : buckets.entrySet()) {
			if (e.getValue().size() >= minProbes)
				keys.add(e.getKey());
		}
		keys.sort((a, b) -> buckets.get(b).size() != buckets.get(a).size() ? buckets.get(b).size() - buckets.get(a).size() : a.compareTo(b));
		fireOutStreamText("SAMBA: " + keys.size() + " kernels shared by at least " + minProbes + " probes");
		if (!improveAll(keys.subList(0, Math.min(maxSeeds, keys.size())), buckets, n, m))
			return cancelled();
		if (coverAll) {
			boolean[] covered = new boolean[n];
			for (int[] b : bicProbes)
				for (int v : b)
					covered[v] = true;
			HashMap<Integer, String> best = new HashMap<Integer, String>();
			for (String k : keys)
				for (int v : buckets.get(k))
					if (!covered[v] && !best.containsKey(v))
						best.put(v, k);
			fireOutStreamText("SAMBA: seeding from " + best.size() + " probes left out");
			if (!improveAll(new ArrayList<String>(new TreeSet<String>(best.values())), buckets, n, m))
				return cancelled();
		}
		fireOutStreamText("SAMBA result: " + bicScores.size() + " biclusters");
		return true;
	}

	private boolean cancelled() {
		errMsg = "Operation cancelled";
		return false;
	}

	private void discretize(int n, int m) {
		resp = new byte[n][m];
		z = new float[n][];
		for (int i = 0; i < n; i++) {
			float[] row = matrix.getDataRow(i).clone();
			float[] vals = new float[m];
			int cnt = 0;
			for (int j = 0; j < m; j++) {
				if (takeLog)
					row[j] = row[j] > 0 ? (float)(Math.log(row[j]) / Math.log(2)) : Float.NaN;
				if (!Float.isNaN(row[j]))
					vals[cnt++] = row[j];
			}
			double med = median(vals, cnt);
			for (int k = 0; k < cnt; k++)
				vals[k] = Math.abs(vals[k] - (float)med);
			double sd = 1.4826 * median(vals, cnt);
			for (int j = 0; j < m; j++) {
				row[j] = Float.isNaN(row[j]) || sd <= 1e-12 ? 0 : (float)((row[j] - med) / sd);
				if (Math.abs(row[j]) >= thresh)
					resp[i][j] = (byte)(row[j] > 0 ? 1 : -1);
			}
			z[i] = row;
		}
		Integer[] order = new Integer[n];
		for (int j = 0; j < m; j++) {
			final int c = j;
			for (int i = 0; i < n; i++)
				order[i] = i;
			Arrays.sort(order, (a, b) -> Float.compare(Math.abs(z[b][c]), Math.abs(z[a][c])));
			for (int r = 0; r < Math.min(minResp, n) && z[order[r]][c] != 0; r++)
				resp[order[r]][c] = (byte)(z[order[r]][c] > 0 ? 1 : -1);
		}
	}

	private static double median(float[] inVals, int inCnt) {
		if (inCnt == 0)
			return 0;
		float[] v = Arrays.copyOf(inVals, inCnt);
		Arrays.sort(v);
		return (v[(inCnt - 1) / 2] + v[inCnt / 2]) / 2.0;
	}

	/** Weights of edge and non-edge of each probe to each condition vertex, p = deg(u) deg(v) / |E|. */
	private void weigh(int n, int m) {
		int[] degV = new int[n], degU = new int[2 * m];
		long edges = 0;
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < m; j++) {
				if (resp[i][j] != 0) {
					degV[i]++;
					degU[2 * j + (resp[i][j] > 0 ? 0 : 1)]++;
					edges++;
				}
			}
		}
		wEdge = new double[n][2 * m];
		wNone = new double[n][2 * m];
		for (int i = 0; i < n; i++) {
			for (int u = 0; u < 2 * m; u++) {
				double p = edges == 0 ? 0.5 : Math.min(Math.max((double)degV[i] * degU[u] / edges, 1e-3), 0.999);
				wEdge[i][u] = Math.log(pc / p);
				wNone[i][u] = Math.log((1 - pc) / (1 - p));
			}
		}
	}

	/** Probes of each hashed subset of responses ("v1,v2,..." of condition vertices), or null if cancelled. */
	private HashMap<String, ArrayList<Integer>> hash(int n, int m) {
		// the most responses a probe hashes so that all entries fit in the memory allowed
		long budget = (long)hashMB * 1024 * 1024 / ENTRY_BYTES;
		int cap = m;
		while (cap > minHash && entries(n, cap) > budget)
			cap--;
		if (cap < m)
			fireOutStreamText("SAMBA: each probe hashes its " + cap + " strongest responses (memory limit)");
		HashMap<String, ArrayList<Integer>> res = new HashMap<String, ArrayList<Integer>>();
		for (int i = 0; i < n; i++) {
			if (getCancelledFlag().getValue())
				return null;
			final float[] row = z[i];
			ArrayList<Integer> conds = new ArrayList<Integer>();
			for (int j = 0; j < m; j++)
				if (resp[i][j] != 0)
					conds.add(j);
			if (conds.size() > cap) {
				conds.sort((a, b) -> Float.compare(Math.abs(row[b]), Math.abs(row[a])));
				conds = new ArrayList<Integer>(conds.subList(0, cap));
				conds.sort(null);
			}
			int[] verts = new int[conds.size()];
			for (int k = 0; k < verts.length; k++)
				verts[k] = 2 * conds.get(k) + (resp[i][conds.get(k)] > 0 ? 0 : 1);
			for (int k = minHash; k <= Math.min(maxHash, verts.length); k++)
				subsets(verts, new int[k], 0, 0, i, res);
		}
		return res;
	}

	private long entries(int n, int inCap) {
		long res = 0;
		for (int i = 0; i < n; i++) {
			int d = 0;
			for (byte b : resp[i])
				if (b != 0)
					d++;
			d = Math.min(d, inCap);
			for (int k = minHash; k <= Math.min(maxHash, d); k++)
				res += binom(d, k);
		}
		return res;
	}

	private static long binom(int inN, int inK) {
		long res = 1;
		for (int i = 1; i <= inK; i++)
			res = res * (inN - inK + i) / i;
		return res;
	}

	private static void subsets(int[] inVerts, int[] ioSub, int inFrom, int inLen, int inProbe, HashMap<String, ArrayList<Integer>> ioRes) {
		if (inLen == ioSub.length) {
			StringBuilder key = new StringBuilder();
			for (int v : ioSub)
				key.append(v).append(',');
			ioRes.computeIfAbsent(key.toString(), k -> new ArrayList<Integer>()).add(inProbe);
			return;
		}
		for (int i = inFrom; i <= inVerts.length - (ioSub.length - inLen); i++) {
			ioSub[inLen] = inVerts[i];
			subsets(inVerts, ioSub, i + 1, inLen + 1, inProbe, ioRes);
		}
	}

	/** Improves each seed and keeps the results as SAMBA keeps biclusters; false if cancelled. */
	private boolean improveAll(java.util.List<String> inKeys, HashMap<String, ArrayList<Integer>> inBuckets, int n, int m) {
		ArrayList<Object[]> cands = new ArrayList<Object[]>();
		HashSet<String> seen = new HashSet<String>();
		for (String key : inKeys) {
			if (getCancelledFlag().getValue())
				return false;
			String[] vs = key.split(",");
			boolean[] a = new boolean[2 * m];
			for (String v : vs)
				a[Integer.parseInt(v)] = true;
			boolean[] b = new boolean[n];
			for (int v : inBuckets.get(key))
				b[v] = true;
			double score = improve(a, b, n, m);
			boolean[] c = new boolean[m];
			for (int u = 0; u < 2 * m; u++)
				c[u / 2] |= a[u];
			int[] probes = indices(b), conds = indices(c);
			String id = Arrays.toString(probes) + Arrays.toString(conds);
			if (score > 0 && probes.length >= minProbes && conds.length >= minConds && seen.add(id))
				cands.add(new Object[] {score, probes, conds});
		}
		cands.sort((x, y) -> Double.compare((Double)y[0], (Double)x[0]));
		for (Object[] c : cands) {
			if (bicScores.size() >= maxBics)
				break;
			int[] probes = (int[])c[1], conds = (int[])c[2];
			boolean keep = true;
			for (int k = 0; k < bicScores.size() && keep; k++)
				keep = (double)common(probes, bicProbes.get(k)) * common(conds, bicConds.get(k)) <= overlap * probes.length * conds.length;
			if (keep) {
				bicScores.add((Double)c[0]);
				bicProbes.add(probes);
				bicConds.add(conds);
			}
		}
		return true;
	}

	/** Alternately the best condition vertices for the probes and the best probes for the vertices; returns the score. */
	private double improve(boolean[] ioA, boolean[] ioB, int n, int m) {
		double score = Double.NEGATIVE_INFINITY;
		while (true) {
			boolean changed = false;
			for (int j = 0; j < m; j++) {
				double up = 0, down = 0;
				for (int i = 0; i < n; i++) {
					if (ioB[i]) {
						up += weight(i, 2 * j);
						down += weight(i, 2 * j + 1);
					}
				}
				boolean newUp = up > 0 && up >= down, newDown = down > 0 && down > up;
				changed |= ioA[2 * j] != newUp || ioA[2 * j + 1] != newDown;
				ioA[2 * j] = newUp;
				ioA[2 * j + 1] = newDown;
			}
			double total = 0;
			for (int i = 0; i < n; i++) {
				double s = 0;
				for (int u = 0; u < 2 * m; u++)
					if (ioA[u])
						s += weight(i, u);
				changed |= ioB[i] != s > 0;
				ioB[i] = s > 0;
				total += Math.max(s, 0);
			}
			if (!changed || total <= score)
				return total;
			score = total;
		}
	}

	private double weight(int inProbe, int inVert) {
		return resp[inProbe][inVert / 2] == (inVert % 2 == 0 ? 1 : -1) ? wEdge[inProbe][inVert] : wNone[inProbe][inVert];
	}

	private static int[] indices(boolean[] inSel) {
		int cnt = 0;
		for (boolean b : inSel)
			if (b)
				cnt++;
		int[] res = new int[cnt];
		for (int i = 0, k = 0; i < inSel.length; i++)
			if (inSel[i])
				res[k++] = i;
		return res;
	}

	private static int common(int[] inA, int[] inB) {
		int res = 0;
		for (int i = 0, j = 0; i < inA.length && j < inB.length;) {
			if (inA[i] == inB[j]) {
				res++;
				i++;
				j++;
			}
			else if (inA[i] < inB[j])
				i++;
			else
				j++;
		}
		return res;
	}

	public float[] getScores() {
		float[] res = new float[bicScores.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = bicScores.get(i).floatValue();
		return res;
	}

	/** Row indices of each bicluster. */
	public ArrayList<Integer>[] getBicToProbesMap() {
		return lists(bicProbes);
	}

	/** Column indices of each bicluster. */
	public ArrayList<Integer>[] getBicToCondsMap() {
		return lists(bicConds);
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<Integer>[] lists(ArrayList<int[]> inSets) {
		ArrayList<Integer>[] res = new ArrayList[inSets.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = new ArrayList<Integer>();
			for (int v : inSets.get(i))
				res[i].add(v);
		}
		return res;
	}
}
