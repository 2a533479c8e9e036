/*
 * Base of a wizard that opens its sub-dialogs with itself as their listener. A sub-dialog's OK
 * hides it once its input passes validation, which leaves its getters readable, and Cancel or
 * closing its window disposes it. The wizard's own buttons also reach actionPerformed through the
 * BasicDlg hook, are ignored there, and are then passed to the wizard's outside listener.
 */
package expander.gui.dialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Base of a wizard dialog that opens parameter sub-dialogs, with itself as their listener, and
 * handles their OK (validate, then hide, keeping the entries) and Cancel (dispose) itself.
 */
public abstract class WizardDlg extends BasicDlg {

	/** Action labels given to the sub-dialogs. */
	protected static final String[] DLG_ACTIONS = new String[] {"OK", "Cancel"};

	/** The sub-dialog currently shown. */
	protected BasicDlg currentlyOpenDlg;

	/** Window listener attached to every sub-dialog: closing its window counts as Cancel. */
	protected WindowListener internalDlgWinListener = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			// Closing the window disposes it, just as Cancel does, so a closed sub-dialog is never
			// left hidden with its entries kept.
			e.getWindow().dispose();
		}
	};

	public WizardDlg(JFrame owner, String inTitle, String[] inActions, ActionListener inListener) {
		super(owner, inTitle, inListener, inActions);
	}

	/** Builds the sub-dialog of the given type with default values (null for an unknown type). */
	protected abstract BasicDlg createDlgBox(String inType);

	/** Handles the sub-dialogs' OK and Cancel; the wizard's own buttons go on to its listener. */
	public void actionPerformed(ActionEvent e) {
		if (!(e.getSource() instanceof Component))
			return;
		// The event's source is the button, so its window shows which dialog was clicked. The
		// wizard's own window returns early, leaving its buttons to the outside listener.
		Object dlg = SwingUtilities.getWindowAncestor((Component)e.getSource());
		if (dlg == this || !(dlg instanceof BasicDlg))
			return;
		BasicDlg subDlg = (BasicDlg)dlg;
		// The commands are the button labels, so sub-dialogs must use the OK and Cancel labels of
		// DLG_ACTIONS. Any other command is ignored.
		if (e.getActionCommand().equals("OK")) {
			if (subDlg.validateInput())
				subDlg.setVisible(false);
		} else if (e.getActionCommand().equals("Cancel"))
			subDlg.dispose();
	}
}
