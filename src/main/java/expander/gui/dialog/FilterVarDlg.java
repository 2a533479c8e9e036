/*
 * Asks how many genes with the highest variation to keep, showing 600 by default. validateInput
 * requires the field to parse as a non-negative integer no larger than maxExpProbeNum, which
 * callers set through setMaxExpProbeNum and which has no upper bound until then.
 * getInputExpProbeNum parses without a guard, so it should only be called after validateInput
 * succeeds.
 */
package expander.gui.dialog;

import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FilterVarDlg extends BasicDlg 
{
	
	private static final String TITLE = "Data Variation Filter";
	private static final String[] ACTIONS = new String[] { "OK", "Cancel" };
    
	private JTextField expProbeNum = null;
    private int maxExpProbeNum = Integer.MAX_VALUE;
    /**
     * Read only once, when initControls fills the field, so calling setDefProbeNum after
     * construction does not change the text shown.
     */
    private int defNumOfSurvivers = 600;
    
	
	public FilterVarDlg(JFrame owner, ActionListener inListener) 
	{
        super(owner, TITLE, inListener, ACTIONS);
        
        initControls();
    }
	

	public FilterVarDlg(JFrame owner, ActionListener inListener, String[] inActions) 
	{
        super(owner, TITLE, inListener, inActions);
        
        initControls();
    }
	
	
	private void initControls() 
	{
        JPanel topPanel = (JPanel)central.add(new JPanel());
        topPanel.add(new JLabel("Select "));
        expProbeNum = (JTextField)topPanel.add(new JTextField(Integer.toString(defNumOfSurvivers),5));
        topPanel.add(new JLabel("genes with highest variation."));     
     
        central.add(new JPanel());
        addActionsPanel();
    }
	
	
	public void setPrevVals(int inExpNumOfProbes)
	{
		expProbeNum.setText(Integer.toString(inExpNumOfProbes));
	}
	
	
	public boolean validateInput() 
	{
		int probeNumVal;
		
		try
		{
			probeNumVal = Integer.parseInt(expProbeNum.getText());
			
			// Zero is accepted; only negative counts are rejected.
			if(probeNumVal < 0)
			{	
	            JOptionPane.showMessageDialog(null, "Unexpected input value.", "Input Error", JOptionPane.ERROR_MESSAGE);
	    		return false;
			}
			
			if(probeNumVal > maxExpProbeNum)
			{	
	            JOptionPane.showMessageDialog(null, "Unexpected input value: The size of filtered dataset cannot exceed " +
	            		"the total number of probes.", "Input Error", JOptionPane.ERROR_MESSAGE);
	    		return false;
			}
		}
		
		catch(Exception e)
		{
            // Reached when the text is empty or not an integer, e.g. "6OO" or "600.5".
            JOptionPane.showMessageDialog(null, "Unexpected input value.", "Input Error", JOptionPane.ERROR_MESSAGE);
    		return false;
		}
		
		return true;
	}
	
	
    public int getInputExpProbeNum()
    {
    	return Integer.parseInt(expProbeNum.getText());
    } 
    
    
    public void setMaxExpProbeNum(int maxExpProbeNum)
    {
    	this.maxExpProbeNum = maxExpProbeNum;
    }
    
    
    public int getDefProbeNum()
    {
    	return defNumOfSurvivers;
    }


	public void setDefProbeNum(int defProbeNum) 
	{
		defNumOfSurvivers = defProbeNum;
	}
}
