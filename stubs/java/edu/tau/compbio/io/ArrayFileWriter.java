// Stand-in for the maker's library class edu.tau.compbio.io.ArrayFileWriter: the members this program calls.
package edu.tau.compbio.io;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes strings to a file, one per line.
 */
public class ArrayFileWriter {

	public ArrayFileWriter() {
	}

	/** @return false when the file cannot be written */
	public boolean write(String inFileName, String[] inLines) {
		try (Writer out = new FileWriter(inFileName)) {
			for (String line : inLines)
				out.write(line + "\n");
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}
}
