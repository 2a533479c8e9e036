// Stand-in for the maker's library class edu.tau.compbio.interaction.finders.MatisseFinder: the members this program calls.
package edu.tau.compbio.interaction.finders;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.expression.algo.SimpleCorrelationAnalysis;
import edu.tau.compbio.interaction.AnnotatedInteractorSet;
import edu.tau.compbio.interaction.AnnotatedInteractorSetList;
import edu.tau.compbio.interaction.InteractionMap;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

/**
 * MATISSE: connected network modules whose front nodes (the genes with expression data) are
 * co-expressed. Every pair of front nodes in a module scores
 * <code>ln(beta * Pm(r) / P0(r) + 1 - beta)</code> for its Pearson correlation r: P0 is a normal
 * fitted to the correlations of all front-node pairs (a sample of 50000 pairs when there are
 * more), Pm the same normal moved to the mean of the correlations above mu0 + 3 sd0. A high beta
 * trusts co-expression more and tolerates badly correlated pairs less (a pair costs at most
 * ln(1-beta)). Seeds are the best-scoring front-node pairs linked directly or through one back
 * node (a network node without data); each seed grows greedily by the neighbour (or back node and
 * front node behind it) that adds the most score, while that gain is positive and the size
 * bound allows. Modules do not overlap and come out best score first.
 */
public class MatisseFinder {

	private static final int MAX_SAMPLED_PAIRS = 50000;

	private LinkedHashSet<String> frontNodeIds;
	private int maxSize;
	private int minSize = 2;
	private int minFrontNodes = 2;
	private float beta;
	private AnnotatedInteractorSetList<AnnotatedInteractorSet> modules = new AnnotatedInteractorSetList<AnnotatedInteractorSet>();

	private SimpleCorrelationAnalysis correlations;
	private HashMap<String, Double> weights = new HashMap<String, Double>();
	private double mu0, sd0, mu1;

	public MatisseFinder(String inName, AbstractList<String> inFrontNodeIds, int inMaxModuleSize, float inBeta) {
		frontNodeIds = new LinkedHashSet<String>(inFrontNodeIds);
		maxSize = inMaxModuleSize;
		beta = inBeta;
	}

	/** Modules of fewer nodes, or of fewer front nodes, than given are left out; none grows past inMaxSize. */
	public void setOutputSizeConstraints(int inMinSize, int inMinFrontNodes, int inMaxSize) {
		minSize = inMinSize;
		minFrontNodes = inMinFrontNodes;
		maxSize = inMaxSize;
	}

