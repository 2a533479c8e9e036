package expander.gui.dialog;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog with OK and Cancel buttons and one labelled combo box.
 */
public class ComboDlg extends BasicDlg {

    private static final String[] ACTIONS =
	new String[]{"OK", "Cancel"};

    public static final String COMBO_ID = "Combo";
    private JComboBox itemsCombo = new JComboBox();

	/**
	 * Creates a dialog with the specified buttons, and a combo box for selection
	 * @param inTitle the dialog's title
	 * @param inLabel the label for the combo
	 * @param inListener the default listener
	 * @param owner The owner frame of this dialog.
	 */
    public ComboDlg(JFrame owner, String inTitle, String inLabel,
	    ActionListener inListener) {
	super(owner, inTitle, inListener, ACTIONS);
	// Stored in comboHash under COMBO_ID. The combo is created empty, so getSelection returns null
	// until items are added.
	comboHash.put(COMBO_ID, itemsCombo); // store it in combo list for later retrival
	// Container.add returns its argument, so the cast gives back the new panel.
	JPanel comboPanel = (JPanel)central.add(new JPanel());
    comboPanel.add(new JLabel(inLabel));
    comboPanel.add(itemsCombo);
	super.addActionsPanel();
    }

    /**
     * Get the selected combo box item
     */
    public Object getSelection() {
	return itemsCombo.getSelectedItem();
    }
}
