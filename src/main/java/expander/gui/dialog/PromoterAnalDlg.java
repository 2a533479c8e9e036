package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.OrganismInfo;
import expander.util.Constants;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.AbstractList;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog for specifying promoter analysis parameters (a PWM file, a FP file
 * etc.)
 */
public class PromoterAnalDlg extends EnrichmentAnalDlg {
	private static final String TITLE = "Promoter Analysis";

	/**
	 * addintionalRegionInfoTxt is created only for advanced users and stays null otherwise.
	 */
	private JTextField hitsFromTxt, hitsToTxt, addintionalRegionInfoTxt;

	/**
	 * Combos with the available TF fingerprint files (from path
	 * getOrgFilesLoc()/TF_fingerprints), promoter files (from path
	 * getOrgFilesLoc()/promoters) and PWMs (from directory ./pwmFiles)
	 */
	private JComboBox fingerprintFileCombo, seqFileCombo, pwmFileCombo;

	private JCheckBox ignoreCodingCheck;
	private LoadFilePanel resFilePanel;
	private OrganismInfo org;

	/**
	 * Initializes the dialog with the received values
	 */
	public PromoterAnalDlg(JFrame owner, ActionListener inListener,
			Object[] geneSetSolNames, AbstractList<String> netClustSolNames,
			String inFingerprintFile, String inSeqFile, String inPWMFile,
			float inCurPValThresh, int inCorrection, int inBgSetSelection,
			String inBgFileName, String inResFileName,
			String inGeneSetSolName, int inHitsFrom, int inHitsTo,
			boolean inIgnoreCodingRegions, boolean inAdvancedUser,
			String inRegionInfoSup, OrganismInfo inOrg) {
		super(owner, TITLE, geneSetSolNames, netClustSolNames, inListener);

		// Must be set before initControls, because the file combos list directories under
		// getOrgFilesLoc, which reads org's name.
		org = inOrg;
		initControls(inFingerprintFile, inSeqFile, inPWMFile, inCurPValThresh,
				inCorrection, inBgSetSelection, inBgFileName, inResFileName,
				inGeneSetSolName, inHitsFrom, inHitsTo, inIgnoreCodingRegions,
				inAdvancedUser, inRegionInfoSup);
	}

	/**
	 * Initializes the dialog with the received values and custom actions
	 * strings
	 */
	public PromoterAnalDlg(JFrame owner, ActionListener inListener,
			Object[] geneSetSolNames, AbstractList<String> netClustSolNames,
			String inFingerprintFile, String inSeqFile, String inPWMFile,
			float inCurPValThresh, int inCorrection, int inBgSetSelection,
			String inBgFileName, String inResFileName,
			String inGeneSetSolName, int inHitsFrom, int inHitsTo,
			boolean inIgnoreCodingRegions, boolean inAdvancedUser,
			String inRegionInfoSup, OrganismInfo inOrg, String[] inActions) {

		super(owner, TITLE, geneSetSolNames, netClustSolNames, inActions, inListener);

		// As in the other constructor, org has to be assigned before initControls.
		org = inOrg;
		initControls(inFingerprintFile, inSeqFile, inPWMFile, inCurPValThresh,
				inCorrection, inBgSetSelection, inBgFileName, inResFileName,
				inGeneSetSolName, inHitsFrom, inHitsTo, inIgnoreCodingRegions,
				inAdvancedUser, inRegionInfoSup);
	}

