// Stand-in for the maker's library class edu.tau.compbio.interaction.view.geneorder.ColorMapPaintScheme: the members this program calls.
package edu.tau.compbio.interaction.view.geneorder;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

/**
 * Colours genes of the genome view by a gene-to-colour map.
 */
public class ColorMapPaintScheme {

	private final HashMap<String, Color> colors = new HashMap<String, Color>();

	public ColorMapPaintScheme() {
	}

	public void setColor(List<String> inGeneIds, Color inColor) {
		for (String id : inGeneIds)
			colors.put(id, inColor);
	}

	/** The gene's colour, or null. */
	public Color getColor(String inGeneId) {
		return colors.get(inGeneId);
	}
}
