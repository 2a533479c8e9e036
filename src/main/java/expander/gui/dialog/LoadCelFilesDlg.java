package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.OrganismInfo;
import expander.operations.PreprocCelFilesOp;
import expander.operations.PreprocCelFilesOp.ChipType;
import expander.util.Constants;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/***************************************************************************
 * A dialog for handling cel file loading. Loading cel files requires the following information: <br>
 * (* indicates a non-optional info). <br>
 * 		- *Cel files location.<br>
 *  	- Chip type.
 * 		- *CDF file location. (required if no default given)<br>
 * 		- CDF package location.<br>
 * 		- Detection calls flag. 
 * 
 * 
 */
public class LoadCelFilesDlg extends NewSessionDlg {
	
	private final static String[] ACTIONS = { "OK", "Cancel" };
	private static final String TITLE = "Load CEL files";
	public final static String FILE_FIELD = "Files location";
	public final static String CDF_PACKAGE_FIELD = "CDF Package location"; 
	public final static String CDF_FILE_FIELD = "CDF file"; 
	public final static String RES_FILE_FIELD = "Save data into file"; 
	
	private JCheckBox detectionCallsCheck; 
	
	private JComboBox chipTypeBox;
		
	private JRadioButton rmaBtn;
	
	private JRadioButton gcRmaBtn;

	// "Use Bioconductor default" option
	private JRadioButton cdfAffyDefBtn;
	
	// "Use file" (pick a single file as a CDF file)
	private JRadioButton cdfFileBtn;
	
	private JRadioButton cdfEnvBtn;
	
	private boolean allowCDFFile = false;
	
	protected LoadFilePanel celFilesDirPanel;
	
	protected LoadFilePanel resFilePanel;
	
	protected LoadFilePanel cdfFilePanel;
		
