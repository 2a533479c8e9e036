/*
 * Holds one named box's minimum, maximum, median and quartiles as public fields; the constructor
 * takes maximum before median.
 */
package expander.ds;

public class BoxPlotData {
	public float min, max, median, upperQuar, lowerQuar;

	public String name;

	public BoxPlotData(String inName, float inMin, float inMax, float inMed,
			float inUpQuar, float inLowQuar) {
		min = inMin;
		max = inMax;
		median = inMed;
		upperQuar = inUpQuar;
		lowerQuar = inLowQuar;
		name = inName;
	}
}
