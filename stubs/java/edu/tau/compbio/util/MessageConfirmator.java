// Stand-in for the maker's library class edu.tau.compbio.util.MessageConfirmator: the members this program calls.
package edu.tau.compbio.util;

/**
 * Asks the user to confirm, or shows a message.
 */
public interface MessageConfirmator {

	boolean confirm(String inMsg);

	/** @param inType message type (e.g. 2 warning) */
	void deliverMsg(String inMsg, int inType);
}
