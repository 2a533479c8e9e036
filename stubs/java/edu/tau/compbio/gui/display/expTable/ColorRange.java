// Stand-in for the maker's library class edu.tau.compbio.gui.display.expTable.ColorRange: the members this program calls.
package edu.tau.compbio.gui.display.expTable;

import java.awt.Color;

/**
 * Maps values to colours.
 */
public interface ColorRange {

	Color getColor(float inVal);
}
