// Stand-in for the maker's library class edu.tau.compbio.interaction.finders.degas.DegasFinder: the members this program calls.
package edu.tau.compbio.interaction.finders.degas;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.expression.algo.SimpleCorrelationAnalysis;
import edu.tau.compbio.interaction.AnnotatedInteractorSet;
import edu.tau.compbio.interaction.AnnotatedInteractorSetList;
import edu.tau.compbio.interaction.InteractionMap;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.function.BiPredicate;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * DEGAS: connected network modules of genes dysregulated in the cases against the controls.
 * A gene is dysregulated in a case sample when the sample's value lies in the tail of a normal
 * fitted to the gene's control values (one-sided p at most the threshold; half of it on each side
 * for EITHER) and differs from the control mean by at least the ratio (x/mean for positive
 * values, else 2^(x-mean), as for log2 data). For each k of the tested range the algorithm looks
 * for a small connected module holding at least k dysregulated genes in every case but at most L;
 * the k whose module is smallest against modules found after permuting the dysregulation profiles
 * among the genes (p = share of random modules no larger; on a tie, the highest ratio of the mean
 * random module size to its size, then the largest k; random modules are grown to three times its size at most) is
 * kept, a module with p above the threshold is dropped when filtering. Its nodes leave the network and the next module is
 * searched, up to the maximal number of modules. Search algorithms: the greedy ones grow from the
 * starting points (the most often dysregulated genes) by the path of the best gain per added node,
 * paths of 1 (VANILLA_GREEDY), up to 2 (EXTENDING_GREEDY), up to 3 (EXTENDING_GREEDY_TWICE) nodes
 * or any length (CONNECTING_GREEDY); CUSP covers the cases with the genes of best gain first,
 * within one connected component, then joins them by shortest paths. All remove needless leaves
 * at the end; CUSP_STAR removes any needless node that keeps the module connected.
 */
public class DegasFinder {

	/** Search algorithms, in the order of their batch-mode numbers. */
	public enum DegasAlgorithm {
		CONNECTING_GREEDY, CUSP, CUSP_STAR, EXTENDING_GREEDY, EXTENDING_GREEDY_TWICE, VANILLA_GREEDY
	}

	/** Required direction of dysregulation. */
	public enum DysregulationDirection {
		UP, DOWN, EITHER
	}

	/** Randomizations used for significance. */
	public enum RandomizationAlgorithm {
		PERMUTE
	}

	private int minK, maxK, kStep, l, randIters, startingPts, maxModules, minModuleSize;
	private float sigThresh, ratio, pValThresh;
	private DegasAlgorithm algorithm;
	private DysregulationDirection direction;
	private String controlSeries, caseSeries, casesFile, controlsFile;
	private boolean filterModules, verbose, saveIntermediate;
	private String workingDirPath = "./";
	private String name;
	private AnnotatedInteractorSetList<AnnotatedInteractorSet> modules = new AnnotatedInteractorSetList<AnnotatedInteractorSet>();

	private InteractionMap network;
	private HashSet<String> removed = new HashSet<String>();
	private int numCases;

	/**
	 * @param inL number of case samples allowed to be outliers
	 * @param inCasesFile cases given in a file, one condition title a line (null: by series)
	 * @param inControlsFile controls given in a file (null: by series)
	 */
	public DegasFinder(String inName, int inMinK, int inMaxK, int inKStep, int inL, int inRandItersForKSel, float inDysregSigThresh, float inDysregRatio, DegasAlgorithm inAlgorithm, int inStartingPoints, DysregulationDirection inDirection, String inDefaultSeries, String inControlSeries, String inCaseSeries, int inMaxModules, int inMinModuleSize, float inPValThresh, boolean inFilterModules, boolean inVerbose, boolean inSaveIntermediate, String inCasesFile, String inControlsFile, RandomizationAlgorithm inRandomization) {
		name = inName;
		minK = Math.max(1, inMinK);
		maxK = inMaxK;
		kStep = Math.max(1, inKStep);
		l = inL;
		randIters = inRandItersForKSel;
		sigThresh = inDysregSigThresh;
		ratio = inDysregRatio;
		algorithm = inAlgorithm;
		startingPts = inStartingPoints;
		direction = inDirection;
		controlSeries = inControlSeries;
		caseSeries = inCaseSeries;
		maxModules = inMaxModules;
		minModuleSize = inMinModuleSize;
		pValThresh = inPValThresh;
		filterModules = inFilterModules;
		verbose = inVerbose;
		saveIntermediate = inSaveIntermediate;
		casesFile = inCasesFile;
		controlsFile = inControlsFile;
	}

