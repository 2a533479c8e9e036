// Stand-in for the maker's library class edu.tau.compbio.pathway.SimpleAnnotationDB: the members this program calls.
package edu.tau.compbio.pathway;

import edu.tau.compbio.genedb.GeneDB;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Gene annotations: category name to its genes (gene IDs). The loaders' database name is not kept.
 */
public class SimpleAnnotationDB {

	private LinkedHashMap<String, Set<String>> cat2genes = new LinkedHashMap<String, Set<String>>();

	public SimpleAnnotationDB() {
	}

	/** Puts the gene in the category. */
	public void add(String inGeneId, String inCategory) {
		cat2genes.computeIfAbsent(inCategory, c -> new HashSet<String>()).add(inGeneId);
	}

	/**
	 * Reads a .gmt file: per line a category, a description, then its genes, tab-delimited. With a
	 * GeneDB, a gene that is not one of its IDs but is one of its symbols is taken as that gene's ID.
	 */
	public static SimpleAnnotationDB loadGMTFile(String inFileName, String inDBName, GeneDB inGeneDB) throws IOException {
		SimpleAnnotationDB res = new SimpleAnnotationDB();
		try (BufferedReader in = new BufferedReader(new FileReader(inFileName))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				for (int i = 2; i < f.length; i++)
					res.addGene(f[i].trim(), f[0].trim(), inGeneDB);
			}
		}
		return res;
	}

	/**
	 * Reads a tab-delimited table with a gene in column inGeneCol and its category in column
	 * inCatCol (1-based); lines starting with '#' are skipped. The GeneDB (may be null) is used as
	 * for .gmt files.
	 */
	public static SimpleAnnotationDB loadAnnotationDB(String inFileName, String inDBName, int inGeneCol, int inCatCol, GeneDB inGeneDB) throws IOException {
		SimpleAnnotationDB res = new SimpleAnnotationDB();
		try (BufferedReader in = new BufferedReader(new FileReader(inFileName))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				if (!line.startsWith("#") && f.length >= Math.max(inGeneCol, inCatCol))
					res.addGene(f[inGeneCol - 1].trim(), f[inCatCol - 1].trim(), inGeneDB);
			}
		}
		return res;
	}

	private void addGene(String inGene, String inCategory, GeneDB inGeneDB) {
		if (inGene.length() == 0 || inCategory.length() == 0)
			return;
		if (inGeneDB != null && inGeneDB.getEntry(inGene) == null && inGeneDB.getIdOfSymbol(inGene) != null)
			inGene = inGeneDB.getIdOfSymbol(inGene);
		add(inGene, inCategory);
	}

	/** The categories, in the order first met. */
	public Set<String> getCategories() {
		return cat2genes.keySet();
	}

	/** The category's genes (null for an unknown category). */
	public Set<String> getGenes(String inCategory) {
		return cat2genes.get(inCategory);
	}

	/** The genes that have a category. */
	public Set<String> getAllGenes() {
		Set<String> res = new HashSet<String>();
		for (Set<String> genes : cat2genes.values())
			res.addAll(genes);
		return res;
	}
}
