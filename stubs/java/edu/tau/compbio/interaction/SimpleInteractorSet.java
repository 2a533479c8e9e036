// Stand-in for the maker's library class edu.tau.compbio.interaction.SimpleInteractorSet: the members this program calls.
package edu.tau.compbio.interaction;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A named set of interactors within an interaction map.
 */
public class SimpleInteractorSet {

	private String name;
	private InteractionMap map;
	private ArrayList<String> geneIds;

	public SimpleInteractorSet(String inName, InteractionMap inMap, Collection<String> inGeneIds) {
		name = inName;
		map = inMap;
		geneIds = new ArrayList<String>(inGeneIds);
	}

	public String getName() {
		return name;
	}

	public InteractionMap getInteractionMap() {
		return map;
	}

	public AbstractList<String> getGeneIds() {
		return geneIds;
	}
}
