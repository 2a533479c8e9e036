package expander.gui.dialog;

import edu.tau.compbio.util.StringOps;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Represents a dialog for downloading and formatting data for a specific organism
 */
public class OrgDataDownloadDlg extends BasicDlg {
    private static final String TITLE = "Organism Specific Data Download";
    private static final String[] ACTIONS = new String[] {"OK", "Cancel"}; 
    
    private JComboBox orgCombo;
    
    
    public OrgDataDownloadDlg (JFrame owner, ActionListener inListener, 
            String[] inOrgNames) {
        super (owner, TITLE, inListener, ACTIONS);
        // Sorts the caller's array in place, so the caller also sees the reordered names.
        Arrays.sort (inOrgNames);
        orgCombo = new JComboBox (inOrgNames);
        
        JPanel topPanel = (JPanel) central.add (new JPanel());
        topPanel.add (new JLabel ("Download Data for: "));
        topPanel.add (orgCombo);
        central.add (new JPanel());
        central.add (new JPanel());
        
        addActionsPanel();
    }
    
    
    public String getOrgName() {
        // Expects at least one organism name, because an empty array leaves nothing selected.
        return orgCombo.getSelectedItem().toString();
    }
    
    
    /**
     * Based on the selected organism, the method advises the user that a 
     * directory that already belongs to that organism exists and thus asks if 
     * he prefers to abort the operation or continue anyway.
     * Following that, the user is reminded that the data which is about to be
     * downloaded may contain KEGG data and asked whether to continue.
     * @see BasicDlg#validateInput
     */
    public boolean validateInput() {
        // Relative to the working directory. PromoterAnalDlg reads organism files from the same
        // ./organisms/<name> layout.
        String orgsDirPath = "./organisms" + File.separator;
        String orgName = getOrgName();
        String newDirPath = orgsDirPath + getOrgName();
        
        if ((new File (newDirPath)).isDirectory()) {
            String msg = "The directory " + orgName + " already exists under " +
                orgsDirPath + ". Continue anyway?";
            String htmlMsg = StringOps.formatStringAsHtml (msg);
            // Any answer other than Yes, including No, Cancel or closing the prompt, aborts.
            int confirmation = JOptionPane.showConfirmDialog (this, htmlMsg);
            if (confirmation != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        
        String msg = "The data which you are about to download may " + 
            "contain files extracted from the KEGG database.\n" +
            "Users of this product may not download large quantities of KEGG Data. " +
            "Continue?";
        String htmlMsg = StringOps.formatStringAsHtml (msg);
        // This confirmation is always shown, whether or not the directory existed.
        int confirmation = JOptionPane.showConfirmDialog (this, htmlMsg);
        if (confirmation == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }
}
