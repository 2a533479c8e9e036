// Stand-in for the maker's library class edu.tau.compbio.algorithm.GSEA: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.GseaItem;
import edu.tau.compbio.ds.MatrixData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Set;
import java.util.stream.IntStream;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

/**
 * Gene Set Enrichment Analysis: genes ranked by a rank provider (highest score first); a set's
 * enrichment score is the largest deviation from zero of the running sum that goes up at the
 * set's genes by |score|^power (normalized to 1 over the set) and down at the other genes by
 * 1/(number of others). Its significance comes from random sets of the same size (a fixed seed,
 * so runs repeat): the p-value is the share of the random scores of the same sign that reach the
 * set's score (counting the set itself), and the normalized score is the score divided by the
 * mean of those random scores. Sets without ranked genes, or with all of them, are left out.
 */
public class GSEA extends Algorithm {

	/** A ranked gene with its score. */
	public static class Entry {

		private String id;
		private double score;

		public Entry(String inId, double inScore) {
			id = inId;
			score = inScore;
		}

		public String getId() {
			return id;
		}

		public double getScore() {
			return score;
		}
	}

	/** Supplies the ranked list of genes. */
	public interface RankProvider {

		/** The genes, highest score first (null when there are none). */
		Entry[] getRanks();
	}

	/**
	 * A rank provider holding its computed ranking. Rows of a matrix are ranked by their gene ID
	 * (the probe ID where there is none); a gene with several rows keeps the score farthest from 0.
	 * The class providers compare the columns labelled 0 with those labelled 1.
	 */
	public static class SimpleRankProvider implements RankProvider {

		/** The genes by rank. */
		public Entry[] ranks;

		public Entry[] getRanks() {
			return ranks;
		}

		/** Ranks the rows of the matrix by inScore (NaN leaves a row out). */
		void rank(MatrixData inData, int[] inLabels, RowScore inScore) {
			LinkedHashMap<String, Double> scores = new LinkedHashMap<String, Double>();
			for (int i = 0; i < inData.sizeProbes(); i++) {
				float[] row = inData.getDataRow(i);
				double[][] classes = new double[2][];
				for (int c = 0; c < 2; c++) {
					final int label = c;
					classes[c] = IntStream.range(0, row.length)
							.filter(j -> inLabels[j] == label && !Float.isNaN(row[j])).mapToDouble(j -> row[j]).toArray();
				}
				double s = inScore.score(row, classes[0], classes[1]);
				String id = inData.getGeneId(i) == null ? inData.getProbeId(i) : inData.getGeneId(i);
				if (!Double.isNaN(s) && !(Math.abs(scores.getOrDefault(id, 0.0)) > Math.abs(s)))
					scores.put(id, s);
			}
			ranks = scores.entrySet().stream().map(e -> new Entry(e.getKey(), e.getValue()))
					.sorted(Comparator.comparingDouble(Entry::getScore).reversed()).toArray(Entry[]::new);
		}
	}

	/** A row's score from its values and those of class 0 and class 1. */
	interface RowScore {
		double score(float[] inRow, double[] inClass0, double[] inClass1);
	}

	/** Ranks by Pearson correlation of the values with the phenotype labels. */
	public static class PhenCorrRankProvider extends SimpleRankProvider {

		public PhenCorrRankProvider(MatrixData inData, int[] inLabels) {
			rank(inData, inLabels, (row, c0, c1) -> {
				double[][] xy = new double[2][row.length];
				int n = 0;
				for (int j = 0; j < row.length; j++) {
					if (!Float.isNaN(row[j])) {
						xy[0][n] = row[j];
						xy[1][n++] = inLabels[j];
					}
				}
				return n < 3 ? Double.NaN : new PearsonsCorrelation()
						.correlation(Arrays.copyOf(xy[0], n), Arrays.copyOf(xy[1], n));
			});
		}
	}

	/** Ranks by the signal-to-noise ratio of the two classes (a standard deviation is at least 0.2 |mean|, 0.2 for mean 0). */
	public static class SignalToNoiseRankProvider extends SimpleRankProvider {

		public SignalToNoiseRankProvider(MatrixData inData, int[] inLabels) {
			rank(inData, inLabels, (row, c0, c1) -> (mean(c0) - mean(c1)) / (sd(c0) + sd(c1)));
		}

		private static double sd(double[] inVals) {
			double m = mean(inVals), sd = inVals.length < 2 ? 0
					: new StandardDeviation().evaluate(inVals);
			return Math.max(sd, 0.2 * (m == 0 ? 1 : Math.abs(m)));
		}
	}

	/** Ranks by the difference of the class means. */
	public static class ClassDiffRankProvider extends SimpleRankProvider {

		public ClassDiffRankProvider(MatrixData inData, int[] inLabels) {
			rank(inData, inLabels, (row, c0, c1) -> mean(c0) - mean(c1));
		}
	}

