// Stand-in for the maker's library class edu.tau.compbio.genedb.GeneDB: the members this program calls.
package edu.tau.compbio.genedb;

import edu.tau.compbio.species.Species;

import java.util.LinkedHashMap;

/**
 * The genes of an organism (ID, symbol, location), as read by a subclass.
 */
public class GeneDB {

	protected Species species;
	protected LinkedHashMap<String, GeneDBEntry> entries = new LinkedHashMap<String, GeneDBEntry>();

	/** The gene, or null. */
	public GeneDBEntry getEntry(String inGeneId) {
		return entries.get(inGeneId);
	}

	public Species getSpecies() {
		return species;
	}

	/** True if some gene's map location names a chromosome arm (p or q). */
	public boolean hasArmInfo() {
		for (GeneDBEntry e : entries.values())
			if (e.mapLocation != null && e.mapLocation.matches("\\w+[pq].*"))
				return true;
		return false;
	}

	/** True if some gene's map location names a band within an arm (e.g. 1p36). */
	public boolean hasBandInfo() {
		for (GeneDBEntry e : entries.values())
			if (e.mapLocation != null && e.mapLocation.matches("\\w+[pq]\\d.*"))
				return true;
		return false;
	}

	/** Adds a gene (the last entry of an ID wins). */
	protected void addEntry(String inId, String inName, String inChromosome, String inMapLocation) {
		entries.put(inId, new GeneDBEntry(inId, inName, inChromosome, inMapLocation));
	}
}
