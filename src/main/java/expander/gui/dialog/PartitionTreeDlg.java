/*
 * Builds a dialog that asks for a single distance threshold for partitioning a hierarchical
 * clustering. validateInput rejects text that is not a number or is negative, and getDisThresh
 * parses the same text again. Callers should read the threshold only after validation passes.
 */
package expander.gui.dialog;

import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog  to specify the distance threshold for hierarchical clustering partitioning.
 */
public class PartitionTreeDlg extends BasicDlg {
	private static final String TITLE = "Hierarchical Clustering";
	private static final String[] ACTIONS = { "OK", "Cancel" };

	private JTextField disThresh = new JTextField(5);

	public PartitionTreeDlg(JFrame owner, ActionListener inListener) {

		super(owner, TITLE, inListener, ACTIONS);
		central.add(new JPanel());

		JPanel threshPanel = new JPanel();
		threshPanel.add(new JLabel("Distance Threshold"));
		threshPanel.add(disThresh);

		central.add(threshPanel);

		addActionsPanel();
	}

	/**
	 * Not guarded, so this throws NumberFormatException on text that is empty or not a number.
	 */
	public float getDisThresh() {
		return Float.parseFloat(disThresh.getText());
	}

	public boolean validateInput() {
		if (!super.validateInput()) {
			return false;
		}

		try {
			// Zero passes this check and "-1.5" fails it. Empty or non-numeric text such as "abc"
			// throws, and the catch below turns that into the same error message.
			float thresh = Float.parseFloat(disThresh.getText());
			if (thresh < 0) {
				JOptionPane.showMessageDialog(null,
						"Invalid input value in field "
								+ " Distance threshold (must be a positive number)",
						"Input Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Invalid input value in field "
							+ " Distance threshold (must be a positive number)",
					"Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}
}
