package expander.events;

import edu.tau.compbio.ds.GeneSetsContainer;

public interface GeneSetsContainerDetector {
	/**
	 * Supplies a gene sets container, given the key of the solution its sets came from and a study ID.
	 */
	public GeneSetsContainer getSetsContainer(String inSetsKey, String inStudyID);
}
