// Stand-in for the maker's library class edu.tau.compbio.gui.dialog.ExpressionPreviewPanel: the members this program calls.
package edu.tau.compbio.gui.dialog;

import edu.tau.compbio.util.StringOps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Table preview of the first rows of an expression file as they would be parsed: the ID and
 * symbol columns, then the data columns with missing values replaced.
 */
public class ExpressionPreviewPanel extends JPanel {

	private JTable table = new JTable();

	public ExpressionPreviewPanel() {
		super(new BorderLayout());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setEnabled(false);
		table.setPreferredScrollableViewportSize(new Dimension(500, 110));
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Shows the raw rows (the file's first lines, as text or already split) as parsed with the
	 * settings (1-based columns and rows).
	 * @param inLegalConds 0-based data columns (null: every column from the first data column on,
	 *   every second one with detection calls)
	 * @param inFloorVal the flooring value (-infinity: none)
	 * @param inLogScale shows the log2 of the values
	 * @param inMissingValsContent the missing-value replacement (NaN: none)
	 */
	public void adjustForData(Vector inRawRows, ArrayList inMissingValIndicators, int inGeneIdCol, int inGeneSymbolCol, int inFirstDataCol, int inFirstDataRow, String inDelimiter, int inHeaderRow, String[] inForbiddenStrs, boolean inDetectionCalls, int[] inLegalConds, boolean inShowHeader, float inFloorVal, boolean inLogScale, float inMissingValsContent) {
		String[] header = (inHeaderRow >= 1 && inHeaderRow <= inRawRows.size()) ? split(inRawRows.get(inHeaderRow - 1), inDelimiter) : new String[0];
		int width = header.length;
		for (int r = inFirstDataRow - 1; r < inRawRows.size(); r++)
			width = Math.max(width, split(inRawRows.get(r), inDelimiter).length);
		ArrayList<Integer> cols = new ArrayList<Integer>();
		if (inLegalConds != null && inLegalConds.length > 0) {
			for (int col : inLegalConds)
				if (col < width)
					cols.add(col);
		} else
			for (int col = inFirstDataCol - 1; col < width; col += inDetectionCalls ? 2 : 1)
				cols.add(col);
		boolean hasSym = inGeneSymbolCol > 0 && inGeneSymbolCol != inGeneIdCol;
		Vector<String> names = new Vector<String>();
		names.add("ID");
		if (hasSym)
			names.add("Symbol");
		for (int i = cols.size() - 1; i >= 0; i--) {
			String name = cell(header, cols.get(i));
			if (inForbiddenStrs != null)
				for (String forb : inForbiddenStrs)
					if (name.contains(forb)) {
						cols.remove(i);
						break;
					}
		}
		for (int col : cols)
			names.add(inShowHeader && cell(header, col).length() > 0 ? cell(header, col) : "Column " + (col + 1));
		Vector<Vector<String>> data = new Vector<Vector<String>>();
		for (int r = Math.max(0, inFirstDataRow - 1); r < inRawRows.size(); r++) {
			String[] fields = split(inRawRows.get(r), inDelimiter);
			Vector<String> row = new Vector<String>();
			row.add(cell(fields, inGeneIdCol - 1));
			if (hasSym)
				row.add(cell(fields, inGeneSymbolCol - 1));
			for (int col : cols)
				row.add(value(cell(fields, col), inMissingValIndicators, inFloorVal, inLogScale, inMissingValsContent));
			data.add(row);
		}
		table.setModel(new DefaultTableModel(data, names));
	}

	private static String[] split(Object inRow, String inDelimiter) {
		return (inRow instanceof String[]) ? (String[])inRow : StringOps.split(inRow.toString(), inDelimiter);
	}

	private static String cell(String[] inFields, int inCol) {
		return (inCol >= 0 && inCol < inFields.length) ? inFields[inCol].trim() : "";
	}

	/** The value as it would be read: missing (replaced, or empty), else log-scaled and floored. */
	private static String value(String inText, ArrayList inMissing, float inFloorVal, boolean inLogScale, float inMissingContent) {
		float val;
		try {
			if (inText.length() == 0 || (inMissing != null && inMissing.contains(inText)))
				throw new NumberFormatException();
			val = Float.parseFloat(inText);
		} catch (NumberFormatException nfe) {
			return Float.isNaN(inMissingContent) ? "" : Float.toString(inMissingContent);
		}
		if (inLogScale)
			val = (float)(Math.log(val) / Math.log(2));
		return Float.toString(Math.max(val, inFloorVal));
	}
}