	private void initControls(String inFingerprintFile, String inSeqFile,
			String inPWMFile, float inCurPValThresh,
			int inCorrection, int inBgSetSelection, String inBgFileName,
			String inResFileName, String inGeneSetSolName, int inHitsFrom,
			int inHitsTo, boolean inIgnoreCodingRegions,
			boolean inAdvancedUser, String inRegionInfoSup) {
		
		pwmFileCombo = createPWMFileCombo(inPWMFile);
		fingerprintFileCombo = createFPsCombo(inFingerprintFile);
		seqFileCombo = createSeqFilesCombo(inSeqFile);

		ControlGroupPanel panel1 = new ControlGroupPanel(null, false);
		central.add(panel1);
		panel1.addControl("Fingerprints file:           ",
				fingerprintFileCombo, 0, 0);
		panel1.addControl("PWM file:                          ", pwmFileCombo,
				0, 0);
		panel1.addControl("Promoter sequences file:                          ",
				seqFileCombo, 0, 0);
		panel1.addControl("              ", null, 4, 1);
		panel1.placeControls();

		ControlGroupPanel panel2 = new ControlGroupPanel("", false);
		central.add(panel2);
		hitsFromTxt = new JTextField(inHitsFrom + "", 5);
		hitsToTxt = new JTextField(inHitsTo + "", 5);
		panel2.addControl("Consider hits from ", hitsFromTxt, 1, 0);
		panel2.addControl("   to ", hitsToTxt, 1, 1);
		ignoreCodingCheck = new JCheckBox("Ignore coding regions       ");
		ignoreCodingCheck.setSelected(inIgnoreCodingRegions);

		// Advanced users get the free text region field instead of the check box. The check box is
		// still created, so getIgnoreCodingRegions then returns inIgnoreCodingRegions unchanged.
		if (inAdvancedUser) {
			addintionalRegionInfoTxt = new JTextField(inRegionInfoSup, 25);
			panel2.addControl(" Hits region: ", addintionalRegionInfoTxt,
					1, 1);

		} else {
			panel2.addControl("      ", null, 4, 1);
			panel2.addControl(null, ignoreCodingCheck, 2, 1);
		}

		panel2.placeControls();

		central.add(new JPanel());
		// Background set 
		ControlGroupPanel panel3 = createBgSetControls(inBgSetSelection,
				inBgFileName);
		central.add(panel3);
		JPanel panel4 = createThreshPValuePanel(inCurPValThresh, inCorrection);
		central.add(panel4);

		File resFile = null;
		// A null name leaves LoadFilePanel with a null file.
		if (inResFileName != null) {
			resFile = new File(inResFileName);
		}

		resFilePanel = new LoadFilePanel(resFile, "Save results as:          ",
				true);
		central.add(resFilePanel);
		central.add(new JPanel());

	}

	/**
	 * Requires org to be non-null, and the path is relative to the working directory. Callers
	 * append "/promoters" and similar to this slash-ended path, e.g.
	 * ./organisms/<name>//promoters, and java.io.File collapses the repeated separator.
	 */
	private String getOrgFilesLoc() {
		return "./organisms/" + org.getName() + "/";
	}

	/**
	 * Creates the PWMs combo (a list of all files under directory
	 * ./pwmFiles). After the combo has been created, its value is set according
	 * to the received parameter.
	 * 
	 * @param inPWMFile
	 *            the default value for the combo box. if null, no selection is
	 *            done.
	 */
	private JComboBox createPWMFileCombo(String inPWMFile) {
		String pwmLoc = "./pwmFiles/";
		String PwmFileNames[] = getDirContents(pwmLoc);

		JComboBox res;
		// getDirContents returns an empty array for a missing directory, which gives an empty
		// combo here.
		if (PwmFileNames == null) {
			res = new JComboBox();
		} else {
			res = new JComboBox(PwmFileNames);
		}

		if (inPWMFile != null) {
			// A name not among the listed files leaves the first listed file selected.
			res.setSelectedItem(inPWMFile);
		}
		return res;
	}

	/**
	 * Creates the TF fingerprints combo (a list of all files under
	 * getOrgFilesLoc()/TF_fingerprints). After the combo has been created, its
	 * value is set according to the received parameter.
	 * 
	 * @param inFingerprintFileName
	 *            the default value for the combo box. if null, no selection is
	 *            done.
	 */
	private JComboBox createFPsCombo(String inFingerprintFileName) {
		String fingerprintLoc = getOrgFilesLoc() + "/TF_fingerprints";
		String[] fingerprintFileNames = getDirContents(fingerprintLoc);

		JComboBox res;
		if (fingerprintFileNames == null) {
			res = new JComboBox();
		} else {
			res = new JComboBox(fingerprintFileNames);
		}

		if (inFingerprintFileName != null) {
			res.setSelectedItem(inFingerprintFileName);
		}

		return res;
	}

	/**
	 * Creates the promoter sequences files combo (a list of all files under
	 * subdirectory getOrgFilesLoc()/promoters). After the combo has been created, its
	 * value is set according to the received parameter.
	 * 
	 * @param inSeqFileName
	 *            the default value for the combo box. if null, no selection is
	 *            done.
	 */
	private JComboBox createSeqFilesCombo(String inSeqFileName) {
		String seqsLoc = getOrgFilesLoc() + "/promoters";
		String[] seqFileNames = getDirContents(seqsLoc);

		JComboBox res;
		if (seqFileNames == null) {
			res = new JComboBox();
		} else {
			res = new JComboBox(seqFileNames);
		}

		if (inSeqFileName != null) {
			res.setSelectedItem(inSeqFileName);
		}

		return res;
	}