	/** Where intermediate modules are written (when asked for). */
	public void setWorkingDirPath(String inPath) {
		workingDirPath = inPath;
	}

	/** False if the cases or controls (at least two) are missing from the data. */
	public boolean findModules(InteractionMap inNetwork, SimpleCorrelationAnalysis inCorrelations, MatrixData inData) {
		modules = new AnnotatedInteractorSetList<AnnotatedInteractorSet>();
		network = inNetwork;
		removed.clear();
		List<Integer> cases = columns(inData, caseSeries, casesFile);
		List<Integer> controls = columns(inData, controlSeries, controlsFile);
		numCases = cases.size();
		if (cases.isEmpty() || controls.size() < 2)
			return false;
		HashMap<String, boolean[]> dysreg = dysregulation(inData, cases, controls);
		Random rand = new Random(1);
		for (int m = 0; m < maxModules; m++) {
			LinkedHashSet<String> best = null;
			double bestP = 2, bestRatio = 0;
			for (int k = minK; k <= maxK; k += kStep) {
				LinkedHashSet<String> module = search(k, dysreg, Integer.MAX_VALUE);
				if (module == null)
					continue;
				int smaller = 0;
				double randSizes = 0;
				for (int i = 0; i < randIters; i++) {
					LinkedHashSet<String> randModule = search(k, permuted(dysreg, rand), 3 * module.size());
					if (randModule != null && randModule.size() <= module.size())
						smaller++;
					randSizes += randModule == null ? 3 * module.size() : randModule.size();
				}
				double p = randIters == 0 ? 0 : (double)smaller / randIters;
				double sizeRatio = randIters == 0 ? 1 : randSizes / randIters / module.size();
				if (verbose)
					System.out.println(name + ": k=" + k + ", module of " + module.size() + " genes, p=" + p);
				if (saveIntermediate)
					write(module, workingDirPath + "/" + name + "_module" + (m + 1) + "_k" + k + ".txt");
				if (p < bestP || (p == bestP && sizeRatio >= bestRatio)) {
					best = module;
					bestP = p;
					bestRatio = sizeRatio;
				}
			}
			if (best == null || (filterModules && bestP > pValThresh))
				break;
			removed.addAll(best);
			if (best.size() >= minModuleSize)
				modules.add(new AnnotatedInteractorSet(best));
		}
		return true;
	}

	public AnnotatedInteractorSetList<AnnotatedInteractorSet> getModules() {
		return modules;
	}

