package expander.gui.dialog;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog for exporting a tree to a file; for real data the
 * user may choose between the probes tree and the conditions tree.
 */
public class TreeExportDlg extends BasicDlg {
    /**
     * Dialog for choosing a file to export a tree to. For non-simulated data, it also offers a
     * choice between the probes tree and the conditions tree.
     */
    private static final String[] ACTIONS = new String[]{"OK","Cancel"};
    private static final String TITLE = "Export Tree";
    public static final String FILE_FIELD = "File name";

    protected SaveFilePanel filePanel;
    private JRadioButton probesBtn;
    private JRadioButton condsBtn;

   /**
     * A constructor which creates a tree export dialog
     * on top of the given JFrame.
     */
    public TreeExportDlg(JFrame owner, ActionListener inListener,
                                            File location, boolean simData,
                                            int defElemType) {
        super(owner, TITLE, inListener, ACTIONS);

        filePanel = new SaveFilePanel(location, null, true);
        // The file name combo is registered in comboHash under the public FILE_FIELD key.
        comboHash.put(FILE_FIELD, filePanel.fileNameCombo);
        central.add(filePanel);
        // For simulated data no tree-type choice is shown. probesBtn then stays null, and
        // getElemType returns 1.
        if (!simData)
            central.add(createElemTypePanel(defElemType));
        central.add(new JPanel());
        addActionsPanel();
    }
    
    private JPanel createElemTypePanel(int inDefElemType){
        JPanel res = new JPanel();
        probesBtn = new JRadioButton("Probes tree");
        condsBtn = new JRadioButton("conditions tree");
        ButtonGroup group = new ButtonGroup();
        group.add(probesBtn);
        group.add(condsBtn);
        res.add(probesBtn);
        res.add(condsBtn);
        // Only 1 selects the probes tree by default. Any other value selects the conditions tree.
        if (inDefElemType == 1)
            probesBtn.setSelected(true);
        else
            condsBtn.setSelected(true);
        return res;
    }
    public String getSelectedPath(){
        return filePanel.getSelectedPath(); }
    /**
	 * Adds the pathes given in inFiles to the combo-box of previous files 
     * in the dialog's file panel.
	 */
	public void addPrevFiles(Vector inFiles) {
		filePanel.addPrevFiles(inFiles);
	}
	/**
	 * Adds the pathes given in inFileNames to the combo-box of previous files 
     * in the dialog's file panel.
	 */
	public void addPrevFiles(String[] inFileNames) {
        // The names are copied into a Vector because the file panel accepts previous files only in
        // that form.
        Vector prevFilesVec = new Vector();
        for (int i = 0; i < inFileNames.length; i++)
            prevFilesVec.add(inFileNames[i]);
		filePanel.addPrevFiles(prevFilesVec);
	}
    public boolean validateInput(){
        if (!super.validateInput()) {
            return false;
        }
        if (filePanel.isPathValid()){
            return true;
        }
        else{
            JOptionPane.showMessageDialog(null, " - file was not found in the specified path.",
                                        "Input Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    
    /**
    * @return 1 for the probes tree, 0 for the conditions tree;
    * 1 when no tree type choice is offered.
    */
    public int getElemType(){ 
        // A null button means the type panel was never built.
        if (probesBtn == null)
            return 1;
		else if (probesBtn.isSelected())
			return 1;
        else
            return 0;
   }
}
