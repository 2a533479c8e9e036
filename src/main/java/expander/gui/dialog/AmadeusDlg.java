/*
 * Builds and checks the settings dialog for a motif analysis run: a motif file chosen from a fixed
 * relative folder, a promoter sequence file from the organism's folder, a hits window, a motif
 * length, a background set and a p-value threshold. Both constructors store the organism and then
 * call initControls, which fills the combo boxes by listing folders with getDirContents and adds
 * the inherited background and threshold panels. The getters turn the current control values into
 * paths and integers. validateInput checks those values in a fixed order before any caller relies
 * on them, and multiple-testing correction is fixed to none.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.OrganismInfo;
import expander.util.Constants;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.AbstractList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AmadeusDlg  extends EnrichmentAnalDlg {
	/**
	 * Folder of motif files, resolved against the working directory; getMotifFilePath prefixes the
	 * selected combo entry with it, so the entries are names relative to this folder.
	 */
	private String motifFilesLoc = ".//AmadeusPBM_v1.0/data/TFs/";
	private static final String TITLE ="Amadeus Motif Analysis";
	private JTextField hitsFromTxt;
	private JTextField hitsToTxt;
	private JTextField motifLenTxt;
    private JComboBox seqFileCombo;
    private JComboBox motifFileCombo;
    private LoadFilePanel resFilePanel;
    /**
     * Organism whose name picks the promoter folder and whose bounds limit the hits window; it
     * must be set before any folder lookup.
     */
    private OrganismInfo org;

	public AmadeusDlg(JFrame owner, ActionListener inListener, Object[] geneSetSolNames, 
			          AbstractList<String> netClustSolNames,
			          String inSeqFile, String inMotifFile,
	                  float inCurPValThresh, int inCorrection, int inBgSetSelection, String inBgFileName, String inGeneSetSolName,
	                  int inHitsFrom, int inHitsTo, int inMotifLen, OrganismInfo inOrg) {
		super(owner, TITLE, geneSetSolNames, netClustSolNames, inListener);
		// Set before initControls because createSeqFilesCombo builds its path from org; swapping
		// these two lines would throw a NullPointerException.
		org = inOrg;
		initControls(inSeqFile, inMotifFile, inCurPValThresh, inCorrection, inBgSetSelection, inBgFileName, inGeneSetSolName,
				     inHitsFrom, inHitsTo,  inMotifLen);
	}	

	public AmadeusDlg(JFrame owner, ActionListener inListener, Object[] geneSetSolNames, 
	          AbstractList<String> netClustSolNames,
	          String inSeqFile, String inMotifFile,
               float inCurPValThresh, int inCorrection, int inBgSetSelection, String inBgFileName, String inGeneSetSolName,
               int inHitsFrom, int inHitsTo, int inMotifLen, 
               OrganismInfo inOrg, String[] inActions) {
		super(owner, TITLE, geneSetSolNames, netClustSolNames, inActions, inListener);
		org = inOrg;
		initControls(inSeqFile, inMotifFile,
	                 inCurPValThresh, inCorrection, inBgSetSelection, inBgFileName, inGeneSetSolName, 
	                 inHitsFrom, inHitsTo, inMotifLen);
	}

	/**
	 * Adds four groups to the inherited central panel in this order: file choices, hits window and
	 * motif length, background set, then p-value threshold; the bare JPanels act as spacers
	 * between groups.
	 */
	private void initControls(String inSeqFile, String inMotifFile,
				                float inCurPValThresh, int inCorrection, int inBgSetSelection, String inBgFileName, String inGeneSetSolName,
				                int inHitsFrom, int inHitsTo, int inMotifLen){
        motifFileCombo = createMotifFileCombo(inMotifFile);
        seqFileCombo = createSeqFilesCombo(inSeqFile);
        ControlGroupPanel panel  = new ControlGroupPanel(null, false);
        central.add(panel);

        panel.addControl("Motifs file:                          ", motifFileCombo, 0, 0);
        panel.addControl("Promoter sequences file:                          ", seqFileCombo, 0, 0);
        // A label-only row with no control, used as padding in the grid.
        panel.addControl("              ", null, 4, 1);
        panel.placeControls();
        
        ControlGroupPanel panel2  = new ControlGroupPanel("", false);
        central.add(panel2);
        // Numbers are shown as text; getHitsFrom, getHitsTo and getMotifLength parse them back,
        // and validateInput reports text that is not an integer.
        hitsFromTxt = new  JTextField(inHitsFrom + "", 5);    
        hitsToTxt = new JTextField(inHitsTo + "", 5);
        panel2.addControl("Consider hits from ", hitsFromTxt, 1, 0);
        panel2.addControl("   to ", hitsToTxt, 1, 1);
        motifLenTxt = new JTextField(Integer.toString(inMotifLen), 5);
        panel2.addControl(" Motif length: ", motifLenTxt, 1, 1);
        panel2.addControl("      ", null, 4, 1);
        panel2.placeControls();
        central.add(new JPanel());

        ControlGroupPanel panel3 = createBgSetControls(inBgSetSelection, inBgFileName);
        central.add(panel3);
        
        JPanel panel4 = createThreshPValuePanel(inCurPValThresh);
        central.add(panel4);

        central.add(new JPanel());
	}
	
	private String getOrgFilesLoc(){
		return "./organisms/" + org.getName() + "/";
	}
		
	private JComboBox createMotifFileCombo(String inMotifFile){
		String[] fileNames = getDirContents(motifFilesLoc);
        JComboBox res;
        // An empty combo makes validateInput later report the motif file field as empty.
        if (fileNames == null)
        	res = new JComboBox();
        else
            res = new JComboBox(fileNames);
        // On a non-editable combo, setSelectedItem ignores a name that is not in the list, so a
        // saved name that is no longer present leaves the first listed file selected.
        if (inMotifFile != null)
        	res.setSelectedItem(inMotifFile);
        return res;
	}
	
	/**
	 * Lists the organism's TF_fingerprints folder the same way and preselects the given name when
	 * it is listed.
	 */
	private JComboBox createFPsCombo(String inFingerprintFileName){
		String fingerprintLoc = getOrgFilesLoc() + "/TF_fingerprints";
		String[] fingerprintFileNames = getDirContents(fingerprintLoc); 
	     JComboBox res;
	     if (fingerprintFileNames == null)
	    	res = new JComboBox();
	     else
	    	res = new JComboBox(fingerprintFileNames);
	     if (inFingerprintFileName != null)
	    	res.setSelectedItem(inFingerprintFileName);
	     return res;		
	}

	private JComboBox createSeqFilesCombo(String inSeqFileName){
		String seqsLoc = getOrgFilesLoc() + "/promoters";
		String[] seqFileNames = getDirContents(seqsLoc);
	     JComboBox res;
	     if (seqFileNames == null)
	    	res = new JComboBox();
	     else{
	        res = new JComboBox(seqFileNames);
	        // With two or more files the second entry is preselected; a non-null inSeqFileName
	        // that is listed overrides this, and one that is not listed leaves that default.
	        if (res.getItemCount() > 1)
	        	res.setSelectedIndex(1); 
	     }
	     if (inSeqFileName != null)
		    	res.setSelectedItem(inSeqFileName);
	     return res;
	}
	
	/** Returns a list of files in the specified directory IN NO SPECIFIC ORDER! */
	public static String[] getDirContents(String inDirName) {
		File dir = new File(inDirName);
		if (dir == null)
			return null;
		Vector fileNamesVec = new Vector();
		File[] subdirs = dir.listFiles();
		if (subdirs == null)
			return new String[0];
		// Display names are paired with the File entries by index, so entry i's prefix comes from
		// this array.
		String[] subdirNames = dir.list();
		for (int i = 0; i < subdirs.length; i++) {
				String[] subdirFileNames = subdirs[i].list();
				if (subdirFileNames != null){
					for (int j = 0; j < subdirFileNames.length; j++){
						fileNamesVec.add(subdirNames[i] + "/" + subdirFileNames[j]);
					}						
				} else
					fileNamesVec.add(subdirNames[i]);
		}
		String[] res = new String[fileNamesVec.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = (String)fileNamesVec.get(i); 
		return res;
	}
		
    /**
     * Throws NullPointerException when nothing is selected, which is why validateInput checks the
     * selection before calling it.
     */
    public String getMotifFilePath() {
        return motifFilesLoc + motifFileCombo.getSelectedItem().toString();
    }
	
	public String getSeqFileName(){
		Object item = seqFileCombo.getSelectedItem();
		if (item == null)
			return null;
		return item.toString();
	}
	
	/**
	 * Null when no sequence file is selected; otherwise the file name under the organism's
	 * promoters folder.
	 */
	public String getSeqFilePath(){
		String fileName = getSeqFileName();
		if (fileName == null)
			return null;
		return getOrgFilesLoc() + "/promoters/" + fileName;
	}
	
    /**
     * The correction passed to the constructors is ignored; this dialog offers no correction
     * choice.
     */
    public int getMultTestsCorrection() {
    	return Constants.NO_CORRECTION;
    }

	/**
	 * Throws NumberFormatException for blank or non-integer text; validateInput catches it.
	 */
	public int getHitsFrom(){
		return Integer.parseInt(hitsFromTxt.getText());
	}
	
	public int getHitsTo(){
		return Integer.parseInt(hitsToTxt.getText());
	}
	
	/**
	 * The -1 returned here is rejected by validateInput as a motif length below 1.
	 */
	public int getMotifLength(){
		if (motifLenTxt == null)
			return -1;
		else
			return Integer.parseInt(motifLenTxt.getText()); 
	}
	
	/**
	 * Each check shows one message and stops at the first failure: inherited checks, motif
	 * selection and file existence, sequence selection and file existence, motif length, then the
	 * hits window. Example with organism bounds -1000 to 200: from -500 to 100 passes, from -500
	 * to -600 fails because the end is below the start, and equal ends pass.
	 */
	public boolean validateInput(){
		if (!super.validateInput()) return false;
        if (motifFileCombo.getSelectedItem() == null) {
             JOptionPane.showMessageDialog(this, "Motif file field is empty.");
             return false;
       }
    	String path = getMotifFilePath();
    	File motifFile = new File(path);
    	if (!motifFile.exists()){
    		JOptionPane.showMessageDialog(this, "Motif file: " + path + " - file was not found in the specified path.");
    		return false;
    	}
    	
		if (seqFileCombo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, "Sequence file field is empty.");
            return false;
		}
    	path = getSeqFilePath();
    	File seqFile = new File(path);
    	if (!seqFile.exists()){
    		JOptionPane.showMessageDialog(this, "Sequence file: " + path + " - file was not found in the specified path.");
    		return false;
    	}
		
    		try {
            	int motifLen = getMotifLength();
            	if (motifLen < 1){
            		String ilegalRangeMsg = "Invalid input value in field  Motif length, expecting a positive number";
            		JOptionPane.showMessageDialog(this, ilegalRangeMsg);
            		return false;
            	}
            } catch (NumberFormatException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Invalid input value in field  Motif length");
                return false;
            }
            
            try {
            	int hitsFrom = getHitsFrom();
            	int hitsTo = getHitsTo();
            	int rangeMin = org.getPromAnalRangeStartMin();
            	int rangeMax = org.getPromAnalRangeEndMax();
            	// Both ends must lie within the organism's bounds, and the window must not be
            	// reversed.
            	if (hitsFrom < rangeMin || hitsTo > rangeMax || hitsTo < hitsFrom){
            		String ilegalRangeMsg = "Illegal promoter analysis hits range (expecting a positive size range in the bounds of: " + rangeMin + " to " + rangeMax + ")";
            		JOptionPane.showMessageDialog(this, ilegalRangeMsg);
            		return false;
            	}
            } catch (NumberFormatException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Illegal promoter analysis hits range");
                return false;
            }
    		return true;
	}

	/** This dialog has no p-value correction panel, so an empty one is returned. */
	protected JPanel createThreshCorrPValuePanel(float inThresh){
	    JPanel p = new JPanel();
	    return p;
	}

}
