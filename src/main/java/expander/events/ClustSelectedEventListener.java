/*
 * Callback contract for receiving cluster selection events.
 */
package expander.events;

public interface ClustSelectedEventListener {
	public void clustSelected( ClusterSelectedEvent event );
}
