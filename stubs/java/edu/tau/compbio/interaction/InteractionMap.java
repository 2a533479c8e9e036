// Stand-in for the maker's library class edu.tau.compbio.interaction.InteractionMap: the members this program calls.
package edu.tau.compbio.interaction;

import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.genedb.GeneDBEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A network of interactions between interactors (genes, by ID), each interaction with its type
 * and source.
 */
public class InteractionMap {

	/** One interaction. */
	private static class Interaction {
		String a;
		String b;
		InteractionType type;
		String source;

		Interaction(String inA, String inB, InteractionType inType, String inSource) {
			a = inA;
			b = inB;
			type = inType;
			source = inSource;
		}

		String key() {
			return (a.compareTo(b) <= 0 ? a + "\t" + b : b + "\t" + a) + "\t" + type;
		}
	}

	private String name;
	private LinkedHashSet<String> interactors = new LinkedHashSet<String>();
	private ArrayList<Interaction> interactions = new ArrayList<Interaction>();
	private HashMap<String, String> symbols = new HashMap<String, String>();
	private HashMap<String, LinkedHashSet<String>> neighbors = new HashMap<String, LinkedHashSet<String>>();

	public InteractionMap(String inName) {
		name = inName;
	}

	/** Adds an interactor (a node that may have no interaction). */
	public void addInteractor(String inId) {
		interactors.add(inId);
	}

	/** Adds an interaction and its two interactors. */
	public void addInteraction(String inId1, String inId2, InteractionType inType, String inSource) {
		interactors.add(inId1);
		interactors.add(inId2);
		interactions.add(new Interaction(inId1, inId2, inType, inSource));
		if (!inId1.equals(inId2)) {
			neighbors.computeIfAbsent(inId1, k -> new LinkedHashSet<String>()).add(inId2);
			neighbors.computeIfAbsent(inId2, k -> new LinkedHashSet<String>()).add(inId1);
		}
	}

	/** The interactors that interact with the given one (in either direction; empty if none). */
	public Set<String> getNeighbors(String inId) {
		Set<String> res = neighbors.get(inId);
		return res == null ? new LinkedHashSet<String>() : res;
	}

	/** Names the interactors by their gene symbols (those the DB knows). */
	public void obtainSymbols(GeneDB inGeneDB) {
		for (String id : interactors) {
			GeneDBEntry entry = inGeneDB.getEntry(id);
			if (entry != null && entry.getName() != null)
				symbols.put(id, entry.getName());
		}
	}

	/** Merges interactions given more than once (same pair, either direction, and type). */
	public void reindexInteractors() {
		HashMap<String, Interaction> unique = new HashMap<String, Interaction>();
		ArrayList<Interaction> res = new ArrayList<Interaction>();
		for (Interaction i : interactions)
			if (unique.putIfAbsent(i.key(), i) == null)
				res.add(i);
		interactions = res;
	}

	public Set<String> getIdentifiers() {
		return interactors;
	}

	public int sizeInteractors() {
		return interactors.size();
	}

	public int sizeInteractions() {
		return interactions.size();
	}

	public int sizeInteractions(InteractionType inType) {
		int res = 0;
		for (Interaction i : interactions)
			if (i.type == inType)
				res++;
		return res;
	}

	/** The interactions between interactors of the given set: {id1, id2, InteractionType} each. */
	public ArrayList<Object[]> getInteractions(Set<String> inIds) {
		ArrayList<Object[]> res = new ArrayList<Object[]>();
		for (Interaction i : interactions)
			if (inIds.contains(i.a) && inIds.contains(i.b))
				res.add(new Object[]{i.a, i.b, i.type});
		return res;
	}
}
