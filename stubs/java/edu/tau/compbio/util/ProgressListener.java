// Stand-in for the maker's library class edu.tau.compbio.util.ProgressListener: the members this program calls.
package edu.tau.compbio.util;

/**
 * Receives the progress of a running task and the user's cancel.
 */
public interface ProgressListener {

	void progressUpdated(float inProgress);

	void processCancelled();

	void titleUpdated(String inTitle);

	void txtUpdated(String inText);

	void cancelEnabled(boolean inEnabled);
}
