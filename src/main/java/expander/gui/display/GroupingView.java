/*
 * Abstract ComplexedView that passes its layout arrays unchanged to ComplexedView and makes
 * subclasses redraw their current selection on request.
 */
package expander.gui.display;

import javax.swing.JFrame;

/**
 * Base of the views that show a grouping of the data (a data set, clustering solutions) and keep
 * a current selection.
 */
public abstract class GroupingView extends ComplexedView {

	public GroupingView(JFrame owner, int[] inViewMap, double[] inDevMap) {
		super(owner, inViewMap, inDevMap);
	}

	/** Redisplays the current selection. */
	public abstract void refreshSelection();
}
