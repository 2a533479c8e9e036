// Stand-in for the maker's library class edu.tau.compbio.gui.display.ItemMarker: the members this program calls.
package edu.tau.compbio.gui.display;

import java.awt.Color;
import java.util.Set;

/**
 * A view that can highlight (mark) the items whose IDs it is given.
 */
public interface ItemMarker {

	/** Marks the items with the given IDs (marks add up until resetMarks). @return the number of items marked by this call */
	int highlight(Set<String> inIDs);

	void resetMarks();

	void setMarkingColor(Color inColor);
}
