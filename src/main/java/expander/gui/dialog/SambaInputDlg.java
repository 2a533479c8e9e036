package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for SAMBA parameters. The fields are editable only while "Use default parameters" is
 * unchecked.
 */
public class SambaInputDlg extends BasicDlg {
    private static final String TITLE = "SAMBA";
    private static final String[] ACTIONS = { "OK", "Cancel" };

    private static final String BIC_OVERLAP_FACTOR_LIMS_MSG = "Biclusters overlap factor " +
            "must be between 0 and 1.";
    private static final String HASH_SIZE_LIMS_MSG = "Hashing kernel size must be " +
            "between 1 and 7";
    private static final String MIN_MAX_HASH_SIZE_LIMS_MSG = "Maximal hashing kernel size " +
            "cannot be higher than minimal hashing kernel size";
    private static final String MAX_HASH_SIZE_MB_LIMS_MSG = "Maximal memory for hashing " +
            "must be a positive integer";
    private static final String RES_GENES_TO_HASH_LIMS_MSG = "Number of responding genes " +
            "to hash must be a positive integer";

    private JTextField coverAntiBicPriorFactorField;
    private JTextField hashCandTotPThreshField;
    private JTextField maxHashSizeMBField;
    private JTextField maxHashSizeField;
    private JTextField minHashSizeField;
    private JComboBox optFilesLocField;
    private JCheckBox useDefaultParamsCheckbox;
    private JCheckBox focusAllVarsCheckbox;
    private ControlGroupPanel cGroup;

    public SambaInputDlg(JFrame owner, ActionListener inListener) {
        super(owner, TITLE, inListener, ACTIONS);
        initControls();
    }

    public SambaInputDlg(JFrame owner, ActionListener inListener, String[] inActions) {
        super(owner, TITLE, inListener, inActions);
        initControls();
    }

