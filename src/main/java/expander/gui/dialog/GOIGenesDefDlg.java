/*
 * Defines genes of interest from a file chooser panel and radio buttons for the identifier type,
 * both built into one ControlGroupPanel without the probe-ID option. getIdentifierType maps the
 * selection to an int code: 2 for probe ID, 0 for gene ID, 1 for gene symbol. getGeneIdentifiers
 * reads the chosen file and returns the first tab-separated column of each line.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;
import edu.tau.compbio.util.StringOps;

import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class GOIGenesDefDlg extends BasicDlg 
{
	
	private static final String TITLE = "Define Genes of Interest";
	private static final String[] ACTIONS = new String[] { "OK", "Cancel" };
	private JRadioButton probeIDBtn;
    private JRadioButton geneIDBtn;
    private JRadioButton geneSymbolBtn;
    private LoadFilePanel groupMembersFilePanel;
	
    
	public GOIGenesDefDlg(JFrame owner, ActionListener inListener) 
	{
        super(owner, TITLE, inListener, ACTIONS);
        
        initControls();
    }    


	/**
	 * probeIDBtn is always created, but it is grouped, shown and made the default over gene ID
	 * only when inAllowProbeIDs is true; the call from initControls passes false, so here it is
	 * never shown or selected.
	 */
	private void addIdentifierTypeButtonsToPanel(ControlGroupPanel identifierPanel, boolean inAllowProbeIDs) 
	{
		identifierPanel.addControl("Search By:", null, 4, 0);
        probeIDBtn = new JRadioButton("Probe ID");
        geneIDBtn = new JRadioButton("Gene ID");
        geneIDBtn.setSelected(true); // Gene ID by default
        geneSymbolBtn = new JRadioButton("Gene Symbol");

        // group the option buttons
        ButtonGroup group = new ButtonGroup();
        group.add(geneIDBtn);
        group.add(geneSymbolBtn);
        
        if (inAllowProbeIDs)
        {
        	group.add(probeIDBtn);
        	probeIDBtn.setSelected(true); // Probe ID by default
        	identifierPanel.addControl(null, probeIDBtn, 2, 1);
        }
        
        identifierPanel.addControl(null, geneIDBtn, 2, 1);
        identifierPanel.addControl(null, geneSymbolBtn, 2, 1);      
        identifierPanel.placeControls();
	}

	   
	private void initControls() 
	{
		groupMembersFilePanel = new LoadFilePanel(null, "Load group from:", true);
		
		ControlGroupPanel controlsPanel = new ControlGroupPanel(null, false);
		controlsPanel.addControl("", groupMembersFilePanel, 1, 0);
		addIdentifierTypeButtonsToPanel(controlsPanel, false);
		controlsPanel.placeControls();
		
        central.add(controlsPanel);
                
        addActionsPanel();
    }
	

	public int getIdentifierType() 
	{		
		// The probe button can only be selected if it was added to the group.
		if(probeIDBtn != null && probeIDBtn.isSelected())
			return 2;
		
		if(geneIDBtn.isSelected())
			return 0;
		
		// Reached when the gene-symbol button is selected.
		return 1;
	}


	public ArrayList<String> getGeneIdentifiers() 
	{
		ArrayList<String> res = new ArrayList<String>();
		String path = groupMembersFilePanel.getSelectedPath();
		
		try
		{		    		
	    	FileReader reader = new FileReader(path);
	    	BufferedReader bfr = new BufferedReader(reader);
	
	    	int line = 0;
	    	String nextLine;		
	
	    	// read the identifier in the first column of each line
	    	while ((nextLine=bfr.readLine())!=null)
	    	{
	
	    		line++;
	
	    		// Reading stops at the first line whose split yields no fields; any lines after it
	    		// are ignored.
	    		String[] lineArr = StringOps.split(nextLine, "\t");
	    		if (lineArr.length==0)
	    			break;
	
	    		// Identifiers keep the order of the file and duplicates are not removed.
	    		res.add(lineArr[0]);
	    	}	    		    
	    	
	    	bfr.close();
	    	reader.close();
	    	
	    	return res;
		}
		
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(this, "failed reading file " + path);
			// null signals a read failure, e.g. a missing file, as distinct from an empty list for
			// a file with no lines, so callers must check for it.
			return null;
		}
	}
    
}
