// Stand-in for the maker's library class edu.tau.compbio.gui.events.TableRowSelectionListener: the members this program calls.
package edu.tau.compbio.gui.events;

import javax.swing.JTable;

/**
 * Told when rows of a sortable table are selected.
 */
public interface TableRowSelectionListener {

	/** @param inSelectedSegment the selected rows' cells (one array per selected row, in model column order) */
	void SelectionChanged(Object[][] inSelectedSegment, JTable inSource);
}
