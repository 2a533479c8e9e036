/*
 * Collects the inputs for a Degas run: two groups of conditions that must not overlap, a network
 * file, and numeric and enum run parameters. These are laid out as three control groups above the
 * OK/Cancel actions. Each condition group has its own reusable ConditionsSelDlg. OK in that
 * sub-dialog stores the flattened selection in a field and shows it comma-separated in a read-only
 * text area, while Cancel keeps the earlier choice. Call validateInput before reading the getters,
 * because the numeric getters parse the text fields again and throw NumberFormatException on text
 * that validation would reject.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;
import edu.tau.compbio.interaction.finders.degas.DegasFinder;
import edu.tau.compbio.util.CollectionUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** Dialog for the Degas analysis parameters. */
public class DegasDlg extends BasicDlg
{
    private static final String   TITLE   = "Degas";
    private static final String[] ACTIONS = new String[]{"OK", "Cancel"};
    
    /**
     * Public key under which the network file combo is stored in comboHash; the same text is also
     * the load-file panel's label.
     */
    public static final String NETWORK_FILE_INPUT = "Network file";
    
    /**
     * Defaults shown in the run parameter fields and combos when the dialog opens; the user may
     * overwrite them before OK.
     */
    private static final float DEF_DYSREG_RATIO    = 1.3f;
    private static final float DEF_DYSREG_SIG_THRESH = 0.05f;
    private static final int   DEF_MAX_MODUELS    = 1;
    private static final DegasFinder.DysregulationDirection DEF_DIRECTION = 
            DegasFinder.DysregulationDirection.EITHER;
    private static final DegasFinder.DegasAlgorithm      DEF_OPT_ALG   = 
            DegasFinder.DegasAlgorithm.CUSP;
    
    // Panel for choosing the network file to load.
    private LoadFilePanel networkFilePanel;    
    
    /**
     * Read-only text areas mirror conds1 and conds2; validateInput rejects the dialog if either is
     * still empty.
     */
    private JTextArea controlCondsSel;
    private JTextArea caseCondsSel;
    /**
     * Sub-dialogs are created once in createCondGroupsPanel and only hidden afterwards, so each
     * keeps its last selection between openings.
     */
    private ConditionsSelDlg controlCondsDlg;
    // The selections at each dialog's last OK; Cancel leaves them.
    private String[] conds1 = new String[0], conds2 = new String[0];
    private ConditionsSelDlg caseCondsDlg;
    private JButton controlCondsBtn;
    private JButton caseCondsBtn;
    private JTextField sigThreshField; 
    private JTextField ratioField;   
    private JTextField maxModulesField;
    /**
     * Raw combos hold enum constants; getOptAlg and getDirection cast the selected item back to
     * the enum type.
     */
    private JComboBox directionCombo;
    private JComboBox optAlgCombo;
    
    
    /**
     * 
     * @param inOwner
     * @param inListener   Action listener for the OK/Cancel buttons.
     */
    public DegasDlg(JFrame    inOwner, 
                    String    inCurNetworkPath,
                    String[][] inConds,
                    String[]  inSeries,
                    ActionListener inListener)
    {        
        super(inOwner, TITLE, inListener, ACTIONS);
        // Builds every panel after the base dialog has been set up with the title, the listener
        // and the OK/Cancel labels.
        initControls(inCurNetworkPath, inConds, inSeries);        
    }
    
