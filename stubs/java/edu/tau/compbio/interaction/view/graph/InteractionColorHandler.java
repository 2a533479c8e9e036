// Stand-in for the maker's library interface edu.tau.compbio.interaction.view.graph.InteractionColorHandler: the members this program calls.
package edu.tau.compbio.interaction.view.graph;

import edu.tau.compbio.interaction.InteractionType;

import java.awt.Color;

/**
 * Chooses the colours of interactions (edges).
 */
public interface InteractionColorHandler {

	Color getInteractionColor(InteractionType inType);
}
