// Stand-in for the maker's library class edu.tau.compbio.expression.util.ExpressionFileReader: the members this program calls.
package edu.tau.compbio.expression.util;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.MatrixDataWithDetection;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.StringOps;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * Reads a delimited expression matrix into a MatrixData, by the settings of a ParsingConfig:
 * condition titles from the header row, then one probe a row (ID, optional symbol, values; with
 * detection calls each value is followed by its call P, M or A). A value equal to a missing-value
 * indicator is missing (NaN); any other value that is not a number is an error. A row whose ID is
 * <code>#series</code> gives the series name of each condition (ExpressionFileWriter writes it).
 */
public class ExpressionFileReader {

	/** The ID of the row that holds the conditions' series. */
	static final String SERIES_ROW_ID = "#series";
	private static final int PREVIEW_ROWS = 20;

	private ParsingConfig conf = new ParsingConfig();
	private HashSet<String> missingVals = new HashSet<String>();
	private boolean success = false;
	private String errMsg = "";
	private int fileCode = 0;
	private Vector<String> previewRows = new Vector<String>();
	private int[] legalConds = new int[0];

	public ExpressionFileReader() {
	}

	public void addMissingValIndicators(String[] inIndicators) {
		for (String ind : inIndicators)
			missingVals.add(ind.trim());
	}

	public void updateParser(String inDelimiter, int inHeaderRowNum, int inFirstDataRowNum, int inFirstDataColNum, int inGeneIdColNum, int inGeneSymbolColNum, String[] inForbiddenStrsInColNames, int inCompression, boolean inDetectionCalls) {
		conf = new ParsingConfig(inDelimiter, inHeaderRowNum, inFirstDataRowNum, inFirstDataColNum, inGeneIdColNum,
				inGeneSymbolColNum, inForbiddenStrsInColNames, inCompression, inDetectionCalls);
	}

