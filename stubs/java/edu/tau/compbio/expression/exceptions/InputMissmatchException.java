// Stand-in for the maker's library class edu.tau.compbio.expression.exceptions.InputMissmatchException: the members this program calls.
package edu.tau.compbio.expression.exceptions;

/**
 * Thrown when given data do not fit the target (e.g. a row of the wrong length).
 */
public class InputMissmatchException extends Exception {

	public InputMissmatchException(String inMsg) {
		super(inMsg);
	}
}
