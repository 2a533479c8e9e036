package expander.gui.dialog;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *    The ChipSeqDistribDlg class implements a dialog, that can be utilized to
 * present an analysis of GE data association with ChIP-seq data. 
 * The distribution will be computed using base and test condition, and can 
 * be used for anlyses of the form: which GE induced/repressed in test condition
 * vs. base condition is more likely to have ChIP-seq signal in a specified region.    
 *
 */
public class ChipSeqDistribDlg   extends BasicDlg {
	
	//-- Dlg configuration:
	private static final String TITLE = "ChIP-seq GE Distribution";
	/**
	 * Only OK and Cancel; the selections are read back through the getters below.
	 */
	private static final String[] ACTIONS = { "OK", "Cancel" };
	
	//-- Experimental conditions controls:
	private JComboBox conditionsCombo1 = null;
	/**
	 * Test condition combo; always built, unlike conditionsCombo1.
	 */
	private JComboBox conditionsCombo2 = null;
	
	//-- ChIP-seq data controls:
	/** Combo box of ChIP-seq data.	*/
	private JComboBox chipSeqCombo = null;
	
	//-- GE data controls:
	/** Combo box of GE data. */
	private JComboBox geDataCombo = null;
	
	//-- Does base condition selection is required at this dlg:
	private boolean needBase = true;
	
	/**
	 * When inNeedBase is false the base-condition combo is never created and getBaseCondSel
	 * returns null.
	 */
	public ChipSeqDistribDlg(JFrame owner, ActionListener inListener,
			   				  String[] inCondNames, 
			   				  String[] inchipSeqDataNames, 
			   				  boolean inNeedBase)
	{
		super(owner, TITLE, inListener, ACTIONS);
		
		this.needBase = inNeedBase;
		
		// Panels stack as ChIP-seq data, then base condition if needed, then test condition.
		// Container.add returns the added component, hence the casts.
		JPanel chipSeqPanel = (JPanel)this.central.add(new JPanel());
		chipSeqPanel.add(new JLabel("ChIP-seq data:"));
		this.chipSeqCombo = (JComboBox)chipSeqPanel.add(new JComboBox(inchipSeqDataNames));
		this.chipSeqCombo.setMaximumSize(new Dimension(100, 20));
		
		
		String label1 = "Base condition:";
		String label2 = "Test condition:";
		
		if ( this.needBase )
		{
			JPanel topPanel = (JPanel)this.central.add(new JPanel());
		
			topPanel.add(new JLabel(label1));
			this.conditionsCombo1 = (JComboBox)topPanel.add(new JComboBox(inCondNames));
			this.conditionsCombo1.setMaximumSize(new Dimension(100, 20));
		}
		
		JPanel bottomPanel = (JPanel)this.central.add(new JPanel());
		
		bottomPanel.add(new JLabel(label2));
		this.conditionsCombo2 = (JComboBox)bottomPanel.add(new JComboBox(inCondNames));
		this.conditionsCombo2.setMaximumSize(new Dimension(100, 20));
		
		this.addActionsPanel();
		
	}
	
	/**
	 * Retrieve the name of the selected condition in the combo box.
	 *
	 * @return Name of the selected condition in the combo box
	 */
	public String getBaseCondSel()
	{
		// Must be checked first, since conditionsCombo1 is null when no base is needed.
		if ( !this.needBase )
		{
			return null;
		}
		// Requires at least one condition name; with an empty list there is no selected item to
		// convert.
		return this.conditionsCombo1.getSelectedItem().toString();
	}
	
	/**
	 * Retrieve the name of the selected condition in the combo box.
	 *
	 * @return Name of the selected condition in the combo box
	 */
	public String getTestCondSel()
	{
		return this.conditionsCombo2.getSelectedItem().toString();
	}
	
	/**
	 * Return the name (ID) of the ChIP-seq data set to be used for the
	 * analysis.
	 *
	 * @return ChIP-seq data set ID 
	 */
	public String getChipSeqId()
	{
		// Requires at least one ChIP-seq data name, for the same reason.
		return this.chipSeqCombo.getSelectedItem().toString();
	}
	
}
