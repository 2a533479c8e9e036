/*
 * Collects bounds for filtering biclusters by score, probe count and condition count, plus
 * optional annotation and TF names chosen in a nested advanced dialog. The six text fields start
 * at the defaults below; validateInput checks them in a fixed order, and the getMin/getMax methods
 * parse them again on each call. The Advanced button opens a modal BicTableFilterAdvDlg built from
 * the same attribute containers. On its OK, the chosen containers and names are copied into fields
 * here, where callers read them through the getSel and consider methods.
 */
package expander.gui.dialog;

import edu.tau.compbio.ds.GeneSetsAttributesContainer;
import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Dialog for filtering of a bicTable.
 *
 *
 */
public class BicTableFilterDlg extends BasicDlg {
	
	/**
	 * These defaults pre-fill the text fields; the float ones go through Float.toString, so the
	 * score fields start as "0.0" and "1000.0".
	 */
	private static final float DEF_MIN_SCORE = 0;
	private static final float DEF_MAX_SCORE = 1000;
	private static final int DEF_MIN_PROBES = 0;
	private static final int DEF_MAX_PROBES = 1000;
	private static final int DEF_MIN_CONDS = 0;
	private static final int DEF_MAX_CONDS = 1000;
	
	
	private static final String TITLE = "Filter Biclusters";
	private static final String[] ACTIONS = { "OK", "Cancel", "Advanced"};
	
	private JTextField minScoreTxt;
	private JTextField maxScoreTxt;
	
	private JTextField minCondsTxt;
	private JTextField maxCondsTxt;
	
	private JTextField minProbesTxt;
	private JTextField maxProbesTxt;
	
	/**
	 * Passed unchanged to every advanced dialog this dialog opens.
	 */
	private ArrayList attContainersList;
	private ArrayList attFilterList; 
	
	private BicTableFilterAdvDlg advDlg;
	
	/**
	 * These stay null until the advanced dialog is accepted with OK; Cancel leaves any earlier
	 * values as they were.
	 */
	private Object[] selTFNames;
	private Object[] selFuncNames;
	
	/**
	 * These are also null after OK when the matching combo in the advanced dialog was empty.
	 */
	private GeneSetsAttributesContainer selFuncAnalSol;
	private GeneSetsAttributesContainer selPromoterAnalSol;

	/**
	 * C'Tor
	 *
	 * @param inListener A listener that will handle the OK/CANCEL buttons of this dlg.
	 * @param inAttContainersList Container list for filtering according to external attributes
	 */
	public BicTableFilterDlg(JFrame owner, ActionListener inListener, ArrayList inAttContainersList)
	{
		super(owner, TITLE, inListener, ACTIONS);
		
		this.attContainersList = inAttContainersList;
		
		ControlGroupPanel panel1 = new ControlGroupPanel(null, false);
		this.central.add(panel1);
		
		this.minScoreTxt = new JTextField( Float.toString(DEF_MIN_SCORE) , 5);
		this.maxScoreTxt = new JTextField( Float.toString(DEF_MAX_SCORE) , 5);
		
		this.minCondsTxt = new JTextField( Integer.toString(DEF_MIN_CONDS) , 5);
		this.maxCondsTxt = new JTextField( Integer.toString(DEF_MAX_CONDS) , 5);
		
		this.minProbesTxt = new JTextField( Integer.toString(DEF_MIN_PROBES) , 5);
		this.maxProbesTxt = new JTextField( Integer.toString(DEF_MAX_PROBES) , 5);
		

		//-- add the first set of controls:
		panel1.addControl("Minimal bicluster score:      ", this.minScoreTxt, 1, 0);
		panel1.addControl("  Maximal bicluster score:     ", this.maxScoreTxt, 1, 1);
		
		panel1.addControl("Minimal probe number:        ", this.minProbesTxt, 1, 0);
		panel1.addControl("  Maximal probe number:       ", this.maxProbesTxt, 1, 1);
		
		panel1.addControl("Minimal condition number: ", this.minCondsTxt, 1, 0);
		panel1.addControl("  Maximal condition number: ", this.maxCondsTxt, 1, 1);
		
		panel1.placeControls();
		this.addActionsPanel();
	}
	
