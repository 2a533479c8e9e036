// Stand-in for the maker's library class edu.tau.compbio.genedb.GeneDBEntry: the members this program calls.
package edu.tau.compbio.genedb;

/**
 * A gene of a GeneDB: ID, symbol, chromosome and cytogenetic map location (e.g. 1p36.33).
 */
public class GeneDBEntry {

	String id;
	String name;
	String chromosome;
	String mapLocation;

	GeneDBEntry(String inId, String inName, String inChromosome, String inMapLocation) {
		id = inId;
		name = inName;
		chromosome = inChromosome;
		mapLocation = inMapLocation;
	}

	/** The gene's symbol. */
	public String getName() {
		return name;
	}
}
