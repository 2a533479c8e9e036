package expander.gui.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A save file dialog for a clustering solution, with an option to use gene IDs instead of probe IDs.
 */
public class SaveClustSolDlg extends SaveFileDlg {
  /**
   * When checked, gene IDs are used instead of probe IDs. It starts unchecked.
   */
  private JCheckBox saveAsGeneSetsCheck;
  
  /**
   * The constructor.
   * @param owner the owner frame of this dialog.
   * @param inListener an action listener for dealing with this dialog's actions.
   * @param inLocation The directory to appear in the file cooser as the start position.
   * @param inTitle the dialog title.
   */
  public SaveClustSolDlg(JFrame owner, ActionListener inListener, String inTitle, File inLocation) {
    super(owner,inListener,inTitle,inLocation);
    // The count is read after the superclass has filled the central panel, so the checkbox is
    // inserted before its last component. With 4 components it goes at index 3. With none, the
    // index is -1, which Container.add treats as appending.
    int numOfComps=central.getComponentCount();
    JPanel checkBoxPanel=new JPanel(new BorderLayout());
    saveAsGeneSetsCheck=new JCheckBox("Use gene IDs instead of probe IDs)");
    saveAsGeneSetsCheck.setHorizontalAlignment(SwingConstants.LEFT);
    checkBoxPanel.add(saveAsGeneSetsCheck,BorderLayout.WEST);
    central.add(checkBoxPanel, numOfComps-1);
    
  }
  
   /**
    * Provides the user's decision wether to save as gene sets or probe lists
    * @return the user's decision wether to save as gene sets or probe lists.
    */
   public boolean getSaveAsGeneSets() {
     return saveAsGeneSetsCheck.isSelected();
   }

}
