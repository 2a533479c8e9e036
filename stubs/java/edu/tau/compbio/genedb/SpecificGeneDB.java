// Stand-in for the maker's library class edu.tau.compbio.genedb.SpecificGeneDB: the members this program calls.
package edu.tau.compbio.genedb;

import edu.tau.compbio.species.Species;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.OutputUtilities.CompressionType;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * The gene database of a species, read from an NCBI gene_info file (gzip when its name ends in
 * .gz): tab-delimited, '#' header, columns tax_id, GeneID, Symbol, LocusTag, Synonyms, dbXrefs,
 * chromosome, map_location, ...; only the species' rows are kept.
 */
public class SpecificGeneDB extends GeneDB {

	public SpecificGeneDB(Species inSpecies, String inGeneInfoFile) throws IOException {
		species = inSpecies;
		try (BufferedReader in = OutputUtilities.openReader(inGeneInfoFile, inGeneInfoFile.endsWith(".gz") ? CompressionType.GZIP : CompressionType.UNCOMPRESSED)) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("#") || line.trim().length() == 0)
					continue;
				String[] f = line.split("\t", -1);
				if (f.length < 3)
					throw new IOException("Not a gene_info line: " + line);
				if (inSpecies != null && !f[0].trim().equals(Integer.toString(inSpecies.getTaxId())))
					continue;
				addEntry(f[1].trim(), f[2].trim(), f.length > 6 ? dash(f[6]) : null, f.length > 7 ? dash(f[7]) : null);
			}
		}
	}

	private static String dash(String inField) {
		return inField.trim().equals("-") || inField.trim().length() == 0 ? null : inField.trim();
	}
}
