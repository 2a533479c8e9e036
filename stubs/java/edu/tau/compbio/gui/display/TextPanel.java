// Stand-in for the maker's library class edu.tau.compbio.gui.display.TextPanel: the members this program calls.
package edu.tau.compbio.gui.display;

import java.awt.Color;
import java.awt.Font;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * A panel of text rows (one JLabel each, top to bottom), each with a style: 0 title (bold), any other text.
 */
public class TextPanel extends DisplayPanel {

	private static final Font TITLE_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 14);
	private static final Font TEXT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	public TextPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Color.WHITE);
		setBorder(new EmptyBorder(4, 6, 4, 6));
		setAlignmentX(LEFT_ALIGNMENT);
	}

	/** Appends a row. */
	public void addRow(String inText, int inStyle) {
		addRow(inText, inStyle, countRows());
	}

	/** Inserts a row at the given index (at the end when the index is past it). */
	public void addRow(String inText, int inStyle, int inRow) {
		String text = (inText == null || inText.isEmpty()) ? " " : inText;
		if (text.indexOf('\n') >= 0)
			text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
		JLabel label = new JLabel(text);
		label.setFont(inStyle == 0 ? TITLE_FONT : TEXT_FONT);
		label.setAlignmentX(LEFT_ALIGNMENT);
		add(label, Math.max(0, Math.min(inRow, countRows())));
		revalidate();
		repaint();
	}

	/** Inserts the rows (their toString) from the given index on. */
	public void addRows(Object[] inRows, int[] inStyles, int inStartRow) {
		for (int i = 0; i < inRows.length; i++)
			addRow(String.valueOf(inRows[i]), inStyles[i], inStartRow + i);
	}

	public int countRows() {
		return getComponentCount();
	}

	/** Removes rows from..to (inclusive); nothing when from > to. */
	public void removeRows(int inFrom, int inTo) {
		for (int i = Math.min(inTo, countRows() - 1); i >= Math.max(0, inFrom); i--)
			remove(i);
		revalidate();
		repaint();
	}
}
