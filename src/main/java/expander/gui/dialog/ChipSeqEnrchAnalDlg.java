package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.Solution;

import java.awt.event.ActionListener;
import java.util.AbstractList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for ChIP-seq enrichment analysis.
 *
 *
 */
public class ChipSeqEnrchAnalDlg extends EnrichmentAnalDlg {
	
	//-- Dlg title
	static final String TITLE = "ChIP-seq Enrichment";
	
	//-- DataID strings
	public static final String CHIP_SEQ_SOLS_FIELD = "ChIP-Seq data";
	
	//-- A combo box, containing selected ChIP-seq data solution.
	private JComboBox chipSeqSolCombo;
	
	//-- Text field for entering min overlap size between set and category.
	private JTextField minSetCatOverlapField;
	
	/**
	 * Panels stack as a blank spacer, ChIP-seq data, background set, p-value threshold, minimal
	 * overlap and a trailing blank.
	 */
	public ChipSeqEnrchAnalDlg(JFrame owner, Object[] geneSetSolNames, List<Solution> ChipSeqSols, int inBgSetSelection,
							   String inBgFileName, float inPValThresh, int inMTCType, int inMinOverlap,
							   AbstractList<String> netClustSolNames, ActionListener inListener)
	{
		super(owner, TITLE, geneSetSolNames, netClustSolNames, inListener);

		//-- create the ChIP-seq solutions combo box:
		chipSeqSolCombo = new JComboBox(ChipSeqSols.toArray());
		//-- one place to store this combo box:
		comboHash.put(CHIP_SEQ_SOLS_FIELD, chipSeqSolCombo);
		
		//-- init ChIP-Seq panel
		central.add( new JPanel() );
		// Combo items are Solution objects, shown through their toString, so getSelChipSeqSol can
		// cast the selection back.
		ControlGroupPanel chipSeqPanel = new ControlGroupPanel(null, false);
		central.add(chipSeqPanel);
		chipSeqPanel.addControl("ChIP-Seq data", chipSeqSolCombo, 0, 0);
		chipSeqPanel.placeControls();
		
		//-- init background panel
		ControlGroupPanel panel2 = createBgSetControls(inBgSetSelection, inBgFileName);
		this.central.add(panel2);
		
		//-- init P-value panel
		JPanel panel3 = createThreshPValuePanel(inPValThresh, inMTCType);
		this.central.add(panel3);

		//-- init min overlap panel
		JPanel panel4 = new JPanel();
		
		this.minSetCatOverlapField = new JTextField( Integer.toString(inMinOverlap), 5); //-- 5 is columns number
		panel4.add( new JLabel( "Minimal overlap between category and set: ") );
		panel4.add( this.minSetCatOverlapField );
		this.central.add(panel4);
		
		//-- extra empty panel
		this.central.add( new JPanel() );
	}
	
	/**
	 * Retrieve the minimal size of overlap between set and category, specified at this dlg.
	 * 
	 * @return Minimal size of overlap between set and category
	 */
	public int getMinSetCatOverlap()
	{
		// Throws NumberFormatException on non-integer text; read it only after validateInput has
		// passed.
		return Integer.parseInt( this.minSetCatOverlapField.getText() );
	}
	
	/**
	 * Null when the ChIP-seq list is empty.
	 */
	public Solution getSelChipSeqSol()
	{
		return (Solution)this.chipSeqSolCombo.getSelectedItem();
	}
	
	/**
	 * Parent checks run first; if they fail, no overlap message is shown.
	 */
	public boolean validateInput()
	{
		if ( !super.validateInput() )
		{
			return false;
		}
		
		//-- check that min overlap field can be converted to integer:
		try
		{
			String overlapStr = this.minSetCatOverlapField.getText();
			
			// Empty text gets its own message before any parsing.
			if ( overlapStr.equals("") )
			{
				JOptionPane.showMessageDialog(this, "Min overlap  field is empty.");
				return false;
			}
			
			int minOverlap = Integer.parseInt( overlapStr );
			// Zero is accepted. Negative and unparsable values both fall through to the shared
			// message below.
			if ( minOverlap >= 0 )
			{
				return true;
			}
		}
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
		}
		
		JOptionPane.showMessageDialog(this, "Invalid input value in field Min overlap. Expecting a positive integer.");
		return false;
	}
	
}
