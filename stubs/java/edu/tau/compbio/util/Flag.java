// Stand-in for the maker's library class edu.tau.compbio.util.Flag: the members this program calls.
package edu.tau.compbio.util;

/**
 * A boolean shared between threads, e.g. the cancel flag of a running algorithm.
 */
public class Flag {

	private volatile boolean value;

	public Flag(boolean inVal) {
		value = inVal;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean inVal) {
		value = inVal;
	}
}
