/*
 * Chooses flooring by a fixed value or by a percentile. Two grouped radio buttons each enable
 * their own text field and disable the other. validateInput checks only the field of the selected
 * mode. getFloorVal and getFloorPerc return NEGATIVE_INFINITY and -1 for the mode that is not
 * selected, so callers can tell the mode from isFlooringByPerc or from these values.
 */
package expander.gui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FlooringDlg extends BasicDlg 
{
	
	private static final String TITLE = "Flooring";
	private static final String[] ACTIONS = new String[] { "OK", "Cancel" };
    
	private JTextField floorVal = null;
	private JTextField floorPerc = null;
	private JRadioButton byValBtn = null;
	private JRadioButton byPercBtn = null;
	
	public FlooringDlg(JFrame owner, ActionListener inListener) 
	{
        super(owner, TITLE, inListener, ACTIONS);
        
        initControls();
    }
	

	private void initControls() 
	{        
		// floor by value
		
        JPanel topPanel = (JPanel)central.add(new JPanel());
        
        byValBtn = new JRadioButton(" Floor value:");
        // These are action listeners, so they run on user clicks but not on programmatic
        // setSelected calls.
        byValBtn.addActionListener(
        		new ActionListener(){
        			public void actionPerformed(ActionEvent e){
        				boolean std=byValBtn.isSelected();
        				floorVal.setEnabled(std);
        				floorPerc.setEnabled(!std);   				
        			}        	
        });
        topPanel.add(byValBtn);
        
        floorVal = (JTextField)topPanel.add(new JTextField(5));

        // floor by percentile
        
        byPercBtn = new JRadioButton(" Floor percentile:");
        byPercBtn.addActionListener(
        		new ActionListener(){
        			public void actionPerformed(ActionEvent e){
        				boolean byPerc=byPercBtn.isSelected();
        				floorVal.setEnabled(!byPerc);
        				floorPerc.setEnabled(byPerc);
        			}        	
        });
        topPanel.add(byPercBtn);
        
        floorPerc = (JTextField)topPanel.add(new JTextField(5));

        
        ButtonGroup group = new ButtonGroup();
        group.add(byValBtn);
        group.add(byPercBtn);
        
        central.add(new JPanel());
        
        addActionsPanel();
        
        // setSelected fires no action event, so both fields stay enabled until the user first
        // clicks one of the buttons.
        byValBtn.setSelected(true);
        floorVal.setEnabled(true);
		floorPerc.setEnabled(true);            
    }
	
	
	/**
	 * Fills only the value field and leaves the selected mode unchanged.
	 */
	public void setPrevVals(float inVal)
	{
		floorVal.setText(Float.toString(inVal));
	}
	
	
	public boolean validateInput() 
	{
		try
		{
			// The value is parsed only as a test and then discarded; getFloorVal parses it again.
			if (byValBtn.isSelected())
					Float.parseFloat(floorVal.getText());
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "Invalid input value in field  Floor value. Expecting a number.", "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	
		try
		{
			if(byPercBtn.isSelected())
				{
					int val = Integer.parseInt(floorPerc.getText());
					// The accepted range is 1 to 100 inclusive, so 0 and 101 are both rejected.
					if (val<1 || val>100)
					{
						JOptionPane.showMessageDialog(null, "Invalid input value in field  Floor percentile. Expecting an integer between 1 and 100.", 
															 "Input Error", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			return true;
		}
		
		catch(Exception e)
		{
            // Non-integer text such as "50.5" or an empty field ends here.
            JOptionPane.showMessageDialog(null, "Invalid input value in field  Floor percentile. Expecting an integer between 1 and 100.", 
	            		                         "Input Error", JOptionPane.ERROR_MESSAGE);
    		return false;
		}
			
	}
	
	
    public float getFloorVal()
    {
    	if (! byValBtn.isSelected())
    		return Float.NEGATIVE_INFINITY;
    	
    	// Throws if the text does not parse, so this should run after validateInput.
    	return Float.parseFloat(floorVal.getText());
    }
    
    
    public int getFloorPerc()
    {
    	if (! byPercBtn.isSelected())
    		return -1;
    	
    	// Same as getFloorVal: this assumes validated text.
    	return Integer.parseInt(floorPerc.getText());
    }
    
    
    public boolean isFlooringByPerc()
    {
    	return byPercBtn.isSelected();
    }
}
