// Stand-in for the maker's library class edu.tau.compbio.ds.Series: the members this program calls.
package edu.tau.compbio.ds;

/**
 * A named series (subset) of conditions.
 */
public class Series {

	private String[] condTitles;

	public Series(String[] inCondTitles) {
		condTitles = inCondTitles;
	}

	public String[] getCondTitles() {
		return condTitles;
	}
}
