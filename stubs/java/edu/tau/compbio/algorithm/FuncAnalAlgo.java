// Stand-in for the maker's library class edu.tau.compbio.algorithm.FuncAnalAlgo: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.pathway.EnrichmentResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.math3.distribution.HypergeometricDistribution;

/**
 * GO enrichment (TANGO) of each set of "Gene groups" against "Background set". The annotation
 * files location holds go_terms.txt (<code>GO ID TAB aspect P/F/C TAB name TAB parent IDs,
 * comma-separated</code>) and gene2go.txt (<code>gene ID TAB GO ID</code>). A GO class of the
 * chosen aspects ("Annotation sub-types": Process, Function, Location = component) holds the
 * background genes annotated to its term or to a term below it; classes of more genes than "Max
 * size of class to consider" are ignored. The genes tested are the background genes in some
 * class: a set of n of them, k in a class of K, out of N, gets the hypergeometric p-value
 * P(X >= k). With "Number of iterations" B, a p-value is corrected by resampling: the share of
 * B random sets of n tested genes (plus the set itself) whose best p-value over all classes is
 * as small; without it by Bonferroni over the classes. A class is enriched in a set when its
 * corrected p-value is at most "Threshold p-value"; classes are named by their terms' names.
 */
public class FuncAnalAlgo extends Algorithm {

	private static final String SUB_TYPES = "Annotation sub-types";
	private static final String BG_SET = "Background set";
	private static final String FILES_LOC = "Annotation files loaction";
	private static final String ITERATIONS = "Number of iterations";
	private static final String GENE_GROUPS = "Gene groups";
	private static final String MAX_CLASS_SIZE = "Max size of class to consider";
	private static final String THRESH = "Threshold p-value";

	private String workDir;
	private ArrayList<EnrichmentResult> enrichments;
	private String[] functionNames;

	/** @param inWorkDir the folder a relative annotation files location is taken from */
	public FuncAnalAlgo(String inWorkDir) {
		workDir = inWorkDir;
	}

