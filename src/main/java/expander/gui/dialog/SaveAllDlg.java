package expander.gui.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog for getting input from the user when saving all tabs.
 *  
 */
public class SaveAllDlg extends BasicDlg {
  /**
   * The dialog title.
   */
  private static final String TITLE = "Save All Tabs";

  /**
   * The string that identifies the files location when used as a key in the comboHash member variable.
   */
  public static final String FILES_LOC_FIELD="Files location";
  
  /**
   * The actions offered by this dialog.
   */
  private static final String[] ACTIONS = {"OK", "Cancel" };
  
  /**
   * Checkboxes for selecting views for saving as images.
   */
  private JCheckBox[] imgCheckBoxes;
  
  /**
   * Checkboxes for selecting views for saving as text files.
   */
  private JCheckBox[] txtCheckBoxes;
  
  /**
   * Panel for file location selection.
   */
  private LoadFilePanel locChooserPanel;

  /**
   * Lists the image format names given to the constructor; getSelFormat returns the selected entry
   * as text.
   */
  private JComboBox formatCombo;
  
  /**
   * The constructor.
   * @param owner the owner frame of this dialog.
   * @param inListener an action listener for dealing with this dialog's actions.
   * @param inFormatNames Names of the image formats to choose from.
   * @param inStartDirLoc The directory to appear in the file cooser as the start position.
   */
  public SaveAllDlg(JFrame owner, ActionListener inListener, String[] inFormatNames,  
      String inStartDirLoc) {
    super(owner, TITLE, inListener, ACTIONS);
    
    
    // A null or empty start directory both count as "not stated": the panel then gets a null start
    // file and false as its third argument.
    boolean startPosStated=(inStartDirLoc!=null && !inStartDirLoc.equals(""));
    
    File startPos=null;
    if (startPosStated) {
      startPos=new File(inStartDirLoc);
    }
    locChooserPanel=new LoadFilePanel(startPos,  " Directory name: ",startPosStated);
    // Registered in comboHash under FILES_LOC_FIELD so the directory combo can be looked up by
    // that key.
    comboHash.put(FILES_LOC_FIELD,locChooserPanel.getFileNameCombo());
    JFileChooser locChooser=locChooserPanel.getFileChooser();
    // The chooser lists and returns directories only, and its approve button reads "Select".
    locChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    locChooser.setApproveButtonText("Select");
    central.add(locChooserPanel);
    
    JPanel formatPanel = new JPanel(new BorderLayout());
    formatPanel.add(new JLabel(" Images Files Format: "), BorderLayout.WEST);    
    formatCombo = new JComboBox(inFormatNames);
    
    formatPanel.add(formatCombo, BorderLayout.CENTER);
    formatPanel.add(new JPanel(), BorderLayout.EAST);
    central.add(formatPanel);
    
    // Empty filler panel placed after the format row, before the action buttons.
    central.add(new JPanel());
    
    addActionsPanel();    
  }

  
  /**
   * Provides the string that represents the selected directory.
   * @return The selected directory.
   */
  public String getSelDirPath() {
    return locChooserPanel.getSelectedPath();
   
  }
  
  /**
   * Get the selected images format. 
   * @return the selected images format.
   */
  public String getSelFormat() {
    return formatCombo.getSelectedItem().toString();
  }

  
  
  /**
   * Rules: an empty path is rejected; a missing path with a parent component is accepted once the
   * user agrees to create it; a missing path with no parent is rejected; an existing plain file is
   * rejected.
   */
  public boolean validateInput() {
    String path=locChooserPanel.getSelectedPath();
    
    if ((path==null) || (path.equals(""))){
      JOptionPane.showMessageDialog(this,"\"Directory Name\"  field is empty.");
      return false;
    }
    
    File file=new File(path);
    // For example "out/run1" has the parent "out". Any answer other than No, including closing the
    // prompt, returns true. This method does not create the directory.
    if (!file.exists() && file.getParentFile()!=null) {
      int res=JOptionPane.showConfirmDialog(this, " A directory by the name "+
        file.getName()+
        " does not exist. \nDo you wish to generate it ?",
        "Confirm Save As",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
      if (res==JOptionPane.NO_OPTION) {
        return false;
      }
      else {
        return true;
      }
    }
    
    // Reached for a missing path only when it has no parent component, such as the bare name
    // "out".
    if (!file.exists()) {
      JOptionPane.showMessageDialog(this,"Invalid input value in field \" Directory Name\".");
        return false;
      }
    else if (file.exists() && !file.isDirectory()){
      JOptionPane.showMessageDialog(this,"The name "+file.getPath()+" cannot be used as a directory name "+
        "\n(a file by that name already exists.)");
        return false;
    }
      
      
    return true;
    
  }

 

}
