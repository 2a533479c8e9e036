// Stand-in for the maker's library class edu.tau.compbio.species.Species: the members this program calls.
package edu.tau.compbio.species;

/**
 * A species (NCBI taxon); species are equal when their taxon IDs are.
 */
public class Species {

	private int taxId;
	private String name;

	public Species(int inTaxId, String inName) {
		taxId = inTaxId;
		name = inName;
	}

	public int getTaxId() {
		return taxId;
	}

	public boolean equals(Object inObj) {
		return inObj instanceof Species && ((Species) inObj).taxId == taxId;
	}

	public int hashCode() {
		return taxId;
	}
}
