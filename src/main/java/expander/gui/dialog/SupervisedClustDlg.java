/*
 * Collects a solution name, a minimal group size and a list of rule-based group definitions, shown
 * in the list box from defsList. New and Edit open a modal SupervisedClustDefsDlg whose OK and
 * Cancel events return through the shared internalDlgListener, which merges the child's
 * definitions into defsList and rebuilds the list. Remove drops the selected entries. The
 * currentlyOpen field links the button handler to that listener. Validation needs a name, a blank
 * or positive size, and at least one definition.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.SupervisedClustDefs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.AbstractList;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SupervisedClustDlg extends BasicDlg implements ListSelectionListener {

	private static final String[] ACTIONS = {"OK","Cancel"};
	private static final Dimension LIST_BOX_SIZE = new Dimension(200, 200);

	private JTextField nameField;
	private JTextField minClustSizeField;
	private JList clustList;
	private JScrollPane listScroll;
	
	private ArrayList<SupervisedClustDefs> defsList = new ArrayList<SupervisedClustDefs>();
	
	/**
	 * Holds the child dialog shown by New or Edit. It is assigned before the modal setVisible
	 * call, because the child's OK or Cancel reaches the internal listener while that call is
	 * still blocking. The listener resets it to null after disposing the child.
	 */
	private SupervisedClustDefsDlg currentlyOpen;

	private JButton newBtn;
	private JButton editBtn;
	private JButton removeBtn;
	
	private String[] condTitles;
	
	/**
	 * The field initializer runs before the constructor body, so the listener exists before any
	 * button can be clicked.
	 */
	private ActionListener internalDlgListener = createInternalDlgListener();
	
	public SupervisedClustDlg(JFrame owner, String[] inCondTitles, ActionListener inListener) {
		super(owner, "Rule-based Grouping", inListener, ACTIONS);	
		condTitles = inCondTitles;
		nameField = new JTextField(25);
		JPanel namePanel = new JPanel();
		namePanel.add(new JLabel("Name:"));
		namePanel.add(nameField);
		central.add(namePanel);
		
		central.add(createClustListPanel());
		
		super.addActionsPanel();
	}
	
	private ControlGroupPanel createClustListPanel() {
		clustList = new JList();
		clustList.addListSelectionListener(this);
		listScroll = new JScrollPane(clustList);
		listScroll.setPreferredSize(LIST_BOX_SIZE);
		ControlGroupPanel btnsPanel = new ControlGroupPanel(null, false);
		newBtn = new JButton("New      ");
		newBtn.addActionListener(this);
		editBtn = new JButton("Edit        ");
		editBtn.addActionListener(this);
		removeBtn = new JButton("Remove");
		removeBtn.addActionListener(this);
		editBtn.setEnabled(false);
		removeBtn.setEnabled(false);
		
		btnsPanel.addControl(null, newBtn, 3, 0);
		btnsPanel.addControl(null, editBtn, 3, 0);
		btnsPanel.addControl(null, removeBtn, 3, 0);
		btnsPanel.placeControls();
		btnsPanel.compress();

		ControlGroupPanel res = new ControlGroupPanel(null, false);
		res.addControl("               ", listScroll, 1,0);
		res.addControl(null, btnsPanel, 3,1);
		minClustSizeField = new JTextField("10", 5);
		res.addControl("Minimal group size:", minClustSizeField, 1,0);
		
		res.placeControls();
		
		return res;
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source.equals(newBtn)) {
			SupervisedClustDefsDlg newDefsDlg = new SupervisedClustDefsDlg((JFrame)getOwner(), condTitles, internalDlgListener);
			currentlyOpen = newDefsDlg;
			newDefsDlg.addIllegalNames(getCurClustNames());
			newDefsDlg.setModal(true);
			newDefsDlg.pack();
			newDefsDlg.setLocationRelativeTo(this);
			newDefsDlg.setVisible(true);
		}
		if (source.equals(editBtn)) {
			// Edit is enabled only while valueChanged sees a selection, so this is the first
			// selected definition.
			SupervisedClustDefs sel = (SupervisedClustDefs)clustList.getSelectedValue();
			SupervisedClustDefsDlg defsDlg = new SupervisedClustDefsDlg((JFrame)getOwner(), condTitles, internalDlgListener, sel);
			currentlyOpen = defsDlg;
			defsDlg.addIllegalNames(getCurClustNames());
			defsDlg.setModal(true);
			defsDlg.pack();
			defsDlg.setLocationRelativeTo(this);
			defsDlg.setVisible(true);
		}
		if (source.equals(removeBtn)) {
			// Several entries may be selected at once; each is removed from defsList by equals,
			// and then the list box is rebuilt from what remains.
			Object[] sel = clustList.getSelectedValues();
			for (int i=0;i<sel.length;i++) {
				SupervisedClustDefs sel_i = (SupervisedClustDefs)sel[i];
				defsList.remove(sel_i);
			}
			// Replacing the list data resets the selection, so valueChanged runs and disables Edit
			// and Remove.
			clustList.setListData(defsList.toArray());
			return;
		}
	}
	
	/**
	 * Reads the names from the displayed model by toString, in display order; an empty list yields
	 * an empty array.
	 */
	private String[] getCurClustNames() {
		ListModel model = clustList.getModel();
		String[] res = new String[model.getSize()];
		for (int i=0;i<res.length;i++)
			res[i] = model.getElementAt(i).toString();
		return res;
	}
	
	private ActionListener createInternalDlgListener() {
		ActionListener res = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String op = e.getActionCommand();
				if (op.equals("Cancel")) {
					//do nothing
				}
				else if (op.equals("OK")) {
					// On failed validation the child is neither disposed nor forgotten, so the
					// user can correct it and press OK again.
					if (!currentlyOpen.validateInput())
						return;
					ArrayList<SupervisedClustDefs> defs = currentlyOpen.getClustDefs();
					// Definitions already in defsList by equals are skipped, and new ones are
					// appended, so repeated OKs never add duplicates.
					for (SupervisedClustDefs def : defs) 
						if (!defsList.contains(def))
							defsList.add(def);
					clustList.setListData(defsList.toArray());
				}
				currentlyOpen.dispose();
				currentlyOpen = null;
			}
		};
		return res;
	}
	
	@Override
	public boolean validateInput() {
		if (!super.validateInput())
			return false;
		
		String name = nameField.getText();
		if (name == null || name.length() == 0) {
			JOptionPane.showMessageDialog(this, "Name field is empty.");
			return false;
		}
		
		String minSizeStr = minClustSizeField.getText();
		// A blank size is accepted, and getMinClustSize then returns 0. For example, "10" passes,
		// while "0", "-3" or "abc" are rejected.
		if (!(minSizeStr == null || minSizeStr.equals(""))) {
			try {
				int size = Integer.parseInt(minSizeStr);
				if (size <= 0) {
					JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Minimal Cluster Size\" - expecting a positive integer.");
					return false;
				}
			}
			catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Minimal Cluster Size\" - expecting a positive integer.");
				return false;
			}
		}
		
		// The displayed model stays in step with defsList because every change to defsList is
		// followed by setListData.
		if (clustList.getModel().getSize() == 0) {
			JOptionPane.showMessageDialog(this, "Clusters field is empty.");
			return false;
		}
		return true;
	}

	public void valueChanged(ListSelectionEvent arg0) {
		int[] selectedInd = clustList.getSelectedIndices();
		boolean itemsSelected = (selectedInd != null) && (selectedInd.length > 0);
		editBtn.setEnabled(itemsSelected);
		removeBtn.setEnabled(itemsSelected);
	}

	/**
	 * Returns defsList itself, so changes the caller makes also change the dialog's list.
	 */
	public AbstractList<SupervisedClustDefs> getClustDefs() {
		return defsList;
	}
	
	public int getMinClustSize() {
		String minSizeStr = minClustSizeField.getText();
		// A blank field gives 0. Any other text is parsed as is, so this should be read only after
		// validateInput has accepted the field.
		if (minSizeStr == null | minSizeStr.equals(""))
			return 0;
		return Integer.parseInt(minSizeStr);
	}
	
	public String getSolName() {
		return nameField.getText(); 
	}

}
