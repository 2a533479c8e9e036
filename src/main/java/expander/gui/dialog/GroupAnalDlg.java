/*
 * Base dialog for group analyses, offering a combo of gene-set solutions and a back-nodes
 * checkbox. The checkbox is enabled only when the chosen solution's name is in the
 * network-clustering list. The combo listener and one call in the constructor keep the checkbox in
 * step with the selection. The second constructor lets subclasses supply their own action labels.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Base of the group-analysis dialogs: a selector of the analysed gene-set solution, with an
 * "include back nodes" option for network solutions; adds the actions panel in its constructor
 * (the buttons stay in the south whatever the subclasses add to central later).
 */
public class GroupAnalDlg extends BasicDlg {

	private static final String[] ACTIONS = {"OK", "Cancel"};

	private JComboBox geneSetSolCombo;
	private JCheckBox backNodesCheck;
	private List<String> netClustSolNames;

	public GroupAnalDlg(JFrame owner, String inTitle, Object[] inGeneSetSolNames,
			List<String> inNetClustSolNames, ActionListener inListener) {
		// Uses the default OK and Cancel labels.
		this(owner, inTitle, inGeneSetSolNames, inNetClustSolNames, ACTIONS, inListener);
	}

	public GroupAnalDlg(JFrame owner, String inTitle, Object[] inGeneSetSolNames,
			List<String> inNetClustSolNames, String[] inActions, ActionListener inListener) {
		super(owner, inTitle, inListener, inActions);
		netClustSolNames = inNetClustSolNames;
		// A null name array gives an empty combo, so getSelGeneSetSolName returns null and
		// validateInput blocks OK.
		geneSetSolCombo = new JComboBox(inGeneSetSolNames == null ? new Object[0] : inGeneSetSolNames);
		backNodesCheck = new JCheckBox("Include back nodes of network modules");
		geneSetSolCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateBackNodesCheck();
			}
		});
		// Sets the checkbox state for the combo's initial selection, since no change event has
		// fired yet.
		updateBackNodesCheck();
		ControlGroupPanel panel = new ControlGroupPanel(null, false);
		panel.addControl("Analyzed gene groups:", geneSetSolCombo, 0, 0);
		panel.addControl(null, backNodesCheck, 2, 0);
		panel.placeControls();
		central.add(panel);
		addActionsPanel();
	}

	/** Back nodes exist only in network clustering solutions. */
	private void updateBackNodesCheck() {
		Object sel = geneSetSolCombo.getSelectedItem();
		// Names are compared as strings, so the combo may hold any objects whose toString matches
		// an entry of the network list. A null list makes every solution non-network.
		boolean net = sel != null && netClustSolNames != null && netClustSolNames.contains(sel.toString());
		backNodesCheck.setEnabled(net);
		// Clearing the box when it is disabled means getIncludeBackNodes is false for every
		// non-network solution.
		if (!net)
			backNodesCheck.setSelected(false);
	}

	/** Name of the gene-set solution to analyse (GeneSetsOp.GENE_SETS_SOLUTION), null if none. */
	public String getSelGeneSetSolName() {
		Object sel = geneSetSolCombo.getSelectedItem();
		return (sel == null) ? null : sel.toString();
	}

	/** True if the back nodes of a network solution are to be included in the analysed sets. */
	public boolean getIncludeBackNodes() {
		return backNodesCheck.isSelected();
	}

	/** Checks that a gene-set solution is selected. */
	public boolean validateInput() {
		if (!super.validateInput())
			return false;
		if (getSelGeneSetSolName() == null) {
			JOptionPane.showMessageDialog(this, "No gene groups solution was selected.");
			return false;
		}
		return true;
	}
}
