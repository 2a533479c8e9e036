/*
 * Callback contract for tracking opened and closed dialogs as a stack.
 */
package expander.events;

import javax.swing.JDialog;

public interface DlgListener {
	public void dlgOpened(JDialog dlg);
	public void dlgClosed(JDialog dlg);
	
	public JDialog getTopStackDlg();
}
