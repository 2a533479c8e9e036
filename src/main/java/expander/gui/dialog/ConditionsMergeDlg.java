package expander.gui.dialog;

import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for merging conditions in gene pattern. It extends ConditionsSelDlg
 * by adding a text field for input on the title for the merged condition.
 */
@SuppressWarnings("serial")
public class ConditionsMergeDlg extends ConditionsSelDlg {
    
    private JTextField newCondTitle;
    
    /**
     * Creates the dialog for merging conditions, with the option to check
     * (and uncheck) classes. 
     * @param inSeriesTitles An array of series titles of the form "Series 1",
     * "Series 2", etc. A null value can be passed to create only one lists of
     * conditions.
     * @param inConditionNames An array of arrays of condition names. When 
     * inSeriesTitles is null inConditionNames should contain a single array of
     * condition names. 
     * @param inListener listener for action performed event.
     */
    public ConditionsMergeDlg(JFrame owner, String[] inSeriesTitles, String[][] inConditionNames,
    		ActionListener inListener) {
        // Passing false means no condition starts selected, so the user must pick at least two.
        super(owner, inSeriesTitles, inConditionNames, false, inListener);
        
        // Appended to central after everything the base constructor added, including its
        // placeholder panel and actions panel.
        JPanel titlePanel = (JPanel) central.add(new JPanel());
        titlePanel.add(new JLabel("New Condition Title: "));
        newCondTitle = (JTextField) titlePanel.add(new JTextField(25));
    }
    
    /**
     * Gets the new title for the merged condition
     */
    public String getNewCondTitle() {
        return newCondTitle.getText();
    }
    
    /**
     * Checks whether the contents of the different controls are valid.
     */
    public boolean validateInput() {
        if (!super.validateInput()) { // inherited method
            return false;
        }
                
        // The flat list keeps duplicates, so a condition name chosen in two series counts twice
        // toward the minimum of two.
        String[] sel = getFlatCondSel();
        
        if (sel.length < 2) { // one or no conditions selected was selected
            String msg = "Please select at lease two conditions for merge.";
            JOptionPane.showMessageDialog(this, msg);
            return false;
        }
        
        String title = getNewCondTitle();
        // Only an empty title is rejected; a title made of spaces passes.
        if (title==null || title.length()==0) { // no new title was entered
            String msg = "No Title has been entered.";
            JOptionPane.showMessageDialog(this, msg);
            return false;
        }
        
        return true;
    }
}
