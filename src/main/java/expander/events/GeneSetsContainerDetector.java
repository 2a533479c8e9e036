package expander.events;

import edu.tau.compbio.ds.GeneSetsContainer;

public interface GeneSetsContainerDetector {
	/**
	 * Supplies a gene sets container, given a starting path and a message.
	 */
	public GeneSetsContainer getSetsContainer(String lastPicPathAurora, String msg);
}
