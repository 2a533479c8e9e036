package expander.gui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A dialog for setting the parameters for CLICK algorithm
 */
public class ClickClustDlg extends BasicDlg{

    private static final String TITLE = "CLICK";

    private static final String[] ACTIONS =
    new String[]{"OK", "Cancel"};

    // controls for choosing the homogeneity value
    private JRadioButton defaultHomBtn;
    private JRadioButton customHomBtn;
    private JTextField customHom;
    
    /**
     * Creates a dialog with the standard (OK & Cancel) buttons
     * @param inListener the default listener
     * @param owner The owner of this dialog.
     */
    public ClickClustDlg(JFrame owner, ActionListener inListener) { 
        super(owner, TITLE, inListener, ACTIONS);
        
        // Controls are built only after the base constructor has run, because they are added to
        // central and followed by the actions panel.
        initControls();
    }

    /**
     * Creates a dialog with the specified buttons
     * @param inListener the default listener
     * @param owner The owner of this dialog.
     * @param inActions the actions for the buttons.
     */
    public ClickClustDlg(JFrame owner, ActionListener inListener,
            String[] inActions
            ) { 
        super(owner, TITLE, inListener, inActions);
        
        initControls();
    }

    /**
     * Creates the different dialog components for user input
     */
    private void initControls() {
        defaultHomBtn = new JRadioButton("Default Homogeneity");
        customHomBtn = new JRadioButton("Homogeneity Value:");
        ButtonGroup homBtnGroup = new ButtonGroup();
        homBtnGroup.add(defaultHomBtn);
        homBtnGroup.add(customHomBtn);
        // The button group keeps exactly one of the two choices selected, and the default one
        // starts selected.
        defaultHomBtn.setSelected(true);
        
        // text field for inputting the homogeneity value
        customHom = new JTextField(5);
        // Starts disabled to match the preselected default button.
        customHom.setEnabled(false);
        
        // These two listeners keep the field editable only while the custom button is the chosen
        // one.
        defaultHomBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                customHom.setEnabled(false);
            };
        });
        
        customHomBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                customHom.setEnabled(true);
            };
        });
     
        JPanel homPanel1 = new JPanel();
        JPanel homPanel2 = new JPanel();

        homPanel1.add(defaultHomBtn);
        homPanel2.add(new JLabel("                  "));
        homPanel2.add(customHomBtn);
        homPanel2.add(customHom);
        
        // add the different parts of the dialog 
        central.add(homPanel1);
        central.add(homPanel2);
        central.add(new JPanel());
        
        addActionsPanel();
    }

    /**
     * Initializes the values displayed in the controls according to previous
     * run values
     * @param inExpHom the expected homogeneity
     */
    public void setPrevVals(float inExpHom) {
        // input is assumed to be a set of parameter values from previous run
        
        if (inExpHom >= 0 && inExpHom <= 1) { // a custom value within the valid range
            customHomBtn.setSelected(true);
            customHom.setText(Float.toString(inExpHom));
        
        } else {
            // Any value outside [0, 1] brings back the default button, including the -1 that
            // getInputExpHom returns for the default.
            defaultHomBtn.setSelected(true);
        }
    }
    
    /**
     * Returns true when the default is chosen or the custom text is a value from 0 to 1; otherwise
     * shows an error dialog and returns false.
     */
    public boolean validateInput() {
        try {
            if (defaultHomBtn.isSelected()) { // default parameter values were selected
                return true;
            }
            
            // getInputExpHom catches its own parse errors and returns -1, so unparsable custom
            // text is reported by the range message below rather than by the catch block.
            float customHomVal = getInputExpHom();
            
            if ((customHomVal < 0) || (customHomVal > 1)) {
                JOptionPane.showMessageDialog(null,
                        "Homogeneity value must be between 0 and 1."
                        , "Input Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            return true;
        } catch (Exception e) { 
            // there was a problem with the parameter values input by user 
            JOptionPane.showMessageDialog(null,
                    "Parameter values must be positive integers."
                    , "Input Error",
                    JOptionPane.ERROR_MESSAGE);
                return false;
        }
    }
    
    /**
     * Gets the homogeneity value from user input, or -1f if default value was 
     * selected
     */
    public float getInputExpHom() {
        // -1 lies outside the valid [0, 1] range, so callers can tell the default apart from any
        // custom value.
        if (defaultHomBtn.isSelected()) {
            // default value is signalled by a negative value
            return -1f;
        }
        
        try {
            return Float.parseFloat(customHom.getText());
        } catch (Exception e) {
            e.printStackTrace();
            // Unparsable text also yields -1, the same value as the default choice; validateInput
            // still rejects it because the custom button is the one selected.
            return -1f;
        }
    }

}
