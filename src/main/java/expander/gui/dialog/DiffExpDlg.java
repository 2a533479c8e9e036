/*
 * Base dialog that builds a panel for two optional differential-expression filters: a minimal fold
 * change, and a minimal expression value that must hold in a chosen percentage of conditions. Each
 * filter's inputs are enabled only while its checkbox is ticked. The getters report 0 for a filter
 * that is off. Subclasses obtain the panel from createInsignificantVecsFilterPanel. The checkbox
 * and field members are null until that call, so the getters and validateInput need it to have run
 * first.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/** Dialog for getting differential expression filter parameters.*/
public class DiffExpDlg extends BasicDlg
{
    protected static final String[] ACTIONS = new String[]{"OK", "Cancel"};

    public static final int DIFFERENTIAL = 0;
    public static final int UPREGULATION = 1;
    public static final int DOWNREGULATION = 2;
    
    // Filter parameters.
	
	protected JSpinner  sigValsPerc;
    protected JCheckBox filterInsigRows;
    protected JCheckBox filterByFC;
    protected JTextField sigGEValThresh;
    protected JTextField foldChange;

    // True for dealing only with absolute gene expression values.
    // False for differentiating between negative and positive expression levels.
    protected boolean absVals;
    
    
    /**
     * 
     * @param inOwner
     * @param inTitle
     * @param inListener   Action listener for the OK/Cancel buttons.
     * @param inAbsVals    True for dealing only with absolute gene expression values.
     *                     False for differentiating between negative and positive expression levels. 
     */
    public DiffExpDlg(JFrame inOwner, String inTitle, ActionListener inListener, 
    					boolean inAbsVals, String[] inActions)
    {    	
        // The caller supplies the action labels. absVals is kept because the filter panel picks
        // its checkbox label from it and validateInput uses it to decide whether negative
        // thresholds are allowed.
        super(inOwner, inTitle, inListener, inActions);
        absVals = inAbsVals;
    }
    

    /** Creates a panel with controls in the form 'Filter out value vectors whose
     *  values are below xx in more than xx% conditions', plus a fold-change filter.    
     */
    protected ControlGroupPanel createInsignificantVecsFilterPanel()
    {  
        ControlGroupPanel res = new ControlGroupPanel(null, false);

        // The fold-change filter starts unticked with its field disabled; the listener enables the
        // field only while the box is ticked.
        filterByFC = new JCheckBox("Do not include probes with fold-change < ");
        foldChange = new JTextField(5);
        foldChange.setEnabled(false);
        filterByFC.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    boolean enable = filterByFC.isSelected();
                    foldChange.setEnabled(enable);                    
                }
            });
        res.addControl(null, filterByFC, 2, 0);
        res.addControl("", foldChange, 1, 1);        
        
        // With absolute values the label shows bars around "expression values", matching the rule
        // that the threshold then cannot be negative.
        if(absVals)
            filterInsigRows = new JCheckBox("Do not include probes with |expression values| < ");
        else
            filterInsigRows = new JCheckBox("Do not include probes with expression values < ");
        res.addControl(null, filterInsigRows, 2, 0);
        // The listener refers to sigGEValThresh and sigValsPerc before they are assigned below.
        // This works because it runs only on a user click, after this method has returned.
        filterInsigRows.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    boolean enable = filterInsigRows.isSelected();
                    sigGEValThresh.setEnabled(enable);
                    sigValsPerc.setEnabled(enable);                    
                }
            });
        sigGEValThresh = new JTextField(5);
        res.addControl("", sigGEValThresh, 1, 1);
        // Syncs the initial enabled state with the checkbox, which starts unticked, so both inputs
        // start disabled.
        sigGEValThresh.setEnabled(filterInsigRows.isSelected());

        // The spinner starts at 50 and steps by 1 within 1 to 100. Its model holds Integer values,
        // which getSigValsPerc casts back.
        SpinnerNumberModel snModel = new SpinnerNumberModel(50,1,100,1);
        sigValsPerc = new JSpinner(snModel);
        res.addControl(" in over ", sigValsPerc, 1, 1);
        sigValsPerc.setEnabled(filterInsigRows.isSelected());
        // A label with no control ends the sentence that the checkbox begins.
        res.addControl(" % of all conditions.", null, 4, 1);
        
        res.placeControls();
        res.compress();
        return res;
    }
    
    
    
    
	public int getSigValsPerc()
	{
	    // Returns 0 when the filter is off; since the spinner minimum is 1, a result of 0 always
	    // means off.
	    if (filterInsigRows.isSelected())
	        return ((Integer)sigValsPerc.getValue()).intValue();
	    else
	        return 0;
	}
	
	
	
    
    public float getSigGEValThresh()
    {
        // The text is parsed only when the filter is ticked, relying on validateInput to have
        // accepted it; otherwise the result is 0.
        if (filterInsigRows.isSelected())
            return Float.parseFloat(sigGEValThresh.getText());
        else
            return 0;
    }
    
    public float getMinExpFC()
    {
        // Both enabled and selected are required before the fold-change text is parsed; otherwise
        // the result is 0.
        if (filterByFC.isEnabled() && filterByFC.isSelected())
            return Float.parseFloat(foldChange.getText());        
        else
            return 0;        
    }
    
    
    /**
     * Validate input structure.
     */
    public boolean validateInput()
    {
        // Base-dialog checks run first; a failure there ends validation.
        if (! super.validateInput()) return false;
        // The threshold field is checked only when its filter is ticked, so leftover text in a
        // disabled field is ignored.
        if (filterInsigRows.isSelected())
        {	try
            {
                float geThresh = Float.parseFloat(sigGEValThresh.getText());
                // A negative threshold is refused only with absolute values. For example, -1.5
                // fails when absVals is true but passes when positive and negative levels are told
                // apart.
                if(absVals && geThresh < 0)
                {
                    JOptionPane.showMessageDialog(null, "Invalid input value in field " +
                            " 'Minimal GE value' (expecting a positive number)", 
                            "Input Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            catch (Exception e)
            {
                // Reached when parseFloat throws on text such as "abc" or an empty field.
                JOptionPane.showMessageDialog(null, "Invalid input value in field " +
                        " 'Minimal GE value' (expecting a number)", 
                        "Input Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        // A fold change below 0 is refused while 0 passes; unparsable text goes to the catch.
        if (filterByFC.isEnabled() && filterByFC.isSelected())
        {	try
            {
                float fc = Float.parseFloat(foldChange.getText());
                if (fc < 0)
                {
                    JOptionPane.showMessageDialog(null, "Invalid input value in field " +
                            " 'Minimal expected fold change' (expecting a positive number)", 
                            "Input Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(null, "Invalid input value in field " +
                        " 'Minimal expected fold change' (expecting a number)", 
                        "Input Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        
        // Reached when each ticked filter held a valid number, or when no filter was ticked.
        return true;
    }
}
