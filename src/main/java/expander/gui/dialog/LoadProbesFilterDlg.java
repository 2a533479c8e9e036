/*
 * Extends LoadFileDlg with an "ID Type" row of three grouped radio buttons, with Probe ID
 * preselected, and reports the choice as an int code through getIDType.
 */
package expander.gui.dialog;

import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LoadProbesFilterDlg  extends LoadFileDlg
{
	private JRadioButton probeIDBtn = new JRadioButton("Probe ID");
	private JRadioButton geneIDBtn, geneSymbolBtn;
	
	public LoadProbesFilterDlg(JFrame f, ActionListener DLGListener_, String title, File dir_)
	{
		super(f, DLGListener_, title, dir_);
		
		probeIDBtn.setSelected(true);
		geneIDBtn = new JRadioButton("Gene ID");
		geneSymbolBtn = new JRadioButton("Gene Symbol");
		
		ButtonGroup group = new ButtonGroup();
		group.add(probeIDBtn);
		group.add(geneIDBtn);
		group.add(geneSymbolBtn);
		
		// The row and a filler panel are inserted before the last component of central, so
		// whatever LoadFileDlg put last stays at the bottom.
		int pos = central.getComponentCount() - 1;
		JPanel idTypePanel = (JPanel)central.add(new JPanel(), pos);
		idTypePanel.add(new JLabel("ID Type: "));
		idTypePanel.add(probeIDBtn);
		idTypePanel.add(geneIDBtn);
		idTypePanel.add(geneSymbolBtn);
		
		central.add(new JPanel(), pos + 1);
	}
	
	// 0 = probe ID, 1 = gene ID, 2 = gene symbol
	public int getIDType()
	{
		if (probeIDBtn.isSelected()) return 0;
		if (geneIDBtn.isSelected()) return 1;
		// Returns 2 whenever neither of the first two buttons is selected.
		return 2;
	}

}
