// Stand-in for the maker's library class edu.tau.compbio.events.GEDataChangeListener: the members this program calls.
package edu.tau.compbio.events;

/**
 * Told when expression data change.
 */
public interface GEDataChangeListener {

	void dataChanged(GEDataChangedEvent inEvent);
}
