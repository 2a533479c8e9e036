// Stand-in for the maker's library class edu.tau.compbio.events.GEDataChangedEvent: the members this program calls.
package edu.tau.compbio.events;

/**
 * Change of expression data.
 */
public class GEDataChangedEvent {

	private boolean valuesChanged;

	/** @param inValuesChanged whether the values (not only the layout) changed */
	public GEDataChangedEvent(boolean inValuesChanged) {
		valuesChanged = inValuesChanged;
	}
}
