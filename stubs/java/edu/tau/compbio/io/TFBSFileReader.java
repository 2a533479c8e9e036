// Stand-in for the maker's library class edu.tau.compbio.io.TFBSFileReader: the members this program calls.
package edu.tau.compbio.io;

import edu.tau.compbio.ds.Promoter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Reads TF binding-site files, tab-delimited, one site a line:
 * <code>geneId TAB tfName TAB start TAB end TAB strand(+|-)</code>, positions relative to the
 * TSS (end exclusive); blank lines and lines starting with '#' are skipped. Promoters keep the
 * order in which their genes first appear.
 */
public class TFBSFileReader {

	private final Vector files;
	private final LinkedHashMap<String, Promoter> proms = new LinkedHashMap<String, Promoter>();

	/** @param inFiles the file paths */
	public TFBSFileReader(Vector inFiles) {
		files = inFiles;
	}

	public void loadData() throws IOException {
		for (Object f : files) {
			try (BufferedReader in = new BufferedReader(new FileReader(f.toString()))) {
				String line;
				int lineNum = 0;
				while ((line = in.readLine()) != null) {
					lineNum++;
					if (line.trim().isEmpty() || line.startsWith("#"))
						continue;
					String[] cols = line.split("\t");
					try {
						Promoter prom = proms.computeIfAbsent(cols[0].trim(), Promoter::new);
						prom.addTFBS(cols[1].trim(), Integer.parseInt(cols[2].trim()), Integer.parseInt(cols[3].trim()), cols[4].trim().charAt(0));
					}
					catch (RuntimeException e) {
						throw new IOException(f + ":" + lineNum + ": expected geneId, TF, start, end, strand: " + line);
					}
				}
			}
		}
	}

	/** The Promoter objects read. */
	public Vector getPromoters() {
		return new Vector<Promoter>(proms.values());
	}
}
