/*
 * Dialog in which the user picks a solution in a combo and then a single gene set from that
 * solution's list. Changing the combo reloads the list, and validateInput rejects OK while no set
 * is selected. The outside listener then reads getSelectedSetName.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick one gene set of an enrichment solution (OK / Cancel).
 */
public class EnrichmentSolAssocViewDlg extends BasicDlg {

	private static final String[] ACTIONS = {"OK", "Cancel"};

	private JComboBox solCombo;
	private JList setsList;

	/**
	 * @param inSolKeys the solutions' keys, parallel to inSolNames (not shown)
	 * @param inSetNamesPerSol the set names of each solution, parallel to inSolNames
	 */
	public EnrichmentSolAssocViewDlg(JFrame owner, String inTitle, String[] inSolNames, String[] inSolKeys,
			final String[][] inSetNamesPerSol, String inSelectedSolName, ActionListener inListener) {
		super(owner, inTitle, inListener, ACTIONS);
		solCombo = new JComboBox(inSolNames);
		setsList = new JList();
		setsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		solCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The combo index selects the row of inSetNamesPerSol, so that array must have the
				// same order as inSolNames.
				setsList.setListData(inSetNamesPerSol[solCombo.getSelectedIndex()]);
			}
		});
		// The listener is already attached here, so when this call changes the selection it also
		// loads the matching set list.
		if (inSelectedSolName != null)
			solCombo.setSelectedItem(inSelectedSolName);
		// This explicit load covers the case where no change event fires, for example when no name
		// is given and the first solution stays selected. The index test skips an empty combo.
		if (solCombo.getSelectedIndex() >= 0)
			setsList.setListData(inSetNamesPerSol[solCombo.getSelectedIndex()]);
		JScrollPane scroll = new JScrollPane(setsList);
		scroll.setPreferredSize(new Dimension(250, 150));
		ControlGroupPanel panel = new ControlGroupPanel(null, false);
		panel.addControl("Solution:", solCombo, 0, 0);
		panel.addControl("Gene set:", scroll, 1, 0);
		panel.placeControls();
		central.add(panel);
		addActionsPanel();
	}

	public boolean validateInput() {
		if (!super.validateInput())
			return false;
		// Single-selection mode means a non-empty selection is exactly one set, which the getter
		// then returns.
		if (setsList.isSelectionEmpty()) {
			JOptionPane.showMessageDialog(this, "No gene set was selected.");
			return false;
		}
		return true;
	}

	/** Name of the chosen gene set. */
	public String getSelectedSetName() {
		return (String)setsList.getSelectedValue();
	}
}
