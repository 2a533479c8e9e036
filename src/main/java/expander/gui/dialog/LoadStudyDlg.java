/*
 * A Swing dialog, built on NewSessionDlg, that collects what is needed to load a tabular
 * expression file: the raw file, an optional ID conversion file (or probe IDs used as gene IDs),
 * data type and scale, a detection-call flag and a missing-value policy. The constructor builds
 * the panels in a fixed order, and listeners keep the missing-value default in step with the type
 * and scale combos. Picking a raw file restores its saved StudyLoadInfo from Preferences. The
 * "Advanced" button parses the file for a preview and opens a modal AdvLoadStudyDlg; its OK copies
 * settings back into this dialog, which callers then read through the getters.
 */
package expander.gui.dialog;

import edu.tau.compbio.expression.util.ExpressionFileReader;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.gui.dialog.ControlGroupPanel;
import edu.tau.compbio.util.StringOps;

import expander.ds.DummyMatrixData;
import expander.ds.OrganismInfo;
import expander.ds.Preferences;
import expander.ds.StudyLoadInfo;
import expander.util.ConstStrs;
import expander.util.Constants;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

// //////////////////////////////////////////////////////////////////////////////


/**
 * Implements Dialog providing control over all aspects of study loading.
 */
public class LoadStudyDlg extends NewSessionDlg {

	// //////////////////////////////////////////////////////////////////////////
	// private data:

	private JComboBox rawFileNameCombo, convFileNameCombo;

	/**
	 * File panel for the conversion file; the two conversion radio buttons enable or disable its
	 * controls.
	 */
	private LoadFilePanel convLoadPanel;

	private JFileChooser rawFileChooser, convFileChooser;

	private JComboBox dataSubTypeCombo, dataScaleCombo;

	/**
	 * May be null, in which case selecting a raw file restores no saved settings.
	 */
	private Preferences userPrefs;

	// Control that is set to true iff we intent to use the Gene ids supplied by
	// the
	// expression files as gene ids.
	private JRadioButton probeIDsAsGeneIDsBtn, loadConvFileBtn;

	/**
	 * A new instance is created on each "Advanced" press; the listener in showAdvStudyLoadDlg
	 * reads it when that dialog's OK is pressed.
	 */
	private AdvLoadStudyDlg advDlg;

	/**
	 * Passed unchanged to the advanced dialog.
	 */
	private String[] missingValIndicators;

	/**
	 * Parent directory of the previously selected file, or null; both file panels start browsing
	 * here.
	 */
	private File defaultPath = null;

	/**
	 * Starts as the caller's object, so mutations such as detectionCalls are visible to the
	 * caller; it is replaced by setParsingConf or by the advanced dialog's configuration.
	 */
	private ParsingConfig parsConf;

	/**
	 * Stays null until the advanced dialog is confirmed with OK.
	 */
	private Hashtable condSubsetsHash;

	/**
	 * Cached replacement value; NaN at construction means a default is derived from type and
	 * scale.
	 */
	private float missingValsContent;

	/**
	 * Cached policy, refreshed only when the advanced dialog is confirmed and passed back to it as
	 * the previous value.
	 */
	private int missingValsEst;

	/**
	 * Set when a CEL-derived file has a conversion file or IDs-as-genes choice on any button
	 * press, or taken from the advanced dialog.
	 */
	private boolean _symAutoFill = false;

	/**
	 * When true, the data type, scale and detection-call controls are locked and the parsing
	 * columns are forced in actionPerformed.
	 */
	private boolean _CELfileLoad = false;

	/**
	 * Button commands; actionPerformed matches "Advanced" by exact string.
	 */
	private static final String[] ACTIONS = new String[] { "OK", "Cancel",
			"Advanced" };

	// //////////////////////////////////////////////////////////////////////////
	// public constants:

	// Key for the combo where the raw data file is selected:
	public static final String RAW_DATA_FILE_FIELD = "Raw data file";

	// Key for the combo where the conversion file is selected:
	public static final String CONV_FILE_FIELD = "IDs conversion file";

