/*
 * Callback interface that receives each delivered SetSelectedEvent for a gene set.
 */
package expander.gui.events;

public interface SetSelectedEventListener {
	public void onSetSelected(SetSelectedEvent inEv);
}
