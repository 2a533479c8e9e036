// Stand-in for the maker's library class edu.tau.compbio.interaction.InteractionType: the members this program calls.
package edu.tau.compbio.interaction;

/**
 * Kinds of interaction.
 */
public enum InteractionType {

	PROTEIN_PROTEIN, PROTEIN_DNA, ADJACENT_REACTION, GENETIC_LETHAL, GENETIC_SICK, UNKNOWN;
}