	/**
	 * Also used as the label of the data type combo in the control group.
	 */
	public static final String DATA_TYPE_FIELD = "  Data type: ";

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            parent (owner) Frame.
	 * @param orgs
	 *            A collection with the supported organisms
	 * @param inPrevSelectedFile
	 *            The previously selected file. Its directory is used as the
	 *            default path.
	 * @param inMissingValsEst
	 *            value denoting the missing values processing policy, used
	 *            for setting the gui.
	 * @param inMissingValsContent
	 *            if missing values are replaced with a uniform value, give it
	 *            here.
	 * @param inListener
	 *            ActionListener to be called for handling events.
	 * @param inMissingValIndicators
	 *            A string array containing all string denoting missing expression
	 *            values.
	 * @param inFileGeneratedFromCel 
	 * 			boolean true if loaded file generated from Cel instead of Tabular Data          
	 */

	public LoadStudyDlg(JFrame owner, OrganismInfo inOrganism,
			Collection<OrganismInfo> orgs, File inPrevSelectedFile,
			int inDataType, int inDataScale, ParsingConfig inParsConf,
			int inMissingValsEst, float inMissingValsContent,
			ActionListener inListener, String[] inMissingValIndicators,
			boolean inFileGeneratedFromCel, boolean detectionFromCel,
			Preferences inUserPrefs) {

		// The base dialog supplies central, comboHash and organismCombo, which the panel builders
		// below fill in.
		super(owner, inOrganism, "GE Data",
				orgs, "Load Tabular Data", inListener, ACTIONS);
		userPrefs = inUserPrefs;
		missingValIndicators = inMissingValIndicators;
		parsConf = inParsConf;
		missingValsContent = inMissingValsContent;
		missingValsEst = inMissingValsEst;
		_CELfileLoad = inFileGeneratedFromCel;
		_detectionFromCel = detectionFromCel;

		// With no previous file, the file choosers keep their own default directory.
		if (inPrevSelectedFile != null) {
			defaultPath = inPrevSelectedFile.getParentFile();
		}

		// A BoxLayout axis of 1 stacks the raw file, conversion and data-info panels vertically.
		JPanel topPanel = (JPanel) central.add(new JPanel());
		topPanel.setLayout(new BoxLayout(topPanel, 1));
		topPanel.add(createRawFilePanel());
		topPanel.add(createConvFilePanel());
		topPanel.add(new JPanel());
		// Must run before createMissingValsPanel, which reads getDataScale() from the scale combo
		// built here.
		topPanel.add(createDataInfoPanel(inDataType, inFileGeneratedFromCel,
				inDataScale));
		_detectionCallsCheck = new JCheckBox(
				"File contains detection calls (A, M, P flags)     ");
		// Detection calls apply only to absolute-value data; for CEL-derived files the flag comes
		// from the CEL source and cannot be edited.
		if (inDataType != Constants.ABS_VALS_DATA) {
			_detectionCallsCheck.setEnabled(false);
		}
		else if (_CELfileLoad){
			_detectionCallsCheck.setEnabled(false);
			// Writes into the caller's ParsingConfig so the detection flag holds even if the user
			// never touches the box.
			parsConf.detectionCalls = _detectionFromCel;
			_detectionCallsCheck.setSelected(_detectionFromCel);
		}
		else {
			_detectionCallsCheck.setEnabled(true);
		}
		_detectionCallsCheck.setAlignmentX(Component.RIGHT_ALIGNMENT);
		// Keeps parsConf.detectionCalls equal to the checkbox on every toggle; isDetectionCall
		// reads parsConf, not the box.
		_detectionCallsCheck.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent arg0) {
				parsConf.detectionCalls = _detectionCallsCheck.isSelected();
			}
		});

		central.add(_detectionCallsCheck);

		// The data info panel already exists here, so the default missing value can be derived
		// from the chosen scale.
		central.add(createMissingValsPanel(inDataType));

		central.add(new JPanel());

		addActionsPanel();

		// A null array leaves the indicator list empty.
		if (inMissingValIndicators != null) {
			for (int i = 0; i < inMissingValIndicators.length; i++) {
				missingValsIndicators.add(inMissingValIndicators[i]);
			}
		}

		// For a CEL-derived file, the file just produced is preselected, which also fires the raw
		// combo listener to restore saved settings.
		if (inFileGeneratedFromCel && inPrevSelectedFile != null) {
			rawFileChooser.setSelectedFile(inPrevSelectedFile);
			rawFileNameCombo.setSelectedItem(inPrevSelectedFile.getPath());
		}

	}

	/**
	 * Builds the data type and scale combos; their listeners recompute the missing-value default
	 * whenever either changes after construction.
	 */
	private ControlGroupPanel createDataInfoPanel(int inDataType,
			boolean inFileGeneratedFromCel, int inDataScale) {
		ControlGroupPanel res = new ControlGroupPanel(null, false);

		dataSubTypeCombo = new JComboBox(ConstStrs.STUDY_DATA_TYPES);
		// Set before the listener is attached, so no event fires here, which matters because
		// _detectionCallsCheck does not exist yet.
		dataSubTypeCombo.setSelectedIndex(inDataType);

		if (inFileGeneratedFromCel) {
			dataSubTypeCombo.setEnabled(false);
		}

		// Index 0 locks the scale to index 1; CEL files only mirror the CEL detection flag; other
		// types reset the scale to index 2 and allow detection calls.
		dataSubTypeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int dataSubType = dataSubTypeCombo.getSelectedIndex();
				if (dataSubType == 0) { // CGH.
					dataScaleCombo.setSelectedIndex(1);
					dataScaleCombo.setEnabled(false);
					_detectionCallsCheck.setEnabled(false);
				}
				else if (_CELfileLoad){
					_detectionCallsCheck.setEnabled(false);
					if (_detectionFromCel){
						_detectionCallsCheck.setSelected(true);
					}
					else{
						_detectionCallsCheck.setSelected(false);
					}
				}
				else { // Ratio or Abundance
					dataScaleCombo.setSelectedIndex(2);
					dataScaleCombo.setEnabled(true);
					_detectionCallsCheck.setEnabled(true);
				}
				// During construction the scale combo fires events before the missing-values text
				// field exists, so updates are skipped until it does.
				if (missingValsContentText == null) {
					return;
				}

				updateMissingValEst();
			}
		});

		dataScaleCombo = new JComboBox(ConstStrs.STUDY_DATA_SCALES);
		dataScaleCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (missingValsContentText == null) {
					return;
				}

				updateMissingValEst();
			}
		});

		// Relative data and CEL-derived data are fixed to scale index 1; otherwise index 2 is the
		// editable default.
		if (inDataType == Constants.RELATIVE_VALS_DATA || inFileGeneratedFromCel) {
			dataScaleCombo.setSelectedIndex(1);
			dataScaleCombo.setEnabled(false);
		}
		else {
			dataScaleCombo.setSelectedIndex(2);
			dataScaleCombo.setEnabled(true);
		}

		// A caller-supplied scale (negative means none) overrides the default, except for
		// CEL-derived data, whose scale stays locked.
		if (inDataScale >= 0 && !inFileGeneratedFromCel) {
			dataScaleCombo.setSelectedIndex(inDataScale);
		}

		res.addControl(DATA_TYPE_FIELD, dataSubTypeCombo, 0, 0);
		res.addControl("Data scale: ", dataScaleCombo, 0, 1);

		res.placeControls();

		return res;
	}

	/**
	 * Overwrites both the cached value and the text field, so any value the user typed is lost
	 * when the type or scale changes.
	 */
	private void updateMissingValEst() {
		int dataSubType = dataSubTypeCombo.getSelectedIndex();

		missingValsContent = getMissingValDefaultFor(dataSubType,
				getDataScale());
		missingValsContentText.setText(Float.toString(missingValsContent));

	}

	/**
	 * The manual button and the text field feed getMissingValsEstimationPolicy and
	 * getMissingValsReplacementValue.
	 */
	protected JRadioButton missingValsManualInputBtn, missingValsKNNBtn;

	protected JTextField missingValsContentText;

	// the missing value indicators given at construction
	private ArrayList missingValsIndicators = new ArrayList();

	/**
	 * Its enabled and selected state is reset by the type listener, setDataType and
	 * set_detectionCallsLoadPossible.
	 */
	private JCheckBox _detectionCallsCheck;

	/**
	 * Detection-call flag reported for a CEL-derived file; it overrides user input whenever
	 * _CELfileLoad is true.
	 */
	private boolean _detectionFromCel = false;

	/**
	 * Builds the manual-value and KNN radio buttons; selecting KNN disables the text field, and
	 * selecting manual enables it again.
	 */
	private JPanel createMissingValsPanel(int inDataType) {
		JPanel missingValsPanel = (JPanel) central.add(new JPanel());

		missingValsManualInputBtn = (JRadioButton) missingValsPanel
				.add(new JRadioButton("Set missing values to"));
		missingValsContentText = (JTextField) missingValsPanel
				.add(new JTextField(5));
		missingValsKNNBtn = (JRadioButton) missingValsPanel
				.add(new JRadioButton("Estimate missing values with KNN"));

		ButtonGroup missingValsGroup = new ButtonGroup();
		missingValsGroup.add(missingValsManualInputBtn);
		missingValsGroup.add(missingValsKNNBtn);
		// Manual replacement is the initial policy whatever policy value the constructor received.
		missingValsManualInputBtn.setSelected(true);
		missingValsContentText.setEnabled(true);

		// NaN, or any CEL-derived load, replaces the given value with the default for the type and
		// current scale.
		if (Float.isNaN(missingValsContent) || _CELfileLoad) {
			missingValsContent = getMissingValDefaultFor(inDataType,
					getDataScale());
		}
		missingValsContentText.setText(Float.toString(missingValsContent));

		missingValsKNNBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				missingValsContentText.setEnabled(false);
			}
		});

		missingValsManualInputBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				missingValsContentText.setEnabled(true);
			}
		});

		missingValsPanel.add(new JLabel(
				"                                       "));
		return missingValsPanel;
	}

	// Return an appropriate default value for the missing values in the given
	// study.
	private float getMissingValDefaultFor(int inDataType, int inScale) {
		// Maps type and scale to a default fill value; for example relative data on LOG2_DATA
		// gives 0 and on another scale 1, counts give 0, and other types give 5.3 on LOG2_DATA, 0
		// at scale index 0 and 40 otherwise.
		if (inDataType == Constants.RELATIVE_VALS_DATA) { // CGH.
			if (inScale == Constants.LOG2_DATA) { // Log
				return 0;
			}
			else {
				return 1;
			}
		} // CGH
		else if (inDataType == Constants.COUNTS_DATA) { // Abundance
			return 0;
		} // Abundance.
		else { // Ratios
			if (inScale == Constants.LOG2_DATA) { // Log
				return (float) 5.3;
			}
			else if (inScale == 0) { // LogRank
				return 0;
			}
			else { // Ratio
				return 40;
			}
		} // Ratios
	}

	// //////////////////////////////////////////////////////////////////////////

	/**
	 * @return 1 if missing values are estimated with KNN, 0 if they are
	 *         replaced with a value.
	 */
	public int getMissingValsEstimationPolicy() {
		// Reads the radio buttons directly, not the cached missingValsEst.
		if (missingValsKNNBtn.isSelected()) {
			return Constants.KNN_MISSING_VAL_ESTIMATION;
		}
		return Constants.MANUAL_MISSING_VAL_ESTIMATION;
	}

	/**
	 * 
	 * @return the missing values replacement value, or NaN if it is not a
	 *         number.
	 */
	public float getMissingValsReplacementValue() {
		// Unparseable text yields NaN instead of an exception; validateInput reports the same text
		// as an error.
		try {
			return Float.parseFloat(missingValsContentText.getText());
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return Float.NaN;
		}

	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @return name of raw data file.
	 */
	public String getRawFileName() {
		return (String) rawFileNameCombo.getSelectedItem();
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @return Conversion file (null iff no conversion is needed).
	 */
	public String getConvFileName() {
		// Returns null when "Use probe IDs as gene IDs" is chosen, even if the combo holds a path.
		if (loadConvFileBtn.isSelected()) {
			return (String) convFileNameCombo.getSelectedItem();
		}

		return null;
	}

	// /////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @return true iff gene ids should be used as the Expression table keys.
	 */
	public boolean getUseProbeIdsAsGeneIds() {
		return probeIDsAsGeneIDsBtn.isSelected();
	}

	// /////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @return true iff conv file was supplied (or if the ids are already gene
	 *         ids).
	 */
	public boolean isConvFileSupplied() {
		// With the conversion button selected, a null or empty path counts as not supplied.
		if (probeIDsAsGeneIDsBtn.isSelected()) {
			return true;
		}

		String conv = getConvFileName();

		if (conv != null && !conv.equals("")) {
			return true;
		}

		return false;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @return data type as a constant: Ratios, CGH or Abundance.
	 */
	public int getDataSubType() {
		return dataSubTypeCombo.getSelectedIndex();
	}
	
	// //////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @return true iff the file contains detection calls.
	 */
	public boolean isDetectionCall() {
		return parsConf.detectionCalls;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @return index of the selected data scale.
	 */
	public int getDataScale() {
		return dataScaleCombo.getSelectedIndex();
	}

	// //////////////////////////////////////////////////////////////////////////

	/**
	 * reset -- resets the field (empties).
	 */
	public void reset() {
		// Selecting the empty string also fires the raw combo listener, which looks up saved
		// settings for "".
		rawFileNameCombo.setSelectedItem(new String(""));
	} // reset.

	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * createRawFilePanel.
	 * 
	 * @return A panel for selecting the raw data file.
	 */
	protected JPanel createRawFilePanel() {
		// Registers the combo under RAW_DATA_FILE_FIELD so the base dialog's addValsToCombo can
		// find it.
		LoadFilePanel res = new LoadFilePanel(defaultPath,
				"Raw data file:                    ", true);
		rawFileNameCombo = res.getFileNameCombo();
		comboHash.put(RAW_DATA_FILE_FIELD, rawFileNameCombo);

		rawFileChooser = res.getFileChooser();

		// On each selection, saved StudyLoadInfo for that exact path (if any) restores the parsing
		// configuration, conversion choice, organism, type and scale.
		rawFileNameCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (userPrefs == null) {
					return;
				}

				String sel = (String) rawFileNameCombo.getSelectedItem();
				StudyLoadInfo loadInfo = userPrefs.getStudyLoadInfo(sel);

				if (loadInfo == null) {
					return;
				}

				setParsingConf(loadInfo.getParsConf());

				String convFilePath = loadInfo.getConvFilePath();

				if (convFilePath == null) {
					probeIDsAsGeneIDsBtn.setSelected(true);
					convLoadPanel.enableControls(false);
				} // No conv file needed.
				else {
					loadConvFileBtn.setSelected(true);
					convLoadPanel.setSelectedPath(convFilePath);
				}

				loadInfo.getOrgName();
				organismCombo.setSelectedItem(loadInfo.getOrgName());

				int dataType = loadInfo.getDataType();
				// setDataType resets the scale to index 1 or 2, so the saved scale must be applied
				// after it.
				setDataType(dataType);
				int dataScale = loadInfo.getDataScale();
				setDataScale(dataScale);

			}
		});

		return res;
	}

	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * createConvFilePanel.
	 * 
	 * @return A panel handling all conversion file related controls.
	 */
	protected JPanel createConvFilePanel() {
		// Two mutually exclusive radio buttons choose between a conversion file and using probe
		// IDs directly; the file panel is enabled only for the former.
		ControlGroupPanel res = new ControlGroupPanel(null, false);

		convLoadPanel = new LoadFilePanel(defaultPath, "", false);
		convFileNameCombo = convLoadPanel.getFileNameCombo();

		comboHash.put(CONV_FILE_FIELD, convFileNameCombo);
		convFileChooser = convLoadPanel.getFileChooser();

		loadConvFileBtn = new JRadioButton("IDs conversion file:");

		loadConvFileBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				convLoadPanel.enableControls(true);
			}
		});

		probeIDsAsGeneIDsBtn = new JRadioButton("Use probe IDs as gene IDs");

		probeIDsAsGeneIDsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				convLoadPanel.enableControls(false);
			}
		});

		ButtonGroup btnGrp = new ButtonGroup();
		btnGrp.add(loadConvFileBtn);
		btnGrp.add(probeIDsAsGeneIDsBtn);
		// A conversion file is the initial choice, leaving the file panel enabled.
		loadConvFileBtn.setSelected(true);

		res.addControl(null, loadConvFileBtn, 3, 0);
		res.addControl(null, convLoadPanel, 2, 1);
		res.addControl(null, probeIDsAsGeneIDsBtn, 3, 0);

		res.placeControls();

		return res;
	}

	// /////////////////////////////////////////////////////////////////////////
	/**
	 * addValsToCombo -- adds the given values to the given ComboBox.
	 * 
	 * @param inVals
	 *            Values to be inserted to combo (as library or organism names).
	 * @param inComboId
	 *            the combo to be updated.
	 * @param inMaxListLength
	 *            maximum list length.
	 * @return false iff the conversion file combo was given and has no
	 *         entries.
	 */
	public boolean addValsToCombo(Object[] inVals, String inComboId,
			int inMaxListLength) {
		// The base class fills the combo first, so item 0 below reflects the newly added values.
		super.addValsToCombo(inVals, inComboId, inMaxListLength);

		// Compares by reference, so only the RAW_DATA_FILE_FIELD and CONV_FILE_FIELD constants
		// themselves match.
		if (inComboId == RAW_DATA_FILE_FIELD) {
			// Update the file chooser dir.
			String prevSelection = (String) rawFileNameCombo.getItemAt(0);

			if (prevSelection != null) {
				File prevFile = new File(prevSelection);
				if (prevFile.exists()) {
					// When the path is a file rather than a directory, JFileChooser opens in its
					// parent directory.
					rawFileChooser.setCurrentDirectory(prevFile);
				}
			}

			return true;
		}

		if (inComboId == CONV_FILE_FIELD) {
			String prevSelection = (String) convFileNameCombo.getItemAt(0);
			// An empty conversion combo is the only case that returns false.
			if (prevSelection == null) {
				return false;
			}

			File prevFile = new File(prevSelection);
			if (prevFile.exists()) {
				convFileChooser.setCurrentDirectory(prevFile);
			}

			return true;
		}

		// other combo:
		return true;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * sets the parser config of the panel to the provided one.
	 * 
	 * @param inConf
	 *            : configuration to be set as this panel configuration.
	 */
	public void setParsingConf(ParsingConfig inConf) {
		parsConf = inConf;
	}

	// /////////////////////////////////////////////////////////////////////////
	/**
	 * validateInput -- extends the base dialog's input check.
	 * 
	 * @return true iff the current input is a valid combination of user
	 *         choices.
	 */
	public boolean validateInput() {
		// Checks in order: base input, raw file present and existing, conversion file, then the
		// manual missing value; the first failure shows a message and stops.
		if (!super.validateInput()) {
			return false;
		}

		String rawFileName = (String) rawFileNameCombo.getSelectedItem();
		String msg = "";

		// Null or empty raw path is rejected before any file lookup.
		if (rawFileName == null || rawFileName.equals("")) {
			msg += "The " + RAW_DATA_FILE_FIELD + "  field is empty.";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}

		File dataFile = new File(rawFileName);

		if (!dataFile.exists()) {
			msg += rawFileName + " " + " - file was not found in the "
					+ "specified path.";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}

		// Only the conversion option is checked; with probe IDs as gene IDs no file is needed.
		if (loadConvFileBtn.isSelected()) {
			String convFileName = (String) convFileNameCombo.getSelectedItem();

			if (convFileName == null || convFileName.equals("")) {
				msg = "You are about to load data without associated gene IDs.\n This will block many of the analysis and visualizations. Continue?";
				msg = StringOps.formatStringAsHtml(msg);

				int res = JOptionPane.showConfirmDialog(this, msg, "Warning",
						JOptionPane.OK_CANCEL_OPTION);

				// Only an explicit Cancel aborts; OK or closing the warning lets loading continue
				// without gene IDs.
				if (res == JOptionPane.CANCEL_OPTION) {
					return false;
				}
			}
			else {
				File convFile = new File(convFileName);

				if (!convFile.exists()) {
					msg += convFileName + " " + " - file was not found in the "
							+ "specified path.";
					JOptionPane.showMessageDialog(this, msg);
					return false;
				}
			}
		}

		// Extract the missing values estimation parameter and check it is valid:
		try {
			// KNN estimation needs no typed value, so validation ends successfully here.
			if (getMissingValsEstimationPolicy() != Constants.MANUAL_MISSING_VAL_ESTIMATION) {
				return true;
			}
			float missingValFloat = Float
					.parseFloat(missingValsContentText.getText());
			
			// Negative values are rejected only for a type index other than 0 on original scale;
			// for example -1 for ratios on ORIGINAL_VALS_DATA fails, but -1 on a log scale passes.
			if (getDataSubType() != 0 && getDataScale() == Constants.ORIGINAL_VALS_DATA
					&& missingValFloat < 0) {
				msg += "Invalid input value in field "
						+ " \"Missing values estimation\". Expecting a non-negative value.";
				JOptionPane.showMessageDialog(this, msg);
				return false;
			}

		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"Illegal string detected in the missing value estimation test box",
					"Input Error", JOptionPane.ERROR_MESSAGE);

			return false;
		}

		return true;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * actionPerformed -- handles the dialog's buttons.
	 * 
	 */
	public void actionPerformed(ActionEvent e) {

		// The base dialog handles the button first; the code below then runs for every command,
		// not only "Advanced".
		super.actionPerformed(e);

		// CEL-derived files get fixed columns: gene symbols in column 1 and data from column 2,
		// with detection calls taken from the CEL source.
		if (_CELfileLoad) {
			parsConf.geneSymbolColNum = 1;
			parsConf.firstDataColNum = 2;
			parsConf.detectionCalls = _detectionFromCel;

			if (isConvFileSupplied()) {
				_symAutoFill = true;
			}
		}

		// Everything after this builds the advanced preview, so other commands stop here.
		if (!e.getActionCommand().equals("Advanced")) {
			return;
		}

		int dataType = getDataSubType();
		String fileName = getRawFileName();

		ExpressionFileReader reader = new ExpressionFileReader();
		// The reader is configured from the current parsConf, so a preview reflects any settings
		// restored or confirmed earlier.
		reader.updateParser(parsConf.delimiter, parsConf.headerRowNum,
				parsConf.firstDataRowNum, parsConf.firstDataColNum,
				parsConf.geneIdColNum, parsConf.geneSymbolColNum,
				parsConf.forbiddenStrsInColNames, parsConf.compression,
				parsConf.detectionCalls);

		reader.addMissingValIndicators(ConstStrs.MISSING_VAL_INDICATORS);
		// Parses the raw file into a DummyMatrixData to obtain preview rows and the legal
		// condition columns.
		reader.parseData(fileName, new DummyMatrixData(), true);
		Vector previewLines = reader.getPreviewRows();
		int[] legalConds = reader.getLegalConds();
		boolean convFileSupplied = isConvFileSupplied();
		boolean enableFlooring = (dataType != Constants.RELATIVE_VALS_DATA);
		// Whether a conversion file is supplied and the detection flag shape what the advanced
		// dialog offers.
		showAdvStudyLoadDlg(convFileSupplied, previewLines, isDetectionCall(),
				legalConds);

	}

	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Shows the advanced loading dialog and takes over its settings on OK.
	 */
	private void showAdvStudyLoadDlg(boolean convFileSupplied,
			Vector previewRowsVec, boolean isDetectionCalls, int[] legalConds) {

		// The advanced dialog reports its buttons through this listener: OK copies settings back,
		// "Preview" keeps it open, and any other command closes it.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String op = e.getActionCommand();

				if (op.equals("OK")) {
					// Invalid advanced input leaves the dialog open and nothing is copied.
					if (!advDlg.validateInput()) {
						return;
					}

					parsConf = advDlg.getParsConf();
					// Missing-value settings are read from this dialog's controls, not from the
					// advanced dialog.
					missingValsContent = getMissingValsReplacementValue();
					missingValsEst = getMissingValsEstimationPolicy();
					condSubsetsHash = advDlg.getCondSubsetsHash();
					_symAutoFill = advDlg.isSymAutoFill();
				}

				// Every command except "Preview" disposes the dialog, which also ends the modal
				// wait in setVisible.
				if (!op.equals("Preview")) {
					advDlg.dispose();
				}
			}
		};

		// Seeded with this dialog's current missing-value value and policy.
		advDlg = new AdvLoadStudyDlg((JFrame) getOwner(), listener,
				convFileSupplied, missingValIndicators,
				getMissingValsReplacementValue(), getMissingValsEstimationPolicy(), isDetectionCalls, legalConds);
		advDlg.setModal(true);
		// Forces the CEL gene symbol column into parsConf before it is handed to setPrevValues.
		if (_CELfileLoad) {
			parsConf.geneSymbolColNum = 1;
		}
		advDlg.setPrevValues(parsConf.delimiter, parsConf.headerRowNum,
				parsConf.firstDataRowNum, parsConf.geneIdColNum,
				parsConf.geneSymbolColNum, parsConf.forbiddenStrsInColNames,
				missingValsContent, missingValsEst);

		advDlg.setRawDataVec(previewRowsVec);
		advDlg.pack();
		advDlg.setLocationRelativeTo(this);
		// Modal, so this call blocks until the listener disposes the dialog.
		advDlg.setVisible(true);
	}

	public float getMissingValsContent() {
		try {
			// Same parsing as getMissingValsReplacementValue: current text field value, or NaN
			// when it is not a number.
			return Float.parseFloat(missingValsContentText.getText());
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return Float.NaN;
		}
	}

	public ParsingConfig getParsConf() {
		return parsConf;
	}

	public Hashtable getCondSubsetsHash() {
		return condSubsetsHash;
	}

	public boolean is_symAutoFill() {
		return _symAutoFill;
	}

	/**
	 * Selects the type index and resets scale and detection controls for it; the scale is reset to
	 * index 1 or 2, so callers apply a saved scale afterwards.
	 */
	public void setDataType(int inDataType) {
		dataSubTypeCombo.setSelectedIndex(inDataType);
		if (inDataType != Constants.ABS_VALS_DATA) {
			_detectionCallsCheck.setEnabled(false);
		}

		// Relative data locks the scale to index 1; other types return to index 2 and, unless
		// CEL-derived, re-enable the detection checkbox.
		if (inDataType == Constants.RELATIVE_VALS_DATA) { // CGH.
			dataScaleCombo.setSelectedIndex(1);
			dataScaleCombo.setEnabled(false);
		}
		else { // Ratio or Abundance
			dataScaleCombo.setSelectedIndex(2);
			dataScaleCombo.setEnabled(true);
			if (_CELfileLoad){
				_detectionCallsCheck.setEnabled(false);
				parsConf.detectionCalls = _detectionFromCel;
				_detectionCallsCheck.setSelected(_detectionFromCel);
			}
			else{
				_detectionCallsCheck.setEnabled(true);
			}
		}

		updateMissingValEst();
	}

	/**
	 * A negative scale keeps the current selection but still refreshes the missing-value default.
	 */
	public void setDataScale(int inDataScale) {
		if (inDataScale >= 0) {
			dataScaleCombo.setSelectedIndex(inDataScale);
		}

		updateMissingValEst();
	}

	public void set_detectionCallsLoadPossible() {
		// The checkbox is enabled only when the selected type index equals ABS_VALS_DATA.
		int dataType = dataSubTypeCombo.getSelectedIndex();
		if (dataType == Constants.ABS_VALS_DATA) {
			_detectionCallsCheck.setEnabled(true);
		}
		else {
			_detectionCallsCheck.setEnabled(false);
		}

	}

}// LoadStudyDlg
