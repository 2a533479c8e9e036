package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog that receives the scope and format of an image saving operation.
 *  
 */
public class SaveAsImgDlg extends BasicDlg {
  /**
   * The dialog title.
   */
  private static final String TITLE = "Save As Image";

  /**
   * The string that identifies the image files location when used as a key in the comboHash member variable.
   */
  public static final String FILES_LOC_FIELD="Image files location";
  
  /**
   * The actions offered by this dialog.
   */
  private static final String[] ACTIONS = {"OK", "Cancel" };
    
  /**
   * Checkboxes for selecting views for saving as images.
   */
  private JCheckBox[] imgCheckBoxes;
  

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
   * @param inViewNames Names of the views to choose from (regarding to save as images).
   * Can be null, in which case no view checkboxes are shown.
   * @param inFormatNames Names of the image formats to choose from.
   * @param inStartDirLoc The directory to appear in the file cooser as the start position.
   */
  public SaveAsImgDlg(JFrame owner, ActionListener inListener, String[] inViewNames, String[] inFormatNames,  
      String inStartDirLoc) {
    super(owner, TITLE, inListener, ACTIONS);
    
    // With null view names imgCheckBoxes stays null, so getSelViews returns null rather than an
    // empty list.
    if (inViewNames!=null) {
      ControlGroupPanel checkBoxesPanel=new ControlGroupPanel("Save views",true);
      imgCheckBoxes=new JCheckBox[inViewNames.length];
      for (int i=0;i<inViewNames.length;++i)
      {
        // Every view starts checked, so by default all views are saved.
        imgCheckBoxes[i]=new JCheckBox(inViewNames[i],true);
        checkBoxesPanel.addControl(null,imgCheckBoxes[i],
            2,0);
      }
      checkBoxesPanel.placeControls();
      central.add(checkBoxesPanel);
    }
    JPanel formatPanel = new JPanel(new BorderLayout());
    formatPanel.add(new JLabel(" Files Format: "), BorderLayout.WEST);    
    // The format row is added before the location panel, so it appears above the directory field.
    formatCombo = new JComboBox(inFormatNames);
    
    formatPanel.add(formatCombo, BorderLayout.CENTER);
    formatPanel.add(new JPanel(), BorderLayout.EAST);
    central.add(formatPanel);

    
    
    // A null or empty start directory both count as "not stated": the panel then gets a null start
    // file and false.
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
    
    central.add(new JPanel());
    
    addActionsPanel();    
  }

  
  
  /**
   * Same rules as the save-all dialog: an empty path is rejected; a missing path with a parent is
   * accepted after the user confirms; a missing bare name is rejected; an existing plain file is
   * rejected.
   */
  public boolean validateInput() {
    String path=locChooserPanel.getSelectedPath();
    
    if ((path==null) || (path.equals(""))){
      JOptionPane.showMessageDialog(this,"\"Directory Name\"  field is empty.");
      return false;
    }
    
    File file=new File(path);
    // Any answer other than No, including closing the prompt, returns true. The directory is not
    // created here.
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
    
    // Only a missing path without a parent component gets here, for example "imgs".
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

  
  /**
   * Provides the string that represents the selected directory.
   * @return The selected directory.
   */
  public String getSelDirPath() {
    return locChooserPanel.getSelectedPath();
   
  }

  /**
   * Returns the labels of the checked views in constructor order. The list is empty when none are
   * checked, and null when the dialog was built without view names.
   */
  public ArrayList getSelViews() {
    if (imgCheckBoxes==null) {
      return null;
    }
    
    ArrayList res=new ArrayList();
    for (int i=0;i<imgCheckBoxes.length;++i) {
      if (imgCheckBoxes[i].isSelected()) {
        res.add(imgCheckBoxes[i].getText());
      }
    }
    return res;
  }
  
  /**
   * Get the selected images format. 
   * @return the selected images format.
   */
  public String getSelFormat() {
    return formatCombo.getSelectedItem().toString();
  }

 

}
