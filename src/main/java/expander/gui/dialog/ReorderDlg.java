/*
 * Lets the user build a new order for a list of strings by moving items from the original list on
 * the left to a new list on the right. ">>" appends the selected items to the end of the new list
 * and removes them from the original; "<<" moves them back to the end of the original. The two
 * backing lists hold all the state, and both JLists are rebuilt from them after each move. OK is
 * accepted only once every item has been moved. getNewOrder and getNewOrderArr then give the items
 * in the order they were added.
 */
package expander.gui.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.AbstractList;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReorderDlg extends BasicDlg implements ListSelectionListener{

	private static final String[] ACTIONS = new String[] {"OK", "Cancel"};
	private JList origListCtrl;
	private JList newListCtrl;
	private JScrollPane origListScroll;
	private JScrollPane newListScroll;
	private JButton moveRightBtn;
	private JButton moveLeftBtn;
	
	private static final Dimension LIST_BOX_SIZE = new Dimension(100, 200);
	
	/**
	 * Items not yet placed. It starts as a copy of inOrigListArr in its original order.
	 */
	private AbstractList<String> origList = new ArrayList<String>();
	/**
	 * Items in their new order, filled by the move buttons.
	 */
	private AbstractList<String> newList;
	
	public ReorderDlg(JFrame owner, String inTitle, 
			String[] inOrigListArr, ActionListener inListener) {
		super(owner, inTitle, inListener, ACTIONS);
		
		for(int i=0; i<inOrigListArr.length; i++) {
			origList.add(inOrigListArr[i]);
		}
		
		central.add(createListsPanel());
		newList = new ArrayList<String>();
		
		super.addActionsPanel();
	}
	
	private JPanel createListsPanel(){
		
		origListCtrl = new JList(origList.toArray());
		origListCtrl.addListSelectionListener(this);
		origListScroll = new JScrollPane(origListCtrl);
		origListScroll.setPreferredSize(LIST_BOX_SIZE);
		
		newListCtrl = new JList();
		newListScroll = new JScrollPane(newListCtrl);
		newListScroll.setPreferredSize(LIST_BOX_SIZE);
		newListCtrl.addListSelectionListener(this);
		
		JPanel moveBtnsPanel = new JPanel();
		moveBtnsPanel.setLayout(new BoxLayout(moveBtnsPanel, BoxLayout.Y_AXIS));
		moveRightBtn = (JButton)moveBtnsPanel.add(new JButton("  >>  "));
		moveRightBtn.setToolTipText("Add next");
		moveLeftBtn = (JButton)moveBtnsPanel.add(new JButton("  <<  "));
		moveLeftBtn.setToolTipText("Remove");
		// Both move buttons start disabled. valueChanged enables each one only while its source
		// list has a selection.
		moveRightBtn.setEnabled(false);
		moveRightBtn.addActionListener(this);
		moveLeftBtn.setEnabled(false);
		moveLeftBtn.addActionListener(this);
		
		JPanel res = new JPanel();
		res.add(origListScroll);
		res.add(moveBtnsPanel);
		res.add(newListScroll);
		return res;
	}

	public void valueChanged(ListSelectionEvent e) {
		Object source = e.getSource();
		// Any event not from the original list is taken as coming from the new list, the only
		// other list this listener is registered on.
		if(source.equals(origListCtrl)) {
			boolean enable = !origListCtrl.isSelectionEmpty(); 
			moveRightBtn.setEnabled(enable);
		} else {
			boolean enable = !newListCtrl.isSelectionEmpty(); 
			moveLeftBtn.setEnabled(enable);
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		Object[] selected;
		if(source.equals(moveRightBtn)) {
			selected = origListCtrl.getSelectedValues();
			for(int i=0; i<selected.length; i++) {
				// remove(Object) drops the first equal string, so each selected value takes
				// exactly one matching copy out of the source list.
				newList.add((String)selected[i]);
				origList.remove(selected[i]);
			}
		} else if(source.equals(moveLeftBtn)) { // "<<"
			selected = newListCtrl.getSelectedValues();
			for(int i=0; i<selected.length; i++) {
				origList.add((String)selected[i]);
				newList.remove(selected[i]);
			}
		}
		// Rebuilding both JLists from the backing lists shows the move. The scroll panes then take
		// the lists' preferred sizes instead of LIST_BOX_SIZE.
		origListCtrl.setListData(origList.toArray());
		origListScroll.setPreferredSize(origListCtrl.getPreferredSize());
		newListCtrl.setListData(newList.toArray());
		newListScroll.setPreferredSize(newListCtrl.getPreferredSize());
		
	}
	
	@Override
	public boolean validateInput() {
		if(!super.validateInput()) {
			return false;
		}
		// Any item left in the original list blocks OK, which guarantees the new order contains
		// every original item.
		if(origList.size() > 0) {
			JOptionPane.showMessageDialog(this, "New list must contain all elements");
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the live list rather than a copy, so any further moves in the dialog change it.
	 */
	public AbstractList<String> getNewOrder() {
		return newList;
	}
	
	/**
	 * Copies the items in their new order. For example, moving "c", then "a", then "b" gives
	 * {"c","a","b"}.
	 */
	public String[] getNewOrderArr() {
		String[] res = new String[newList.size()];
		for(int i=0; i<res.length; i++) {
			res[i] = newList.get(i);
		}
		return res;
	}
	
	
}
