// Stand-in for the maker's library class edu.tau.compbio.expression.util.ExpressionFileWriter: the members this program calls.
package edu.tau.compbio.expression.util;

import edu.tau.compbio.ds.MatrixData;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes a MatrixData as a tab-delimited expression file that ExpressionFileReader reads back:
 * a header <code>ID [Symbol] titles...</code>, with series a <code>#series</code> row, then one
 * row a probe; a missing value is written as NA.
 */
public class ExpressionFileWriter {

	private ArrayList<String> condsToWrite = null;
	private boolean discardInvariantRows = false;
	private boolean writeSymbolCol = true;
	private boolean writeSeries = false;

	public ExpressionFileWriter() {
	}

	/** Writes only these conditions, in this order (null: all). */
	public void setCondsToWrite(ArrayList<String> inCondTitles) {
		condsToWrite = inCondTitles;
	}

	/** Leaves out the rows whose values present are all equal. */
	public void setDiscardInvariantRows(boolean inDiscard) {
		discardInvariantRows = inDiscard;
	}

	public void setWriteSymbolCol(boolean inWrite) {
		writeSymbolCol = inWrite;
	}

	/** Writes the series row when a written condition has a series. */
	public void setWriteSeries(boolean inWrite) {
		writeSeries = inWrite;
	}

	/** @return the file code (as ExpressionFileReader.getFileCode gives it), 0 on failure */
	public int writeData(String inFileName, MatrixData inData) {
		ArrayList<Integer> cols = new ArrayList<Integer>();
		String[] titles = inData.getConditionTitles();
		for (int j = 0; j < titles.length; j++)
			if (condsToWrite == null)
				cols.add(j);
		if (condsToWrite != null)
			for (String title : condsToWrite)
				if (inData.getConditionIndex(title) >= 0)
					cols.add(inData.getConditionIndex(title));
		try (BufferedWriter out = new BufferedWriter(new FileWriter(inFileName))) {
			StringBuilder line = new StringBuilder(writeSymbolCol ? "ID\tSymbol" : "ID");
			StringBuilder series = new StringBuilder(writeSymbolCol ? ExpressionFileReader.SERIES_ROW_ID + "\t" : ExpressionFileReader.SERIES_ROW_ID);
			boolean hasSeries = false;
			for (int j : cols) {
				line.append('\t').append(titles[j]);
				String ser = inData.getConditionSeries(titles[j]);
				hasSeries |= ser != null;
				series.append('\t').append(ser == null ? "" : ser);
			}
			out.write(line.append('\n').toString());
			if (writeSeries && hasSeries)
				out.write(series.append('\n').toString());
			for (int i = 0; i < inData.sizeProbes(); i++) {
				float[] row = inData.getDataRow(i);
				if (discardInvariantRows && isInvariant(row, cols))
					continue;
				line = new StringBuilder(inData.getProbeId(i));
				if (writeSymbolCol)
					line.append('\t').append(inData.getSymbol(i) == null ? "" : inData.getSymbol(i));
				for (int j : cols)
					line.append('\t').append(Float.isNaN(row[j]) ? "NA" : Float.toString(row[j]));
				out.write(line.append('\n').toString());
			}
		}
		catch (IOException e) {
			return 0;
		}
		return ExpressionFileReader.fileCode(inFileName);
	}

	private static boolean isInvariant(float[] inRow, ArrayList<Integer> inCols) {
		float first = Float.NaN;
		for (int j : inCols) {
			if (Float.isNaN(inRow[j]))
				continue;
			if (!Float.isNaN(first) && inRow[j] != first)
				return false;
			first = inRow[j];
		}
		return true;
	}
}
