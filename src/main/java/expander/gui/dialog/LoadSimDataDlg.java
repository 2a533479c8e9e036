/*
 * Builds a dialog, on top of NewSessionDlg, with a single LoadFilePanel for a similarity data
 * file, followed by a filler panel and the action buttons. It follows the same pattern as the gene
 * groups dialog but has no conversion file and no delimiter choice. validateInput accepts the
 * input only when the parent check passes and the file path is valid.
 */
package expander.gui.dialog;

import expander.ds.OrganismInfo;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LoadSimDataDlg extends NewSessionDlg
{
	private static final String[] ACTIONS = {"OK", "Cancel"};
	private static final String TITLE = "Load Similarity Data";
	public static final String FILE_FIELD = "File name";

	protected LoadFilePanel filePanel;

	
	//---------------------------------------------------------------------
	public LoadSimDataDlg(JFrame owner, ActionListener inListener, OrganismInfo inOrganism,
			Collection<OrganismInfo>  orgs, File location)
	{
		super(owner, inOrganism, "Gene Groups Data", orgs, TITLE, inListener, ACTIONS);
		
		// The panel is given a null label, yet its combo is still stored in comboHash under
		// FILE_FIELD.
		filePanel = new LoadFilePanel(location, null, true);
    	comboHash.put(FILE_FIELD, filePanel.fileNameCombo);
    	
		central.add(filePanel);
    	central.add(new JPanel());
		addActionsPanel();
	}

	//---------------------------------------------------------------------
	public String getSelectedPath()
	{
		return filePanel.getSelectedPath();
	}
	//---------------------------------------------------------------------
	public void addPrevFiles(Vector inFiles)
	{
		filePanel.addPrevFiles(inFiles);
	}
	//---------------------------------------------------------------------
	public void addPrevFiles(String[] inFileNames)
	{
		// Copies the array into a Vector so that both overloads pass the same kind of list to the
		// panel.
		Vector prevFilesVec = new Vector();
		for (int i = 0; i < inFileNames.length; i++)
		{
			prevFilesVec.add(inFileNames[i]);
		}
		filePanel.addPrevFiles(prevFilesVec);
	}
	//--------------------------------------------------------------------------------------------------
	public boolean validateInput()
	{
		if (!super.validateInput()) return false; 
		
		// A file path is required here, with no empty-path exemption, and any failure shows an
		// error dialog and returns false.
		if (!filePanel.isPathValid())
		{
			JOptionPane.showMessageDialog(null, " - file was not found in the specified path.",
					"Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	

}
