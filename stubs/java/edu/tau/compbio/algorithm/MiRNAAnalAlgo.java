// Stand-in for the maker's library class edu.tau.compbio.algorithm.MiRNAAnalAlgo: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.interaction.mirna.MiRNATargetEnrichment;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.species.Species;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.AlgoOutputHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Set;

/**
 * miRNA target enrichment (FAME) of each gene set, with bootstrap p-values. The targets are read
 * from miRNA_targets.txt of the target folder, one predicted target a line:
 * <code>miRNA TAB geneId TAB contextScore</code> (the score is negative, the lower the stronger;
 * lines of one miRNA and gene add up). A gene weighs 1 for each miRNA targeting it, or minus its
 * context score when context scores are used. A set (its genes in the background) scores for a
 * miRNA the sum of its genes' weights; the p-value is the share of bootstrap sets (random
 * background genes, as many as the set has) scoring at least as much (over-representation) or at
 * most as much (under-representation), counting the set itself. The p-values of the miRNAs
 * targeting background genes are corrected for their number; a miRNA is a category of the set
 * when its corrected p-value is at most the threshold and, for over-representation, at least
 * minOverlap of the set's genes are its targets. Bootstraps use a fixed seed, so runs repeat.
 */
public class MiRNAAnalAlgo {

	private String targetsFile;
	private GeneSetsContainer sets;
	private int bootstraps;
	private Set<String> bg;
	private MiRNATargetEnrichment.EnrichmentDirection direction;
	private int minOverlap;
	private boolean useContextScores;
	private MultipleTestingCorrection mtc;
	private float threshPVal;
	private AlgoOutputHandler outputHandler;
	private ArrayList<AlgoOutputListener> listeners = new ArrayList<AlgoOutputListener>();
	private ArrayList<EnrichmentResult> results;

	/** The species and gene database are not needed: the target files use the organism's gene IDs. */
	public MiRNAAnalAlgo(String inTargetScanDir, Species inSpecies, GeneSetsContainer inSets, GeneDB inGeneDB, int inBootstraps, Set<String> inBgSet, MiRNATargetEnrichment.EnrichmentDirection inDirection, int inMinOverlap, boolean inUseContextScores, MultipleTestingCorrection inCorrection, float inThreshPVal) {
		targetsFile = new File(inTargetScanDir, "miRNA_targets.txt").getPath();
		sets = inSets;
		bootstraps = inBootstraps;
		bg = inBgSet;
		direction = inDirection;
		minOverlap = inMinOverlap;
		useContextScores = inUseContextScores;
		mtc = inCorrection;
		threshPVal = inThreshPVal;
	}

	public void setOutputHandler(AlgoOutputHandler inHandler) {
		outputHandler = inHandler;
	}

	public void registerOutStreamListener(AlgoOutputListener inListener) {
		listeners.add(inListener);
	}

	/** Runs the analysis (reads the target file). */
	public boolean operate() throws IOException {
		// the background genes, each with its miRNAs and weights
		LinkedHashMap<String, Integer> miRNAs = new LinkedHashMap<String, Integer>();
		HashMap<String, HashMap<Integer, Double>> weights = new HashMap<String, HashMap<Integer, Double>>();
		int lineNum = 0;
		try (BufferedReader in = new BufferedReader(new FileReader(targetsFile))) {
			String line;
			while ((line = in.readLine()) != null) {
				lineNum++;
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] cols = line.split("\t");
				double w;
				try {
					if (!bg.contains(cols[1].trim()))
						continue;
					w = useContextScores ? -Double.parseDouble(cols[2].trim()) : 1;
				}
				catch (RuntimeException e) {
					throw new IOException(targetsFile + ":" + lineNum + ": expected miRNA, gene ID, context score: " + line);
				}
				int mir = miRNAs.computeIfAbsent(cols[0].trim(), k -> miRNAs.size());
				weights.computeIfAbsent(cols[1].trim(), k -> new HashMap<Integer, Double>()).merge(mir, w, Double::sum);
			}
		}
		String[] names = miRNAs.keySet().toArray(new String[0]);
		String[] bgGenes = bg.toArray(new String[0]);
		Random rnd = new Random(0);
		boolean over = direction != MiRNATargetEnrichment.EnrichmentDirection.UNDER_REPRESENTED;
		results = new ArrayList<EnrichmentResult>();
		for (int s = 0; s < sets.countSets(); s++) {
			fire("miRNA targets of " + sets.getSet(s).getName() + ": " + bootstraps + " bootstraps");
			HashSet<String> genes = new HashSet<String>(sets.getSet(s).getGeneIds());
			genes.retainAll(bg);
			double[] score = score(genes.toArray(new String[0]), genes.size(), weights, names.length);
			double[] mean = new double[names.length];
			int[] asExtreme = new int[names.length];
			for (int b = 0; b < bootstraps; b++) {
				for (int i = 0; i < genes.size(); i++) {
					int j = i + rnd.nextInt(bgGenes.length - i);
					String g = bgGenes[i];
					bgGenes[i] = bgGenes[j];
					bgGenes[j] = g;
				}
				double[] rndScore = score(bgGenes, genes.size(), weights, names.length);
				for (int m = 0; m < names.length; m++) {
					mean[m] += rndScore[m] / bootstraps;
					if (over ? rndScore[m] >= score[m] - 1e-9 : rndScore[m] <= score[m] + 1e-9)
						asExtreme[m]++;
				}
			}
			double[] pVals = new double[names.length];
			for (int m = 0; m < names.length; m++)
				pVals[m] = (asExtreme[m] + 1.0) / (bootstraps + 1);
			double[] corrected = PromoterAnalAlgo.correct(pVals, mtc);
			EnrichmentResult res = new EnrichmentResult();
			for (int m : PromoterAnalAlgo.byPValue(corrected)) {
				HashSet<String> targets = new HashSet<String>();
				for (String g : genes)
					if (weights.containsKey(g) && weights.get(g).containsKey(m))
						targets.add(g);
				if (corrected[m] <= threshPVal && (!over || targets.size() >= minOverlap))
					res.addEnrichment(names[m], (float)corrected[m], (float)pVals[m], (float)(score[m] / mean[m]), targets);
			}
			results.add(res);
		}
		return true;
	}

	/** One result per gene set, categories = miRNAs. */
	public AbstractList<EnrichmentResult> getResults() {
		return results;
	}

	/** The miRNAs' scores of the first inSize genes. */
	private double[] score(String[] inGenes, int inSize, HashMap<String, HashMap<Integer, Double>> inWeights, int inNumOfMiRNAs) {
		double[] res = new double[inNumOfMiRNAs];
		for (int i = 0; i < inSize; i++) {
			HashMap<Integer, Double> w = inWeights.get(inGenes[i]);
			if (w != null)
				w.forEach((m, v) -> res[m] += useContextScores ? v : 1);
		}
		return res;
	}

	private void fire(String inText) {
		if (outputHandler != null)
			outputHandler.fireOutStreamText(inText);
		else
			new AlgoOutputHandler(listeners).fireOutStreamText(inText);
	}
}
