package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.util.ConstStrs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A general purpose dialog for choosing the auxilary information data name, path, type and scale
 *
 */
public class LoadAuxDataDlg extends BasicDlg {
	
	private final static String[] ACTIONS = { "OK", "Cancel" };
	public final static String DATA_FILE_FIELD = "Data file"; 
	private static final String TITLE = "Load Auxilary Data"; 
	
	private LoadFilePanel filePanel;
	private JComboBox dataSubTypeCombo;
	private JComboBox dataScaleCombo;
	private JTextField dataNameField;

	
	
	/***************************************************************************
	 * Setup and present the dialog.
	 * 
	 * @param inOwner
	 *            the parent frame
	 * @param inDefDataName
	 *            the default data name
	 * @param inDefInputLocation
	 *            the default data file location
	 * @param inDataType
	 *            the initially selected data type index
	 * @param inDataScale
	 *            the initially selected data scale (ignored if negative)
	 * @param inListener
	 *            the listener for action events
	 */
	public LoadAuxDataDlg(JFrame inOwner, String inDefDataName, File inDefInputLocation, 
					int inDataType, int inDataScale, ActionListener inListener) {
		super(inOwner, TITLE, inListener, ACTIONS);
		
		ControlGroupPanel panel = new ControlGroupPanel(null, false);
		dataNameField = new JTextField(inDefDataName, 25);
		filePanel = new LoadFilePanel(inDefInputLocation, null, false);
		// The file combo is registered under DATA_FILE_FIELD, the same label that the empty-field
		// message below shows.
		comboHash.put(DATA_FILE_FIELD, filePanel.getFileNameCombo());
		
		panel.addControl("Data name:", dataNameField, 1, 0);
		panel.placeControls();

		central.add(panel);
		central.add(filePanel);
		central.add(createDataInfoPanel(inDataType, inDataScale));
		central.add(new JPanel());	
		
		addActionsPanel();
	}
	
	/**
	 * Create the panel for data type and data scale
	 */
	private ControlGroupPanel createDataInfoPanel(int inDataType, int inDataScale) {
		ControlGroupPanel res = new ControlGroupPanel(null, false);
		
		dataSubTypeCombo = new JComboBox(ConstStrs.STUDY_DATA_TYPES);
		// The initial index is set before the listener is attached, so no event fires yet. The
		// listener reads dataScaleCombo, which is still null at this point; reversing these steps
		// would throw a NullPointerException.
		dataSubTypeCombo.setSelectedIndex(inDataType);
		dataSubTypeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int dataSubType = dataSubTypeCombo.getSelectedIndex();
				// Type index 0 has no scale: the scale is pinned to index 0 and locked. Any other
				// type resets the scale to index 1.
				if (dataSubType == 0) {
					dataScaleCombo.setSelectedIndex(0);
					dataScaleCombo.setEnabled(false);
				} else {
					dataScaleCombo.setSelectedIndex(1);
					dataScaleCombo.setEnabled(true);
				}
			}
		});
		
		
		dataScaleCombo = new JComboBox(ConstStrs.STUDY_DATA_SCALES);
		// This repeats the listener's rule for the initial type, because setting the type above
		// fired no event.
		if (inDataType == 0) {
			dataScaleCombo.setSelectedIndex(0);
			dataScaleCombo.setEnabled(false);
		} else {
			dataScaleCombo.setSelectedIndex(1);
			dataScaleCombo.setEnabled(true);
		}
		// now change the data scale (if it was given)
		if (inDataScale >= 0) {
			dataScaleCombo.setSelectedIndex(inDataScale-1);
		}
		
		res.addControl("  Data type: ", dataSubTypeCombo, 0, 0);
		res.addControl("Data scale: ", dataScaleCombo, 0, 1);

		res.placeControls();
		
		return res;
		
	}
	
	/***************************************************************************
	 * Validates that all mandatory fields are filled correctly.<br>
	 * 
	 * @return true if everything is OK, false otherwise.
	 */
	public boolean validateInput() {

		// Base-class checks run first; any failure there stops validation before the file checks.
		if (!super.validateInput()) {
			return false;
		}

		String filePath = filePanel.getSelectedPath();
		String msg = "";
		if ((filePath == null) || (filePath.equals(""))) {
			msg += "The " + DATA_FILE_FIELD + "  field is empty.";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}

		File dataFile = new File(filePath);
		// Only existence is tested, so a directory with this path also passes.
		if (!dataFile.exists()) {
			msg += filePath + " " + " - file was not found in the specified path.";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}


		return true;
	}

	
	public String getDataFilePath() {
		return filePanel.getSelectedPath();
	}
	
	public int getDataSubType() {
		return dataSubTypeCombo.getSelectedIndex();
	}

	public int getDataScale() {
		// This undoes the -1 applied in the constructor, so index 0 is reported as scale 1.
		return dataScaleCombo.getSelectedIndex()+1;
	}

	public String getDataName() {
		return dataNameField.getText();
	}

}
