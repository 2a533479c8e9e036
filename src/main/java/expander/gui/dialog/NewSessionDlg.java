package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.OrganismInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog providing the options required for EXPANDER's begin new analysis
 * action. More specifically, the dialog has controls for specifying the
 * organism and the data name, and shows the gene IDs expected for the
 * selected organism.
 */
public class NewSessionDlg extends BasicDlg {
    /**
     * Appended as the last combo entry; getOrganism maps it to null, so callers get null when the
     * user picks it.
     */
    public static final OrganismInfo OTHER_ORG = new OrganismInfo ("Other", OrganismInfo.OrgID.NONE.ordinal());

    /** A combo for selecting the organism. */
    protected StringComboBox organismCombo;

    /** A text field for describing the allowed IDs of the organism. */
    private JTextField orgIDsField;
    
    protected JTextField dataNameField;
    
    
    
    public NewSessionDlg (JFrame owner, OrganismInfo inOrganism, 
	    String inDefDataName, Collection<OrganismInfo> inOrgs, 
	    String inTitle, ActionListener inListener, String[] inActions) {

	super (owner, inTitle, inListener, inActions);

	// Must run first: it assigns organismCombo, whose font the data name field copies just below.
	ControlGroupPanel panel = createOrgPanel (inOrganism, inOrgs);
	dataNameField = new JTextField (inDefDataName, 25);
	dataNameField.setFont (organismCombo.getFont());
	panel.addControl ("Data name:", dataNameField, 1, 0);
	panel.placeControls();
	central.add (panel);
	central.add (new JPanel());
    }

    
    
    
    protected ControlGroupPanel createOrgPanel (OrganismInfo inOrganism, 
	    Collection<OrganismInfo> inOrgs) {
	// Arrays.sort on Object[] uses natural order, so every OrganismInfo must be mutually
	// Comparable. OTHER_ORG is added after sorting so it always stays last.
	Object[] orgsArr = inOrgs.toArray();
	Arrays.sort (orgsArr);
	organismCombo = new StringComboBox (orgsArr);
	organismCombo.addItem (OTHER_ORG);
	// On a non-editable combo, an organism not in the list leaves the selection unchanged, while
	// null clears it.
	organismCombo.setSelectedItem (inOrganism);
	// Registered after the initial selection so that selection does not fire it. The ID field is
	// filled directly below for the starting organism instead.
	organismCombo.addActionListener (new ActionListener() {
	    public void actionPerformed (ActionEvent e) {
		OrganismInfo orgInfo = (OrganismInfo) organismCombo.getSelectedItem();
		if (orgInfo == null) {
		    return;
		}

		// Update the list of possible IDs describing the organism 
                String idType = orgInfo.getRefIds().toString();
                orgIDsField.setText (idType);
	    }
	});

        ControlGroupPanel panel = new ControlGroupPanel (null, false); 

        orgIDsField = new JTextField ("", 12);
        orgIDsField.setBorder (null);
	if (inOrganism != null) {
            String idType = inOrganism.getRefIds().toString();
            orgIDsField.setText (idType);
	}
        orgIDsField.setEditable (false);

        panel.addControl ("Organism: ", organismCombo, 
            0, 0);
        panel.addControl ("    Expected gene IDs:", orgIDsField, 1, 1);
	panel.placeControls();
	return panel;
    }

    

    /**
     * Expects an item to be selected, because the equals call is made on the selected item.
     */
    public OrganismInfo getOrganism() {
        Object item = organismCombo.getSelectedItem();
        if (item.equals (OTHER_ORG)) {
            return null;
        }
	return (OrganismInfo) organismCombo.getSelectedItem();
    }

    
    
    
    /**
     * Validates that an organism  was selected 
     */
    public boolean validateInput() {
        if (!super.validateInput()) {
            return false;
        }
        
        Object sel = organismCombo.getSelectedItem();
        if (sel == null && sel != OTHER_ORG) {
            String msg = 
                "No organism has been selected.";
            JOptionPane.showMessageDialog (this, msg);
            return false;
        }
        return true;
    }
    
    
    public String getDataName() {
	return dataNameField.getText();
    }
}
