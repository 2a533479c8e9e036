// Stand-in for the maker's library class edu.tau.compbio.ds.MatrixData: the members this program calls.
package edu.tau.compbio.ds;

import java.util.AbstractList;
import java.util.Collection;

/**
 * An expression-like matrix: probes (rows, with gene IDs and symbols) by conditions (columns, with titles and series).
 */
public interface MatrixData {

	String getName();

	ExperimentalDataType getDataType();

	int sizeProbes();

	int sizeConditions();

	void clear();

	void addRow(String inProbeId, String inSymbol, float[] inData);

	float[] getDataRow(int inRow);

	float[] getDataColumn(int inCol);

	Float getFloatValue(int inRow, int inCol);

	Collection getDataArray();

	void setDataRow(int inRow, float[] inData);

	void setDataValue(int inRow, int inCol, float inVal);

	boolean containsMissingVals();

	boolean getNegativesFound();

	void setNegativesFound(boolean inFound);

	String getProbeId(int inRow);

	AbstractList<String> getProbeIds();

	int getProbeIndex(String inProbeId);

	String getGeneId(int inRow);

	String getSymbol(int inRow);

	AbstractList<String> getGeneSymbols();

	String getConditionTitle(int inCol);

	String[] getConditionTitles();

	void setConditionTitles(String[] inTitles);

	int getConditionIndex(String inTitle);

	String getConditionSeries(int inCol);

	String getConditionSeries(String inCondTitle);

	String[] getConditionSeries();

	void setConditionSeries(String inCondTitle, String inSeriesName);
}
