/*
 * Builds a dialog that collects a fold-change threshold, a minimum number of conditions, and the
 * base to compare against: a chosen condition, the minimal value or, optionally, the reference.
 * Both constructors pass the title and actions to BasicDlg, then initControls fills the inherited
 * central panel. validateInput reads the two text fields through the getters, which return -1 when
 * parsing fails, so bad text fails the same range checks. getSelBaseArray and setPrevValues share
 * one text encoding of the base choice: a combo item, "Condition with minimal GE" or "Reference
 * value".
 */
package expander.gui.dialog;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicButtonListener;

public class FilterFoldDlg extends BasicDlg 
{
	
	private static final String TITLE = "Data Fold Change Filter";
	private static final String[] ACTIONS = new String[] { "OK", "Cancel" };
	
	private JTextField fold = null;
    private JTextField condNum = null;
    private JRadioButton baseCondBtn = null;
    private JRadioButton minValCondBtn = null;
    private JRadioButton refBtn = null;
    private JComboBox conditionsCombo = null;
    
	public FilterFoldDlg(JFrame owner, ActionListener inListener, String[] inBaseConds, boolean inAllowRefAsBase) 
	{
        super(owner, TITLE, inListener, ACTIONS);
        
        initControls(inBaseConds, inAllowRefAsBase);
    }
	
	
	public FilterFoldDlg(JFrame owner, ActionListener inListener, String[] inBaseConds, boolean inAllowRefAsBase, String[] inActions) 
	{
        super(owner, TITLE, inListener, inActions);
        
        initControls(inBaseConds, inAllowRefAsBase);
    }
	
	
	private void initControls(String[] inBaseConds, boolean inAllowRefAsBase) 
	{
        // Defaults shown on open: a 2-fold change in at least 1 condition.
        fold = new JTextField("2", 3);
        condNum = new JTextField("1",3);
        
        JPanel foldPanel = (JPanel)central.add(new JPanel());
        foldPanel.add(new JLabel("Select probes that change by "));
        foldPanel.add(fold);
        foldPanel.add(new JLabel("fold in at least "));
       
        foldPanel.add(condNum);
        foldPanel.add(new JLabel("conditions "));
        
        // The two-column grid pairs each radio button with a right-hand cell; the empty panel
        // added below fills the cell beside the minimal-value button, so an optional reference
        // button starts a new row on the left.
        JPanel btnsPanel = (JPanel)central.add(new JPanel(new GridLayout(0, 2)));
        baseCondBtn = (JRadioButton)btnsPanel.add(new JRadioButton("Select base condition"));
        JPanel comboPanel = (JPanel)btnsPanel.add(new JPanel());
        conditionsCombo = (JComboBox)comboPanel.add(new JComboBox(inBaseConds));
        conditionsCombo.setMaximumSize(new Dimension(100,20));
        minValCondBtn = (JRadioButton)btnsPanel.add(new JRadioButton("Use minimal value as base value"));
        btnsPanel.add(new JPanel()); // empty panel for alignment 
        
        ButtonGroup group = new ButtonGroup();
        group.add(baseCondBtn);
        group.add(minValCondBtn);

        // Keeps the combo enabled only while the base-condition button is selected; a change
        // listener also fires on programmatic setSelected calls, such as the one in the else
        // branch below.
        baseCondBtn.addChangeListener(new BasicButtonListener(baseCondBtn){
            public void stateChanged(ChangeEvent e){
                if (baseCondBtn.isSelected()){
                	conditionsCombo.setEnabled(true);
                }else{
                	conditionsCombo.setEnabled(false);
                }
            }        	
        });
        
        // Here baseCondBtn never becomes selected, so its listener never runs and the combo must
        // be disabled by hand; in the else branch, selecting baseCondBtn enables the combo through
        // the listener.
        if(inAllowRefAsBase)
        {
        	refBtn = (JRadioButton)btnsPanel.add(new JRadioButton("Use reference as base value"));
        	group.add(refBtn);
        	refBtn.setSelected(true);
        	conditionsCombo.setEnabled(false);
        }
        else
        	baseCondBtn.setSelected(true);
        
        central.add(new JPanel());
        addActionsPanel();
    }
	
	
	
	
	public boolean validateInput()
	{
		float foldVal = getExpFoldChange();
		int minConds = getExpNumOfDifferencialConds();
		
		// Unparseable text arrives here as -1, e.g. "abc" gives -1 and the error is shown.
		if(minConds < 1)
		{
			JOptionPane.showMessageDialog(null, "Invalid input value in field 'minimal number of conditions'" +
            " - expecting an integer >= 1", "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Only values below 1 are rejected, including -1 from unparseable text; a value of exactly
		// 1 passes.
		if(foldVal < 1)
		{
			JOptionPane.showMessageDialog(null, "Invalid input value in field 'expected fold change'" +
            " - expecting a number > 1", "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	
    public float getExpFoldChange()
    {			
		try
		{
			// Any parse failure, such as an empty field, prints the trace and yields -1, which
			// validateInput treats as invalid.
			return Float.parseFloat(fold.getText());
		}
			
		catch (Exception e) 
		{
			e.printStackTrace();
			return -1;
		}   		
    }
    

    public int getExpNumOfDifferencialConds()
    {			
		try
		{
			return Integer.parseInt(condNum.getText());
		}
			
		catch (Exception e) 
		{
			e.printStackTrace();
			return -1;
		}   		
    }
        
    
    
    /**
     * Checks in order: base condition first, then minimal value; any other state returns the
     * reference string.
     */
    public String getSelBaseArray()
    {
		if(baseCondBtn.isSelected())
    		return (String)conditionsCombo.getSelectedItem();
		
		if(minValCondBtn.isSelected())
			return "Condition with minimal GE";
		
		return "Reference value";
    }
    
    
    public void setPrevValues(float inExpFold, int inMinCondNum, String inBaseArray)
    {
    	fold.setText(Float.toString(inExpFold));
    	condNum.setText(Integer.toString(inMinCondNum));
    	
    	// inBaseArray must be non-null, and refBtn exists only when the dialog was built with
    	// inAllowRefAsBase, so "Reference value" should only be passed in that case.
    	if(inBaseArray.equals("Reference value"))
    		refBtn.setSelected(true);
    	else
    		if(inBaseArray.equals("Condition with minimal GE"))
        		minValCondBtn.setSelected(true);
    		else
    		{
    			// Any other string is taken as the name of a condition in the combo.
    			conditionsCombo.setSelectedItem(inBaseArray);
    			baseCondBtn.setSelected(true);
    		}
    }
    
}
