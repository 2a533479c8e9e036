// Stand-in for the maker's library class edu.tau.compbio.io.SeqFileReader: the members this program calls.
package edu.tau.compbio.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads promoter sequence files, tab-delimited, one gene a line:
 * <code>geneId TAB firstPos TAB sequence</code>, firstPos being the position of the first base
 * relative to the TSS; blank lines and lines starting with '#' are skipped.
 */
public class SeqFileReader {

	private final Vector files;
	private final HashMap<String, String> seqs = new HashMap<String, String>();
	private final HashMap<String, Integer> firstPos = new HashMap<String, Integer>();

	/** @param inFiles the file paths */
	public SeqFileReader(Vector inFiles) {
		files = inFiles;
	}

	public void loadData() throws IOException {
		for (Object f : files) {
			try (BufferedReader in = new BufferedReader(new FileReader(f.toString()))) {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().isEmpty() || line.startsWith("#"))
						continue;
					String[] cols = line.split("\t");
					if (cols.length < 3)
						throw new IOException(f + ": expected geneId, first position, sequence: " + line);
					seqs.put(cols[0].trim(), cols[2].trim());
					firstPos.put(cols[0].trim(), Integer.valueOf(cols[1].trim()));
				}
			}
		}
	}

	/**
	 * The gene's bases at positions inStart..inEnd-1, 'N' where the file has none; null for a
	 * gene without a sequence.
	 */
	public String getSeqStr(String inGeneId, int inStart, int inEnd) {
		String seq = seqs.get(inGeneId);
		if (seq == null)
			return null;
		int first = firstPos.get(inGeneId);
		StringBuilder res = new StringBuilder();
		for (int pos = inStart; pos < inEnd; pos++) {
			int i = pos - first;
			res.append(i >= 0 && i < seq.length() ? seq.charAt(i) : 'N');
		}
		return res.toString();
	}
}
