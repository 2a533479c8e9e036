// Stand-in for the maker's library class edu.tau.compbio.interaction.view.InteractionPerspectiveView: the members this program calls.
package edu.tau.compbio.interaction.view;

import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.InteractionType;
import edu.tau.compbio.interaction.SimpleInteractorSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The part of an interaction map seen from a set of interactors: the set's genes as nodes and
 * the map's interactions among them as edges.
 */
public class InteractionPerspectiveView {

	private final String title;
	private final List<String> nodes;
	private final List<String[]> edges = new ArrayList<String[]>();
	private final List<InteractionType> edgeTypes = new ArrayList<InteractionType>();

	public InteractionPerspectiveView(String inTitle, InteractionMap inMap, SimpleInteractorSet inSet) {
		title = inTitle;
		nodes = new ArrayList<String>(new LinkedHashSet<String>(inSet.getGeneIds()));
		for (Object[] i : inMap.getInteractions(new HashSet<String>(nodes))) {
			edges.add(new String[] {(String) i[0], (String) i[1]});
			edgeTypes.add((InteractionType) i[2]);
		}
	}

	public String getTitle() {
		return title;
	}

	/** The nodes (gene IDs). */
	public List<String> getNodes() {
		return nodes;
	}

	/** The edges as {gene ID, gene ID}. */
	public List<String[]> getEdges() {
		return edges;
	}

	/** The type of each edge. */
	public List<InteractionType> getEdgeTypes() {
		return edgeTypes;
	}
}