	/**
	 * 
	 * @param inDirName
	 *            a name of a DIR
	 * 
	 * @return a list of all entries under the DIR named inDirName. In case the DIR
	 *         contains sub DIRs, the entries inside them are returned in the
	 *         format of subDirName/FileName. If the DIR cannot be listed, an
	 *         empty array is returned.
	 */
	public static String[] getDirContents(String inDirName) {
		File dir = new File(inDirName);
		if (dir == null) {
			return null;
		}

		Vector fileNamesVec = new Vector();

		File[] subdirs = dir.listFiles();
		if (subdirs == null) {
			// A missing, unreadable or non-directory path yields an empty array rather than null.
			return new String[0];
		}
		// subdirNames[i] is used as the name of subdirs[i]; both listings come from the same
		// directory.
		String[] subdirNames = dir.list();
		for (int i = 0; i < subdirs.length; i++) {
			String[] subdirFileNames;
			subdirFileNames = subdirs[i].list();
			// list() returns null for a plain file, so the file is added under its own name.
			if (subdirFileNames == null) {
				fileNamesVec.add(subdirNames[i]);
				continue;
			}

			for (int j = 0; j < subdirFileNames.length; j++) {
				fileNamesVec.add(subdirNames[i] + "/" + subdirFileNames[j]);
			}
		}

		String[] res = new String[fileNamesVec.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = (String) fileNamesVec.get(i);
		}

		return res;
	}


	
	public String getPwmFileName() {
		// Relies on validateInput having rejected an empty PWM combo.
		return pwmFileCombo.getSelectedItem().toString();
	}

	
	public String getFPFileName() {
		return fingerprintFileCombo.getSelectedItem().toString();
	}

	
	public String getSeqFileName() {
		// Unlike the PWM and fingerprint combos, this one is not checked by validateInput, so null
		// is possible.
		Object item = seqFileCombo.getSelectedItem();
		if (item == null) {
			return null;
		}
		return item.toString();
	}

	
	public String getSeqFilePath() {
		String fileName = getSeqFileName();
		if (fileName == null) {
			return null;
		}

		// E.g. ./organisms/<name>//promoters/sub/file.txt for the entry "sub/file.txt".
		return getOrgFilesLoc() + "/promoters/" + fileName;
	}

	
	public int getMultTestsCorrection() {
		// As the parent's combo: index 0 means no correction, 1 Bonferroni and 2 FDR.
		int sel = multTestCorrectionCombo.getSelectedIndex();
		if (sel == 0) {
			return Constants.NO_CORRECTION;
		}

		return sel == 1 ? Constants.BONFERONI : Constants.FDR_CORRECTION;
	}

	
	public boolean getIgnoreCodingRegions() {
		return ignoreCodingCheck.isSelected();
	}

	
	public int getHitsFrom() {
		// Throws NumberFormatException on non-integer text; validateInput catches it.
		return Integer.parseInt(hitsFromTxt.getText());
	}

	
	public int getHitsTo() {
		return Integer.parseInt(hitsToTxt.getText());
	}

	
	public String getAdditionalRegInfo() {
		if (addintionalRegionInfoTxt == null) {
			return null;
		}
		return addintionalRegionInfoTxt.getText();
	}

	/**
	 * Validates all input fields
	 * 
	 * @see BasicDlg#validateInput
	 */
	public boolean validateInput() {
		if (!super.validateInput()) {
			return false;
		}

		// The promoter sequences combo is deliberately not checked here.
		if (pwmFileCombo.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, "PWM file field is empty.");
			return false;
		}

		if (fingerprintFileCombo.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this,
					"TF Fingerprint file field is empty.");
			return false;
		}

		try {
			int hitsFrom = getHitsFrom();
			int hitsTo = getHitsTo();

			// Both bounds are inclusive, and hitsFrom equal to hitsTo is accepted. E.g. with
			// bounds -1000 to 200, 0 to 0 passes but 100 to 50 fails.
			int rangeMin = org.getPromAnalRangeStartMin ();
			int rangeMax = org.getPromAnalRangeEndMax ();
			// Do we have a valid range
			if (hitsFrom < rangeMin || hitsTo > rangeMax || hitsTo < hitsFrom) {
				String ilegalRangeMsg = "Illegal promoter analysis hits range"
						+ " (expecting a positive size range in the bounds of: "
						+ rangeMin + " to " + rangeMax + ")";
				JOptionPane.showMessageDialog(this, ilegalRangeMsg);
				return false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Illegal promoter analysis hits range");
			return false;
		}
		return true;
	}
}
