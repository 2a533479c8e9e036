/*
 * Asks for the minimum number of conditions in which a probe must have a 'Present' call.
 * validateInput accepts only an integer from 1 to maxExpPcallsNum, and getInputExpectedPcallsNum
 * returns it. setPrevVals refills the field, and setMaxExpPcallsNum sets the upper bound.
 */
package expander.gui.dialog;

import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FilterDetectionDlg extends BasicDlg
{	
	private static final String TITLE="Data Detection Calls Filter";
	private static final String[] ACTIONS={"OK", "Cancel"};
	
	private JTextField expectedPcallsNum;
	/**
	 * With no call to setMaxExpPcallsNum, any positive integer passes validation.
	 */
	private int maxExpPcallsNum = Integer.MAX_VALUE;
	
	public FilterDetectionDlg(JFrame owner, ActionListener inListener)
	{
		super(owner, TITLE, inListener, ACTIONS);
		
		// Text.
		JPanel topPanel = (JPanel)central.add(new JPanel());
		topPanel.add(new JLabel("Select probes that have 'Present' calls in at least "));
		expectedPcallsNum = (JTextField)topPanel.add(new JTextField("1", 5));
		topPanel.add(new JLabel("conditions."));
		
		central.add(new JPanel());
		addActionsPanel();
	}
	
	/**
	 * Throws NumberFormatException on non-integer text, so read it after validateInput succeeds.
	 */
	public int getInputExpectedPcallsNum()
	{
		return(Integer.parseInt(expectedPcallsNum.getText()));
	}
	
	public void setPrevVals(int inExpNumOfPcalls)
	{
		expectedPcallsNum.setText(Integer.toString(inExpNumOfPcalls));
	}
	
	public boolean validateInput()
	{
		try 
		{
			// With a maximum of 6, "7" gets the too-many-conditions message, while "0" or "x" gets
			// the generic one.
			int pCallsNumVal = Integer.parseInt(expectedPcallsNum.getText());
			if (pCallsNumVal < 1)
			{
				JOptionPane.showMessageDialog(null, "Unexpected input value.","Input Error",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (pCallsNumVal > maxExpPcallsNum)
			{
				JOptionPane.showMessageDialog(null, 
						"Unexpected input value: the number of 'Present' calls cannot exceed the total number of conditions.",
						"Input Error",JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} 
		catch (Exception e) 
		{
			JOptionPane.showMessageDialog(null, "Unexpected input value.","Input Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	public void setMaxExpPcallsNum(int maxExpPcallsNum) {
		
		this.maxExpPcallsNum = maxExpPcallsNum;
	}
}
