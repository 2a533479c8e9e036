// Stand-in for the maker's library class edu.tau.compbio.expression.exceptions.IncompatibleElementException: the members this program calls.
package edu.tau.compbio.expression.exceptions;

/**
 * Thrown when an element cannot be added to a list (e.g. a duplicate ID).
 */
public class IncompatibleElementException extends Exception {

	public IncompatibleElementException(String inMsg) {
		super(inMsg);
	}
}