	/* (non-Javadoc)
	 * @see expander.gui.dialog.BasicDlg#validateInput()
	 */
	@Override
	public boolean validateInput()
	{
		// Each minimum is parsed before its maximum is compared against it, and the early returns
		// ensure both are assigned before that comparison.
		float minScore; 
		int minNumOfConds; 
		int minNumOfProbes;
		
		// The base checks run first; a failure there skips all field checks.
		if ( !super.validateInput() )
		{
			return false;
		}
		
		//-- test min score:
		try
		{
			minScore = Float.parseFloat(this.minScoreTxt.getText());
			// Zero passes and only negatives are rejected, which matches the default of 0.
			if ( minScore < 0 )
			{
				JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Minimal score\" - expecting a positive number.");
				return false;
			}
		}
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Minimal score\" ");
			return false;
		}
		
		//-- test max score:
		try
		{
			float maxScore = Float.parseFloat(this.maxScoreTxt.getText());
			// Equal bounds pass: a min of 2.5 with a max of 2.5 is accepted, while a min of 5 with
			// a max of 3 shows this message.
			if ( maxScore < minScore )
			{
				JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Maximal score\" - must be higher than \"Minimal score\".");
				return false;
			}
		}
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Maximal score\" ");
			return false;
		}
		
		//-- test min conds:
		try
		{
			// The integer fields reject decimals: "3.0" throws NumberFormatException, and the
			// message in the catch is shown.
			minNumOfConds = Integer.parseInt(this.minCondsTxt.getText());
			if ( minNumOfConds < 0 )
			{
				JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Minimal condition number\" - expecting a positive integer.");
				return false;
			}
		}
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Minimal condition number\" ");
			return false;
		}
		
		//-- test max conds:
		try
		{
			int maxNumOfConds = Integer.parseInt(this.maxCondsTxt.getText());
			if ( maxNumOfConds < minNumOfConds )
			{
				JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Maximal condition number\" - must be higher than \"Minimal conditions number\".");
				return false;
			}
		}
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Maximal condition number\" ");
			return false;
		}
		
		//-- test min probes:
		try
		{
			minNumOfProbes = Integer.parseInt(this.minProbesTxt.getText());
			if ( minNumOfProbes < 0 )
			{
				JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Minimal probe number\" - expecting a positive integer.");
				return false;
			}
		}
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Minimal probe number\" ");
			return false;
		}
		
		//-- test max probes:
		try
		{
			int maxNumOfProbes = Integer.parseInt(this.maxProbesTxt.getText());
			if ( maxNumOfProbes < minNumOfProbes )
			{
				JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Maximal probe number\" - must be higher than \"Minimal probes number\".");
				return false;
			}
		}
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(this, "Invalid input value in field  \"Maximal probe number\" ");
			return false;
		}
		// This is reached only when all six fields parse, no minimum is negative, and each maximum
		// is at least its minimum.
		return true;
		
	}
	
	/**
	 * Like the other five bound getters, this parses the field again on every call and returns -1
	 * for unparsable text, so its values can be relied on only after validateInput has passed.
	 */
	public int getMaxConds()
	{
		try 
		{
			return Integer.parseInt(this.maxCondsTxt.getText());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	public int getMaxProbes()
	{
		try 
		{
			return Integer.parseInt(this.maxProbesTxt.getText());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	public float getMaxScore()
	{
		try 
		{
			return Float.parseFloat(this.maxScoreTxt.getText());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	public int getMinConds()
	{
		try 
		{
			return Integer.parseInt(this.minCondsTxt.getText());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	public int getMinProbes()
	{
		try 
		{
			return Integer.parseInt(this.minProbesTxt.getText());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	public float getMinScore()
	{
		try 
		{
			return Float.parseFloat(this.minScoreTxt.getText());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	/* (non-Javadoc)
	 * @see expander.gui.dialog.BasicDlg#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		String cmd = arg0.getActionCommand();
		// Any command that fails the check against "Advanced" returns here; otherwise the advanced
		// dialog is built and shown.
		if (cmd != "Advanced")
		{
			return;
		}
		
		this.showAdvDlg();
	}
	
	//***********************************************************************
	
	/**
	 * Display the advanced filter dialog.
	 *
	 */
	private void showAdvDlg()
	{
		// The listener reads advDlg through the field, which is assigned below before the dialog
		// is shown, so it is set by the time a button is pressed.
		ActionListener listener = new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								String op = e.getActionCommand();
								// CANCEL...
								if (op.equals("Cancel"))
								{
									BicTableFilterDlg.this.advDlg.dispose();
								}

								if (op.equals("OK"))
								{
									// A rejected check keeps the advanced dialog open and stores
									// nothing.
									if ( !BicTableFilterDlg.this.advDlg.validateInput() )
									{
										return;
									}
									
									// The selections are copied into this dialog because a later
									// Advanced click replaces advDlg with a fresh dialog.
									BicTableFilterDlg.this.selFuncAnalSol = BicTableFilterDlg.this.advDlg.getSelFuncAnalSol();
									BicTableFilterDlg.this.selPromoterAnalSol = BicTableFilterDlg.this.advDlg.getSelPromAnalSol();
									
									BicTableFilterDlg.this.selTFNames = BicTableFilterDlg.this.advDlg.getSelTFNames();
									BicTableFilterDlg.this.selFuncNames = BicTableFilterDlg.this.advDlg.getSelFuncNames();
									
									BicTableFilterDlg.this.advDlg.dispose();
								}
							}
		};
		// A new dialog is built on each click, so earlier advanced selections are not shown again;
		// the cast assumes this dialog's owner is a JFrame.
		this.advDlg = new BicTableFilterAdvDlg( (JFrame)this.getOwner(), listener, this.attContainersList);
		// Being modal, the dialog makes show() block until the listener disposes it.
		this.advDlg.setModal(true);
		this.advDlg.pack();
		this.advDlg.setLocationRelativeTo(this);
		this.advDlg.show();
	}

	public GeneSetsAttributesContainer getSelFuncAnalSol() 
	{
		return selFuncAnalSol;
	}

	public Object[] getSelFuncNames() 
	{
		return selFuncNames;
	}

	public GeneSetsAttributesContainer getSelPromoterAnalSol() 
	{
		return selPromoterAnalSol;
	}

	public Object[] getSelTFNames() 
	{
		return selTFNames;
	}
	
	/**
	 * Returns true once the advanced dialog was accepted, even with no names highlighted, because
	 * getSelectedValues then gives an empty array rather than null.
	 */
	public boolean considerFuncAnalClasses()
	{
		if ( this.selFuncNames == null )
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Follows the same rule for TF names: true after any accepted advanced dialog, false before.
	 */
	public boolean considerPromoterAnalClasses()
	{
		if ( this.selTFNames == null )
		{
			return false;
		}
		return true;
	}

}
