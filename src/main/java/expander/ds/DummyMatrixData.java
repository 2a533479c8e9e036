/*
 * Implements MatrixData with no storage. Every getter returns null, zero or false, and every
 * setter or mutator does nothing. Callers therefore see a matrix with zero probes, genes and
 * conditions.
 */
package expander.ds;

import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.MatrixData;

import java.util.AbstractList;
import java.util.Collection;

/*
* Placeholder implementation of MatrixData that returns empty defaults.
 */

public class DummyMatrixData implements MatrixData {
    public DummyMatrixData() {
    }
    public String[] getConditionSeries() {
        return null;
    }
    public String getConditionSeries(int column) {
        return null;
    }
    public String[] getConditionsInSeries(String seriesName) {
        return null;
    }
    public boolean containsMissingVals() {
        return false;
    }
    /**
     * Added rows are discarded, so the sizes stay zero afterwards.
     */
    public void addRow(String geneId, String symbol, float[] data) {
    }
    public void clear() {
    }
    public String getConditionTitle(int column) {
        return null;
    }
    public String[] getConditionTitles() {
        return null;
    }
    public Collection getDataArray() {
        return null;
    }
    public float[] getDataRow(int row) {
        return null;
    }
    public Float getFloatValue(int row, int col) {
        return null;
    }
    public String getProbeId(int row) {
        return null;
    }
	public AbstractList getProbeIds()
        { return null; }
	public boolean getNegativesFound()
	{ return false; }
    public String getSymbol(int row) {
        return null;
    }
	public AbstractList getGeneSymbols()
        { return null; }
    public void setConditionTitles(String[] titles) {
    }
    public void setDataRow(int row, float[] data) {
    }
	public void setNegativesFound( boolean result )
    { ; }
    public int sizeConditions() {
        return 0;
    }
    /**
     * Reports zero probes, so loops bounded by this size never reach the row getters.
     */
    public int sizeProbes() {
        return 0;
    }
    public void setDataValue( int row, int col, float data ) { ; }
    public float[] getDataColumn(int col) { return null; }



    public String getGeneId(int row) {
        return null;
    }

	public AbstractList getGeneIds()
		{ return null; }

    public void setGeneId(int row, String id) {
    }
    public void setSymbol(int row, String symbol) {
    }
    public int sizeGenes() {
        return 0;
    }
    /**
     * Returns 0 for every id, including ids that are not present.
     */
    public int getProbeIndex(String id)
    {
    	return 0;
    }

	/**
	 * Returns 0 for any requested percentile.
	 */
	public float getPercentile(int inPer)
	{
		return 0;
	}

	/**
	 * Returns 0 for every title, whether or not such a condition exists.
	 */
	public int getConditionIndex( String title )
	{
		return 0;
	}



	public ExperimentalDataType getDataType()
	{
		return null;
	}

	public String getName()
	{
		return null;
	}


	public String getConditionSeries(String inCondTitle)
	{
	   return null;

	}
	public void setConditionSeries(String inCondTitle, String inSeriesName)
	{
	}
	
	public void setConditionSeries(String[] series)
	{
	}

}