    private void initControls() {
        /* add SAMBA parameters selection */
        JPanel topPanel = (JPanel) central.add(new JPanel(new GridLayout(1, 2)));
        useDefaultParamsCheckbox = new JCheckBox("Use default parameters", true);
        topPanel.add(useDefaultParamsCheckbox);
        useDefaultParamsCheckbox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Checking the box restores all defaults and discards edits. Unchecking keeps the
                // current values and enables editing.
                boolean checked = useDefaultParamsCheckbox.isSelected();
                if (checked)
                    setParamsToDefault();
                cGroup.enableControls(!checked);
            }

        });

        cGroup = (ControlGroupPanel) central.add(new ControlGroupPanel("SAMBA Parameters", true));
        focusAllVarsCheckbox = new JCheckBox("Try covering all probes");
        cGroup.addControl(null, focusAllVarsCheckbox, 2, 0);
        // Option file types are the entries of ./sambaConstOptFiles/, resolved against the working
        // directory. If the directory is missing, list() returns null and the combo stays empty.
        String[] OptFileDirNames = new File("./sambaConstOptFiles/").list();
        if (OptFileDirNames == null)
            optFilesLocField = new JComboBox();
        else
            optFilesLocField = new JComboBox(OptFileDirNames);
        cGroup.addControl("Use option files of type:", optFilesLocField, 0, 0);

        coverAntiBicPriorFactorField = new JTextField(5);
        cGroup.addControl("Overlap prior factor (0-1):", coverAntiBicPriorFactorField, 1, 0);
        hashCandTotPThreshField = new JTextField(5);
        cGroup.addControl("Responding probes to hash: ", hashCandTotPThreshField, 1, 0);

        maxHashSizeMBField = new JTextField(5);
        cGroup.addControl("Maximal memory for hashing: ", maxHashSizeMBField, 1, 0);
        cGroup.addControl("MBs", null, 4, 1);

        minHashSizeField = new JTextField(5);
        cGroup.addControl("Hashing kernel size - Minimal ", minHashSizeField, 1, 0);
        maxHashSizeField = new JTextField(5);
        cGroup.addControl("Maximal  ", maxHashSizeField, 1, 1);

        cGroup.placeControls();
        // Defaults are filled in and the controls disabled to match the checkbox, which starts
        // checked.
        setParamsToDefault();
        cGroup.enableControls(false);
        addActionsPanel();
    }

    /**
     * Set the SAMBA parameters to their default values.
     */
    protected void setParamsToDefault() {
        coverAntiBicPriorFactorField.setText("0.1");
        hashCandTotPThreshField.setText("100");
        maxHashSizeMBField.setText("100");
        maxHashSizeField.setText("4");
        minHashSizeField.setText("4");
        // On a non-editable combo, a name missing from the list leaves the selection unchanged.
        optFilesLocField.setSelectedItem("valsp_3ap");
        focusAllVarsCheckbox.setSelected(false);
    }

    /**
     * @return The bicluster overlap prior factor that the user selected. If an invalid value
     * was inserted returns -1.
     */
    public float getBicOvelapPriorFactor() {
        // -1 on a parse failure falls outside 0-1, so validateInput rejects it.
        try {
            return Float.parseFloat(coverAntiBicPriorFactorField.getText());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @return The amount of responding genes to hash that the user selected. If an invalid value
     * was inserted returns -1.
     */
    public int getRespondingGenesToHash() {
        try {
            return Integer.parseInt(hashCandTotPThreshField.getText());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @return The maximal memory to use for hashing that the user selected. If an invalid value
     * was inserted returns -1.
     */
    public int getMaxHashSizeMB() {
        try {
            return Integer.parseInt(maxHashSizeMBField.getText());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @return The maximal hash kernel size that the user selected. If an invalid value
     * was inserted returns -1.
     */
    public int getMaxHashSize() {
        try {
            return Integer.parseInt(maxHashSizeField.getText());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @return The minimal hash kernel size that the user selected. If an invalid value
     * was inserted returns -1.
     */
    public int getMinHashSize() {
        try {
            return Integer.parseInt(minHashSizeField.getText());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @return Indicates if the user selected to try covering all the probes.
     */
    public boolean getFocusAllVars() {
        return focusAllVarsCheckbox.isSelected();
    }

    /**
     * @return Indicates if The user selected to use default parameters.
     */
    public boolean getUseDefaultParams() {
        return useDefaultParamsCheckbox.isSelected();
    }

    /**
     * @return	 The file location of the option files that the user selected. 
     */
    public String getOptFilesLoc() {
        // null when the option directory was missing and the combo is empty.
        return (String) optFilesLocField.getSelectedItem();
    }

    /**
     * Check the overlap prior factor, the hashing kernel sizes, the hashing memory and the number
     * of responding genes to hash. If an invalid value was inserted, display a message to the user
     * and return false.
     */
    @Override
    public boolean validateInput() {
        // Validation also runs on the defaults, which pass every check: 0.1, kernel sizes 4 and 4,
        // 100 MB and 100 genes.
        if (!super.validateInput())
            return false;

        float bicOverlap = getBicOvelapPriorFactor();
        if ((bicOverlap < 0) || (bicOverlap > 1)) {
            JOptionPane.showMessageDialog(null, BIC_OVERLAP_FACTOR_LIMS_MSG, "Input Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int maxHashSize = getMaxHashSize();
        int minHashSize = getMinHashSize();
        // Both sizes must lie in 1..7 inclusive. A parse failure of -1 is caught here, before the
        // order check, so the message matches the fault.
        if ((maxHashSize < 1) || (maxHashSize > 7) || (minHashSize < 1) || (minHashSize > 7)) {
            JOptionPane.showMessageDialog(null, HASH_SIZE_LIMS_MSG, "Input Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Equal sizes are allowed, as in the default of 4 and 4.
        if (maxHashSize < minHashSize) {
            JOptionPane.showMessageDialog(null, MIN_MAX_HASH_SIZE_LIMS_MSG, 
                    "Input Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        int maxHashMB = getMaxHashSizeMB();
        // Zero is rejected as well as parse failures.
        if (maxHashMB <= 0) {
            JOptionPane.showMessageDialog(null, MAX_HASH_SIZE_MB_LIMS_MSG, "Input Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int respGenesToHash = getRespondingGenesToHash();
        if (respGenesToHash <= 0) {
            JOptionPane.showMessageDialog(null, RES_GENES_TO_HASH_LIMS_MSG, "Input Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

}
