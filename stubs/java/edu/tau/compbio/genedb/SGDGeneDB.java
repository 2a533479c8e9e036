// Stand-in for the maker's library class edu.tau.compbio.genedb.SGDGeneDB: the members this program calls.
package edu.tau.compbio.genedb;

import edu.tau.compbio.species.TaxonomyUniverse;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.OutputUtilities.CompressionType;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * The yeast gene database, read from SGD_features.tab (gzip when the name ends in .gz):
 * tab-delimited, columns SGDID, feature type, qualifier, feature name (the ORF ID), standard
 * gene name (the symbol; the ORF ID when empty), alias, parent, secondary ID, chromosome, ...;
 * rows without a feature name are skipped.
 */
public class SGDGeneDB extends GeneDB {

	/** @param inDir the organism's folder */
	public SGDGeneDB(String inDir) {
		species = TaxonomyUniverse.getSaccharomycesCerevisiae();
	}

	public void readFeatures(String inFileName) throws IOException {
		try (BufferedReader in = OutputUtilities.openReader(inFileName, inFileName.endsWith(".gz") ? CompressionType.GZIP : CompressionType.UNCOMPRESSED)) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t", -1);
				if (f.length < 9 || f[3].trim().length() == 0)
					continue;
				String id = f[3].trim();
				addEntry(id, f[4].trim().length() > 0 ? f[4].trim() : id, f[8].trim(), null);
			}
		}
	}
}
