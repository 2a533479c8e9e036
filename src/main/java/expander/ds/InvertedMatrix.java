package expander.ds;

import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.MatrixData;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Transposed view of another matrix. Row r here is column r of the original, and probes and
 * conditions swap roles. No data is copied. For example, with an original of 3 probes by 5
 * conditions, this view has 5 rows by 3 columns, and getFloatValue(4,2) reads original (2,4).
 */
public class InvertedMatrix implements MatrixData {
	private MatrixData origData;
	
	public InvertedMatrix(MatrixData inOrigData)
	{
		origData = inOrigData;
	}

	public void clear() {
		origData.clear();
	}
	public void setDataRow(int row, float[] data) {
		//UNIMPLEMented
	}
	public void setDataValue(int row, int col,float data) {
		// The indices are swapped before writing, so the change lands in the original matrix.
		origData.setDataValue(col,row,data);
	}

	public void addRow(String probeId, String symbol,float[] data) {
		//unimplemented
	}
	public void setConditionTitles(String[] titles) {
		//unimplemented
	}
	public void setConditionSeries(String[] series) {
		//unimplemented
	}
	
	public void setConditionSeries(String inCondTitle, String inSeriesName) {
		//unimplemented
	}
	public String[] getConditionTitles() {
		// The array is built fresh from the original probe ids on every call.
		AbstractList<String> probeIds = origData.getProbeIds();
		String [] res = new String [probeIds.size()];
		return probeIds.toArray(res);
	}
	public String[] getConditionSeries() {
		//unimplemented
		return null;
	}
	public String getConditionSeries(int column) {
		//unimplemented
		return null;
	}
		
	public String getConditionSeries(String inCondTitle) {
		//unimplemented
		return null;
	}
	
	public AbstractList<String> getGeneSymbols() {
		//unimplemented
		return null;
	}
	
	public AbstractList<String> getProbeIds() {
		// A new list is built on each call, so adding to it does not change the original matrix.
		ArrayList<String> res = new ArrayList<String>();
		String[] ids = origData.getConditionTitles();
		for (int i=0 ; i< ids.length; i++)
			res.add(ids[i]);
		return res;
	}
	/**
	 * @param row
	 *            - the row index of the float to retrieve
	 * @param col
	 *            - the col index of the float to retrieve
	 * @return a Float representing the found expression value
	 */
	public Float getFloatValue(int row, int col) {
		return origData.getFloatValue(col,row);
	}
	public Collection getDataArray() {
		//unimplemented
		System.out.println("getDataArray is not supported in InvertedMatrix class");
		return null;
	}
	public float[] getDataRow(int row) {
		return origData.getDataColumn(row);
	}
	public float[] getDataColumn(int col) {
		return origData.getDataRow(col);
	}
	public String getProbeId(int row) {
		return origData.getConditionTitle(row);
	}

	public String getGeneId(int row) {
		// This returns the same value as getSymbol, since both read the original condition series.
		return origData.getConditionSeries(row);
	}
	public int getProbeIndex(String id) {
		return origData.getConditionIndex(id);
	}
	public int getConditionIndex(String title)
	{
		return origData.getProbeIndex(title);
	}
	
	public String getSymbol(int row) {
		return origData.getConditionSeries(row);
	}
	public String getConditionTitle(int column) {
		return origData.getProbeId(column);
	}
	
	/**
	 * Record whether a data matrix contains values that have been taken log_2
	 * of.
	 */
	public void setNegativesFound(boolean result) {
		origData.setNegativesFound(result);
	}
	/**
	 * Returns true if the data matrix contains values that have been taken
	 * log_2 of.
	 */
	public boolean getNegativesFound() {		
		return origData.getNegativesFound();
	}
	
	/**
	 * Returns true if the source data matrix was missing values before the
	 * build process (which will wind up converting them to zero before the
	 * Expander-enriched matrix is saved.)
	 */
	public boolean containsMissingVals() {
		return origData.containsMissingVals();
	}
	
	/**
	 * Get the number of probes (i.e., the number of columns) in the matrix
	 * 
	 * @return the number of probes (i.e., the number of columns) in the matrix
	 */
	public int sizeProbes() {
		// Sizes are swapped as well. This view's probe count is the original's condition count.
		return origData.sizeConditions();
	}
	
	/**
	 * Get the number of conditions (i.e., the number of rows) in the matrix.
	 * 
	 * @return the number of conditions (i.e., the number of rows) in the
	 *         matrix
	 */
	public int sizeConditions() {
		return origData.sizeProbes();

	}

	/**
	 * The type of data the matrix contains
	 * 
	 * @return whether this is Copies Signal, Differential Expression, or
	 *         Binary Conditional p-values data
	 */
	public ExperimentalDataType getDataType() {
		return origData.getDataType();
	}
	
	/**
	 * Get the name of the matrix
	 * 
	 * @return the name of the matrix
	 */
	public String getName() {
		return origData.getName();
	}
}
