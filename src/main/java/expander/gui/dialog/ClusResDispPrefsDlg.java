/*
 * Collects six on/off display preferences for clustering results, one check box each. Callers
 * restore earlier choices through the setters before showing the dialog and read them back through
 * the getters afterwards. Each accessor reads or sets its box's selected state directly, with no
 * stored copy.
 */
package expander.gui.dialog;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog for selecting display preferences for displaying clustering results
 */
@SuppressWarnings("serial")
public class ClusResDispPrefsDlg extends BasicDlg {

    private JCheckBox commonScaleCheck = new JCheckBox(
            "Show common scale for all mean patterns");

    private JCheckBox zeroLineCheck = new JCheckBox(
            "Display horizontal line for y=0");
    
    private JCheckBox connectAllPointsCheck;
    
    private JCheckBox showStandValsCheck = new JCheckBox(
    		"Display standardized values"); 
    
    private JCheckBox showProbesSimCheck;
    
    private JCheckBox showCondsSimCheck;

    static final String TITLE = "Grouping Results View";

    /**
     * Empty, so the base dialog gets no action buttons; together with the null listener, the check
     * boxes are the only input.
     */
    static final String[] ACTIONS = new String[]{};

    public ClusResDispPrefsDlg(JFrame owner) { 
        super(owner, TITLE, null, ACTIONS);
        
        // Field initializers run right after super(...) returns, so the boxes created at their
        // declarations already exist when all six are added below.
        connectAllPointsCheck = new JCheckBox(
                "Connect points between subsets in patterns");
        
        showProbesSimCheck = new JCheckBox("Show similarity matrix for probes");
        
		showCondsSimCheck = new JCheckBox("Show similarity matrix for conditions");

		central.add(commonScaleCheck);
		central.add(zeroLineCheck);
        
        central.add(showStandValsCheck);

        central.add(connectAllPointsCheck);
        central.add(showProbesSimCheck);
        central.add(showCondsSimCheck);
        
        central.add(new JPanel());
    }

    public boolean isCommonScale() {
        return commonScaleCheck.isSelected();
    }
    
    /**
     * setSelected changes the state without firing an ActionEvent, so restoring a saved value
     * triggers no action callbacks.
     */
    public void setCommonScale(boolean inVal) {
    	commonScaleCheck.setSelected(inVal);
    }

    /**
     * True when a horizontal line at y=0 should be drawn.
     */
    public boolean isHorizZeroDisplayed() {
        return zeroLineCheck.isSelected();
    }
    
    public boolean getConnectAllPoints() {
        return connectAllPointsCheck.isSelected();
    }
    
    public boolean getShowProbesSim() {
    	return showProbesSimCheck.isSelected();
    }
    
    public boolean getShowCondsSim() {
    	return showCondsSimCheck.isSelected();
    }
    
    public void setConnectAllPoints(boolean inVal) {
    	connectAllPointsCheck.setSelected(inVal);
    }

    public void setHorizZeroDisplayed(boolean inVal) {
    	zeroLineCheck.setSelected(inVal);
    }
    
    public void setShowProbesSim(boolean inVal) {
    	showProbesSimCheck.setSelected(inVal);
    }
    
    public void setShowCondsSim(boolean inVal) {
    	showCondsSimCheck.setSelected(inVal);
    }
    
    /**
     * Return true if standardized values needs to be displays, false if 
     * the measured values are to be displays.
     */
    public boolean getShowStandVals() {
        // True means standardized values are shown, false means measured values.
        return showStandValsCheck.isSelected();
        
    }
    
    /**
     * Set the flag for showing standardized values 
     * 
     * @param inStandVals true - display standardized values, otherwise 
     * measured values.
     */
    public void setShowStandVals(boolean inStandVals) {
    	showStandValsCheck.setSelected(inStandVals);
    }
    
}
