/*
 * Builds a pathway analysis dialog on top of EnrichmentAnalDlg. The dialog adds a background set
 * panel, a p-value and multiple-testing panel, and a field for the minimal representation of a
 * group in a pathway. validateInput first runs the parent's checks and then requires that field to
 * hold a non-negative integer. The analysis type is stored as given and only returned, never
 * shown.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionListener;
import java.util.AbstractList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog for performing pathway analysis.
 */
public class PathwayAnalDlg extends EnrichmentAnalDlg {
	private static final String TITLE = "Pathway Analysis";

	/** The type of analysis to be performed */
	private int analType;
	private JTextField minSetPathwayOverlapField;

	/**
	 * 
	 * @param inAnalType
	 *            the type of analysis to be performed
	 */
	public PathwayAnalDlg(JFrame owner, Object[] geneSetSolNames,
			int inBgSetSelection, String inBgFileName, float inPValThresh,
			int inMTCType, int inMinOverlap, String inCatFilePath,
			AbstractList<String> netClustSolNames, int inAnalType,
			ActionListener inListener) {

		super(owner, TITLE, geneSetSolNames, netClustSolNames, inListener);
		initControls(inBgSetSelection, inBgFileName, inPValThresh, inMTCType,
				inMinOverlap);
		// Kept only so that getAnalType can hand it back; no control edits it.
		analType = inAnalType;
	}

	private void initControls(int inBgSetSelection, String inBgFileName,
			float inPValThresh, int inMTCType, int inMinOverlap) {
		// Background set 
		ControlGroupPanel panel1 = createBgSetControls(inBgSetSelection,
				inBgFileName);
		central.add(panel1);

		JPanel panel2 = createThreshPValuePanel(inPValThresh, inMTCType);
		central.add(panel2);

		// Empty panels here and at the end serve only as spacers between the control groups.
		central.add(new JPanel());

		JPanel panel3 = new JPanel();
		minSetPathwayOverlapField = new JTextField(Integer
				.toString(inMinOverlap), 5);
		panel3.add(new JLabel(
				"Minimal representation of group in pathway: "));
		panel3.add(minSetPathwayOverlapField);
		central.add(panel3);

		central.add(new JPanel());
	}

	
	/**
	 * Parses without catching errors, so call this only after validateInput has accepted the
	 * field.
	 */
	public int getMinPathwayGroupOverlap() {
		return Integer.parseInt(minSetPathwayOverlapField.getText());
	}

	
	public boolean validateInput() {
		if (!super.validateInput()) {
			return false;
		}

		try {
			String overlapStr = minSetPathwayOverlapField.getText();
			// Empty text is checked separately so the user sees an "empty" message instead of the
			// generic parse error.
			if (overlapStr.equals("")) {
				JOptionPane.showMessageDialog(this,
						"Min representation  field is empty.");
				return false;
			}
			int minOverlap = Integer.parseInt(overlapStr);
			// "0" passes this check, while "-2" is rejected here. A value such as "3.5" fails
			// parseInt and goes to the catch below.
			if (minOverlap < 0) {
				JOptionPane
						.showMessageDialog(this,
								"Invalid input value in field Min representation. Expecting a positive integer.");
				return false;
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			JOptionPane
					.showMessageDialog(this,
							"Invalid input value in field Min representation. Expecting a positive integer.");
			return false;
		}

		return true;
	}

	
	public int getAnalType() {
		return analType;
	}
}
