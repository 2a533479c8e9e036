package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Dialog used for cleaning a clustering solution.
 *
 */
public class ClusterCleanDlg extends BasicDlg {

  private static final String[] ACTIONS = new String[]{"OK", "Cancel"};

  protected JComboBox clustSolCombo;

  /** to enter minimal similarity to center for cleaning the data */
  private JTextField minCenterCor;


  /**
   * Creates a dialog for selecting the clustering solution to clean
   * @param owner The owner frame of this dialog.
   * @param clustSolNames The names of the available clustering solutions
   * @param inListener The listener for an ACTION_PERFORMED event.
   */
  public ClusterCleanDlg(JFrame owner, ArrayList<String> clustSolNames, ActionListener inListener
      ) {
    super(owner, "Clean Clustering Solution", inListener, ACTIONS);

    // place components

    ControlGroupPanel panel1 = createClustSolSelectionPanel(clustSolNames);
    central.add(panel1);

    // Lays out the controls only after createClustSolSelectionPanel has added all of them with
    // addControl.
    panel1.placeControls();

    addActionsPanel();

  }

  /**
   * Creates the panel with the solution selection and minimal correlation controls
   * @param solNames The names of the clustering solutions to choose from.
   * @return The control group panel.
   */
  protected ControlGroupPanel createClustSolSelectionPanel(ArrayList<String> solNames) {
    ControlGroupPanel panel1 = new ControlGroupPanel(null, false);

    clustSolCombo = new JComboBox(solNames.toArray());
    // Preselects the last solution name. With an empty list the index is -1, which leaves nothing
    // selected.
    clustSolCombo.setSelectedIndex(solNames.size() - 1);
    clustSolCombo.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            clustSolCombo.getSelectedItem();
        }
    });
    panel1.addControl("Perform analysis on: ", clustSolCombo, 0, 0);
    
    // addition for minimal similarity with cluster center
    minCenterCor = new JTextField(5);
    panel1.addControl("Minimal correlation with center: ", minCenterCor, 1, 0);
    
    return panel1;
  }

  public String getSelSolName() {
      return clustSolCombo.getSelectedItem().toString();
  }
  
  public void setSelClustSol(String inSolName) {
      // For this non-editable combo, a name that is not in the list leaves the current selection
      // unchanged.
      clustSolCombo.setSelectedItem(inSolName);
  }
  
  /**
   * Get the minimal similarity to center value
   */
  public float getMinSim2Center() {
      // Throws NumberFormatException for empty or non-numeric text; validateInput catches it.
      return Float.parseFloat(minCenterCor.getText());
  }
  
    /**
     * Accepts only values from 0 to 1 inclusive. A parse failure and an out-of-range value both
     * show an error dialog and return false.
     */
    public boolean validateInput() {
        try {
            float minCenterCorVal = getMinSim2Center();
                
            if ((minCenterCorVal < 0) || (minCenterCorVal > 1)) {
                JOptionPane.showMessageDialog(null,
                        "Invalid input value in field  Minimal correlation with center"
                        + " - expecting a numeric value between -1 and 1"
                        , "Input Error",
                        JOptionPane.ERROR_MESSAGE);
                    return false;
            }    
            
            return true;
        } catch (Exception e) { 
            // there was a problem with the parameter values input by user 
            JOptionPane.showMessageDialog(null,
                    "Invalid input value in field  Minimal correlation with center"
                    + " - expecting a numeric value between -1 and 1"
                    , "Input Error",
                    JOptionPane.ERROR_MESSAGE);
                return false;
        }
    }
}