	private static List<Integer> columns(MatrixData inData, String inSeries, String inFile) {
		List<Integer> res = new ArrayList<Integer>();
		try {
			List<String> titles = inFile == null ? null : Files.readAllLines(Paths.get(inFile));
			for (int c = 0; c < inData.sizeConditions(); c++)
				if (titles == null ? inSeries.equals(inData.getConditionSeries(c)) : titles.contains(inData.getConditionTitle(c)))
					res.add(c);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/** For each gene of the network with data (its first row), whether each case sample is dysregulated. */
	private HashMap<String, boolean[]> dysregulation(MatrixData inData, List<Integer> inCases, List<Integer> inControls) {
		HashMap<String, boolean[]> res = new HashMap<String, boolean[]>();
		NormalDistribution norm = new NormalDistribution();
		double tail = direction == DysregulationDirection.EITHER ? sigThresh / 2 : sigThresh;
		for (int row = 0; row < inData.sizeProbes(); row++) {
			String gene = inData.getGeneId(row);
			if (gene == null || res.containsKey(gene) || !network.getIdentifiers().contains(gene))
				continue;
			float[] vals = inData.getDataRow(row);
			double sum = 0, sumSq = 0;
			int n = 0;
			for (int c : inControls)
				if (!Float.isNaN(vals[c])) {
					sum += vals[c];
					sumSq += vals[c] * vals[c];
					n++;
				}
			boolean[] d = new boolean[inCases.size()];
			res.put(gene, d);
			if (n < 2)
				continue;
			double mean = sum / n;
			double sd = Math.max(1e-6, Math.sqrt(Math.max(0, (sumSq - n * mean * mean) / (n - 1))));
			for (int i = 0; i < d.length; i++) {
				double x = vals[inCases.get(i)];
				if (Double.isNaN(x))
					continue;
				double pUp = 1 - norm.cumulativeProbability((x - mean) / sd);
				double fold = mean > 0 && x > 0 ? x / mean : Math.pow(2, x - mean);
				boolean up = pUp <= tail && fold >= ratio;
				boolean down = 1 - pUp <= tail && fold <= 1 / ratio;
				d[i] = direction == DysregulationDirection.UP ? up : direction == DysregulationDirection.DOWN ? down : up || down;
			}
		}
		return res;
	}

	/** The profiles shuffled among the genes still in the network. */
	private HashMap<String, boolean[]> permuted(HashMap<String, boolean[]> inDysreg, Random inRand) {
		ArrayList<String> genes = new ArrayList<String>();
		for (String g : inDysreg.keySet())
			if (!removed.contains(g))
				genes.add(g);
		Collections.sort(genes);
		ArrayList<boolean[]> profiles = new ArrayList<boolean[]>();
		for (String g : genes)
			profiles.add(inDysreg.get(g));
		Collections.shuffle(profiles, inRand);
		HashMap<String, boolean[]> res = new HashMap<String, boolean[]>();
		for (int i = 0; i < genes.size(); i++)
			res.put(genes.get(i), profiles.get(i));
		return res;
	}

	/** Counts of module genes dysregulated in each case. */
	private class Cover {
		int k;
		int[] counts = new int[numCases];
		HashMap<String, boolean[]> dysreg;

		Cover(int inK, HashMap<String, boolean[]> inDysreg) {
			k = inK;
			dysreg = inDysreg;
		}

		boolean done() {
			int covered = 0;
			for (int c : counts)
				if (c >= k)
					covered++;
			return covered >= numCases - l;
		}

		int open() {
			int res = 0;
			for (int c : counts)
				if (c < k)
					res++;
			return res;
		}

		int gain(String inGene) {
			boolean[] d = dysreg.get(inGene);
			int res = 0;
			for (int i = 0; d != null && i < d.length; i++)
				if (d[i] && counts[i] < k)
					res++;
			return res;
		}

		void add(String inGene, int inSign) {
			boolean[] d = dysreg.get(inGene);
			for (int i = 0; d != null && i < d.length; i++)
				if (d[i])
					counts[i] += inSign;
		}
	}

	private int count(HashMap<String, boolean[]> inDysreg, String inGene) {
		int res = 0;
		for (boolean b : inDysreg.getOrDefault(inGene, new boolean[0]))
			if (b)
				res++;
		return res;
	}

	/** The smallest module found for k, or null (none of at most inMaxSize nodes, while growing). */
	private LinkedHashSet<String> search(int inK, HashMap<String, boolean[]> inDysreg, int inMaxSize) {
		ArrayList<String> genes = new ArrayList<String>();
		for (String g : inDysreg.keySet())
			if (!removed.contains(g) && count(inDysreg, g) > 0)
				genes.add(g);
		Collections.sort(genes, (a, b) -> count(inDysreg, b) != count(inDysreg, a) ? count(inDysreg, b) - count(inDysreg, a) : a.compareTo(b));
		LinkedHashSet<String> best = null;
		if (algorithm == DegasAlgorithm.CUSP || algorithm == DegasAlgorithm.CUSP_STAR) {
			HashSet<String> seen = new HashSet<String>();
			for (String g : genes) {
				if (seen.contains(g))
					continue;
				HashSet<String> component = new HashSet<String>(reach(Collections.singleton(g), Integer.MAX_VALUE, (x, d) -> true).keySet());
				seen.addAll(component);
				LinkedHashSet<String> module = cusp(inK, inDysreg, genes, component);
				if (module != null && module.size() <= inMaxSize && (best == null || module.size() < best.size()))
					best = module;
			}
			return best;
		}
		int maxLen = algorithm == DegasAlgorithm.VANILLA_GREEDY ? 1 : algorithm == DegasAlgorithm.EXTENDING_GREEDY ? 2
				: algorithm == DegasAlgorithm.EXTENDING_GREEDY_TWICE ? 3 : Integer.MAX_VALUE;
		for (String seed : genes.subList(0, Math.min(startingPts, genes.size()))) {
			Cover cover = new Cover(inK, inDysreg);
			LinkedHashSet<String> module = new LinkedHashSet<String>();
			module.add(seed);
			cover.add(seed, 1);
			while (!cover.done() && module.size() <= Math.min(inMaxSize, best == null ? inMaxSize : best.size())) {
				String[] next = {null};
				double[] nextVal = {0};
				// nodes further away than (cases left to cover) / (best gain per node) cannot do better
				HashMap<String, String> parent = reach(module, maxLen, (x, d) -> {
					if (d > 0 && (double)cover.open() / d <= nextVal[0])
						return false;
					if (d > 0 && (double)cover.gain(x) / d > nextVal[0]) {
						next[0] = x;
						nextVal[0] = (double)cover.gain(x) / d;
					}
					return true;
				});
				if (next[0] == null)
					break;
				for (String y = next[0]; !module.contains(y); y = parent.get(y))
					cover.add(y, 1);
				addPath(module, parent, next[0]);
			}
			if (cover.done() && module.size() <= inMaxSize) {
				prune(module, cover, true);
				if (best == null || module.size() < best.size())
					best = module;
			}
		}
		return best;
	}

	/** Covers with the component's genes of best gain, joins them by shortest paths and prunes. */
	private LinkedHashSet<String> cusp(int inK, HashMap<String, boolean[]> inDysreg, List<String> inGenes, HashSet<String> inComponent) {
		Cover cover = new Cover(inK, inDysreg);
		LinkedHashSet<String> chosen = new LinkedHashSet<String>();
		while (!cover.done()) {
			String next = null;
			for (String g : inGenes)
				if (inComponent.contains(g) && !chosen.contains(g) && cover.gain(g) > 0 && (next == null || cover.gain(g) > cover.gain(next)))
					next = g;
			if (next == null)
				return null;
			chosen.add(next);
			cover.add(next, 1);
		}
		if (chosen.isEmpty())
			return null;
		LinkedHashSet<String> module = new LinkedHashSet<String>();
		module.add(chosen.iterator().next());
		while (!module.containsAll(chosen)) {
			String[] next = {null};
			HashMap<String, String> parent = reach(module, Integer.MAX_VALUE, (x, d) -> {
				if (d > 0 && chosen.contains(x))
					next[0] = x;
				return next[0] == null;
			});
			for (String y = next[0]; !module.contains(y); y = parent.get(y))
				if (!chosen.contains(y))
					cover.add(y, 1);
			addPath(module, parent, next[0]);
		}
		prune(module, cover, algorithm == DegasAlgorithm.CUSP);
		return module;
	}

	private static void addPath(HashSet<String> inModule, HashMap<String, String> inParent, String inNode) {
		ArrayList<String> path = new ArrayList<String>();
		for (String y = inNode; !inModule.contains(y); y = inParent.get(y))
			path.add(y);
		Collections.reverse(path);
		inModule.addAll(path);
	}

	/**
	 * Breadth-first search from the nodes through the network still present, up to inMaxLen steps,
	 * each node handed to inGoOn (with its distance) as it is taken, until that returns false:
	 * the nodes met, to their parent.
	 */
	private HashMap<String, String> reach(Collection<String> inFrom, int inMaxLen, BiPredicate<String, Integer> inGoOn) {
		HashMap<String, String> parent = new HashMap<String, String>();
		HashMap<String, Integer> dist = new HashMap<String, Integer>();
		ArrayDeque<String> queue = new ArrayDeque<String>(inFrom);
		for (String s : inFrom) {
			parent.put(s, s);
			dist.put(s, 0);
		}
		while (!queue.isEmpty()) {
			String u = queue.poll();
			if (!inGoOn.test(u, dist.get(u)))
				break;
			if (dist.get(u) >= inMaxLen)
				continue;
			for (String n : network.getNeighbors(u))
				if (!removed.contains(n) && !dist.containsKey(n)) {
					dist.put(n, dist.get(u) + 1);
					parent.put(n, u);
					queue.add(n);
				}
		}
		return parent;
	}

	/** Removes nodes the cover does not need, least dysregulated first: leaves only, or any keeping the module connected. */
	private void prune(LinkedHashSet<String> inModule, Cover inCover, boolean inLeavesOnly) {
		boolean changed = true;
		while (changed && inModule.size() > 1) {
			changed = false;
			ArrayList<String> nodes = new ArrayList<String>(inModule);
			Collections.sort(nodes, (a, b) -> count(inCover.dysreg, a) - count(inCover.dysreg, b));
			for (String v : nodes) {
				HashSet<String> rest = new HashSet<String>(inModule);
				rest.remove(v);
				long links = network.getNeighbors(v).stream().filter(rest::contains).count();
				if (inLeavesOnly ? links > 1 : !connected(rest))
					continue;
				inCover.add(v, -1);
				if (inCover.done()) {
					inModule.remove(v);
					changed = true;
					break;
				}
				inCover.add(v, 1);
			}
		}
	}

	private boolean connected(HashSet<String> inNodes) {
		ArrayDeque<String> queue = new ArrayDeque<String>();
		HashSet<String> seen = new HashSet<String>();
		queue.add(inNodes.iterator().next());
		seen.add(queue.peek());
		while (!queue.isEmpty())
			for (String n : network.getNeighbors(queue.poll()))
				if (inNodes.contains(n) && seen.add(n))
					queue.add(n);
		return seen.size() == inNodes.size();
	}

	private static void write(HashSet<String> inModule, String inFileName) {
		try (FileWriter out = new FileWriter(inFileName)) {
			for (String g : inModule)
				out.write(g + "\n");
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
