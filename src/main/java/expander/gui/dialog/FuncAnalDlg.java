/*
 * Adds functional-analysis controls to EnrichmentAnalDlg: three annotation sub-type checkboxes, a
 * maximal class size and an iteration count, plus the background-set and p-value threshold panels
 * built by superclass helpers. The constructors hand the solution names and listener to the
 * superclass, then initControls stacks the panels in central in a fixed order. validateInput runs
 * the superclass checks first, then requires a positive class size, a positive iteration count and
 * at least one checked sub-type. The getters return -1 for unparseable text, so those checks also
 * catch bad input.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionListener;
import java.util.AbstractList;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FuncAnalDlg extends EnrichmentAnalDlg 
{
	
	private static final String TITLE = "Functional Analysis";
	private JTextField maxClassSizeTxt;
	private JTextField bootstrapsTxt;
	private JCheckBox processCheck;
	private JCheckBox functionCheck;
	private JCheckBox locationCheck;

	
	public FuncAnalDlg(JFrame owner, Object[] geneSetSolNames, boolean[] inAnnotSubTypes, int inMaxClassSize,
                               int inBootstraps, int inBgSetSelection,  float inCutThresh, String inBgFileName,
                               AbstractList<String> netClustSolNames, ActionListener inListener) 
	{
		super(owner, TITLE, geneSetSolNames, netClustSolNames, inListener);
		initControls(inAnnotSubTypes, inMaxClassSize, inBootstraps, inBgSetSelection, inCutThresh, inBgFileName);		
    }
	

	public FuncAnalDlg(JFrame owner, Object[] geneSetSolNames, boolean[] inAnnotSubTypes, int inMaxClassSize,
            int inBootstraps, int inBgSetSelection, float inCutThresh, String inBgFileName,
            AbstractList<String> netClustSolNames, String[] inActions, ActionListener inListener) 
	{
		super(owner, TITLE, geneSetSolNames, netClustSolNames, inActions, inListener);
		initControls(inAnnotSubTypes, inMaxClassSize, inBootstraps, inBgSetSelection, inCutThresh, inBgFileName);		
    }


	private void initControls(boolean[] inAnnotSubTypes, int inMaxClassSize, int inBootstraps,
			                  int inBgSetSelection, float inCutThresh, String inBgFileName) 
	{
		processCheck  = new JCheckBox("Process");
		functionCheck = new JCheckBox("Function");
		locationCheck = new JCheckBox("Location");
		
		// Every control for this panel, including the two text fields added after the checkboxes,
		// must be added before placeControls is called.
		ControlGroupPanel panel1 = new ControlGroupPanel(null, false);
		panel1.addControl("Focus on:", null, 4, 0);
		panel1.addControl(null, processCheck, 2, 1);
		panel1.addControl(null, functionCheck, 2, 1);
		panel1.addControl(null, locationCheck, 2, 1);
		central.add(panel1);
		
		// Flags are restored only when exactly three are given, in the order process, function,
		// location; otherwise all boxes start unchecked and validateInput rejects the dialog until
		// one is checked.
		if (inAnnotSubTypes!=null && inAnnotSubTypes.length==3) 
		{
			processCheck.setSelected(inAnnotSubTypes[0]);
			functionCheck.setSelected(inAnnotSubTypes[1]);
			locationCheck.setSelected(inAnnotSubTypes[2]);
		}
		
		// The empty-string concatenation turns the ints into the initial field text.
		maxClassSizeTxt = new JTextField(inMaxClassSize+"",5);
		bootstrapsTxt   = new JTextField(inBootstraps+"",5);
		
		panel1.addControl("Ignore classes over the size of:", maxClassSizeTxt, 1, 0);
		panel1.addControl("Number of iterations in algorithm:", bootstrapsTxt, 1, 0);
		panel1.placeControls();
		
		central.add(new JPanel());

		// add the background set panel
		ControlGroupPanel panel2 = createBgSetControls(inBgSetSelection, inBgFileName);
		central.add(panel2);
		
		JPanel panel3 = createThreshCorrPValuePanel(inCutThresh);
        central.add(panel3);
        
        central.add(new JPanel());

    }

	
	public int getMaxClassSize()
	{			
		try
		{
			// A parse failure prints the trace and returns -1, which validateInput rejects.
			return Integer.parseInt(maxClassSizeTxt.getText());
		}
			
		catch (Exception e) 
		{
			e.printStackTrace();
			return -1;
		}   		
	}
	
	
	public int getBootstraps()
	{			
		try
		{
			return Integer.parseInt(bootstrapsTxt.getText());
		}
			
		catch (Exception e) 
		{
			e.printStackTrace();
			return -1;
		}   		
	}

	
	public Boolean[] getAnnotSubTypes()
	{
		// The order matches inAnnotSubTypes: process, function, location.
		Boolean[] res = new Boolean[3];
		
		res[0] = new Boolean(processCheck.isSelected());
		res[1] = new Boolean(functionCheck.isSelected());
		res[2] = new Boolean(locationCheck.isSelected());		
		
		return res;
	}
	
	
	public boolean validateInput()
	{
		if (!super.validateInput())
			return false;
		
		int maxClassSize = getMaxClassSize();
		
		// Any value of 1 or more passes, e.g. 1; -1 from unparseable text fails.
		if(maxClassSize < 1)
		{
			JOptionPane.showMessageDialog(this, "Maximal class size must be an integer higher than 1");
			return false;
		}
		
		int bootstraps = getBootstraps();
		// Any positive count passes, e.g. 50.
		if(bootstraps < 1)
		{
			JOptionPane.showMessageDialog(this, "Number of bootstraps must be an integer higher than 100");
			return false;
		}
		
		Boolean[] annotsSubTypes = getAnnotSubTypes();
		
		// The Boolean elements are auto-unboxed; all three false means nothing was selected.
		if(!annotsSubTypes[0] && !annotsSubTypes[1] && !annotsSubTypes[2])
		{
			JOptionPane.showMessageDialog(this, "Please select at least one annotation sub-type (Process, Function or Location).");
			return false;
		}
		
		return true;
	}

}
