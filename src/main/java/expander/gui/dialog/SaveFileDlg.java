package expander.gui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * A dialog that receives an output file name. Provides a check for the input upon ok.
 */
public class SaveFileDlg extends LoadFileDlg {
  
  
  /**
   * The constructor.
   * @param owner the owner frame of this dialog.
   * @param inListener an action listener for dealing with this dialog's actions.
   * @param inLocation The directory to appear in the file cooser as the start position.
   * @param inTitle the dialog title.
   */
  public SaveFileDlg(JFrame owner, ActionListener inListener, String inTitle, File inLocation) {
    super(owner,inListener,inTitle,inLocation);
  }

  /**
   * Add the file location panel to the dialog's central panel.
   */
  protected void addFilePanel(File inLocation) {
    
      // No label and no preselected start directory; MyFilter limits the files shown in the
      // chooser.
      filePanel=new SaveFilePanel(inLocation, null, false);
     
      filePanel.fileChooser.setFileFilter(new MyFilter());
      central.add(filePanel);
    
  }

  /**
   * A file name is required, an existing file needs an overwrite confirmation, and the parent
   * directory must exist. Closing the prompt counts as No.
   */
  public boolean validateInput() {
    String path=filePanel.getSelectedPath();
    if (path.trim().length()==0) {
      JOptionPane.showMessageDialog(this,"Please enter a file name.");
      return false;
    }
    
   
    File file=new File(path);
    if (file.exists()) {
      int res=JOptionPane.showConfirmDialog(this, file.getName()+" exists.Overwrite ?",
        "Confirm Save As",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
      if (res!=JOptionPane.YES_OPTION) {
        return false;
      }
    }
    // A bare name such as "result.txt" has no parent, so the panel's default path is checked for
    // existence instead.
    File parent=file.getParentFile();
    if (parent==null) {
      parent=filePanel.getDefaultPath();
    }
    if (!parent.exists()) {
      JOptionPane.showMessageDialog(this,"Cannot find directory "+parent.getPath()+File.separator);
      return false;
    }
    return true;
    
  }
  
  /**
   * Shows the dialog (modally) and returns the user choice (either the chosen path or null).
   * @param owner the dialog's owner frame.
   * @param inLocation The directory to appear in the file cooser as the start position.
   * @return a string that contains the full path for the file selected, or null if the
   * user clicked the Cancel button.
   */
    public static String showFileDlg(JFrame owner, String inTitle,
     String inTextToDisplay, File inLocation, String selectedPath) {
      // These fields are static and shared by every call, so they are reset first. staticDlg
      // refers to the one dialog currently shown.
      resPath=null;
      hasRes=false;
      WindowListener wListener=new WindowAdapter() {
        // Closing the window acts as Cancel: resPath stays null.
        public void windowClosing(WindowEvent e) {
          staticDlg.dispose();
          hasRes=true;
        }
      };
      ActionListener listener=new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String op=e.getActionCommand();
          if (op.equals("OK")) {
            
            // On failed validation the dialog stays open and hasRes stays false, so the user can
            // correct the input.
            if (!staticDlg.validateInput()) {
              return;
            }
            // The path is read before the dialog is disposed and staticDlg is cleared.
            resPath=staticDlg.getSelectedPath();
            staticDlg.dispose();
            staticDlg=null;
            hasRes=true;
          }
          else {
            staticDlg.dispose();
            staticDlg=null;
            hasRes=true;
          }
        }
      };
      staticDlg=new SaveFileDlg(owner,listener,inTitle, inLocation);
      staticDlg.addText(inTextToDisplay);
      if (selectedPath!=null) {
        staticDlg.setSelectedFile(selectedPath);
      }
      staticDlg.setModal(true);
      staticDlg.addWindowListener(wListener);
      staticDlg.pack();
      staticDlg.setLocationRelativeTo(owner);
      staticDlg.setVisible(true);
      try {
        // Waits in 500 ms steps until one of the listeners sets hasRes. An interrupt ends the wait
        // and returns whatever resPath holds at that moment.
        while (!hasRes) {
          Thread.sleep(500);
        }
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
      return resPath;
    }
}
