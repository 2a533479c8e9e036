// Stand-in for the maker's library class edu.tau.compbio.genedb.GeneDB: the members this program calls.
package edu.tau.compbio.genedb;

import edu.tau.compbio.pathway.SimpleAnnotationDB;
import edu.tau.compbio.species.Species;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The genes of an organism (ID, symbol, location), as read by a subclass.
 */
public class GeneDB {

	protected Species species;
	protected LinkedHashMap<String, GeneDBEntry> entries = new LinkedHashMap<String, GeneDBEntry>();
	private HashMap<String, String> symbolIds;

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

	/**
	 * The genes' locations as categories: with inChrom the chromosome ("7"), with inArm the arm
	 * ("7p"), with inBand the band or sub-band the map location names ("7p15.2"; of a range such
	 * as "2p21-p16.3" its first end). Each name starts with the names of the wider ones.
	 */
	public SimpleAnnotationDB generateLocationDB(boolean inChrom, boolean inArm, boolean inBand) {
		SimpleAnnotationDB res = new SimpleAnnotationDB();
		for (GeneDBEntry e : entries.values()) {
			if (e.chromosome == null || e.chromosome.contains("|"))
				continue;
			if (inChrom)
				res.add(e.id, e.chromosome);
			String loc = e.mapLocation == null ? "" : e.mapLocation.split("[- ]")[0];
			if (!loc.startsWith(e.chromosome) || !loc.substring(e.chromosome.length()).matches("[pq].*"))
				continue;
			if (inArm)
				res.add(e.id, loc.substring(0, e.chromosome.length() + 1));
			if (inBand && loc.substring(e.chromosome.length()).matches("[pq]\\d.*"))
				res.add(e.id, loc);
		}
		return res;
	}

	/** The ID of the (first) gene with the given symbol, or null. */
	public String getIdOfSymbol(String inSymbol) {
		if (symbolIds == null) {
			symbolIds = new HashMap<String, String>();
			for (GeneDBEntry e : entries.values())
				if (e.name != null)
					symbolIds.putIfAbsent(e.name, e.id);
		}
		return symbolIds.get(inSymbol);
	}

	/** Adds a gene (the last entry of an ID wins). */
	protected void addEntry(String inId, String inName, String inChromosome, String inMapLocation) {
		entries.put(inId, new GeneDBEntry(inId, inName, inChromosome, inMapLocation));
		symbolIds = null;
	}
}
