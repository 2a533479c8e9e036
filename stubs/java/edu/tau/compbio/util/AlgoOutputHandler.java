// Stand-in for the maker's library class edu.tau.compbio.util.AlgoOutputHandler: the members this program calls.
package edu.tau.compbio.util;

import edu.tau.compbio.events.AlgoOutputEvent;
import edu.tau.compbio.events.AlgoOutputListener;

import java.util.List;

/**
 * Sends lines of text output to a list of listeners (null entries are skipped).
 */
public class AlgoOutputHandler {

	private List<AlgoOutputListener> listeners;

	public AlgoOutputHandler(List<AlgoOutputListener> inListeners) {
		listeners = inListeners;
	}

	public void fireOutStreamText(String inText) {
		AlgoOutputEvent e = new AlgoOutputEvent(inText);
		for (AlgoOutputListener l : listeners) {
			if (l != null)
				l.onOutput(e);
		}
	}
}
