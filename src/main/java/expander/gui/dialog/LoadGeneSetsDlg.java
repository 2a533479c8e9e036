/*
 * Builds a dialog, on top of NewSessionDlg, for choosing a gene groups file, an optional ID
 * conversion file and a tab or space delimiter. The constructor makes one LoadFilePanel per file
 * and puts each one's combo into comboHash under its field label. It then adds both file panels,
 * the delimiter row and a filler panel to central, and adds the action buttons last. validateInput
 * runs the parent check first, then requires a valid groups file, and checks the conversion file
 * only when a path was typed. getDelimiter turns the radio choice back into the same string form
 * that the constructor accepts.
 */
package expander.gui.dialog;

import expander.ds.OrganismInfo;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LoadGeneSetsDlg extends NewSessionDlg
{
	private static final String[] ACTIONS = {"OK", "Cancel"};
	private static final String TITLE = "Load Gene Groups";
	/**
	 * The same padded string is the panel label and the comboHash key, so changing its spacing
	 * also changes the key.
	 */
	public static final String FILE_FIELD = "Groups File          ";
	public static final String CONV_FIELD = "ID Convesion File";
	
	protected LoadFilePanel filePanel;
	protected LoadFilePanel convPanel;
	
	private JRadioButton tabDelimBtn;
	private JRadioButton spaceDelimBtn;
	
	//---------------------------------------------------------------------
	public LoadGeneSetsDlg(JFrame owner, ActionListener inListener, OrganismInfo inOrganism,
			Collection<OrganismInfo>  orgs, File location, String defDelim)
	{
		super(owner, inOrganism, "Gene Groups Data", orgs, TITLE, inListener, ACTIONS);
		
		filePanel = new LoadFilePanel(location, FILE_FIELD, true);
    	comboHash.put(FILE_FIELD, filePanel.fileNameCombo);
    	
		convPanel = new LoadFilePanel(location, CONV_FIELD, true);
    	comboHash.put(CONV_FIELD, convPanel.fileNameCombo);
    	
		central.add(filePanel);
		central.add(convPanel);
		central.add(createDelimPanel(defDelim));
    	central.add(new JPanel());
    	
		addActionsPanel();
	}
	//------------------------------------------------------------------------
	private JPanel createDelimPanel(String inDefDelim)
	{
		JPanel res = new JPanel();
		tabDelimBtn = new JRadioButton("Tab delimited");
		spaceDelimBtn = new JRadioButton("Space delimited");
		
		ButtonGroup group = new ButtonGroup();
		group.add(tabDelimBtn);
		group.add(spaceDelimBtn);
		
		res.add(tabDelimBtn);
		res.add(spaceDelimBtn);
		
		// Only a string exactly equal to a single space selects space; null, "\t", "," or anything
		// else falls back to tab.
		if (inDefDelim != null && inDefDelim.equals(" "))
			spaceDelimBtn.setSelected(true);
		else tabDelimBtn.setSelected(true);
		
		return res;
	}
	//---------------------------------------------------------------------
	public String getSelectedPath()
	{
		return filePanel.getSelectedPath();
	}
	//---------------------------------------------------------------------
	public String getConvFilePath()
	{
		return convPanel.getSelectedPath();
	}
	//---------------------------------------------------------------------
	public void addPrevFiles(Vector inFiles)
	{
		filePanel.addPrevFiles(inFiles);
	}
	//---------------------------------------------------------------------
	public void addPrevFiles(String[] inFileNames)
	{
		// Copies the array into a Vector so both overloads reach the panel the same way; a null
		// array throws a NullPointerException at length.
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
		
		if (!filePanel.isPathValid())
		{
			JOptionPane.showMessageDialog(null, " - file was not found in the specified path.",
					"Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
			
		// The conversion file is optional: a null or empty path skips the check, while any typed
		// path must pass isPathValid.
		String convFilePath = getConvFilePath();
		if (convFilePath != null && !convFilePath.isEmpty() && !convPanel.isPathValid())
		{
			JOptionPane.showMessageDialog(null, convFilePath + " - file was not found in the specified path.",
					"Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
				
		return true;
	}
	//---------------------------------------------------------------------------------
	public String getDelimiter()
	{
		// Returns " " or "\t", the values createDelimPanel recognises, so passing the result back
		// in as defDelim restores the same choice.
		if (spaceDelimBtn.isSelected()) return " ";
		else return "\t";
	}
}
