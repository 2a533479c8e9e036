/*
 * Builds the miRNA enrichment analysis dialog on top of EnrichmentAnalDlg. It offers an enrichment
 * direction, an optional context-score checkbox, an iteration count, the inherited background-set
 * and p-value controls, and a minimal target overlap. Both constructors pass their arguments to
 * the superclass and then to initControls, which stacks the panels into central with empty JPanels
 * between groups. The p-value panel is overridden so the correction combo offers None, Bonferroni
 * and FDR, mapping between combo positions and the Constants codes in both directions. The getters
 * parse live text, so they belong after validateInput succeeds.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.util.Constants;

import java.awt.event.ActionListener;
import java.util.AbstractList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MiRNAAnalDlg extends EnrichmentAnalDlg {

	private static final String TITLE = "miRNA Analysis";

	/**
	 * Direction codes returned by getEnrichmentDirection; they match the indexes of
	 * ENRICHMNT_DIRS, with over-representation first.
	 */
	public static final int OVER_REP = 0;
	public static final int UNDER_REP = 1;
	public static final String[] ENRICHMNT_DIRS = { "Over represented", "Under represented" };

	private JTextField minSetMiROverlapField, bootstrapsTxt;
	/**
	 * Stays null when the caller does not allow context scores; getUseContextScores checks for
	 * that and reports false.
	 */
	private JCheckBox contextScoresCheck;
	private JComboBox enrichmentDirectionCombo;

	public MiRNAAnalDlg(JFrame owner, Object[] geneSetSolNames, boolean inUseContextScores, boolean inAllowUseContextScores,
			int inBootstraps, int inBgSetSelection, String inBgFileName, float inPValThresh, int inMTCType, int inMinOverlap,
			AbstractList<String> netClustSolNames, int inEnrichmentDir, ActionListener inListener) {
		super(owner, TITLE, geneSetSolNames, netClustSolNames, inListener);
		initControls(inUseContextScores, inAllowUseContextScores, inBootstraps, inBgSetSelection, inBgFileName, inPValThresh, inMTCType,
				inMinOverlap, inEnrichmentDir);
	}

	public MiRNAAnalDlg(JFrame owner, Object[] geneSetSolNames, boolean inUseContextScores, boolean inAllowUseContextScores,
			int inBootstraps, int inBgSetSelection, String inBgFileName, float inPValThresh, int inMTCType, int inMinOverlap,
			AbstractList<String> netClustSolNames, int inEnrichmentDir, String[] inActions, ActionListener inListener) {
		super(owner, TITLE, geneSetSolNames, netClustSolNames, inActions, inListener);
		initControls(inUseContextScores, inAllowUseContextScores, inBootstraps, inBgSetSelection, inBgFileName, inPValThresh, inMTCType,
				inMinOverlap, inEnrichmentDir);
	}

	private void initControls(boolean inUseContextScores, boolean inAllowUseContextScores, int inBootstraps, int inBgSetSelection,
			String inBgFileName, float inPValThresh, int inMTCType, int inMinOverlap, int inEnrichmentDir) {

		this.enrichmentDirectionCombo = new JComboBox(ENRICHMNT_DIRS);
		// Only UNDER_REP selects the second entry; every other code, such as 0 or 7, shows Over
		// represented.
		this.enrichmentDirectionCombo.setSelectedIndex(inEnrichmentDir == UNDER_REP ? 1 : 0);

		ControlGroupPanel panel1 = new ControlGroupPanel(null, false);
		panel1.addControl("Enrichment Direction:", this.enrichmentDirectionCombo, 0, 0);
		// With inAllowUseContextScores false the checkbox is never created or added, and
		// inUseContextScores is ignored.
		if (inAllowUseContextScores) {
			this.contextScoresCheck = new JCheckBox("Use Context Scores");
			this.contextScoresCheck.setSelected(inUseContextScores);
			panel1.addControl(null, this.contextScoresCheck, 2, 1);
		}

		this.bootstrapsTxt = new JTextField("" + inBootstraps, 5);
		panel1.addControl("Number of iterations in algorithm:", this.bootstrapsTxt, 1,
				0);

		panel1.placeControls();
		central.add(panel1);
		central.add(new JPanel()); // place holder

		ControlGroupPanel panel2 = createBgSetControls(inBgSetSelection, inBgFileName);
		central.add(panel2);

		// This call resolves to the override below, so the panel gets the three-way correction
		// combo.
		JPanel panel3 = createThreshPValuePanel(inPValThresh, inMTCType);
		central.add(panel3);
		central.add(new JPanel()); // place holder

		JPanel panel4 = new JPanel();
		this.minSetMiROverlapField = new JTextField(Integer.toString(inMinOverlap), 5);
		panel4.add(new JLabel("Minimal overlap between targets and group: "));
		panel4.add(this.minSetMiROverlapField);
		central.add(panel4);
		central.add(new JPanel()); // place holder

	}

	public int getEnrichmentDirection() {
		// Index 0 maps to OVER_REP and any other index maps to UNDER_REP.
		int sel = this.enrichmentDirectionCombo.getSelectedIndex();
		if (sel == 0)
			return OVER_REP;
		return UNDER_REP;

	}

	public int getMinSetMiROverlap() {
		return Integer.parseInt(this.minSetMiROverlapField.getText());
	}

	public int getIterations() {
		return Integer.parseInt(this.bootstrapsTxt.getText());
	}

	public boolean getUseContextScores() {
		if (this.contextScoresCheck == null)
			return false;
		return this.contextScoresCheck.isSelected();
	}

	/**
	 * Checks the overlap field before the iteration field and stops at the first failure, showing
	 * one message. Both fields accept zero, so "0" passes and "-3" fails, while non-numeric text
	 * goes to the catch and gets the same message as a negative value.
	 */
	public boolean validateInput() {
		if (!super.validateInput()) {
			return false;
		}

		// min overlap
		try {

			String overlapStr = this.minSetMiROverlapField.getText();
			if (overlapStr.equals("")) {
				JOptionPane.showMessageDialog(this, "Min overlap  field is empty.");
				return false;
			}
			int minOverlap = Integer.parseInt(overlapStr);
			if (minOverlap < 0) {
				JOptionPane.showMessageDialog(this, "Invalid input value in field Min overlap. Expecting a positive integer.");
				return false;
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			JOptionPane.showMessageDialog(this, "Invalid input value in field Min overlap. Expecting a positive integer.");
			return false;
		}

		// iterations
		try {
			String bootstrapsStr = this.bootstrapsTxt.getText();
			if (bootstrapsStr.equals("")) {
				JOptionPane.showMessageDialog(this, "Iterations field is empty.");
				return false;
			}
			int iterations = Integer.parseInt(bootstrapsStr);
			if (iterations < 0) {
				JOptionPane.showMessageDialog(this, "Invalid input value in field Iterations. Expecting a positive integer.");
				return false;
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			JOptionPane.showMessageDialog(this, "Invalid input value in field Iterations. Expecting a positive integer.");
			return false;
		}

		return true;
	}

	@Override
	protected JPanel createThreshPValuePanel(float inThresh, int inCorrection) {
		// Delegates the threshold part to the one-argument overload and appends the correction
		// label and combo to the panel it returns.
		JPanel resPanel = createThreshPValuePanel(inThresh);
		String multTestCorrections[] = { "None", "Bonferroni", "FDR" };
		// Replaces the inherited combo field, so getMultTestsCorrection reads this three-item
		// combo.
		this.multTestCorrectionCombo = new JComboBox(multTestCorrections);
		// Codes other than Constants.BONFERONI and Constants.FDR_CORRECTION select None.
		if (inCorrection == Constants.BONFERONI)
			this.multTestCorrectionCombo.setSelectedIndex(1);
		else if (inCorrection == Constants.FDR_CORRECTION)
			this.multTestCorrectionCombo.setSelectedIndex(2);
		else
			this.multTestCorrectionCombo.setSelectedIndex(0);

		resPanel.add(new JLabel("Multiple tests correction: "));
		resPanel.add(this.multTestCorrectionCombo);

		return resPanel;
	}

	@Override
	public int getMultTestsCorrection() {
		int sel = this.multTestCorrectionCombo.getSelectedIndex();
		// Reverses the mapping above: 0 gives NO_CORRECTION, 1 gives BONFERONI, and any other
		// index, including 2, falls through to FDR_CORRECTION.
		switch (sel) {
		case 0:
			return Constants.NO_CORRECTION;
		case 1:
			return Constants.BONFERONI;
		}

		return Constants.FDR_CORRECTION;
	}
}
