// Stand-in for the maker's library class edu.tau.compbio.ds.AttributeMatrix: the members this program calls.
package edu.tau.compbio.ds;

import java.util.ArrayList;

/**
 * Per-probe attribute values (e.g. detection-call percentages) of a given data type: one row of
 * attribute values per probe of the probe list.
 */
public class AttributeMatrix {

	private String name;
	private ProbeList probes;
	private String[] attNames;
	private ExperimentalDataType type;
	private ArrayList<float[]> rows = new ArrayList<float[]>();

	public AttributeMatrix(String inName, ProbeList inProbes, String[] inAttNames, ExperimentalDataType inType) {
		name = inName;
		probes = inProbes;
		attNames = inAttNames;
		type = inType;
	}

	/** Sets the probes the rows stand for (row i is probe i). */
	public void setProbes(ProbeList inProbes) {
		probes = inProbes;
	}

	public int sizeProbes() {
		return probes == null ? 0 : probes.size();
	}

	public String getProbeId(int inRow) {
		return probes.get(inRow).getID();
	}

	/** The row's values, or null when none were set. */
	public float[] getDataRow(int inRow) {
		return inRow < rows.size() ? rows.get(inRow) : null;
	}

	public void setAttributesForSingleProbe(int inRow, float[] inVals) {
		while (rows.size() <= inRow)
			rows.add(null);
		rows.set(inRow, inVals);
	}

	public ExperimentalDataType getDataType() {
		return type;
	}

	/** Drops the values and the probes. */
	public void clear() {
		rows.clear();
		probes = null;
	}
}
