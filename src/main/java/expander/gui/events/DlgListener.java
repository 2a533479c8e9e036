/*
 * Receives notice when a dialog opens or closes, and reports the dialog on top of its stack.
 */
package expander.gui.events;

import javax.swing.JDialog;

public interface DlgListener {
	public void dlgOpened(JDialog dlg);
	public void dlgClosed(JDialog dlg);
	public JDialog getTopStackDlg();
}
