// Stand-in for the maker's library class edu.tau.compbio.species.TaxonomyUniverse: the members this program calls.
package edu.tau.compbio.species;

import java.util.HashMap;

/**
 * The known species: the model organisms the program serves, by NCBI taxon ID.
 */
public class TaxonomyUniverse {

	private static final Species YEAST = new Species(4932, "Saccharomyces cerevisiae");
	private static final Species FLY = new Species(7227, "Drosophila melanogaster");

	private HashMap<Integer, Species> byTaxId = new HashMap<Integer, Species>();

	public TaxonomyUniverse() {
		for (Species s : new Species[]{YEAST, FLY, new Species(9606, "Homo sapiens"), new Species(10090, "Mus musculus"),
				new Species(10116, "Rattus norvegicus"), new Species(6239, "Caenorhabditis elegans"), new Species(7955, "Danio rerio"),
				new Species(9031, "Gallus gallus"), new Species(3702, "Arabidopsis thaliana")})
			byTaxId.put(s.getTaxId(), s);
	}

	/** The default species of the taxon, or null. */
	public Species getDefSpeciesByTaxID(int inTaxId) {
		return byTaxId.get(inTaxId);
	}

	public static Species getSaccharomycesCerevisiae() {
		return YEAST;
	}

	public static Species getFly() {
		return FLY;
	}
}
