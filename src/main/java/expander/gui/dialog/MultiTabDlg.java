package expander.gui.dialog;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * MultiTabDlg shows the content panes of several BasicDlg dialogs
 * as tabs of a single dialog. Input is valid only when every
 * added dialog validates its own input.
 */
public class MultiTabDlg extends BasicDlg {
	
	private JTabbedPane tabCtrl;
	ArrayList dlgs = new ArrayList(); 
	
	public MultiTabDlg(JFrame owner, String inTitle, ActionListener inListener, String[] inActions) {
		super(owner, inTitle, inListener, inActions);
		tabCtrl = new JTabbedPane();
		central.add(tabCtrl);
		addActionsPanel();
	}
	
	/**
	 * Swing lets a component have one parent, so the content pane moves out of the added dialog
	 * into this tab. Tabs and validation follow insertion order.
	 */
	public void addTab (BasicDlg inTab) {
		dlgs.add(inTab);
		tabCtrl.addTab(inTab.getTitle(), inTab.getContentPane());
	}
	
	public boolean validateInput(){
		Object next;
		for(Iterator iter1 = dlgs.iterator(); iter1.hasNext(); ) {
			next = iter1.next();
			// Stops at the first tab that fails, so later tabs show no messages.
			if (next instanceof BasicDlg && ! ((BasicDlg)next).validateInput())
				return false;
		}
		return true;
	}

}
