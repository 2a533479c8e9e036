package expander.gui.dialog;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Panel that gets a file location. The user can provide the full file path manually or use
 * a file browser.
 * 
 */
public class SaveFilePanel extends LoadFilePanel {
  /**
   * Set when an overwrite confirmation was shown while checking the path.
   */
  boolean showedMessage = false;
  
  /***
   * @param curDir The directory to appear in the file chooser as the start position.
   * @param inLabel The label to appear on the left side of the panel. When null, no label is added.
   */
  public SaveFilePanel(File curDir, final String inLabel,
      boolean curDirSelected) {
    super(curDir, inLabel, curDirSelected);
  }

  /**
   * The path the field holds ("" when it is empty), so the dialogs' own checks run on it.
   */
  public String getSelectedPath() {
    String path = super.getSelectedPath();
    return path == null ? "" : path;
  }

  /**
   * Tells whether the selected file and path is valid.
   */
  public boolean isPathValid() {
    // Reset on every call so showedMessage() reports only the latest check.
    showedMessage = false;
    String path = getSelectedPath();
    if ((path != null) && !path.equals("")) {
      File file = new File(path);
      if (file.exists()) {
        int res = JOptionPane.showConfirmDialog(this, path
            + " exists.Overwrite ?", "Confirm Save As",
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Set even when the user declines, so callers know a prompt was already shown.
        showedMessage = true;
        if (res != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      // A bare name such as "a.txt" has no parent and is invalid here. SaveFileDlg instead falls
      // back to the default path.
      File dir = file.getParentFile();
      if ((dir != null) && dir.exists()) {
        return true;
      }
      return false;

    }
    // A null or empty path is invalid, and no message is shown.
    return false;
  }

  /**
   * Tells wether a message dialog was already shown by this component.
   * 
   * @return a message dialog was already shown by this component.
   */
  public boolean showedMessage() {
    return showedMessage;
  }

  /**
   * Shows the file browser - override to filter the displayed files.
   */
  protected void onBrowse() {

    // A typed path that exists becomes the chooser's start location.
    String selected = (String) fileNameCombo.getSelectedItem();
    if ((selected != null) && !selected.equals("")) {
      File tmp = new File(selected);
      if (tmp.exists()) {
        defaultPath = tmp;
      }
    }

    if (defaultPath != null) {
      fileChooser.setCurrentDirectory(defaultPath);
    }

    // Saved so that cancelling restores the directory the chooser showed before this browse.
    File currentlySelected = fileChooser.getCurrentDirectory();

    int returnVal = fileChooser.showSaveDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();
      fileNameCombo.setSelectedItem(file.getPath());
      // The next browse starts in the directory of the chosen file.
      defaultPath = file.getParentFile();
    } else {
      fileChooser.setCurrentDirectory(currentlySelected);
    }
  }
}
