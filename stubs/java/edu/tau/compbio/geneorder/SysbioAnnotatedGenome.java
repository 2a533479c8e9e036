// Stand-in for the maker's library class edu.tau.compbio.geneorder.SysbioAnnotatedGenome: the members this program calls.
package edu.tau.compbio.geneorder;

import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.species.Species;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.OutputUtilities.CompressionType;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Genomic positions (chromosome, start, end, strand) of the genes of a species, by gene ID.
 */
public class SysbioAnnotatedGenome {

	private Species species;
	private GeneDB geneDB;
	/** Gene ID to {chromosome, start, end, strand}. */
	private LinkedHashMap<String, String[]> positions = new LinkedHashMap<String, String[]>();

	public SysbioAnnotatedGenome(Species inSpecies, GeneDB inGeneDB) {
		species = inSpecies;
		geneDB = inGeneDB;
	}

	/**
	 * Reads the positions of SGD_features.tab: feature name (column 4) as the gene ID, chromosome,
	 * start, stop and strand (W/C, columns 9-12); rows without them are skipped.
	 */
	public void readSGDFeatures(String inFileName, CompressionType inCompression) throws IOException {
		try (BufferedReader in = OutputUtilities.openReader(inFileName, inCompression)) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t", -1);
				if (f.length < 12 || f[3].trim().length() == 0 || f[9].trim().length() == 0)
					continue;
				int a = Integer.parseInt(f[9].trim());
				int b = Integer.parseInt(f[10].trim());
				positions.put(f[3].trim(), new String[]{f[8].trim(), Integer.toString(Math.min(a, b)), Integer.toString(Math.max(a, b)), f[11].trim().equals("C") ? "-" : "+"});
			}
		}
	}

	/**
	 * Reads a UCSC gene table (genePred: [bin,] name, chrom, strand, txStart, txEnd, ...); with a
	 * conversion file (<code>name TAB geneId</code>, same compression) the names are mapped to gene
	 * IDs and unmapped rows are skipped, else the name is the gene ID.
	 * @param inConvFile ID conversion (may be null); @param inChromInfoFile chromosome info (may be null, not needed); @param inHasBinCol whether the positions file starts with a bin column
	 */
	public void readUCSCFeatures(String inConvFile, String inPositionsFile, String inChromInfoFile, CompressionType inCompression, boolean inHasBinCol) throws IOException {
		HashMap<String, String> conv = null;
		if (inConvFile != null) {
			conv = new HashMap<String, String>();
			try (BufferedReader in = OutputUtilities.openReader(inConvFile, inCompression)) {
				String line;
				while ((line = in.readLine()) != null) {
					String[] f = line.split("\t");
					if (f.length > 1)
						conv.put(f[0].trim(), f[1].trim());
				}
			}
		}
		int c = inHasBinCol ? 1 : 0;
		try (BufferedReader in = OutputUtilities.openReader(inPositionsFile, inCompression)) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t", -1);
				if (line.startsWith("#") || f.length < c + 5)
					continue;
				String id = conv == null ? f[c].trim() : conv.get(f[c].trim());
				if (id != null && !positions.containsKey(id))
					positions.put(id, new String[]{f[c + 1].trim(), f[c + 3].trim(), f[c + 4].trim(), f[c + 2].trim()});
			}
		}
	}

	/** Gene ID to {chromosome, start, end, strand}, in reading order. */
	public LinkedHashMap<String, String[]> getPositions() {
		return positions;
	}
}
