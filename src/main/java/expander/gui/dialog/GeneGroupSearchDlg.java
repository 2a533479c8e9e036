/*
 * Replaces the single-identifier search of GeneSearchDlg with a list of genes read from a file. It
 * overrides createGeneIdentifierPanel to supply a file-loading panel and keeps that panel in
 * genesFilePanel. validateInput requires a non-empty path that the panel reports as valid.
 * getGeneIdentifiers then reads the first tab-separated column of each line.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;
import edu.tau.compbio.util.StringOps;

import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GeneGroupSearchDlg extends GeneSearchDlg 
{
	
	private LoadFilePanel genesFilePanel;

	public GeneGroupSearchDlg(JFrame owner, Object[] inViewTitles, boolean inAllowProbeIDs, ActionListener inListener) 
	{
		super(owner, inViewTitles, inAllowProbeIDs, inListener);
	}

	
	@Override
	protected ControlGroupPanel createGeneIdentifierPanel() 
	{
		genesFilePanel = new LoadFilePanel(null, "", false);
		ControlGroupPanel resPanel = new ControlGroupPanel(null, false);
		resPanel.addControl("Find gene from file:", genesFilePanel, 0, 0);
		resPanel.placeControls();
		return resPanel;
	}
	
	
	@Override
	public String getGeneIdentifier()
	{
		// There is no single identifier in this dialog, so this always returns null; the gene list
		// comes from getGeneIdentifiers.
		return null;
	}

	
	@Override	
	public boolean validateInput()
	{
		String path = genesFilePanel.getSelectedPath();
		
		// Null and empty paths are rejected before isPathValid is consulted.
		if (path==null || path.equals(""))
    	{
			JOptionPane.showMessageDialog(this, "Genes file  field is empty.");
    		return false;
    	}
    	
    	if (!genesFilePanel.isPathValid())
    	{
    		JOptionPane.showMessageDialog(this, "Invalid genes file path: " + genesFilePanel.getSelectedPath());
    		return false;
    	}
    	
    	return true;
	}
	
	
	public ArrayList<String> getGeneIdentifiers() 
	{
		ArrayList<String> res = new ArrayList<String>();
		String path = genesFilePanel.getSelectedPath();
		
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
	
	    		String[] lineArr = StringOps.split(nextLine, "\t");
	    		// A line whose split yields no fields ends the read, and later lines are ignored.
	    		if (lineArr.length==0)
	    			break;
	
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
			// Returns null after the message on an IOException, e.g. a file removed after
			// validation, so callers must check before using the list.
			return null;
		}
	}

}
