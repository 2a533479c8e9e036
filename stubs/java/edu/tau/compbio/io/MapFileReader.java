// Stand-in for the maker's library class edu.tau.compbio.io.MapFileReader: the members this program calls.
package edu.tau.compbio.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 * Reads a two-column map file: <code>key TAB value</code> a line; blank lines and lines with no
 * value are skipped, a key seen again takes the later value.
 */
public class MapFileReader {

	public MapFileReader() {
	}

	/**
	 * @param inDelimiter the column delimiter, or null for a tab
	 * @return false when the file cannot be read
	 */
	public boolean readMapFile(String inPath, Map<String, String> inMap, String inDelimiter) {
		String delim = inDelimiter == null ? "\t" : inDelimiter;
		try (BufferedReader in = new BufferedReader(new FileReader(inPath))) {
			String line;
			while ((line = in.readLine()) != null) {
				int at = line.indexOf(delim);
				if (at <= 0)
					continue;
				String key = line.substring(0, at).trim();
				String rest = line.substring(at + delim.length());
				int end = rest.indexOf(delim);
				String val = (end < 0 ? rest : rest.substring(0, end)).trim();
				if (key.length() > 0 && val.length() > 0)
					inMap.put(key, val);
			}
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}
}
