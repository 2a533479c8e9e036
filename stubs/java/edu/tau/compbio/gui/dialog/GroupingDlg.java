// Stand-in for the maker's library class edu.tau.compbio.gui.dialog.GroupingDlg: the members this program calls.
package edu.tau.compbio.gui.dialog;

import edu.tau.compbio.util.OrderedHash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Lets the user define named groups of items (e.g. condition subsets): select items, type a
 * name, "Add Group". Both buttons reach the listener; Cancel's command is "  Cancel  ".
 */
public class GroupingDlg extends JDialog {

	private ArrayList<String> items;
	private boolean allowOverlap;
	private LinkedHashMap<String, Object[]> groups = new LinkedHashMap<String, Object[]>();
	private JList itemsList;
	private JList groupsList = new JList();
	private JTextField nameField = new JTextField(12);

	/**
	 * @param inAllowOverlap whether an item may belong to several groups
	 */
	public GroupingDlg(JFrame inOwner, String inTitle, boolean inModal, ArrayList<String> inItems, ActionListener inListener, boolean inAllowOverlap) {
		super(inOwner, inTitle, inModal);
		items = inItems;
		allowOverlap = inAllowOverlap;
		itemsList = new JList(inItems.toArray());
		JButton addBtn = new JButton("Add Group >>");
		JButton removeBtn = new JButton("<< Remove Group");
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAdd();
			}
		});
		removeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ArrayList<String> names = new ArrayList<String>(groups.keySet());
				for (int i : groupsList.getSelectedIndices())
					groups.remove(names.get(i));
				refresh();
			}
		});
		JPanel middle = new JPanel(new GridLayout(0, 1, 4, 4));
		middle.add(new JLabel("Group name:"));
		middle.add(nameField);
		middle.add(addBtn);
		middle.add(removeBtn);
		JPanel middleTop = new JPanel(new BorderLayout());
		middleTop.add(middle, BorderLayout.NORTH);
		JPanel body = new JPanel(new BorderLayout(6, 6));
		body.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		body.add(scroll(itemsList, "Items"), BorderLayout.WEST);
		body.add(middleTop, BorderLayout.CENTER);
		body.add(scroll(groupsList, "Groups"), BorderLayout.EAST);
		JPanel btns = new JPanel();
		for (String action : new String[] {"  OK  ", "  Cancel  "}) {
			JButton btn = new JButton(action);
			btn.addActionListener(inListener);
			btns.add(btn);
		}
		getContentPane().add(body, BorderLayout.CENTER);
		getContentPane().add(btns, BorderLayout.SOUTH);
	}

	private static JScrollPane scroll(JList inList, String inTitle) {
		JScrollPane res = new JScrollPane(inList);
		res.setPreferredSize(new Dimension(220, 200));
		res.setBorder(BorderFactory.createTitledBorder(inTitle));
		return res;
	}

	private void onAdd() {
		String name = nameField.getText().trim();
		List sel = itemsList.getSelectedValuesList();
		String err = null;
		if (name.length() == 0)
			err = "Please type a group name.";
		else if (groups.containsKey(name))
			err = "A group named \"" + name + "\" already exists.";
		else if (sel.isEmpty())
			err = "Please select the group's items.";
		for (int i = 0; err == null && !allowOverlap && i < sel.size(); i++)
			for (Object[] group : groups.values())
				for (Object item : group)
					if (item.equals(sel.get(i)))
						err = "\"" + item + "\" already belongs to a group.";
		if (err != null) {
			JOptionPane.showMessageDialog(this, err);
			return;
		}
		groups.put(name, sel.toArray());
		nameField.setText("");
		itemsList.clearSelection();
		refresh();
	}

	private void refresh() {
		ArrayList<String> lines = new ArrayList<String>();
		for (String name : groups.keySet()) {
			ArrayList<String> members = new ArrayList<String>();
			for (Object item : groups.get(name))
				members.add(String.valueOf(item));
			lines.add(name + ": " + String.join(", ", members));
		}
		groupsList.setListData(lines.toArray());
	}

	/** Group name to its items (Object[], AbstractList or other Collection); items not offered are left out. */
	public void setGrouping(Hashtable inGroups) {
		groups.clear();
		Collection keys = (inGroups instanceof OrderedHash) ? ((OrderedHash)inGroups).getOrderedKeys() : inGroups.keySet();
		for (Object key : keys) {
			Object val = inGroups.get(key);
			Object[] members = (val instanceof Collection) ? ((Collection)val).toArray() : (Object[])val;
			ArrayList<Object> kept = new ArrayList<Object>();
			for (Object m : members)
				if (items.contains(m))
					kept.add(m);
			groups.put(key.toString(), kept.toArray());
		}
		refresh();
	}

	/** Group name to its items (Object[]), in definition order. */
	public OrderedHash getGroups() {
		OrderedHash<String, Object[]> res = new OrderedHash<String, Object[]>();
		for (String name : groups.keySet())
			res.put(name, groups.get(name));
		return res;
	}

	public int getGroupCount() {
		return groups.size();
	}
}