	@Override
	protected void defineInputConstraints() {
		input.setArrParam(SUB_TYPES, 3, 3, true);
		input.setGeneralParam(BG_SET, true);
		input.setStringParam(FILES_LOC, 1, 1000, true);
		input.setIntegerParam(ITERATIONS, 100, 100000, false);
		input.setGeneralParam(GENE_GROUPS, true);
		input.setIntegerParam(MAX_CLASS_SIZE, 1, 100000, true);
		input.setFloatParam(THRESH, 0, 1, true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean operate() {
		if (!super.operate())
			return false;
		Object[] subTypes = input.getArrVal(SUB_TYPES);
		String aspects = (Boolean.TRUE.equals(subTypes[0]) ? "P" : "") + (Boolean.TRUE.equals(subTypes[1]) ? "F" : "")
				+ (Boolean.TRUE.equals(subTypes[2]) ? "C" : "");
		Set<String> bg = (Set<String>)input.getVal(BG_SET);
		GeneSetsContainer sets = (GeneSetsContainer)input.getVal(GENE_GROUPS);
		File dir = new File(input.getStrVal(FILES_LOC));
		if (!dir.isAbsolute())
			dir = new File(workDir, dir.getPath());
		// term ID to {aspect, name, parents}
		Map<String, String[]> terms = new HashMap<String, String[]>();
		Map<String, Set<String>> classes = new LinkedHashMap<String, Set<String>>();
		try {
			for (String[] f : read(new File(dir, "go_terms.txt"), 3))
				terms.put(f[0], new String[]{f[1], f[2], f.length > 3 ? f[3] : ""});
			Map<String, Set<String>> ancestors = new HashMap<String, Set<String>>();
			for (String[] f : read(new File(dir, "gene2go.txt"), 2)) {
				if (!bg.contains(f[0]))
					continue;
				for (String t : ancestors(f[1], terms, ancestors))
					if (aspects.contains(terms.get(t)[0]))
						classes.computeIfAbsent(t, c -> new HashSet<String>()).add(f[0]);
			}
		}
		catch (IOException e) {
			errMsg = "Failed reading the GO annotation files in " + dir + ": " + e.getMessage();
			return false;
		}
		Set<String> tested = new HashSet<String>();
		for (Set<String> genes : classes.values())
			tested.addAll(genes);
		int maxClassSize = input.getIntVal(MAX_CLASS_SIZE);
		classes.values().removeIf(genes -> genes.size() > maxClassSize);
		if (classes.isEmpty()) {
			errMsg = "No GO class of the chosen types and size holds background genes";
			return false;
		}
		String[] ids = classes.keySet().toArray(new String[0]);
		int[] sizes = new int[ids.length];
		Map<String, List<Integer>> geneClasses = new HashMap<String, List<Integer>>();
		for (int c = 0; c < ids.length; c++) {
			sizes[c] = classes.get(ids[c]).size();
			for (String g : classes.get(ids[c]))
				geneClasses.computeIfAbsent(g, x -> new ArrayList<Integer>()).add(c);
		}
		fireOutStreamText("GO enrichment of " + sets.countSets() + " sets: " + ids.length + " classes, " + tested.size()
				+ " annotated background genes");
		int iterations = input.containsField(ITERATIONS) ? input.getIntVal(ITERATIONS) : 0;
		float thresh = input.getFloatVal(THRESH);
		PValues pVals = new PValues(tested.size());
		Map<Integer, double[]> randomMins = new HashMap<Integer, double[]>();
		String[] universe = tested.toArray(new String[0]);
		Arrays.sort(universe);
		Random rnd = new Random(0);
		enrichments = new ArrayList<EnrichmentResult>();
		Set<String> names = new LinkedHashSet<String>();
		for (int s = 0; s < sets.countSets(); s++) {
			List<String> genes = new ArrayList<String>(new LinkedHashSet<String>(sets.getSet(s).getGeneIds()));
			genes.retainAll(tested);
			int n = genes.size();
			HashMap<Integer, HashSet<String>> hits = new HashMap<Integer, HashSet<String>>();
			for (String g : genes)
				for (int c : geneClasses.getOrDefault(g, List.of()))
					hits.computeIfAbsent(c, x -> new HashSet<String>()).add(g);
			if (iterations > 0 && !hits.isEmpty() && !randomMins.containsKey(n)) {
				double[] mins = new double[iterations];
				for (int b = 0; b < iterations; b++) {
					if (getCancelledFlag().getValue()) {
						errMsg = "Cancelled";
						return false;
					}
					mins[b] = minPValue(randomSet(universe, n, rnd), geneClasses, sizes, pVals);
				}
				randomMins.put(n, mins);
			}
			List<Integer> order = new ArrayList<Integer>(hits.keySet());
			double[] raw = new double[ids.length];
			for (int c : order)
				raw[c] = pVals.get(sizes[c], n, hits.get(c).size());
			order.sort((a, b) -> Double.compare(raw[a], raw[b]));
			EnrichmentResult res = new EnrichmentResult();
			for (int c : order) {
				double corrected = Math.min(1, raw[c] * ids.length);
				if (iterations > 0) {
					int asSmall = 0;
					for (double min : randomMins.get(n))
						asSmall += min <= raw[c] ? 1 : 0;
					corrected = (1.0 + asSmall) / (iterations + 1);
				}
				if (corrected <= thresh) {
					String name = terms.get(ids[c])[1];
					int k = hits.get(c).size();
					res.addEnrichment(name, (float)corrected, (float)raw[c],
							(float)(((double)k / n) / ((double)sizes[c] / tested.size())), hits.get(c));
					names.add(name);
				}
			}
			enrichments.add(res);
		}
		functionNames = names.toArray(new String[0]);
		return true;
	}

	/** The enriched GO terms. */
	public String[] getFunctionNames() {
		return functionNames;
	}

	/** One result per gene set, in set order. */
	public ArrayList<EnrichmentResult> getEnrichments() {
		return enrichments;
	}

	/** The term and every term above it that go_terms.txt knows (none for an unknown term). */
	private static Set<String> ancestors(String inTerm, Map<String, String[]> inTerms, Map<String, Set<String>> inDone) {
		Set<String> res = inDone.get(inTerm);
		if (res != null)
			return res;
		res = new HashSet<String>();
		inDone.put(inTerm, res);
		if (inTerms.containsKey(inTerm)) {
			res.add(inTerm);
			for (String p : inTerms.get(inTerm)[2].split(","))
				if (p.trim().length() > 0)
					res.addAll(ancestors(p.trim(), inTerms, inDone));
		}
		return res;
	}

	private static String[] randomSet(String[] inUniverse, int inSize, Random inRnd) {
		String[] pool = inUniverse.clone();
		for (int i = 0; i < inSize; i++) {
			int j = i + inRnd.nextInt(pool.length - i);
			String t = pool[i];
			pool[i] = pool[j];
			pool[j] = t;
		}
		return Arrays.copyOf(pool, inSize);
	}

	private static double minPValue(String[] inSet, Map<String, List<Integer>> inGeneClasses, int[] inSizes, PValues inPVals) {
		HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (String g : inSet)
			for (int c : inGeneClasses.getOrDefault(g, List.of()))
				counts.merge(c, 1, Integer::sum);
		double res = 1;
		for (Map.Entry<Integer, Integer> e : counts.entrySet())
			res = Math.min(res, inPVals.get(inSizes[e.getKey()], inSet.length, e.getValue()));
		return res;
	}

	/** Tab-delimited lines with at least the given number of fields, '#' lines skipped. */
	private static List<String[]> read(File inFile, int inMinFields) throws IOException {
		List<String[]> res = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new FileReader(inFile))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				if (!line.startsWith("#") && f.length >= inMinFields) {
					for (int i = 0; i < f.length; i++)
						f[i] = f[i].trim();
					res.add(f);
				}
			}
		}
		return res;
	}

	/** Hypergeometric P(X >= k) out of N genes, remembered by (K, n, k). */
	private static class PValues extends HashMap<List<Integer>, Double> {
		private int popSize;

		PValues(int inPopSize) {
			popSize = inPopSize;
		}

		double get(int inClassSize, int inSetSize, int inHits) {
			return computeIfAbsent(Arrays.asList(inClassSize, inSetSize, inHits),
					key -> new HypergeometricDistribution(null, popSize, inClassSize, inSetSize).upperCumulativeProbability(inHits));
		}
	}
}
