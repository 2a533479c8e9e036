// Stand-in for the maker's library class edu.tau.compbio.gui.dialog.ControlGroupPanel: the members this program calls.
package edu.tau.compbio.gui.dialog;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridBagLayoutInfo;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel laying out labelled controls in rows (labels and controls in grid columns), optionally
 * with a titled border.
 */
public class ControlGroupPanel extends JPanel {

	/** Per added control: its label (or null), the control (or null), kind, sameRow. */
	private ArrayList<Object[]> entries = new ArrayList<Object[]>();

	public ControlGroupPanel(String inTitle, boolean inTitledBorder) {
		// never falls back to the controls' minimum sizes (text fields would shrink to slivers)
		super(new GridBagLayout() {
			protected GridBagLayoutInfo getLayoutInfo(Container inParent, int inSizeFlag) {
				return super.getLayoutInfo(inParent, PREFERREDSIZE);
			}
		});
		if (inTitledBorder)
			setBorder(BorderFactory.createTitledBorder(inTitle == null ? "" : inTitle));
	}

	/**
	 * Adds a control with its label (either may be null).
	 * @param inKind 0 combo, 1 text field, 2 unlabelled control, 3 radio button (or what follows it), 4 label only, 5 slider
	 * @param inSameRow 0 starts a new row, 1 continues the current one
	 */
	public void addControl(String inLabel, JComponent inControl, int inKind, int inSameRow) {
		JLabel label = (inLabel == null || inLabel.length() == 0) ? null : new JLabel(inLabel);
		entries.add(new Object[] {label, inControl, inKind, inSameRow});
	}

	/** Lays out the controls added so far; may be called again after more are added. */
	public void placeControls() {
		removeAll();
		int row = -1, col = 0;
		for (int e = 0; e < entries.size(); e++) {
			Object[] entry = entries.get(e);
			if (row < 0 || (Integer)entry[3] == 0) {
				row++;
				col = 0;
			}
			// the row's last component takes the rest of the row
			boolean rowEnd = e + 1 == entries.size() || (Integer)entries.get(e + 1)[3] == 0;
			int kind = (Integer)entry[2];
			GridBagConstraints c = new GridBagConstraints();
			c.gridy = row;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 3, 2, 3);
			for (int i = 0; i < 2; i++) {
				if (entry[i] == null)
					continue;
				c.gridx = col++;
				c.gridwidth = (rowEnd && (i == 1 || entry[1] == null)) ? GridBagConstraints.REMAINDER : 1;
				c.fill = (i == 1 && (kind == 0 || kind == 5)) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
				add((JComponent)entry[i], c);
			}
		}
		revalidate();
	}

	/** Keeps the panel at its preferred size in a box layout. */
	public void compress() {
		setMaximumSize(getPreferredSize());
	}

	/** Enables or disables every label and control added. */
	public void enableControls(boolean inEnable) {
		for (Object[] entry : entries)
			for (int i = 0; i < 2; i++)
				if (entry[i] != null)
					((JComponent)entry[i]).setEnabled(inEnable);
	}
}
