// Stand-in for the maker's library class edu.tau.compbio.interaction.view.graph.SimpleInteractionColorHandler: the members this program calls.
package edu.tau.compbio.interaction.view.graph;

import edu.tau.compbio.interaction.InteractionType;

import java.awt.Color;

/**
 * Colours interactions by their type: protein-protein grey, protein-DNA blue, adjacent
 * reactions green, genetic (lethal, sick) red, others light grey.
 */
public class SimpleInteractionColorHandler implements InteractionColorHandler {

	public SimpleInteractionColorHandler() {
	}

	public Color getInteractionColor(InteractionType inType) {
		if (inType == null)
			return Color.LIGHT_GRAY;
		switch (inType) {
			case PROTEIN_PROTEIN: return Color.GRAY;
			case PROTEIN_DNA: return Color.BLUE;
			case ADJACENT_REACTION: return new Color(0, 150, 0);
			case GENETIC_LETHAL:
			case GENETIC_SICK: return Color.RED;
			default: return Color.LIGHT_GRAY;
		}
	}
}
