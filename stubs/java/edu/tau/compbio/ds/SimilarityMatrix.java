// Stand-in for the maker's library class edu.tau.compbio.ds.SimilarityMatrix: the members this program calls.
package edu.tau.compbio.ds;

import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.OutputUtilities.CompressionType;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A matrix of pairwise similarities of items, read from a tab-delimited file; as a MatrixData its
 * rows are the row items and its conditions the column items (no symbols, no series).
 */
public class SimilarityMatrix<T> implements MatrixData {

	private String name;
	private ArrayList<String> rowItems = new ArrayList<String>();
	private String[] colItems = new String[0];
	private FloatMatrix values = new FloatMatrix();
	private boolean negativesFound = false;

	public SimilarityMatrix() {
	}

	public void setName(String inName) {
		name = inName;
	}

	/**
	 * Reads a tab-delimited matrix: a header row whose first cell is ignored and whose other cells
	 * name the column items, then one row an item (its name, then one value a column item). An
	 * empty cell, NA or - is a missing value.
	 */
	public void readTabDelimited(String inFileName, CompressionType inCompression) throws IOException {
		clear();
		try (BufferedReader in = OutputUtilities.openReader(inFileName, inCompression)) {
			String line = in.readLine();
			if (line == null)
				throw new IOException("Empty similarity file " + inFileName);
			String[] header = line.split("\t", -1);
			setConditionTitles(Arrays.copyOfRange(header, 1, header.length));
			int lineNum = 1;
			while ((line = in.readLine()) != null) {
				lineNum++;
				if (line.trim().length() == 0)
					continue;
				String[] f = line.split("\t", -1);
				if (f.length != header.length)
					throw new IOException("Line " + lineNum + " has " + f.length + " fields, the header " + header.length);
				float[] row = new float[f.length - 1];
				for (int j = 1; j < f.length; j++) {
					String v = f[j].trim();
					try {
						row[j - 1] = v.length() == 0 || v.equals("NA") || v.equals("-") ? Float.NaN : Float.parseFloat(v);
					}
					catch (NumberFormatException e) {
						throw new IOException("Illegal value \"" + v + "\" in line " + lineNum);
					}
				}
				addRow(f[0].trim(), null, row);
			}
		}
	}

	public String getName() {
		return name;
	}

	public ExperimentalDataType getDataType() {
		return ExperimentalDataType.GENE_EXPRESSION;
	}

	public int sizeProbes() {
		return rowItems.size();
	}

	public int sizeConditions() {
		return colItems.length;
	}

	public void clear() {
		rowItems.clear();
		colItems = new String[0];
		values = new FloatMatrix();
		negativesFound = false;
	}

	public void addRow(String inProbeId, String inSymbol, float[] inData) {
		try {
			values.addRow(inData);
			rowItems.add(inProbeId);
			for (float v : inData)
				negativesFound |= v < 0;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public float[] getDataRow(int inRow) {
		return values.getDataRow(inRow);
	}

	public float[] getDataColumn(int inCol) {
		return values.getDataCol(inCol);
	}

	public Float getFloatValue(int inRow, int inCol) {
		return values.getValue(inRow, inCol);
	}

	public Collection getDataArray() {
		return values.getWholeData();
	}

	public void setDataRow(int inRow, float[] inData) {
		try {
			values.setDataRow(inData, inRow);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDataValue(int inRow, int inCol, float inVal) {
		try {
			values.setValue(inVal, inRow, inCol);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean containsMissingVals() {
		return values.hasMissingVals();
	}

	public boolean getNegativesFound() {
		return negativesFound;
	}

	public void setNegativesFound(boolean inFound) {
		negativesFound = inFound;
	}

	public String getProbeId(int inRow) {
		return inRow < 0 || inRow >= rowItems.size() ? null : rowItems.get(inRow);
	}

	public AbstractList<String> getProbeIds() {
		return new ArrayList<String>(rowItems);
	}

	public int getProbeIndex(String inProbeId) {
		return rowItems.indexOf(inProbeId);
	}

	/** The row item. */
	public String getGeneId(int inRow) {
		return getProbeId(inRow);
	}

	public String getSymbol(int inRow) {
		return null;
	}

	public AbstractList<String> getGeneSymbols() {
		return new ArrayList<String>(Arrays.asList(new String[rowItems.size()]));
	}

	public String getConditionTitle(int inCol) {
		return inCol < 0 || inCol >= colItems.length ? null : colItems[inCol];
	}

	public String[] getConditionTitles() {
		return colItems;
	}

	public void setConditionTitles(String[] inTitles) {
		colItems = new String[inTitles.length];
		for (int j = 0; j < inTitles.length; j++)
			colItems[j] = inTitles[j].trim();
	}

	public int getConditionIndex(String inTitle) {
		return Arrays.asList(colItems).indexOf(inTitle);
	}

	public String getConditionSeries(int inCol) {
		return null;
	}

	public String getConditionSeries(String inCondTitle) {
		return null;
	}

	public String[] getConditionSeries() {
		return new String[0];
	}

	/** Items have no series: does nothing. */
	public void setConditionSeries(String inCondTitle, String inSeriesName) {
	}
}
