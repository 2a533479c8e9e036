// Stand-in for the maker's library class edu.tau.compbio.gui.display.expTable.MDVColorLookUpTable: the members this program calls.
package edu.tau.compbio.gui.display.expTable;

import java.util.HashMap;

/**
 * The colour ranges of a matrix viewer, by colour type (the index of SimpleMatrixDataViewer.DefaultColorType).
 */
public class MDVColorLookUpTable {

	private final HashMap<Integer, ColorRange> ranges = new HashMap<Integer, ColorRange>();

	/** The range the viewer paints the columns of the colour type with (null: none). */
	public ColorRange getColorByType(int inType) {
		return ranges.get(inType);
	}

	public void setColorByType(int inType, ColorRange inRange) {
		ranges.put(inType, inRange);
	}
}
