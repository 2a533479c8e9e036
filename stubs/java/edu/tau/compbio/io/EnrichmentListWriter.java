// Stand-in for the maker's library class edu.tau.compbio.io.EnrichmentListWriter: the members this program calls.
package edu.tau.compbio.io;

import edu.tau.compbio.pathway.EnrichmentResult;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.TreeSet;

/**
 * Writes a list of enrichment results as a tab-delimited table: a header line, then per set (by
 * its 1-based number in the list) one line per enriched category with its p-value, raw p-value,
 * enrichment factor and genes (comma-separated, sorted).
 */
public class EnrichmentListWriter {

	/** @return false for a null list or a file that cannot be written */
	public static boolean writeEnrichments(String inFileName, List<EnrichmentResult> inEnrichments) {
		if (inEnrichments == null)
			return false;
		try (Writer out = new FileWriter(inFileName)) {
			out.write("Set\tCategory\tP-value\tRaw p-value\tEnrichment factor\tGenes\n");
			for (int i = 0; i < inEnrichments.size(); i++) {
				EnrichmentResult res = inEnrichments.get(i);
				for (String cat : res.getCategories())
					out.write((i + 1) + "\t" + cat + "\t" + res.getPValue(cat) + "\t" + res.getRawPValue(cat) + "\t"
							+ res.getEnrichmentFactor(cat) + "\t"
							+ (res.getGeneIds(cat) == null ? "" : String.join(",", new TreeSet<String>(res.getGeneIds(cat)))) + "\n");
			}
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}
}