	/**
	 * Reads the file into the target (emptied first); previewOnly keeps only the first rows as text
	 * (getPreviewRows) and the data columns (getLegalConds), leaving the target untouched.
	 */
	public void parseData(String inFileName, MatrixData inTarget, boolean inPreviewOnly) {
		success = false;
		errMsg = "";
		previewRows = new Vector<String>();
		legalConds = new int[0];
		if (inFileName == null || !new File(inFileName).isFile()) {
			errMsg = "File not found: " + inFileName;
			return;
		}
		fileCode = fileCode(inFileName);
		String[] titles = null;
		int rows = 0;
		int lineNum = 0;
		try (BufferedReader in = OutputUtilities.openReader(inFileName, OutputUtilities.CompressionType.values()[conf.compression])) {
			if (!inPreviewOnly)
				inTarget.clear();
			String line;
			while ((line = in.readLine()) != null) {
				lineNum++;
				if (inPreviewOnly && previewRows.size() < PREVIEW_ROWS)
					previewRows.add(line);
				String[] fields = split(line);
				if (lineNum == conf.headerRowNum || (titles == null && lineNum >= conf.firstDataRowNum && conf.headerRowNum < 1)) {
					titles = dataColumns(fields, lineNum == conf.headerRowNum);
					if (titles == null)
						return;
					if (!inPreviewOnly)
						inTarget.setConditionTitles(titles);
					if (lineNum == conf.headerRowNum)
						continue;
				}
				if (lineNum < conf.firstDataRowNum || line.trim().length() == 0)
					continue;
				if (inPreviewOnly) {
					if (previewRows.size() >= PREVIEW_ROWS)
						break;
					continue;
				}
				if (titles == null) {
					errMsg = "No header row " + conf.headerRowNum + " before the data";
					return;
				}
				if (!readRow(fields, titles, inTarget, lineNum))
					return;
				rows++;
			}
			if (!inPreviewOnly && rows == 0) {
				errMsg = "No data rows in the file";
				return;
			}
			success = true;
		}
		catch (IOException | RuntimeException e) {
			errMsg = "Failed reading line " + (lineNum + 1) + ": " + e;
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public String getErrMessage() {
		return errMsg;
	}

	/** Content code of the file read (CRC32 of its bytes), to detect later changes. */
	public int getFileCode() {
		return fileCode;
	}

	/** The first rows of the file as read (text lines), after a preview parse. */
	public Vector getPreviewRows() {
		return previewRows;
	}

	/** 0-based indices of the data columns (value columns, not detection-call ones). */
	public int[] getLegalConds() {
		return legalConds;
	}

	/** Finds the data columns of the row and their titles (null, with a message, on repeated titles). */
	private String[] dataColumns(String[] inFields, boolean inHeader) {
		ArrayList<Integer> cols = new ArrayList<Integer>();
		ArrayList<String> res = new ArrayList<String>();
		for (int c = conf.firstDataColNum - 1; c < inFields.length; c += conf.detectionCalls ? 2 : 1) {
			String title = inHeader ? inFields[c].trim() : "Condition " + (res.size() + 1);
			boolean forbidden = false;
			for (String forb : conf.forbiddenStrsInColNames)
				forbidden |= forb.length() > 0 && title.contains(forb);
			if (forbidden)
				continue;
			if (res.contains(title)) {
				errMsg = "The condition title \"" + title + "\" appears twice";
				return null;
			}
			cols.add(c);
			res.add(title);
		}
		legalConds = new int[cols.size()];
		for (int i = 0; i < legalConds.length; i++)
			legalConds[i] = cols.get(i);
		return res.toArray(new String[res.size()]);
	}

	private boolean readRow(String[] inFields, String[] inTitles, MatrixData inTarget, int inLineNum) {
		String id = field(inFields, conf.geneIdColNum - 1);
		if (id.length() == 0) {
			errMsg = "No ID in line " + inLineNum;
			return false;
		}
		if (id.equals(SERIES_ROW_ID)) {
			for (int j = 0; j < inTitles.length; j++)
				if (field(inFields, legalConds[j]).length() > 0)
					inTarget.setConditionSeries(inTitles[j], field(inFields, legalConds[j]));
			return true;
		}
		if (inTarget.getProbeIndex(id) >= 0) {
			errMsg = "The ID " + id + " appears twice (line " + inLineNum + ")";
			return false;
		}
		String symbol = null;
		if (conf.geneSymbolColNum > 0 && conf.geneSymbolColNum != conf.geneIdColNum && field(inFields, conf.geneSymbolColNum - 1).length() > 0)
			symbol = field(inFields, conf.geneSymbolColNum - 1);
		float[] vals = new float[inTitles.length];
		char[] calls = new char[inTitles.length];
		for (int j = 0; j < vals.length; j++) {
			String val = field(inFields, legalConds[j]);
			try {
				vals[j] = missingVals.contains(val) ? Float.NaN : Float.parseFloat(val);
			}
			catch (NumberFormatException e) {
				errMsg = "Illegal value \"" + val + "\" in line " + inLineNum + ", column " + (legalConds[j] + 1);
				return false;
			}
			String call = field(inFields, legalConds[j] + 1);
			calls[j] = call.length() > 0 ? Character.toUpperCase(call.charAt(0)) : ' ';
		}
		inTarget.addRow(id, symbol, vals);
		if (conf.detectionCalls && inTarget instanceof MatrixDataWithDetection) {
			try {
				((MatrixDataWithDetection) inTarget).addDetectionRow(calls, id);
			}
			catch (Exception e) {
				errMsg = "Bad detection calls in line " + inLineNum + ": " + e.getMessage();
				return false;
			}
		}
		return true;
	}

	private String[] split(String inLine) {
		if (conf.delimiter.equals(" "))
			return inLine.trim().split(" +");
		return StringOps.split(inLine, conf.delimiter);
	}

	private static String field(String[] inFields, int inInd) {
		return inInd >= 0 && inInd < inFields.length ? inFields[inInd].trim() : "";
	}

	/** CRC32 of the file's bytes, 0 when it cannot be read. */
	static int fileCode(String inFileName) {
		try (InputStream in = Files.newInputStream(Paths.get(inFileName))) {
			CRC32 crc = new CRC32();
			byte[] buf = new byte[65536];
			int n;
			while ((n = in.read(buf)) > 0)
				crc.update(buf, 0, n);
			return (int) crc.getValue();
		}
		catch (IOException e) {
			return 0;
		}
	}
}
