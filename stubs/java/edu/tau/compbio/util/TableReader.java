// Stand-in for the maker's library class edu.tau.compbio.util.TableReader: the members this program calls.
package edu.tau.compbio.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a tab-delimited table: the first line holds the column headers (its first cell is the
 * corner and is ignored), each further non-empty line a row header and its cells. A cell is read
 * as getData().get(rowHeader, columnHeader); empty cells are left out.
 */
public class TableReader {

	private String fileName;

	private DoubleKeyHash<Object, Object, String> data;

	private String msg = "";

	public TableReader(String inFileName) {
		fileName = inFileName;
	}

	public boolean parseData() {
		data = new DoubleKeyHash<Object, Object, String>();
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String line = in.readLine();
			if (line == null) {
				msg = "Empty table file " + fileName;
				return false;
			}
			String[] cols = line.split("\t", -1);
			while ((line = in.readLine()) != null) {
				if (line.trim().equals(""))
					continue;
				String[] cells = line.split("\t", -1);
				for (int i = 1; i < cells.length && i < cols.length; i++) {
					if (!cells[i].equals(""))
						data.put(cells[0], cols[i], cells[i]);
				}
			}
			return true;
		}
		catch (IOException e) {
			msg = "Failed reading table file " + fileName + ": " + e.getMessage();
			return false;
		}
	}

	public DoubleKeyHash<Object, Object, String> getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}
}
