/*
 * Base Swing dialog that subclasses fill by adding controls to the central box and then calling
 * addActionsPanel once. After that, each button click runs the dialog's own actionPerformed hook
 * first and then the outside listener with the same event. Subclasses override validateInput and
 * add getters, which that listener calls before it closes the window. Combos registered in
 * comboHash by key can be filled from oldest-first value arrays through addValsToCombo.
 */
package expander.gui.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Base of the parameter dialogs: a vertical body panel and a row of action buttons whose clicks
 * reach the dialog itself and then the outside listener. The dialog never closes itself: the
 * listener validates, reads the getters, then disposes it.
 */
public class BasicDlg extends JDialog implements ActionListener {

	/** The body of the dialog (a vertical box in the content pane's centre). */
	protected JPanel central;

	/** History combos of the dialog, by their public field key. */
	protected Hashtable<String, JComboBox> comboHash = new Hashtable<String, JComboBox>();

	private ActionListener listener;
	private String[] actions;
	private JPanel actionsPanel;

	/**
	 * @param owner the owner frame
	 * @param inTitle the dialog title
	 * @param inListener receives every action button's event (may be null)
	 * @param inActions the button labels, also used as action commands (may be empty)
	 */
	public BasicDlg(JFrame owner, String inTitle, ActionListener inListener, String[] inActions) {
		super(owner, inTitle);
		listener = inListener;
		// A null label array becomes an empty one, so addActionsPanel then builds an empty button
		// row instead of failing in its loop.
		actions = (inActions == null) ? new String[0] : inActions;
		central = new JPanel();
		central.setLayout(new BoxLayout(central, BoxLayout.Y_AXIS));
		getContentPane().add(central, BorderLayout.CENTER);
	}

	/** Adds the panel of action buttons as the content pane's last (south) child; a second call does nothing. */
	protected void addActionsPanel() {
		// The guard keeps a second call from adding a second button row to the content pane.
		if (actionsPanel != null)
			return;
		actionsPanel = new JPanel();
		for (String action : actions) {
			// the label String itself is the action command, so callers may compare it by reference
			JButton btn = new JButton(action);
			btn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The hook runs before the outside listener, so a subclass such as a wizard
					// handles the click before the listener sees it.
					BasicDlg.this.actionPerformed(e);
					if (listener != null)
						listener.actionPerformed(e);
				}
			});
			actionsPanel.add(btn);
		}
		getContentPane().add(actionsPanel, BorderLayout.SOUTH);
	}

	/** Hook run for an action button before the outside listener gets the event; does nothing here. */
	public void actionPerformed(ActionEvent e) {
	}

	/** Checks the user's input, showing a message on failure; true by default. */
	public boolean validateInput() {
		return true;
	}

	/**
	 * Fills the combo registered under the key with previous values, given oldest first, so that
	 * the most recent is item 0; at most inMaxListLength of them. An empty selection becomes item 0.
	 * False if there is no such combo or no values.
	 */
	public boolean addValsToCombo(Object[] inVals, String inComboId, int inMaxListLength) {
		JComboBox combo = comboHash.get(inComboId);
		// A key that was never registered returns false before any work is done.
		if (combo == null || inVals == null)
			return false;
		int count = 0;
		// Walks the array backwards, so the newest value goes to index 0. For values {a, b, c}
		// with a maximum of 2, c goes to index 0 and b to index 1. Existing items move below them,
		// and null entries are skipped without using up the count.
		for (int i = inVals.length - 1; i >= 0 && count < inMaxListLength; i--)
			if (inVals[i] != null)
				combo.insertItemAt(inVals[i], count++);
		Object sel = combo.getSelectedItem();
		// An empty text selection counts as no selection, so the newest history value is shown
		// instead.
		if ((sel == null || sel.equals("")) && combo.getItemCount() > 0)
			combo.setSelectedIndex(0);
		return true;
	}

	/** Selects all items of the list, or clears its selection. */
	protected void selectWholeList(JList inList, boolean inSelect) {
		int size = inList.getModel().getSize();
		// An empty list always ends up with its selection cleared, even when inSelect is true.
		if (inSelect && size > 0)
			inList.setSelectionInterval(0, size - 1);
		else
			inList.clearSelection();
	}
}
