// Stand-in for the maker's library class edu.tau.compbio.expression.util.ParsingConfig: the members this program calls.
package edu.tau.compbio.expression.util;

import edu.tau.compbio.util.StringOps;

/**
 * Settings for parsing a tab-delimited expression file (1-based rows and columns). The default:
 * tab-delimited, header in row 1, data from row 2, probe IDs in column 1, symbols in column 2,
 * values from column 3, uncompressed, no detection calls.
 */
public class ParsingConfig {

	public String delimiter = "\t";

	public int headerRowNum = 1;

	public int firstDataRowNum = 2;

	public int firstDataColNum = 3;

	public int geneIdColNum = 1;

	/** -1 (or the ID column) for no symbol column. */
	public int geneSymbolColNum = 2;

	/** Columns whose title contains one of these are not read as data. */
	public String[] forbiddenStrsInColNames = new String[0];

	/** 0 none, 1 zip, 2 gzip (the ordinals of OutputUtilities.CompressionType). */
	public int compression = 0;

	/** Each value column is followed by a column of detection calls (P, M or A). */
	public boolean detectionCalls = false;

	/** The default settings. */
	public ParsingConfig() {
	}

	public ParsingConfig(String inDelimiter, int inHeaderRowNum, int inFirstDataRowNum, int inFirstDataColNum, int inGeneIdColNum, int inGeneSymbolColNum, String[] inForbiddenStrsInColNames, int inCompression, boolean inDetectionCalls) {
		delimiter = inDelimiter;
		headerRowNum = inHeaderRowNum;
		firstDataRowNum = inFirstDataRowNum;
		firstDataColNum = inFirstDataColNum;
		geneIdColNum = inGeneIdColNum;
		geneSymbolColNum = inGeneSymbolColNum;
		forbiddenStrsInColNames = inForbiddenStrsInColNames == null ? new String[0] : inForbiddenStrsInColNames;
		compression = inCompression;
		detectionCalls = inDetectionCalls;
	}

	/** Reads the text of toString; null when it does not parse. */
	public static ParsingConfig parseParsConf(String inStr) {
		try {
			String[] f = StringOps.split(inStr, "|");
			String delim = f[0].substring(f[0].indexOf('=') + 1).replace("\\t", "\t");
			String forb = f[7].substring(f[7].indexOf('=') + 1);
			return new ParsingConfig(delim, val(f[1]), val(f[2]), val(f[3]), val(f[4]), val(f[5]),
					forb.length() == 0 ? new String[0] : StringOps.split(forb, ","), val(f[6]),
					Boolean.parseBoolean(f[8].substring(f[8].indexOf('=') + 1)));
		}
		catch (RuntimeException e) {
			return null;
		}
	}

	/** "delim=..|header=..|dataRow=..|dataCol=..|idCol=..|symbolCol=..|compression=..|forbidden=a,b|detCalls=.." (a tab written as \t). */
	public String toString() {
		return "delim=" + delimiter.replace("\t", "\\t") + "|header=" + headerRowNum + "|dataRow=" + firstDataRowNum
				+ "|dataCol=" + firstDataColNum + "|idCol=" + geneIdColNum + "|symbolCol=" + geneSymbolColNum
				+ "|compression=" + compression + "|forbidden=" + String.join(",", forbiddenStrsInColNames)
				+ "|detCalls=" + detectionCalls;
	}

	private static int val(String inField) {
		return Integer.parseInt(inField.substring(inField.indexOf('=') + 1));
	}
}
