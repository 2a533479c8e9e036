// Stand-in for the maker's library class edu.tau.compbio.pathway.Pathway: the members this program calls.
package edu.tau.compbio.pathway;

/**
 * A pathway (map) with its title.
 */
public class Pathway {

	private String title;

	Pathway(String inTitle) {
		title = inTitle;
	}

	public String getTitle() {
		return title;
	}
}
