// Stand-in for the maker's library class edu.tau.compbio.events.DataListener: the members this program calls.
package edu.tau.compbio.events;

/**
 * Told when a data object changes.
 */
public interface DataListener {

	void dataChanged(DataChangeEvent inEvent);
}
