// Stand-in for the maker's library class edu.tau.compbio.events.AlgoOutputListener: the members this program calls.
package edu.tau.compbio.events;

/**
 * Receives what an algorithm reports.
 */
public interface AlgoOutputListener {

	public void onOutput(AlgoOutputEvent e);
}
