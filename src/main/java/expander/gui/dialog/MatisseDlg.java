/*
 * Collects the parameters for a Matisse run: a beta value, minimal and maximal module sizes, and a
 * network file chosen through a LoadFilePanel. Both constructors hand the title, listener and
 * actions to BasicDlg and then build the controls, placing the actions panel last. The three text
 * fields start empty, so validateInput rejects the dialog until the user or the setters fill them.
 * The getters parse the raw text and therefore belong after a successful validateInput.
 * createFrontNodesSelControls builds a separate radio-button group for choosing front nodes, with
 * its own file panel registered under FRONT_NODES_FILE_FIELD.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class MatisseDlg extends BasicDlg{
	
	private static final String TITLE = "Matisse";
	/**
	 * Default action names used by the first constructor; the second constructor takes them from
	 * the caller.
	 */
	private static final String ACTIONS[]= {"OK", "Cancel"};
	
	/**
	 * Serves both as the file panel's label and as its key in comboHash.
	 */
	public static final String NETWORK_FILE_INPUT = "Network file";
	public static final String FRONT_NODES_FILE_FIELD = "Front node genes file";
	
	private JRadioButton filteredSetBtn, fileSetBtn ;
	private LoadFilePanel frontNodesFilePanel, networkFilePanel;
	
	private JTextField betaTxt,maxModuleSizeTxt, minModuleSizeTxt;
	
	public MatisseDlg(JFrame owner,String inCurNetworkPath, ActionListener inListener) {
		super(owner, TITLE, inListener, ACTIONS);
		initControls(inCurNetworkPath);
	}
	
	/**
	 * Takes the listener before the network path, the reverse of the first constructor's order.
	 */
	public MatisseDlg(JFrame owner,ActionListener inListener, String inCurNetworkPath, String[] inActions) {
		super(owner, TITLE, inListener, inActions);
		initControls(inCurNetworkPath);
	}


	private void initControls(String inCurNetworkPath) {
		
		ControlGroupPanel topPanel = new ControlGroupPanel(null,false);
		
		betaTxt = new JTextField(5);
		maxModuleSizeTxt = new JTextField(5);
		minModuleSizeTxt = new JTextField(5);
		
		
		
		networkFilePanel = new LoadFilePanel(null, NETWORK_FILE_INPUT, false);
		comboHash.put(NETWORK_FILE_INPUT, networkFilePanel.getFileNameCombo());
		// A supplied path is preselected and the panel's controls are disabled, locking the dialog
		// to that network; with null the user picks a file.
		if (inCurNetworkPath != null) {
			networkFilePanel.setSelectedPath( inCurNetworkPath);
			networkFilePanel.enableControls(false);
		}
				
		topPanel.addControl("Beta", betaTxt, 1, 0);
		topPanel.addControl("Maximal module size", maxModuleSizeTxt, 1, 0);
		topPanel.addControl("Minimal module size ", minModuleSizeTxt, 1, 0);
		topPanel.addControl(null, networkFilePanel, 2, 0);
		topPanel.placeControls();
		central.add(topPanel);
		central.add(new JPanel()); //dummy place holder
		// Called after central is filled, so the action buttons come below the parameter panels.
		addActionsPanel();
	}
	
	
	protected ControlGroupPanel createFrontNodesSelControls(){
	
		filteredSetBtn = new JRadioButton("Filtered Data");
		fileSetBtn = new JRadioButton("From File ");
		
		// The ButtonGroup makes the two buttons mutually exclusive. Neither is selected at first,
		// so the file panel keeps whatever state LoadFilePanel gives it until a button is clicked.
		ButtonGroup group = new ButtonGroup();
		group.add(filteredSetBtn);
		group.add(fileSetBtn);
		
		// The listeners read frontNodesFilePanel only when a click fires, and by then the field
		// has been assigned a few lines below.
		filteredSetBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frontNodesFilePanel.enableControls(false);
			}
		});
		
		fileSetBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frontNodesFilePanel.enableControls(true);
			}
		});
		
		frontNodesFilePanel = new LoadFilePanel(null,"", true);
		comboHash.put(FRONT_NODES_FILE_FIELD, frontNodesFilePanel.getFileNameCombo());
		
		ControlGroupPanel resPanel = new ControlGroupPanel("Front nodes", true);
		
		resPanel.addControl(null, filteredSetBtn, 3, 0);
		resPanel.addControl(null, fileSetBtn, 3, 0);
		resPanel.addControl(null, frontNodesFilePanel, 3, 1);
		resPanel.placeControls();
		return resPanel;
		
	}
	
	
	
	public boolean validateInput() {
		if (! super.validateInput()) {
			return false;
		}
		
		float beta;
		try {
			String betaStr = betaTxt.getText();
			if (betaStr.equals("")) {
				JOptionPane.showMessageDialog(null, "Beta parameter input field is empty.");
				return false;
			}
			beta= Float.parseFloat(betaStr);
			// The range is inclusive: "0" and "1" pass, while "1.5" or "-0.1" fail.
			if (beta > 1 || beta < 0) {
				JOptionPane.showMessageDialog(null, "Invalid input value in field Beta parameter input" +
						" Expecting values between 0 and 1.");
				return false;
			}
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(null , "Invalid input value in field Beta parameter input" +
					" Expecting values between 0 and 1.");
			return false;
		}
		int maxModuleSize = 0;
		int minModuleSize = 0;
		
		try {
			String MaxModuleStr = maxModuleSizeTxt.getText();
			if (MaxModuleStr.equals("")) {
				JOptionPane.showMessageDialog(null, "Maximal module size input field is empty.");
				return false;
			}
			maxModuleSize = Integer.parseInt(MaxModuleStr);
			// Negative sizes fail; zero passes.
			if (maxModuleSize < 0) {
				JOptionPane.showMessageDialog(null, "Invalid input value in field Maximal module size input" +
						" Expecting a positive integer.");
				return false;
			}
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(null , "Invalid input value in field Maximal module size input" +
					" Expecting a positive integer.");
			return false;
		}
		
		try {
			String MinModuleStr = minModuleSizeTxt.getText();
			if (MinModuleStr.equals("")) {
				JOptionPane.showMessageDialog(null, "Minimal module size input field is empty.");
				return false;
			}
			minModuleSize = Integer.parseInt(MinModuleStr);
			if (minModuleSize < 0) {
				JOptionPane.showMessageDialog(null, "Invalid input value in field Minimal module size input" +
						" Expecting a positive integer.");
				return false;
			}
			
			// Equal sizes are allowed, so min 5 with max 5 passes while min 10 with max 5 fails.
			// This check sits inside the minimum's try block, after both values are parsed.
			if (maxModuleSize<minModuleSize) {
				JOptionPane.showMessageDialog(null, "Minimal module size input must ecceed Minimal module size input.");
				return false;
				
			}
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(null , "Invalid input value in field Minimal module size input" +
					" Expecting a positive integer.");
			return false;
		}
		
		// The network path is checked last, only after all numeric fields pass; a path locked in
		// by the constructor still goes through this check.
		if (!networkFilePanel.isPathValid()) {
			JOptionPane.showMessageDialog(null , "Invalid path for network file");
			return false;
		}
		
		return true;
	}
	
	
	public float getBeta() {
		// Parses the raw text, so it throws NumberFormatException on any input that validateInput
		// would reject.
		return Float.parseFloat(betaTxt.getText());
	}
	
	public int getMaxModuleSize() {
		return Integer.parseInt(maxModuleSizeTxt.getText());
	}
	
	public int getMinModuleSize() {
		return Integer.parseInt(minModuleSizeTxt.getText());
	}
	
	public void setMaxModuleSize(int inSize) {
		maxModuleSizeTxt.setText(Integer.toString(inSize));
	}

	public void setMinModuleSize (int inSize) {
		minModuleSizeTxt.setText(Integer.toString(inSize));
	}
	
	public void setBeta (float inVal) {
		// Float.toString writes, for example, 0.5f as "0.5", which getBeta and validateInput parse
		// back unchanged.
		betaTxt.setText(Float.toString(inVal));
	}
	
	public String getNetworkPath (){
		return networkFilePanel.getSelectedPath();
	}
	
	
	

}
