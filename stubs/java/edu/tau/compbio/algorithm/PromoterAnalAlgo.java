// Stand-in for the maker's library class edu.tau.compbio.algorithm.PromoterAnalAlgo: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.stat.FDRPvalueCorrectionAlgo;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.OrderedHash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.math3.distribution.HypergeometricDistribution;

/**
 * TF binding-site enrichment (PRIMA) of each set of "Gene groups" in promoters. The "PWMs file"
 * names the TFs and gives their lengths; the "Fingerprint file" holds the PWMs' hits in the
 * organism's promoters. A gene is a target of a TF when one of its hits starts within
 * "Hits from" .. "Hits to" (and, when coding regions are ignored, is not marked coding). For each
 * set (its genes in the "Background set") and each TF with targets in the background, the
 * hypergeometric tail of the set's targets gives the p-value, corrected over those TFs; the TFs
 * whose corrected p-value is at most "Threshold p-value" are the set's categories, most
 * significant first. Relative file paths are taken from the base folder.
 */
public class PromoterAnalAlgo extends Algorithm {

	private String baseDir;
	private String[] tfNames;
	private ArrayList<EnrichmentResult> enrichments;
	private Hashtable<String, int[]> hitsHash;
	private OrderedHash<String, Integer> pwmLengthHash;

	public PromoterAnalAlgo(String inBaseDir) {
		baseDir = inBaseDir;
	}

	protected void defineInputConstraints() {
		input.setGeneralParam("Background set", true);
		input.setGeneralParam("Gene groups", true);
		input.setFloatParam("Threshold p-value", 0, 1, true);
		input.setGeneralParam("Multiple testing correction", true);
		input.setStringParam("PWMs file", 1, -1, true);
		input.setStringParam("Fingerprint file", 1, -1, true);
		input.setBooleanParam("Ignore coding regions", true);
		input.setIntegerParam("Hits from", Integer.MIN_VALUE, Integer.MAX_VALUE, true);
		input.setIntegerParam("Hits to", Integer.MIN_VALUE, Integer.MAX_VALUE, true);
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		int from = input.getIntVal("Hits from"), to = input.getIntVal("Hits to");
		if (from > to) {
			errMsg = "Illegal hits range: " + from + " to " + to;
			return false;
		}
		@SuppressWarnings("unchecked")
		Set<String> bg = (Set<String>)input.getVal("Background set");
		GeneSetsContainer sets = (GeneSetsContainer)input.getVal("Gene groups");
		MultipleTestingCorrection mtc = (MultipleTestingCorrection)input.getVal("Multiple testing correction");
		try {
			pwmLengthHash = readPwmLengths(path(input.getStrVal("PWMs file")));
			hitsHash = readHits(path(input.getStrVal("Fingerprint file")), from, to, input.getBoolVal("Ignore coding regions"));
		}
		catch (IOException e) {
			errMsg = e.getMessage();
			return false;
		}
		// the background's targets of each TF
		LinkedHashMap<String, Set<String>> bgTargets = new LinkedHashMap<String, Set<String>>();
		for (String tf : pwmLengthHash.getOrderedKeys()) {
			Set<String> targets = new HashSet<String>();
			for (String gene : bg)
				if (hitsHash.containsKey(gene + tf))
					targets.add(gene);
			if (!targets.isEmpty())
				bgTargets.put(tf, targets);
		}
		String[] tested = bgTargets.keySet().toArray(new String[0]);
		enrichments = new ArrayList<EnrichmentResult>();
		Set<String> enrichedTFs = new HashSet<String>();
		for (int s = 0; s < sets.countSets(); s++) {
			GeneSet set = sets.getSet(s);
			Set<String> genes = new HashSet<String>(set.getGeneIds());
			genes.retainAll(bg);
			double[] pVals = new double[tested.length];
			ArrayList<HashSet<String>> hits = new ArrayList<HashSet<String>>();
			for (int t = 0; t < tested.length; t++) {
				HashSet<String> setTargets = new HashSet<String>(genes);
				setTargets.retainAll(bgTargets.get(tested[t]));
				hits.add(setTargets);
				pVals[t] = genes.isEmpty() ? 1 : new HypergeometricDistribution(null, bg.size(),
						bgTargets.get(tested[t]).size(), genes.size()).upperCumulativeProbability(setTargets.size());
			}
			double[] corrected = correct(pVals, mtc);
			EnrichmentResult res = new EnrichmentResult();
			for (int t : byPValue(corrected)) {
				if (corrected[t] > input.getFloatVal("Threshold p-value") || hits.get(t).isEmpty())
					continue;
				float factor = (float)hits.get(t).size() / genes.size() / bgTargets.get(tested[t]).size() * bg.size();
				res.addEnrichment(tested[t], (float)corrected[t], (float)pVals[t], factor, hits.get(t));
				enrichedTFs.add(tested[t]);
			}
			enrichments.add(res);
		}
		ArrayList<String> names = new ArrayList<String>();
		for (String tf : pwmLengthHash.getOrderedKeys())
			if (enrichedTFs.contains(tf))
				names.add(tf);
		tfNames = names.toArray(new String[0]);
		return true;
	}