    @SuppressWarnings("unchecked")
    private void initControls(String     inCurNetworkPath, 
                              String[][] inConds, 
                              String[]   inSeries) {
        // The three groups are added to central in this order: conditions, network file, run
        // parameters.
        ControlGroupPanel condsPanel = createCondGroupsPanel(inSeries, inConds);
        networkFilePanel = 
                new LoadFilePanel(null, NETWORK_FILE_INPUT, false);        
        comboHash.put(NETWORK_FILE_INPUT, 
                      networkFilePanel.getFileNameCombo());
        // A known network path is preset and the file controls are disabled, so the run uses the
        // given network; with null the user must pick a file.
        if (inCurNetworkPath != null) {
            networkFilePanel.setSelectedPath(inCurNetworkPath);
            networkFilePanel.enableControls(false);        
        }
        ControlGroupPanel runParamsPanel = createRunParamsPanel();
        central.add(condsPanel);
        central.add(networkFilePanel);
        central.add(runParamsPanel);
        
        central.add(new JPanel());
        // The actions panel is added after all the groups.
        addActionsPanel();
    }
    
    
    private ControlGroupPanel createCondGroupsPanel(String[] allSeries, 
                                                    String[][] allConds) {
        ControlGroupPanel resPanel = 
                new ControlGroupPanel("Condition Groups", true);
        // Create conditions group selection dialog.
        ActionListener condsSelDlg1Listener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Only OK stores the selection; any other command just hides the sub-dialog,
                    // leaving conds1 and the shown text as they were.
                    if (e.getActionCommand().equals("OK"))
                    {
                    	// Assigning conds1 here keeps the field and the text area in step;
                    	// validateInput's overlap check and getControlConds read the field, not
                    	// the text.
                    	String[] conds = conds1 = controlCondsDlg.getFlatCondSel();                    	
                    	String txt = Arrays.toString(conds);
                    	// Arrays.toString wraps the list in brackets, which are cut off: {"a","b"}
                    	// gives "[a, b]" and then "a, b". An empty selection gives "[]" and then
                    	// "", which validateInput rejects as an empty group.
                    	txt = txt.substring(1, txt.length()-1);
                        controlCondsSel.setText(txt);                    
                    }
                    controlCondsDlg.setVisible(false);
                }
            };
        ActionListener condsSelDlg2Listener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (e.getActionCommand().equals("OK"))
                    {
                        String[] conds = conds2 = caseCondsDlg.getFlatCondSel();                    	
                    	String txt = Arrays.toString(conds);
                    	txt = txt.substring(1, txt.length()-1);
                        caseCondsSel.setText(txt);
                        invalidate();
                    }
                    caseCondsDlg.setVisible(false);
                }
            };
            
        // Both sub-dialogs get all series and conditions with false for the default-selection
        // flag, so either group can pick any condition; validateInput then rules out overlap.
        controlCondsDlg = new ConditionsSelDlg((JFrame)getOwner(), allSeries, 
                                               allConds, false, 
                                               condsSelDlg1Listener);
        // Packed and centred on this dialog once here; the Select buttons only toggle visibility.
        controlCondsDlg.pack();
        controlCondsDlg.setLocationRelativeTo(this);
        
        caseCondsDlg = new ConditionsSelDlg((JFrame)getOwner(), allSeries, 
                                            allConds, false, 
                                            condsSelDlg2Listener);
        caseCondsDlg.pack();
        caseCondsDlg.setLocationRelativeTo(this);
        
        // Two rows by 25 columns, not editable, so the text changes only through a sub-dialog's
        // OK.
        controlCondsSel = new JTextArea(2, 25);
        controlCondsSel.setEditable(false);
        caseCondsSel = new JTextArea(2, 25);
        caseCondsSel.setEditable(false);
        // Select only shows the sub-dialog; the chosen conditions arrive through its listener
        // above.
        controlCondsBtn = new JButton("Select");
        controlCondsBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)                            
            {
                controlCondsDlg.setVisible(true);
            }
        });      
        caseCondsBtn = new JButton("Select");
        caseCondsBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)                            
            {
                caseCondsDlg.setVisible(true);
            }
        });      
        resPanel.addControl("Control conditions: ", 
        		            new JScrollPane(controlCondsSel), 0, 0);
        resPanel.addControl(null, controlCondsBtn, 2, 1);
        resPanel.addControl("Case conditions   : ", new JScrollPane(caseCondsSel), 0, 0);
        resPanel.addControl(null, caseCondsBtn, 2, 1);
        
        // Lays out the controls once all four have been added.
        resPanel.placeControls();
        return resPanel;
    }
    
    
    private ControlGroupPanel createRunParamsPanel() {
        ControlGroupPanel resPanel = 
                new ControlGroupPanel("", false);
        
        // Both combos list every enum constant and start on the default; the selection is read
        // back only through the getters.
        directionCombo = 
                new JComboBox<DegasFinder.DysregulationDirection>(DegasFinder.DysregulationDirection.values());
        directionCombo.setSelectedItem(DEF_DIRECTION);
        resPanel.addControl("Dysregulation direction", directionCombo, 0, 0);
        
        sigThreshField = new JTextField(5);
        // Float.toString(0.05f) gives "0.05", which validateInput later accepts.
        sigThreshField.setText(Float.toString(DEF_DYSREG_SIG_THRESH));
        resPanel.addControl("Dysregulation significance threshold", 
                            sigThreshField, 1, 0);
       
        ratioField = new JTextField(5);
        ratioField.setText(Float.toString(DEF_DYSREG_RATIO));
        resPanel.addControl("Dysregulation ratio", ratioField, 1, 0);
        
        optAlgCombo = 
                new JComboBox<DegasFinder.DegasAlgorithm>(DegasFinder.DegasAlgorithm.values());
        optAlgCombo.setSelectedItem(DEF_OPT_ALG);
        resPanel.addControl("Optimization algorithm", optAlgCombo, 0, 0);

        maxModulesField = new JTextField(5);
        maxModulesField.setText(Integer.toString(DEF_MAX_MODUELS));
        resPanel.addControl("Maximal number of modules", maxModulesField, 1, 0);
        
        resPanel.placeControls();
        return resPanel;
    }
    
    
    /**
     * Validate input structure.
     */
    public boolean validateInput() {
        // Base-dialog checks run first; any failure ends validation here.
        if (! super.validateInput()) {
            return false;
        }
        if (! networkFilePanel.isPathValid()) {
            JOptionPane.showMessageDialog(null, "Invalid path for network file");
            return false;
        }
        if (controlCondsSel != null) {	
			String txt = controlCondsSel.getText();		    
		    // Empty text means OK was never pressed in that sub-dialog, or it was pressed with
		    // nothing selected.
		    if (txt == null || txt.length() == 0) {			                
		        JOptionPane.showMessageDialog(this, "Control conditions group is empty");
                return false;
		    }		    
		    txt = caseCondsSel.getText();
		    if (txt == null || txt.length() == 0) {
		        JOptionPane.showMessageDialog(this, "Case conditions group is empty");
		        return false;
		    }		    
		    // The overlap test uses the stored arrays. For example, control {c1, c2} and case {c2,
		    // c3} share c2, so a positive sizeOverlap rejects the input.
		    Set<String> condsSel1 = new HashSet<String>(Arrays.asList(conds1));
		    Set<String> condsSel2 = new HashSet<String>(Arrays.asList(conds2));
		    if (CollectionUtil.sizeOverlap(condsSel1, condsSel2) > 0) {		    	
		        JOptionPane.showMessageDialog(this, "Condition groups overlap");
		        return false;
		    }
        }
        else {
        	return true;
        }
        try {
            // The range is inclusive: 0 and 1 pass, 1.5 fails. Text like "abc" makes parseFloat
            // throw, and the catch shows the same message.
            float sigThresh = Float.parseFloat(sigThreshField.getText());
            if (sigThresh < 0 || sigThresh > 1) {
                JOptionPane.showMessageDialog(this, 
                              "Dysregulation significance threshold field must contain "
                            + "a number between 0 and 1");
                return false;
            }
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(this, 
                          "Dysregulation significance threshold field must contain " +
                          "a number between 0 and 1");
            return false;
        }        
        try {
            // Only values below 0 are rejected, so 0 passes; unparsable text goes to the catch.
            float dysregRatio = Float.parseFloat(ratioField.getText());
            if (dysregRatio <  0) {
                JOptionPane.showMessageDialog(this, 
                        "Dysregulation ratio field must contain a positive number");
                return false;
            }
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(this, 
                    "Dysregulation ratio field must contain a positive number");
            return false;
        }
        try {
            // parseInt rejects "2.5" through the catch, and 0 or negatives fail the check, so only
            // whole numbers of 1 or more pass.
            int maxModules = Integer.parseInt(maxModulesField.getText());
            if (maxModules <= 0) {
                JOptionPane.showMessageDialog(this, 
                        "Maximun number of moduled field must contain a positive integer");
                return false;
            }
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(this, 
                    "Maximun number of moduled field must contain a positive integer");
            return false;
        }
        return true;
    }
            
    
    public String getNetworkPath() {
        // The path comes straight from the load-file panel, whether preset in initControls or
        // picked by the user.
        return networkFilePanel.getSelectedPath();
    }
    
    
    public String[] getControlConds()
    {
        // Returns the array stored at the control sub-dialog's last OK, or an empty array if OK
        // was never pressed.
        return conds1;	
    }
    
    
    public String[] getCaseConds()
    {
        return conds2;	
    }
	
    
    public float getSigThresh()     { 
        // Parses the field on every call; only text that passed validateInput is sure to parse.
        return Float.parseFloat(sigThreshField.getText()); 
    }
    
    
    public float getDysregRatio()     { 
        return Float.parseFloat(ratioField.getText()); 
    }


    public int getMaxModules()  {
        // Like getSigThresh, this re-parses on each call and relies on validateInput having
        // accepted the field.
        return Integer.parseInt(maxModulesField.getText()); 
    }
    
    
    public DegasFinder.DegasAlgorithm getOptAlg() { 
        return (DegasFinder.DegasAlgorithm)optAlgCombo.getSelectedItem(); 
    }
    
    
    public DegasFinder.DysregulationDirection getDirection() {
        return (DegasFinder.DysregulationDirection)directionCombo.getSelectedItem();
    }
}
