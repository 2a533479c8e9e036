/*
 * Extends the group-analysis dialog with a combo of ChIP-seq data names. The constructor hands the
 * gene-set names to the superclass as an array, and initControls then adds the combo's panel to
 * the central area, followed by the actions panel. getSelChipSeqSol returns the selected name as
 * text and throws NullPointerException when the name list was empty.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;

/**
 * Dialog for ChIP-seq intersection analysis.
 *
 *
 */
public class ChipSeqIntersectionGroupingDlg extends GroupAnalDlg {

	private static final String TITLE = "ChIP-seq-Groups intersection";
	
	protected JComboBox chipSeqDataCombo;

	public ChipSeqIntersectionGroupingDlg(JFrame owner, List<String> inGeneSetSolNames,
			List<String> netClustSolNames, List<String> inChipSeqSolNames, ActionListener inListener)
	{
		super(owner, TITLE, inGeneSetSolNames.toArray(), netClustSolNames, inListener);
		this.initControls(inChipSeqSolNames);
	}
	
	private void initControls(List<String> inChipSeqSolNames)
	{
		ControlGroupPanel panel = new ControlGroupPanel(null, false);
		this.chipSeqDataCombo = new JComboBox(inChipSeqSolNames.toArray());
		panel.addControl("ChIP-seq data:", this.chipSeqDataCombo, 0, 0);
		panel.placeControls();
		
		this.central.add(panel);
		this.addActionsPanel();
	}
	
	public String getSelChipSeqSol()
	{
		return this.chipSeqDataCombo.getSelectedItem().toString();
	}
}