	protected LoadFilePanel cdfEnvPanel;
	
	
	/***************************************************************************
	 * Setup and present the dialog.
	 * 
	 * @param inOwner
	 *            the parent frame
	 * @param inOrgs
	 *            the organisms from which to retrieve the selected
	 * @param inDefOrg
	 *            the default organism
	 * @param inSelChipType
	 *            the initially selected chip type (may be null)
	 * @param inListener
	 *            the listener for action events
	 * @param inDefCelLocation
	 *            the default cel files and result file location
	 * @param inDefRPackageLoc
	 *            the default CDF file location
	 *            
	 */
	public LoadCelFilesDlg(
							JFrame inOwner,
							Collection<OrganismInfo>	inOrgs,
							OrganismInfo inDefOrg,
							ChipType inSelChipType,
							ActionListener inListener, 
							File inDefCelLocation,
							File inDefRPackageLoc) {
		// chipTypeBox is only created in createOrgPanel, so the next line relies on the base
		// constructor calling that override. The field has no initializer, so the value set during
		// super() survives; adding "= null" would wipe it.
		super(inOwner, inDefOrg, null, inOrgs, TITLE, inListener, ACTIONS);
		
		if (inSelChipType != null) {
			// The selection is made before the chip-type listener is attached, so no event fires
			// here. onChipTypeChanged() at the end of the constructor applies the dependent state.
			chipTypeBox.setSelectedItem(inSelChipType);
		}
		celFilesDirPanel = new LoadFilePanel(inDefCelLocation, "Files location:        ", true);
		celFilesDirPanel.getFileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		comboHash.put(FILE_FIELD, celFilesDirPanel.fileNameCombo);

		central.add(new JPanel());
		central.add(celFilesDirPanel);
		central.add(new JPanel());
		central.add(new JPanel());
		
		// Output location
		resFilePanel = new LoadFilePanel(inDefCelLocation, "Save data into file:", true); 
		comboHash.put(RES_FILE_FIELD, resFilePanel.fileNameCombo);
		central.add(resFilePanel);
		central.add(new JPanel());
		
		// Detection calls flag:
		detectionCallsCheck = new JCheckBox("Retrieve detection calls (A, M, P flags)", false);
		detectionCallsCheck.setAlignmentX(Component.RIGHT_ALIGNMENT);
		central.add(detectionCallsCheck);
			
		central.add(new JPanel());
		
		// Normalization type field:
		central.add(createNormTypePanel()); 
		
		central.add(new JPanel());
		
		// CDF related panels:
		central.add(createCDFPanel(inDefRPackageLoc, null));
		
		addActionsPanel();
		
		// The listener is attached only after every control that onChipTypeChanged() touches
		// exists: the CDF buttons and panels, the detection check box and the normalization
		// buttons.
		chipTypeBox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				onChipTypeChanged();				
			}
		});
		
		
		// This syncs the CDF, detection and normalization controls with the initial chip type,
		// since no change event has fired yet.
		onChipTypeChanged();
	}
	
	
	/**
	 * Creates the CDF related panel
	 * 
	 * @param inDefFilePath the default CDF file location
	 * @param inCDFEnvName unused
	 * @return the cdf panel
	 */
	private ControlGroupPanel createCDFPanel(File inDefFilePath, String inCDFEnvName) { 
		ControlGroupPanel res = new ControlGroupPanel("CDF", true);
		cdfAffyDefBtn = new JRadioButton("Use Bioconductor default");
		// These listeners use cdfFilePanel and cdfEnvPanel, which are created further down; that
		// is safe because the listeners only run after construction.
		cdfAffyDefBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cdfFilePanel.enableControls(false);
				cdfEnvPanel.enableControls(false);
			}
			
		});
		
		cdfFileBtn = new JRadioButton("Import file:           ");
		cdfFileBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				cdfFilePanel.enableControls(true);
				cdfEnvPanel.enableControls(false);
			}
			
		});

		cdfEnvBtn = new JRadioButton("Use R package:");
		cdfEnvBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cdfFilePanel.enableControls(false);
				cdfEnvPanel.enableControls(true);

		
			}
			
		});

		ButtonGroup group = new ButtonGroup();
		group.add(cdfAffyDefBtn);
		group.add(cdfFileBtn);
		group.add(cdfEnvBtn);
		
		cdfFilePanel = new LoadFilePanel(inDefFilePath, "", true);
		comboHash.put(CDF_FILE_FIELD, cdfFilePanel.fileNameCombo);
		cdfEnvPanel = new LoadFilePanel(null, "", true);
		cdfEnvPanel.getFileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		comboHash.put(CDF_PACKAGE_FIELD, cdfEnvPanel.fileNameCombo);
		
		res.addControl(null, cdfAffyDefBtn, 3, 0);
		// cdfFileBtn and cdfFilePanel are laid out only when allowCDFFile is true. They are still
		// created and still used by onChipTypeChanged() and validateInput().
		if (allowCDFFile) {
			res.addControl(null, cdfFileBtn, 3, 0);
			res.addControl(null, cdfFilePanel, 3, 1);
		}
		res.addControl(null, cdfEnvBtn, 3, 0);
		res.addControl("", cdfEnvPanel, 1, 1);
		res.placeControls();
		res.compress();
		return res;
	}
	
	
	/**
	 * Set the panel default path value (used in case "Use R package" mode).
	 * @param R_bin_path
	 */
	public void setCdfEnvPanelDefaultPath(String R_bin_path){
		// A null or empty path leaves the package panel's default path unchanged.
		if (R_bin_path==null||(R_bin_path.compareToIgnoreCase("")==0)){
			return;
		}
		
		// "R_bin_path" param should be set as the R bin executable, so we must change it into 
		// the R library path file, assuming the location structure are similar.
		int index = R_bin_path.indexOf("bin");
		R_bin_path = R_bin_path.subSequence(0, index).toString();
		R_bin_path += "library";
		File R_location = new File(R_bin_path);
		// This sets the panel's default path only; the selected path is left as is.
		cdfEnvPanel.defaultPath = R_location;
	}
	
	
	
	/**
	 * Create the panel for organism and chip tye
	 */
	protected ControlGroupPanel createOrgPanel(OrganismInfo inDefOrg, Collection<OrganismInfo> inOrgs) {
		Object[] orgsArr = inOrgs.toArray();
		// Arrays.sort on Object[] requires the organisms to be mutually Comparable; otherwise it
		// throws ClassCastException.
		Arrays.sort(orgsArr);
		super.createOrgPanel(inDefOrg, inOrgs);
		organismCombo = new StringComboBox(orgsArr);
		organismCombo.setSelectedItem(inDefOrg);		
		
		ControlGroupPanel panel = new ControlGroupPanel(null, false);
		panel.addControl("Organism: ", organismCombo, 0, 0);
		
		// The items are ChipType constants, which is what makes the casts in getChipType() and
		// onChipTypeChanged() hold.
		chipTypeBox = new JComboBox(PreprocCelFilesOp.ChipType.values());
		panel.addControl("Chip type: ", chipTypeBox, 0, 1);
		panel.placeControls();
		return panel;
	}

	
	/**
	 * Creates the Normalization type panel
	 * @return the panel
	 */
	private JPanel createNormTypePanel() { 
		JPanel res = new JPanel();
		res.add(new JLabel("Normalization type:"));
		rmaBtn = new JRadioButton("RMA");
		gcRmaBtn = new JRadioButton("GC-RMA");
		
		res.add(rmaBtn);
		res.add(gcRmaBtn);
		// RMA starts selected, so the normalization group always has a selection and
		// getNormMethod() returns 0 by default.
		rmaBtn.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(rmaBtn);
		group.add(gcRmaBtn);
		return res;
	}
	
	
	/***************************************************************************
	 * Returns the cell files directory.<br>
	 * This is the directory chosen by the user from a combo.
	 * 
	 * @return the cell files directory.
	 */
	public String getCellFilesPath() {
		return celFilesDirPanel.getSelectedPath();
	}
	
	
	public String getResFilePath() {
		return resFilePanel.getSelectedPath();
	}
	
	
	/***************************************************************************
	 * Adds previously used result files to the result file panel */ 
	public void addPrevResFiles(Vector inFiles) {
		 resFilePanel.addPrevFiles(inFiles);
	}
	
	
	/***************************************************************************
	 * Adds previously used cel files directories to the cel files panel */ 
	public void addPrevCellDirs(Vector inDirs) {
		celFilesDirPanel.addPrevFiles(inDirs);
	}
	
	
	
	/***************************************************************************
	 * Validates that all the mandatory fields are filled.<br>
	 * If a CDF file or package is chosen, verifies that its location is filled and valid.<br>
	 * 
	 * @return true if the input is valid.
	 */
	public boolean validateInput() {
		if (!celFilesDirPanel.isPathValid()) {
			JOptionPane.showMessageDialog(null, " - file was not found in the specified path.", "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} // if location of cel files is not valid ...
		
		ChipType cType = getChipType();
		
		// CDF file checks apply only to non-3' chips. For 3' chips, onChipTypeChanged() disables
		// cdfFileBtn and selects the default CDF instead.
		if (cType != ChipType._3PRIME_GE_CHIP) {
			if ((cdfFileBtn.isSelected())) {
				String path = cdfFilePanel.getSelectedPath();
				if ((path == null) || (path.equals(""))) {
					String msg = "The " + CDF_FILE_FIELD + " " + " field is empty.";
					JOptionPane.showMessageDialog(null, msg, "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
					
				}
				if (!cdfFilePanel.isPathValid()) {
					JOptionPane.showMessageDialog(null, cdfFilePanel.getSelectedPath() + " - file was not found in the specified path.", "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			
		}
		
		// The package checks apply to any chip type whenever the R package option is selected.
		if (cdfEnvBtn.isSelected()) {
			String packagePath = getCDFPackagePath();
			if ((packagePath == null) || (packagePath.equals(""))) {
				JOptionPane.showMessageDialog(null, "CDF file field is empty.", "Input Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if  (!cdfEnvPanel.isPathValid()) {
				JOptionPane.showMessageDialog(null, packagePath + " directory does not exist.",
						"Input Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// GC-RMA selected
			if  (getNormMethod() == Constants.GC_RMA) {
				if (!packagePath.endsWith("cdf")) {
					JOptionPane.showMessageDialog(null, "In order to use GC-RMA, " + CDF_PACKAGE_FIELD + 
							" must have a \"cdf\" suffix.", "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
					
				}
				// Only the trailing "cdf" is swapped for "probe", so ".../xyzcdf" is checked as
				// ".../xyzprobe".
				String probePackagePath = packagePath.substring(0, packagePath.length()-3);
				probePackagePath += "probe";
				File probePackageDir = new File(probePackagePath);
				// This piece of code just tests there's a probe package for our cdf
				// package (requirement for gcrma processing)
				if (!probePackageDir.exists()) {
					JOptionPane.showMessageDialog(null, "Missing R package " + probePackageDir.getName(), 
							"Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
			}
		}
		
		String resFilePath = getResFilePath();
		// Null and empty paths are rejected here. For a bare file name, getParentFile()
		// returns null, so the directory check below is skipped.
		if ((resFilePath == null) || (resFilePath.equals(""))) {
			JOptionPane.showMessageDialog(null, "Destination file field is empty.", "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	
		File resFile = new File(resFilePath);
		File loc = resFile.getParentFile();
		// Only the parent directory must exist; the result file itself may be new.
		if (loc != null && !loc.exists()) {
			JOptionPane.showMessageDialog(null, "Cannot find directory " + loc.getPath(), "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// If we came to this point, the input has been validated.
		return true;
	}

	/**
	 * Returns true if {@link #detectionCallsCheck} is selected
	 * 
	 * @return true if the detection calls check box is selected, false otherwise.
	 */
	public boolean isDetectionSelected() {
		// A null check box reads as not selected.
		if (detectionCallsCheck == null) {
			return false;
		}
		return detectionCallsCheck.isSelected();
	}
	
	
	/**
	 * Returns the chip type
	 * @return the chip type
	 */
	public ChipType getChipType() {
		return (ChipType) chipTypeBox.getSelectedItem();
	}
	
	/**
	 * Get the CDF file path
	 * @return the cdf file path or null if non CDF path was selected
	 */
	public String getCDFFilePath() {
		// This returns null unless the file option is selected, whatever the panel holds.
		if (!cdfFileBtn.isSelected()) {
			return null;
		}
		return cdfFilePanel.getSelectedPath();
	}
	
	
	/**
	 * Get the cdf package path
	 * @return the cdf package path or null if non CDF package was selected    
	 */
	public String getCDFPackagePath() {
		if (!cdfEnvBtn.isSelected()) {
			return null;
		}
		String path = cdfEnvPanel.getSelectedPath();
		
		return path;
	}
	
	
	/**
	 * Get the normalization method
	 * @return 0 for RMA, 1 for GC-RMA
	 */
	public int getNormMethod() {
		// Any state other than RMA being selected is reported as 1, meaning GC-RMA.
		if (rmaBtn.isSelected()) {
			return 0;
		}
		return 1;
	}

	
	/**
	 * set the cdf packag path
	 * @param inPath the path
	 */
	public void setCDFPackagePath(String inPath) {
		cdfEnvPanel.setSelectedPath(inPath);
	}

	
	/**
	 * Handles the chip type change event: <br>
	 * For 3' chips, selects the Bioconductor default CDF and enables detection calls and GC-RMA;
	 * otherwise selects the CDF file option (or the R package option when the file option is not
	 * laid out) and forces RMA.
	 */
	private void onChipTypeChanged() {
		boolean useAffy = 
				(ChipType._3PRIME_GE_CHIP.equals(
						(ChipType) chipTypeBox.getSelectedItem()));
		
		// Only one of the file option and the default CDF option is enabled at a time, depending
		// on whether the chip is 3'.
		cdfFileBtn.setEnabled(!useAffy);
		
		cdfAffyDefBtn.setEnabled(useAffy);
		if (useAffy) {
			cdfAffyDefBtn.setSelected(true);
			cdfEnvPanel.enableControls(false);
			cdfFilePanel.enableControls(false);
		} else if (allowCDFFile) {
			cdfFileBtn.setSelected(true);
			cdfFilePanel.enableControls(true);
			cdfEnvPanel.enableControls(false);
		} else {
			cdfEnvBtn.setSelected(true);
			cdfFilePanel.enableControls(false);
			cdfEnvPanel.enableControls(true);
		}
		
		detectionCallsCheck.setEnabled(useAffy);
		
		gcRmaBtn.setEnabled(useAffy);
		
		// A disabled GC-RMA button can still be selected, so RMA is forced whenever GC-RMA is
		// unavailable; otherwise getNormMethod() could return 1 for a non-3' chip.
		if (!gcRmaBtn.isEnabled()) {
			rmaBtn.setSelected(true);
		}
	}
	
	
}
