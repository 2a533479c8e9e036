// Stand-in for the maker's library class edu.tau.compbio.ds.CondData: the members this program calls.
package edu.tau.compbio.ds;

/**
 * A condition (column) of a study with its series name (null: none).
 */
public class CondData {

	private String id;
	private String desc;
	private String seriesName;

	public CondData(String inId, String inDesc) {
		id = inId;
		desc = inDesc;
	}

	public String getID() {
		return id;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String inSeriesName) {
		seriesName = inSeriesName;
	}
}
