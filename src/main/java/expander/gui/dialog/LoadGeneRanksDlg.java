/*
 * Dialog for a gene ranks file, built from the inherited session controls plus one LoadFilePanel.
 * The path comes from that panel and is resolved the same way, with no filter set here.
 */
package expander.gui.dialog;

import expander.ds.OrganismInfo;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A dialog to load gene ranks file.
 *
 */
public class LoadGeneRanksDlg extends NewSessionDlg
{
    protected LoadFilePanel filePanel;
    private static final String[] ACTIONS = {"OK", "Cancel"};

    public LoadGeneRanksDlg(JFrame owner, OrganismInfo inOrganism, String inDefDataName, File location,
                            Collection<OrganismInfo> inOrgs, String inTitle, ActionListener inListener)
    {
        super(owner, inOrganism, inDefDataName, inOrgs, inTitle, inListener, ACTIONS);
        addFilePanel(location);
        // An empty spacer panel separates the file row from the action buttons.
        central.add(new JPanel());
        addActionsPanel();
    }

    protected void addFilePanel(File inLocation)
    {
        filePanel = new LoadFilePanel(inLocation, null, false);
        central.add(filePanel);
    }




    public String getSelectedPath()
    {
        return filePanel.getSelectedPath();
    }

   //it takes your previously-used files and populates your drop down menu.
    public void addPrevFiles(Vector inFiles)
    {
        filePanel.addPrevFiles(inFiles);
    }

    /**
     * Array form copies the names into a Vector; the last name's folder becomes the browse start
     * if it exists.
     */
    public void addPrevFiles(String[] inFileNames)
    {
        Vector prevFilesVec = new Vector();
        for (int i = 0; i < inFileNames.length; i++)
            prevFilesVec.add(inFileNames[i]);
        filePanel.addPrevFiles(prevFilesVec);
    }


}
