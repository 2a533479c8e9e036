package expander.gui.events;

import edu.tau.compbio.ds.GeneSetsContainer;

/**
 * Gets the GeneSetsContainer currently attached to the MainGUI
 * of expander 
 *
 */
public interface GeneSetsContainerDetector {
	/**
	 * Finds the container by expression matrix key and gene sets key.
	 */
	public GeneSetsContainer getSetsContainer(String inExpMatrixKey, String inSetsKey);
}
