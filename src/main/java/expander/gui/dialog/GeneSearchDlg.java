/*
 * Dialog that collects a gene identifier, the kind of identifier and the open views to search. The
 * views list starts fully selected. validateInput requires a non-blank identifier and at least one
 * view before the outside listener reads the three getters. Probe IDs are offered only when the
 * constructor allows them.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Asks for a gene identifier, its type and the open views to search, to mark the gene in them.
 */
public class GeneSearchDlg extends BasicDlg {

	private static final String[] ACTIONS = {"OK", "Cancel"};

	private JTextField identifierField;
	private JList viewsList;
	private JRadioButton probeIDBtn;
	private JRadioButton geneIDBtn;

	public GeneSearchDlg(JFrame owner, Object[] inViewTitles, boolean inAllowProbeIDs, ActionListener inListener) {
		super(owner, "Search Genes", inListener, ACTIONS);
		// createGeneIdentifierPanel is called from the constructor, so an override in a subclass
		// runs before that subclass's own field initialisers.
		central.add(createGeneIdentifierPanel());

		ControlGroupPanel typePanel = new ControlGroupPanel(null, false);
		typePanel.addControl("Search By:", null, 4, 0);
		probeIDBtn = new JRadioButton("Probe ID");
		geneIDBtn = new JRadioButton("Gene ID", true);
		JRadioButton symbolBtn = new JRadioButton("Gene Symbol");
		ButtonGroup group = new ButtonGroup();
		// Without probe IDs the button is never shown or added to the group. It stays unselected,
		// so getIdentifierType returns only 0 or 1.
		if (inAllowProbeIDs) {
			group.add(probeIDBtn);
			typePanel.addControl(null, probeIDBtn, 2, 1);
		}
		group.add(geneIDBtn);
		group.add(symbolBtn);
		typePanel.addControl(null, geneIDBtn, 2, 1);
		typePanel.addControl(null, symbolBtn, 2, 1);

		viewsList = new JList(inViewTitles == null ? new Object[0] : inViewTitles);
		// Every view starts selected, so by default the gene is searched in all of them.
		selectWholeList(viewsList, true);
		JScrollPane scroll = new JScrollPane(viewsList);
		scroll.setPreferredSize(new Dimension(250, 100));
		typePanel.addControl("Search in views:", scroll, 1, 0);
		typePanel.placeControls();
		central.add(typePanel);
		addActionsPanel();
	}

	/** Builds the identifier input panel; called from the constructor. */
	protected ControlGroupPanel createGeneIdentifierPanel() {
		identifierField = new JTextField(20);
		ControlGroupPanel res = new ControlGroupPanel(null, false);
		res.addControl("Find gene:", identifierField, 1, 0);
		res.placeControls();
		return res;
	}

	/** The identifier typed by the user. */
	public String getGeneIdentifier() {
		// Trimming makes an identifier of only spaces count as empty in validateInput.
		return identifierField.getText().trim();
	}

	/** 2 probe ID, 0 gene ID, 1 gene symbol. */
	public int getIdentifierType() {
		// Probe is checked first. Otherwise the result depends on the two grouped gene buttons,
		// and gene ID is selected at the start.
		if (probeIDBtn.isSelected())
			return 2;
		return geneIDBtn.isSelected() ? 0 : 1;
	}

	/** Titles of the views to search. */
	public Object[] getSelViews() {
		return viewsList.getSelectedValuesList().toArray();
	}

	public boolean validateInput() {
		if (!super.validateInput())
			return false;
		if (getGeneIdentifier().length() == 0) {
			JOptionPane.showMessageDialog(this, "Gene identifier field is empty.");
			return false;
		}
		if (viewsList.isSelectionEmpty()) {
			JOptionPane.showMessageDialog(this, "No view was selected.");
			return false;
		}
		return true;
	}
}
