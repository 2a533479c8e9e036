// Stand-in for the maker's library class edu.tau.compbio.io.MapFileWriter: the members this program calls.
package edu.tau.compbio.io;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a map as <code>key TAB value</code> lines, sorted by key.
 */
public class MapFileWriter {

	public MapFileWriter() {
	}

	/**
	 * @return false when the file cannot be written
	 */
	public boolean writeMapFile(String inPath, Map<String, String> inMap) {
		try (FileWriter out = new FileWriter(inPath)) {
			for (Map.Entry<String, String> e : new TreeMap<String, String>(inMap).entrySet())
				out.write(e.getKey() + "\t" + e.getValue() + "\n");
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}
}
