// Stand-in for the maker's library class edu.tau.compbio.ds.ChangeReportingData: the members this program calls.
package edu.tau.compbio.ds;

import edu.tau.compbio.events.DataChangeEvent;
import edu.tau.compbio.events.DataListener;

import java.util.ArrayList;

/**
 * Base of data objects that report their changes to registered DataListeners. The listeners are
 * not saved with the data.
 */
public class ChangeReportingData {

	private transient ArrayList<DataListener> changeListeners;

	public ChangeReportingData() {
	}

	/** Registers the listener once. */
	public void addChangeListener(DataListener inListener) {
		if (changeListeners == null)
			changeListeners = new ArrayList<DataListener>();
		if (!changeListeners.contains(inListener))
			changeListeners.add(inListener);
	}

	public int countChangeListeners() {
		return changeListeners == null ? 0 : changeListeners.size();
	}

	/** Sends a change event to every listener. */
	protected void fireDataChanged() {
		if (changeListeners == null)
			return;
		DataChangeEvent e = new DataChangeEvent();
		for (DataListener l : new ArrayList<DataListener>(changeListeners))
			l.dataChanged(e);
	}
}
