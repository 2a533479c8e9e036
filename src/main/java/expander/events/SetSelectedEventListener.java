/*
 * Callback contract for receiving gene-set selection events.
 */
package expander.events;

public interface SetSelectedEventListener {
	public void onSetSelected( SetSelectedEvent event );
}