	/** The TFs enriched in some set, in the order of the PWM file. */
	public String[] getTfNames() {
		return tfNames;
	}

	/** One result per gene set, in set order. */
	public ArrayList<EnrichmentResult> getEnrichments() {
		return enrichments;
	}

	/** Gene ID + TF name to the int[] of the start positions of its hits in the region, ascending. */
	public Hashtable getHitsHash() {
		return hitsHash;
	}

	/** TF name to its PWM length (Integer). */
	public Hashtable getPwmLengthHash() {
		return pwmLengthHash;
	}

	/** The p-values corrected for their number: Bonferroni (capped at 1), FDR (Benjamini-Hochberg) or none. */
	static double[] correct(double[] inPVals, MultipleTestingCorrection inMtc) {
		if (inMtc == MultipleTestingCorrection.FDR)
			return FDRPvalueCorrectionAlgo.correctPvalues(inPVals);
		double[] res = inPVals.clone();
		for (int i = 0; inMtc == MultipleTestingCorrection.BONFERRONI_CORRECTION && i < res.length; i++)
			res[i] = Math.min(1, res[i] * res.length);
		return res;
	}

	/** Indices of the p-values, smallest first. */
	static Integer[] byPValue(double[] inPVals) {
		Integer[] res = new Integer[inPVals.length];
		for (int i = 0; i < res.length; i++)
			res[i] = i;
		Arrays.sort(res, (a, b) -> Double.compare(inPVals[a], inPVals[b]));
		return res;
	}

	private String path(String inPath) {
		return new File(inPath).isAbsolute() ? inPath : new File(baseDir, inPath).getPath();
	}

	/**
	 * Reads a PWM file: each matrix a line <code>&gt;name</code> followed by one line a position
	 * (the counts or frequencies of A, C, G and T); blank lines and lines starting with '#' are skipped.
	 * @return the TF names, in file order, to their lengths
	 */
	private static OrderedHash<String, Integer> readPwmLengths(String inFile) throws IOException {
		OrderedHash<String, Integer> lengths = new OrderedHash<String, Integer>();
		try (BufferedReader in = new BufferedReader(new FileReader(inFile))) {
			String line, name = null;
			while ((line = in.readLine()) != null) {
				if (line.startsWith(">"))
					lengths.put(name = line.substring(1).trim(), 0);
				else if (name != null && line.trim().length() > 0 && !line.startsWith("#"))
					lengths.put(name, lengths.get(name) + 1);
			}
		}
		return lengths;
	}

	/**
	 * Reads a fingerprint file, one hit a line: <code>geneId TAB TF TAB start TAB end TAB strand
	 * [TAB coding]</code>, positions relative to the TSS (end exclusive); blank lines and lines
	 * starting with '#' are skipped. Keeps the hits starting within inFrom..inTo (not marked coding
	 * when inNoCoding).
	 */
	private static Hashtable<String, int[]> readHits(String inFile, int inFrom, int inTo, boolean inNoCoding) throws IOException {
		HashMap<String, TreeSet<Integer>> starts = new HashMap<String, TreeSet<Integer>>();
		int lineNum = 0;
		try (BufferedReader in = new BufferedReader(new FileReader(inFile))) {
			String line;
			while ((line = in.readLine()) != null) {
				lineNum++;
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] cols = line.split("\t");
				int start;
				try {
					start = Integer.parseInt(cols[2].trim());
				}
				catch (RuntimeException e) {
					throw new IOException(inFile + ":" + lineNum + ": expected geneId, TF, start, end, strand: " + line);
				}
				if (start >= inFrom && start <= inTo && !(inNoCoding && cols.length > 5 && cols[5].trim().equals("coding")))
					starts.computeIfAbsent(cols[0].trim() + cols[1].trim(), k -> new TreeSet<Integer>()).add(start);
			}
		}
		Hashtable<String, int[]> res = new Hashtable<String, int[]>();
		for (Map.Entry<String, TreeSet<Integer>> e : starts.entrySet())
			res.put(e.getKey(), e.getValue().stream().mapToInt(Integer::intValue).toArray());
		return res;
	}
}
