/*
 * Panel of labelled fields built on a GridBagLayout. Each addField call fills the next row, with
 * the label right-aligned in the first column and the field left-aligned in the second.
 */
package expander.gui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel of labelled input fields, one per row, the labels in one column.
 */
public class InputPanel extends JPanel {

	private int rows = 0;

	public InputPanel() {
		super(new GridBagLayout());
	}

	/** Adds a row with the label and the field. */
	public void addField(String inLabel, JComponent inField) {
		GridBagConstraints c = new GridBagConstraints();
		// The row counter gives each call its own grid row: the first field goes to row 0, the
		// next to row 1, and so on.
		c.gridy = rows++;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.EAST;
		add(new JLabel(inLabel), c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		add(inField, c);
	}
}
