// Stand-in for the maker's library class edu.tau.compbio.pathway.EnrichmentResult: the members this program calls.
package edu.tau.compbio.pathway;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The categories enriched in one gene set, in the order added, with their p-values (corrected and
 * raw), enrichment factors and genes.
 */
public class EnrichmentResult {

	private ArrayList<String> categories = new ArrayList<String>();
	private HashMap<String, double[]> stats = new HashMap<String, double[]>();
	private HashMap<String, HashSet<String>> genes = new HashMap<String, HashSet<String>>();

	public EnrichmentResult() {
	}

	/** Adds a category whose raw p-value is the p-value. @param inRelFreq enrichment factor (observed / expected) */
	public void addEnrichment(String inCategory, float inPVal, float inRelFreq, HashSet<String> inGeneIds) {
		addEnrichment(inCategory, inPVal, inPVal, inRelFreq, inGeneIds);
	}

	/** Adds (or replaces) a category. */
	public void addEnrichment(String inCategory, float inPVal, float inRawPVal, float inRelFreq, HashSet<String> inGeneIds) {
		if (!stats.containsKey(inCategory))
			categories.add(inCategory);
		stats.put(inCategory, new double[]{inPVal, inRawPVal, inRelFreq});
		genes.put(inCategory, inGeneIds);
	}

	public void removeEnrichment(String inCategory) {
		categories.remove(inCategory);
		stats.remove(inCategory);
		genes.remove(inCategory);
	}

	public boolean isEnriched(String inCategory) {
		return stats.containsKey(inCategory);
	}

	public AbstractList<String> getCategories() {
		return categories;
	}

	public int sizeCategories() {
		return categories.size();
	}

	/** Corrected p-value (NaN for a category not listed). */
	public double getPValue(String inCategory) {
		return stat(inCategory, 0);
	}

	public double getRawPValue(String inCategory) {
		return stat(inCategory, 1);
	}

	/** The smallest p-value (NaN without categories). */
	public double getLowestPValue() {
		return lowest(0);
	}

	public double getLowestRawPValue() {
		return lowest(1);
	}

	public double getEnrichmentFactor(String inCategory) {
		return stat(inCategory, 2);
	}

	/** The set's genes in the category (null for a category not listed). */
	public Set<String> getGeneIds(String inCategory) {
		return genes.get(inCategory);
	}

	private double stat(String inCategory, int inInd) {
		double[] s = stats.get(inCategory);
		return s == null ? Double.NaN : s[inInd];
	}

	private double lowest(int inInd) {
		double res = Double.NaN;
		for (double[] s : stats.values())
			if (!(s[inInd] >= res))
				res = s[inInd];
		return res;
	}
}