	/** Ranks by the log (base 2) ratio of the class means. */
	public static class ClassLogRatioRankProvider extends SimpleRankProvider {

		public ClassLogRatioRankProvider(MatrixData inData, int[] inLabels) {
			rank(inData, inLabels, (row, c0, c1) -> Math.log(mean(c0) / mean(c1)) / Math.log(2));
		}
	}

	/** Ranks by the ratio of the class means. */
	public static class ClassRatioRankProvider extends SimpleRankProvider {

		public ClassRatioRankProvider(MatrixData inData, int[] inLabels) {
			rank(inData, inLabels, (row, c0, c1) -> mean(c0) / mean(c1));
		}
	}

	/**
	 * Reads a pre-ranked gene list: <code>geneId TAB score</code> a line (blank lines and lines
	 * starting with '#' skipped). An unreadable file leaves no ranks.
	 */
	public static class PreRankedListRankProvider extends SimpleRankProvider {

		public PreRankedListRankProvider(String inRanksFile) {
			ArrayList<Entry> entries = new ArrayList<Entry>();
			try (BufferedReader in = new BufferedReader(new FileReader(inRanksFile))) {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() > 0 && !line.startsWith("#")) {
						String[] cols = line.split("\t");
						entries.add(new Entry(cols[0].trim(), Double.parseDouble(cols[1].trim())));
					}
				}
			}
			catch (IOException | RuntimeException e) {
				return;
			}
			entries.sort(Comparator.comparingDouble(Entry::getScore).reversed());
			ranks = entries.toArray(new Entry[0]);
		}
	}

	public GSEA() {
	}

	/** One result per gene set, with weighted running-sum enrichment scores (exponent inPower) and inNumOfPerms permutations. */
	public ArrayList<GseaItem> analyze(RankProvider inRanks, ArrayList<Set<String>> inSets, ArrayList<String> inUrls, ArrayList<String> inSetNames, int inPower, int inNumOfPerms) throws IOException {
		Entry[] ranks = inRanks.getRanks();
		if (ranks == null || ranks.length == 0)
			throw new IOException("No ranked genes");
		HashMap<String, Integer> pos = new HashMap<String, Integer>();
		double[] weights = new double[ranks.length];
		for (int i = 0; i < ranks.length; i++) {
			pos.putIfAbsent(ranks[i].getId(), i);
			weights[i] = Math.pow(Math.abs(ranks[i].getScore()), inPower);
		}
		Random rnd = new Random(0);
		int[] all = new int[ranks.length];
		for (int i = 0; i < all.length; i++)
			all[i] = i;
		ArrayList<GseaItem> res = new ArrayList<GseaItem>();
		for (int s = 0; s < inSets.size(); s++) {
			int[] hits = inSets.get(s).stream().filter(pos::containsKey).mapToInt(pos::get).toArray();
			if (hits.length == 0 || hits.length == ranks.length)
				continue;
			fireOutStreamText("GSEA: " + inSetNames.get(s));
			double es = enrichmentScore(hits, weights);
			double sameSignSum = 0;
			int sameSign = 0, asExtreme = 0;
			for (int p = 0; p < inNumOfPerms; p++) {
				for (int i = 0; i < hits.length; i++) {
					int j = i + rnd.nextInt(all.length - i);
					int t = all[i];
					all[i] = all[j];
					all[j] = t;
				}
				double rndEs = enrichmentScore(Arrays.copyOf(all, hits.length), weights);
				if (es >= 0 ? rndEs >= 0 : rndEs < 0) {
					sameSign++;
					sameSignSum += rndEs;
					if (Math.abs(rndEs) >= Math.abs(es))
						asExtreme++;
				}
			}
			double nes = sameSign == 0 ? Double.NaN : es / Math.abs(sameSignSum / sameSign);
			res.add(new GseaItem(inSetNames.get(s), inUrls.get(s), hits.length, es, nes, (asExtreme + 1.0) / (sameSign + 1)));
		}
		return res;
	}

	/** The enrichment score of the genes at the given ranks. */
	private static double enrichmentScore(int[] inHits, double[] inWeights) {
		int[] hits = inHits.clone();
		Arrays.sort(hits);
		double total = 0;
		for (int h : hits)
			total += inWeights[h];
		double missStep = 1.0 / (inWeights.length - hits.length), cum = 0, max = 0, min = 0;
		for (int k = 0; k < hits.length; k++) {
			double misses = (hits[k] - k) * missStep;
			min = Math.min(min, cum - misses);
			cum += total == 0 ? 1.0 / hits.length : inWeights[hits[k]] / total;
			max = Math.max(max, cum - misses);
		}
		return max >= -min ? max : min;
	}

	private static double mean(double[] inVals) {
		return inVals.length == 0 ? Double.NaN : Arrays.stream(inVals).average().getAsDouble();
	}
}
