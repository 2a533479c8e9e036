/*
 * Shows a modal dialog in which the user picks one option from a list of radio buttons, confirming
 * with OK or Cancel. A static helper builds, sizes and shows the dialog, then returns the choice.
 * The constructor puts an optional line of text above one button per option, and all the buttons
 * share a single ButtonGroup. OK stores the selected index in the static res and Cancel stores
 * CANCEL, and both then dispose the dialog. showOptionsDlg resets res before showing and reads it
 * only after the modal dialog has closed.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioOptionsDlg extends JDialog{
	/**
	 * Negative, so it cannot collide with an option index, since those start at 0. getSelection
	 * also returns it when no option is selected.
	 */
	public static final int CANCEL = -2;
	
	private JRadioButton[] btns;
	
	/**
	 * Static, so every instance shares this one result. showOptionsDlg depends on it to get the
	 * answer out after the dialog is disposed.
	 */
	private static int res = CANCEL;
	
	public RadioOptionsDlg(JFrame owner, String inTitle, String inText, 
			String[] inOptions, String inDef) {
		// true makes the dialog modal, so show in showOptionsDlg blocks until OK or Cancel
		// disposes it.
		super(owner, inTitle, true);
		
		Container content = getContentPane();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		
		ControlGroupPanel btnsPanel = new ControlGroupPanel(null, false);
		content.add(btnsPanel);
		
		if(inText != null) {
			btnsPanel.addControl(null, new JLabel(inText), 4, 0);
		}
		
		btns = new JRadioButton[inOptions.length];
		ButtonGroup group = new ButtonGroup();
		for(int i=0; i<inOptions.length; i++) {
			btns[i] = new JRadioButton(inOptions[i]);
			group.add(btns[i]);
			// Preselects the option equal to inDef. If inDef is null or matches no option, nothing
			// starts selected.
			if(inDef != null && inDef.equals(inOptions[i])) {
				btns[i].setSelected(true);
			}
			btnsPanel.addControl(null, btns[i], 3, 0);
		}
		
		btnsPanel.placeControls();
		
		content.add(createActionsPanel());		
	}
	
	protected JPanel createActionsPanel() {
		JPanel panel = new JPanel();
		
		JButton okBtn = (JButton)panel.add(new JButton("OK"));
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Records the selected index, or CANCEL if nothing is selected. Disposing then
				// lets the blocked show call return.
				res = getSelection();
				dispose();
			}
		});
		
		JButton cancelBtn = (JButton)panel.add(new JButton("Cancel"));
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				res = CANCEL;
				dispose();
			}
		});
		
		return panel;
	}
	
	/**
	 * Returns the index of the first selected button in inOptions order. For options {"a","b","c"}
	 * with "b" chosen, it returns 1.
	 */
	public int getSelection() {
		for(int i=0; i<btns.length; i++) {
			if(btns[i].isSelected()) {
				return i;
			}
		}
		return CANCEL;
	}
	
	/**
	 * Returns the chosen index into inOptions, or CANCEL when the user cancels, closes the window
	 * or presses OK with nothing selected.
	 */
	public static int showOptionsDlg(JFrame owner, String inTitle, String inText, 
			String[] inOptions, String inDef) {
		RadioOptionsDlg dlg = new RadioOptionsDlg(owner, inTitle, inText, 
				inOptions, inDef);
		dlg.pack();
		dlg.setLocationRelativeTo(owner);
		// closing the dialog without a button counts as cancel
		res = CANCEL;
		dlg.show();
		return res;
	}

}