	/** False if fewer than two front nodes are in the network with data. */
	public boolean findModules(InteractionMap inNetwork, SimpleCorrelationAnalysis inCorrelations, MatrixData inData) {
		modules = new AnnotatedInteractorSetList<AnnotatedInteractorSet>();
		correlations = inCorrelations;
		weights.clear();
		ArrayList<String> front = new ArrayList<String>();
		for (String id : frontNodeIds)
			if (inNetwork.getIdentifiers().contains(id) && inCorrelations.hasGene(id))
				front.add(id);
		if (front.size() < 2)
			return false;
		fitModel(front);
		HashSet<String> frontSet = new HashSet<String>(front);
		// seeds: each front node with its best front partner, directly or through a back node
		ArrayList<List<String>> seeds = new ArrayList<List<String>>();
		ArrayList<Double> seedScores = new ArrayList<Double>();
		for (String u : front) {
			List<String> best = null;
			double bestW = 0;
			for (String n : inNetwork.getNeighbors(u)) {
				if (frontSet.contains(n)) {
					if (weight(u, n) > bestW) {
						bestW = weight(u, n);
						best = Arrays.asList(u, n);
					}
					continue;
				}
				for (String x : inNetwork.getNeighbors(n))
					if (!x.equals(u) && frontSet.contains(x) && weight(u, x) > bestW && maxSize > 2) {
						bestW = weight(u, x);
						best = Arrays.asList(u, n, x);
					}
			}
			if (best != null) {
				seeds.add(best);
				seedScores.add(bestW);
			}
		}
		Integer[] order = new Integer[seeds.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		Arrays.sort(order, (a, b) -> Double.compare(seedScores.get(b), seedScores.get(a)));
		HashSet<String> used = new HashSet<String>();
		ArrayList<LinkedHashSet<String>> found = new ArrayList<LinkedHashSet<String>>();
		ArrayList<Double> scores = new ArrayList<Double>();
		for (Integer s : order) {
			List<String> seed = seeds.get(s);
			if (seed.size() > maxSize || seed.stream().anyMatch(used::contains))
				continue;
			LinkedHashSet<String> module = new LinkedHashSet<String>(seed);
			double score = grow(module, inNetwork, frontSet, used) + seedScores.get(s);
			int fronts = (int)module.stream().filter(frontSet::contains).count();
			if (module.size() >= minSize && fronts >= minFrontNodes) {
				used.addAll(module);
				found.add(module);
				scores.add(score);
			}
		}
		Integer[] byScore = new Integer[found.size()];
		for (int i = 0; i < byScore.length; i++)
			byScore[i] = i;
		Arrays.sort(byScore, (a, b) -> Double.compare(scores.get(b), scores.get(a)));
		for (Integer i : byScore)
			modules.add(new AnnotatedInteractorSet(found.get(i)));
		return true;
	}

	public AnnotatedInteractorSetList<AnnotatedInteractorSet> getModules() {
		return modules;
	}

	/** Adds the best positive-gain extension while the size bound allows; returns the score gained. */
	private double grow(LinkedHashSet<String> inModule, InteractionMap inNetwork, HashSet<String> inFront, HashSet<String> inUsed) {
		double total = 0;
		while (inModule.size() < maxSize) {
			List<String> best = null;
			double bestGain = 0;
			for (String m : inModule) {
				for (String n : inNetwork.getNeighbors(m)) {
					if (inModule.contains(n) || inUsed.contains(n))
						continue;
					if (inFront.contains(n)) {
						double g = gain(n, inModule, inFront);
						if (g > bestGain) {
							bestGain = g;
							best = Arrays.asList(n);
						}
						continue;
					}
					if (inModule.size() + 2 > maxSize)
						continue;
					for (String x : inNetwork.getNeighbors(n)) {
						if (!inFront.contains(x) || inModule.contains(x) || inUsed.contains(x))
							continue;
						double g = gain(x, inModule, inFront);
						if (g > bestGain) {
							bestGain = g;
							best = Arrays.asList(n, x);
						}
					}
				}
			}
			if (best == null)
				break;
			inModule.addAll(best);
			total += bestGain;
		}
		return total;
	}

	private double gain(String inNode, LinkedHashSet<String> inModule, HashSet<String> inFront) {
		double res = 0;
		for (String f : inModule)
			if (inFront.contains(f))
				res += weight(inNode, f);
		return res;
	}

	/** The pair's score (0 when the correlation is undefined), cached. */
	private double weight(String inA, String inB) {
		String key = inA.compareTo(inB) < 0 ? inA + "\t" + inB : inB + "\t" + inA;
		Double res = weights.get(key);
		if (res == null) {
			double r = correlations.getCorrelation(inA, inB);
			res = Double.isNaN(r) ? 0 : logSum(Math.log(beta) + ((r - mu0) * (r - mu0) - (r - mu1) * (r - mu1)) / (2 * sd0 * sd0),
					Math.log(1 - beta));
			weights.put(key, res);
		}
		return res;
	}

	private static double logSum(double inA, double inB) {
		double max = Math.max(inA, inB);
		return max == Double.NEGATIVE_INFINITY ? max : max + Math.log(Math.exp(inA - max) + Math.exp(inB - max));
	}

	/** Background normal of the front-node pair correlations and the mean of its upper tail. */
	private void fitModel(ArrayList<String> inFront) {
		int n = inFront.size();
		ArrayList<Double> rs = new ArrayList<Double>();
		if ((long)n * (n - 1) / 2 <= MAX_SAMPLED_PAIRS) {
			for (int i = 0; i < n; i++)
				for (int j = i + 1; j < n; j++)
					rs.add((double)correlations.getCorrelation(inFront.get(i), inFront.get(j)));
		}
		else {
			Random rand = new Random(1);
			while (rs.size() < MAX_SAMPLED_PAIRS) {
				int i = rand.nextInt(n), j = rand.nextInt(n);
				if (i != j)
					rs.add((double)correlations.getCorrelation(inFront.get(i), inFront.get(j)));
			}
		}
		rs.removeIf(r -> r.isNaN());
		mu0 = rs.stream().mapToDouble(r -> r).average().orElse(0);
		sd0 = Math.max(1e-3, Math.sqrt(rs.stream().mapToDouble(r -> (r - mu0) * (r - mu0)).average().orElse(0)));
		mu1 = rs.stream().mapToDouble(r -> r).filter(r -> r > mu0 + 3 * sd0).average().orElse(mu0 + 3.5 * sd0);
	}
}
