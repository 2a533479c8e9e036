/*
 * Dialog for one rule-based grouping definition: a name, up and down thresholds, and a role combo
 * for each condition. An existing definition fills the fields at construction and is updated in
 * place by getClustDefs, while a null one produces a new object. Callers register names already in
 * use through addIllegalNames, let validateInput check the entries, and then call getClustDefs.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.SupervisedClustDefs;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Edits one rule of rule-based grouping: a name, up and down thresholds and the up, down and
 * steady conditions (a probe fits if it is at least the up value in every up condition, at most
 * the down value in every down one, and strictly between them in every steady one).
 */
public class SupervisedClustDefsDlg extends BasicDlg {

	private static final String[] ACTIONS = {"OK", "Cancel"};
	/**
	 * The index of a role in this array is the code used everywhere else: 0 Ignore, 1 Up, 2 Down,
	 * 3 Steady.
	 */
	private static final String[] ROLES = {"Ignore", "Up", "Down", "Steady"};

	private JTextField nameField = new JTextField(20);
	private JTextField upValField = new JTextField("1", 5);
	private JTextField downValField = new JTextField("-1", 5);
	private String[] condTitles;
	private JComboBox[] roleCombos;
	private Set<String> illegalNames = new HashSet<String>();
	/** The rule edited, or null for a new one. */
	private SupervisedClustDefs editedDefs;

	public SupervisedClustDefsDlg(JFrame owner, String[] inCondTitles, ActionListener inListener) {
		this(owner, inCondTitles, inListener, null);
	}

	/** Opens the dialog on an existing definition, which OK then updates in place. */
	public SupervisedClustDefsDlg(JFrame owner, String[] inCondTitles, ActionListener inListener,
			SupervisedClustDefs inDefs) {
		super(owner, "Group Definition", inListener, ACTIONS);
		condTitles = inCondTitles;
		editedDefs = inDefs;
		ControlGroupPanel topPanel = new ControlGroupPanel(null, false);
		topPanel.addControl("Group name:", nameField, 1, 0);
		topPanel.addControl("Up: value at least", upValField, 1, 0);
		topPanel.addControl("Down: value at most", downValField, 1, 0);
		topPanel.placeControls();
		central.add(topPanel);

		ControlGroupPanel condsPanel = new ControlGroupPanel(null, false);
		roleCombos = new JComboBox[condTitles.length];
		for (int i = 0; i < condTitles.length; i++) {
			roleCombos[i] = new JComboBox(ROLES);
			condsPanel.addControl(condTitles[i], roleCombos[i], 0, 0);
		}
		condsPanel.placeControls();
		JScrollPane scroll = new JScrollPane(condsPanel);
		// The scroll height is the panel's height plus 25, up to 300. A 120-pixel panel gives 145,
		// and taller panels scroll at 300.
		scroll.setPreferredSize(new Dimension(320, Math.min(300, condsPanel.getPreferredSize().height + 25)));
		central.add(scroll);

		if (inDefs != null) {
			nameField.setText(inDefs.name);
			upValField.setText(Float.toString(inDefs.upVal));
			downValField.setText(Float.toString(inDefs.downVal));
			// If a condition appears in several of the definition's sets, up wins over down and
			// down over steady. Conditions in none stay at index 0, Ignore.
			for (int i = 0; i < condTitles.length; i++) {
				if (inDefs.upConds.contains(condTitles[i])) roleCombos[i].setSelectedIndex(1);
				else if (inDefs.downConds.contains(condTitles[i])) roleCombos[i].setSelectedIndex(2);
				else if (inDefs.steadyConds.contains(condTitles[i])) roleCombos[i].setSelectedIndex(3);
			}
		}
		addActionsPanel();
	}

	/** Names the definition may not take (the edited definition keeps its own name). */
	public void addIllegalNames(String[] inNames) {
		illegalNames.addAll(Arrays.asList(inNames));
		// Taking the edited definition's own name back out lets the user keep that name when
		// saving.
		if (editedDefs != null)
			illegalNames.remove(editedDefs.name);
	}

	public boolean validateInput() {
		if (!super.validateInput())
			return false;
		String name = nameField.getText().trim();
		// The name is trimmed first, so a name of only spaces is rejected.
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, "Group name field is empty.");
			return false;
		}
		if (illegalNames.contains(name)) {
			JOptionPane.showMessageDialog(this, "A group named \"" + name + "\" already exists.");
			return false;
		}
		float up, down;
		try {
			up = Float.parseFloat(upValField.getText());
			down = Float.parseFloat(downValField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, "Up and down values must be numbers.");
			return false;
		}
		boolean anyCond = false, steady = false;
		for (JComboBox combo : roleCombos) {
			anyCond |= combo.getSelectedIndex() > 0;
			steady |= combo.getSelectedIndex() == 3;
		}
		if (!anyCond) {
			JOptionPane.showMessageDialog(this, "No condition was given a role.");
			return false;
		}
		// Steady needs a value strictly between down and up. Up 1 with down -1 passes, while equal
		// values such as 0 and 0 leave no such value and are rejected. Without steady conditions,
		// down may be at least up.
		if (steady && down >= up) {
			JOptionPane.showMessageDialog(this, "Steady conditions need the down value below the up value.");
			return false;
		}
		return true;
	}

	/** The definition entered: the edited one, updated, or a new one. Read after validateInput. */
	public ArrayList<SupervisedClustDefs> getClustDefs() {
		// With an edited definition this changes the caller's object itself. The parses here rely
		// on validateInput having already accepted both fields.
		SupervisedClustDefs defs = (editedDefs == null) ? new SupervisedClustDefs() : editedDefs;
		defs.name = nameField.getText().trim();
		defs.upVal = Float.parseFloat(upValField.getText());
		defs.downVal = Float.parseFloat(downValField.getText());
		// The role sets are emptied before they are refilled, so roles that were removed in the
		// dialog do not remain.
		defs.upConds.clear();
		defs.downConds.clear();
		defs.steadyConds.clear();
		for (int i = 0; i < condTitles.length; i++) {
			int role = roleCombos[i].getSelectedIndex();
			if (role == 1) defs.upConds.add(condTitles[i]);
			else if (role == 2) defs.downConds.add(condTitles[i]);
			else if (role == 3) defs.steadyConds.add(condTitles[i]);
		}
		// The single definition is returned in a one-element list.
		ArrayList<SupervisedClustDefs> res = new ArrayList<SupervisedClustDefs>();
		res.add(defs);
		return res;
	}
}
