// Stand-in for the maker's library class edu.tau.compbio.ds.GeneData: the members this program calls.
package edu.tau.compbio.ds;

/**
 * A gene: its ID and its symbol (null where unknown).
 */
public class GeneData {

	private String id;
	private String symbol;

	public GeneData(String inId, String inSymbol) {
		id = inId;
		symbol = inSymbol;
	}

	public String getID() {
		return id;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String inSymbol) {
		symbol = inSymbol;
	}
}
