/*
 * Callback interface that receives a ClusterSelectedEvent for each delivered cluster selection.
 */
package expander.gui.events;

public interface ClustSelectedEventListener {
	public void clustSelected(ClusterSelectedEvent inEv);
}
