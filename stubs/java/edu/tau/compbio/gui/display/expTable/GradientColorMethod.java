// Stand-in for the maker's library class edu.tau.compbio.gui.display.expTable.GradientColorMethod: the members this program calls.
package edu.tau.compbio.gui.display.expTable;

/**
 * Methods of spreading a colour gradient over the values; saved by number (the ordinal).
 */
public enum GradientColorMethod {

	LINEAR, LOGARITHMIC;

	/** The method with the given number, or null. */
	public static GradientColorMethod getByNumber(int inNum) {
		return inNum >= 0 && inNum < values().length ? values()[inNum] : null;
	}

	/** The method's number, as text. */
	public String toString() {
		return Integer.toString(ordinal());
	}
}
