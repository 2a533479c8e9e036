/*
 * Presents a PreprocGEData study as MatrixData, optionally limiting and reordering its rows to a
 * selected list of probe IDs. Every row-indexed call goes through getRowInd, which maps a position
 * in the selected list to the study's own row by probe ID. With no selection, indices pass through
 * unchanged. Column calls and whole-study queries go straight to the study. Condition series are
 * kept in a local title-to-series table instead of in the study.
 */
package expander.ds;

import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.MatrixData;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

public class StudyWrapper implements MatrixData {
	private PreprocGEData study;
	private Hashtable condsToPseudoSerMap = new Hashtable();
	/**
	 * When non-null, this list defines which rows are visible and in what order. Null means all
	 * rows of the study are visible.
	 */
	private AbstractList<String> selProbes;

	public StudyWrapper(PreprocGEData inData) {
		this.study = inData;
	}

	public void addRow(String probeId, String symbol, float[] data) {
		this.study.addRow(probeId, symbol, data);
	}

	public void clear() {
		this.study.clear();
		// Dropping the selection stops later row lookups from resolving probe IDs that the cleared
		// study no longer holds.
		this.selProbes = null;
	}

	public boolean containsMissingVals() {
		return this.study.containsMissingVals();
	}

	public int getConditionIndex(String title) {
		return this.study.getConditionIndex(title);
	}

	public String getConditionTitle(int column) {
		return this.study.getConditionTitle(column);
	}

	public String[] getConditionTitles() {
		return this.study.getConditionTitles();
	}

	public float[] getDataColumn(int col) {
		return this.study.getDataColumn(col);
	}

	public float[] getDataRow(int row) {
		return this.study.getDataRow(getRowInd(row));
	}

	public ExperimentalDataType getDataType() {
		return this.study.getDataType();
	}

	public Float getFloatValue(int row, int col) {
		return this.study.getFloatValue(getRowInd(row), col);
	}

	/**
	 * Returns the study's full symbol list, whatever the probe selection is.
	 */
	public AbstractList getGeneSymbols() {
		return this.study.getGeneSymbols();
	}

	public String getName() {
		return this.study.getName();
	}

	public boolean getNegativesFound() {
		return this.study.getNegativesFound();
	}

	public String getProbeId(int row) {
		return this.study.getProbeId(getRowInd(row));
	}

	public String getGeneId(int row) {
		return this.study.getGeneId(getRowInd(row));
	}

	/**
	 * Returns the study's own row index, which is not a position in the selected list while a
	 * selection is set.
	 */
	public int getProbeIndex(String id) {
		return this.study.getProbeIndex(id);
	}

	public String getSymbol(int row) {
		return this.study.getSymbol(getRowInd(row));
	}

	public void setConditionTitles(String[] titles) {
		this.study.setConditionTitles(titles);
	}

	public void setDataRow(int row, float[] data) {
		this.study.setDataRow(getRowInd(row), data);
	}

	public void setDataValue(int row, int col, float data) {
		this.study.setDataValue(getRowInd(row), col, data);
	}

	public void setNegativesFound(boolean result) {
		this.study.setNegativesFound(result);
	}

	public int sizeConditions() {
		return this.study.sizeConditions();
	}

	/**
	 * Returns the study's full data, whatever the probe selection is.
	 */
	public Collection getDataArray() {
		return this.study.getDataArray();
	}

	public AbstractList getProbeIds() {
		if (this.selProbes == null) {
			return this.study.getProbeIds();
		}
		return this.selProbes;
	}

	public int sizeProbes() {
		if (this.selProbes == null) {
			return this.study.sizeProbes();
		}
		return this.selProbes.size();
	}

	/**
	 * With selProbes ["p7","p2"], row 1 looks up "p2" and returns the index the study holds for
	 * p2.
	 */
	private int getRowInd(int inExpInd) {
		if (this.selProbes == null) {
			return inExpInd;
		}
		String probeId = this.selProbes.get(inExpInd);
		return this.study.getProbeIndex(probeId);
	}

	/**
	 * Fills one entry per condition column through the title lookup, leaving null where no series
	 * has been set.
	 */
	public String[] getConditionSeries() {
		String[] res = new String[sizeConditions()];
		for (int i = 0; i < res.length; i++) {
			res[i] = getConditionSeries(i);
		}
		return res;
	}

	public String getConditionSeries(int column) {
		String title = this.study.getConditionTitle(column);
		return getConditionSeries(title);
	}

	/**
	 * Conditions that were never assigned a series return null.
	 */
	public String getConditionSeries(String inCondTitle) {
		Object serObj = this.condsToPseudoSerMap.get(inCondTitle);
		if (serObj == null) {
			return null;
		}
		return serObj.toString();
	}

	public String[] getConditionsInSeries(String seriesName) {
		ArrayList resList = new ArrayList();
		int conds = sizeConditions();
		for (int i = 0; i < conds; i++) {
			String ser_i = getConditionSeries(i);
			// A null seriesName collects the conditions that have no series. Otherwise a condition
			// matches by equals, and results keep column order.
			if (((ser_i != null) && (ser_i.equals(seriesName)))
					|| ((seriesName == null) && (ser_i == null))) {
				resList.add(getConditionTitle(i));
			}
		}
		String[] res = new String[resList.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = resList.get(i).toString();
		}
		return res;
	}

	public void setConditionSeries(String inCondTitle, String inSeriesName) {
		this.condsToPseudoSerMap.put(inCondTitle, inSeriesName);
	}

	public void setConditionSeries(String[] series) {
	}

	/**
	 * The list is stored rather than copied, so later changes to it change the visible rows.
	 */
	public void setSelProbes(AbstractList<String> selProbes) {
		this.selProbes = selProbes;
	}
}
