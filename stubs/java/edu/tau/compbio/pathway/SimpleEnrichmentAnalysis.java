// Stand-in for the maker's library class edu.tau.compbio.pathway.SimpleEnrichmentAnalysis: the members this program calls.
package edu.tau.compbio.pathway;

import edu.tau.compbio.stat.FDRPvalueCorrectionAlgo;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.CollectionUtil;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.distribution.HypergeometricDistribution;

/**
 * Over-representation test of each gene set against the categories of an annotation database.
 * Only background genes count: a set's genes outside the background are left out, a category
 * holds its background genes. A category is tested for every set when it has at least the
 * minimal overlap of genes in the background; its p-value for a set of n genes, k of them in
 * the category, is the hypergeometric P(X >= k) of drawing n of the background's N genes, K of
 * which are in the category. The p-values of one set are corrected over its tested categories
 * (Bonferroni: times their number, capped at 1; FDR: Benjamini-Hochberg); a category is
 * reported for the set when it holds at least the minimal overlap of the set's genes and its
 * corrected p-value is at most the threshold, with its enrichment factor (k/n)/(K/N) and the
 * set's genes in it, the most significant first.
 */
public class SimpleEnrichmentAnalysis {

	public SimpleEnrichmentAnalysis() {
	}

	/** One result per set, in set order, or null without sets, background or annotations. */
	public AbstractList<EnrichmentResult> computeEnrichments(ArrayList<Collection<String>> inSets, Set<String> inBgSet,
			SimpleAnnotationDB inAnnots, float inThreshPVal, int inMinOverlap, MultipleTestingCorrection inCorrection) {
		if (inSets == null || inBgSet == null || inBgSet.isEmpty() || inAnnots == null)
			return null;
		int bgSize = inBgSet.size();
		List<String> cats = new ArrayList<String>();
		List<Set<String>> catGenes = new ArrayList<Set<String>>();
		for (String cat : inAnnots.getCategories()) {
			Set<String> genes = CollectionUtil.getOverlap(inAnnots.getGenes(cat), inBgSet);
			if (genes.size() >= Math.max(1, inMinOverlap)) {
				cats.add(cat);
				catGenes.add(genes);
			}
		}
		ArrayList<EnrichmentResult> res = new ArrayList<EnrichmentResult>();
		for (Collection<String> set : inSets) {
			Set<String> genes = CollectionUtil.getOverlap(set, inBgSet);
			double[] pVals = new double[cats.size()];
			List<HashSet<String>> hits = new ArrayList<HashSet<String>>();
			for (int i = 0; i < cats.size(); i++) {
				hits.add(new HashSet<String>(CollectionUtil.getOverlap(genes, catGenes.get(i))));
				int k = hits.get(i).size();
				pVals[i] = k == 0 ? 1 : new HypergeometricDistribution(null, bgSize, catGenes.get(i).size(), genes.size())
						.upperCumulativeProbability(k);
			}
			double[] corrected = correct(pVals, inCorrection);
			List<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < cats.size(); i++)
				order.add(i);
			order.sort(Comparator.comparingDouble(i -> pVals[i]));
			EnrichmentResult enrichment = new EnrichmentResult();
			for (int i : order) {
				int k = hits.get(i).size();
				if (k >= Math.max(1, inMinOverlap) && corrected[i] <= inThreshPVal)
					enrichment.addEnrichment(cats.get(i), (float)corrected[i], (float)pVals[i],
							(float)(((double)k / genes.size()) / ((double)catGenes.get(i).size() / bgSize)), hits.get(i));
			}
			res.add(enrichment);
		}
		return res;
	}

	private static double[] correct(double[] inPVals, MultipleTestingCorrection inCorrection) {
		if (inCorrection == MultipleTestingCorrection.FDR)
			return FDRPvalueCorrectionAlgo.correctPvalues(inPVals);
		double[] res = inPVals.clone();
		if (inCorrection == MultipleTestingCorrection.BONFERRONI_CORRECTION) {
			for (int i = 0; i < res.length; i++)
				res[i] = Math.min(1, res[i] * res.length);
		}
		return res;
	}
}
