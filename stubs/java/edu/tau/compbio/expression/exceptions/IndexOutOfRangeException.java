// Stand-in for the maker's library class edu.tau.compbio.expression.exceptions.IndexOutOfRangeException: the members this program calls.
package edu.tau.compbio.expression.exceptions;

/**
 * Thrown for a row, column or value outside the allowed range.
 */
public class IndexOutOfRangeException extends Exception {

	public IndexOutOfRangeException(String inMsg) {
		super(inMsg);
	}
}
