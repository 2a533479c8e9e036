// Stand-in for the maker's library class edu.tau.compbio.interaction.view.graph.MarkerInteractorColorHandler: the members this program calls.
package edu.tau.compbio.interaction.view.graph;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Colours interactors (nodes): marked ones in the marking colour, others in the background colour
 * given for them, or light blue.
 */
public class MarkerInteractorColorHandler {

	private final HashMap<String, Color> bgColors = new HashMap<String, Color>();
	private final HashSet<String> marked = new HashSet<String>();
	private Color markingColor = Color.RED;

	public MarkerInteractorColorHandler() {
	}

	public Color getInteractorColor(String inId) {
		if (marked.contains(inId))
			return markingColor;
		Color res = bgColors.get(inId);
		return res != null ? res : new Color(170, 200, 255);
	}

	public void setBgColor(Collection<String> inIds, Color inColor) {
		for (String id : inIds)
			bgColors.put(id, inColor);
	}

	public void mark(Set<String> inIds) {
		marked.addAll(inIds);
	}

	public void resetMarks() {
		marked.clear();
	}

	public void setMarkingColor(Color inColor) {
		markingColor = inColor;
	}
}
