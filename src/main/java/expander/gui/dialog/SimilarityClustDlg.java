package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.operations.SimilarityClustOp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.AbstractList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Provides session data about the similarity clustering operation 
 */
public class SimilarityClustDlg extends BasicDlg
{
    /** The dialog's title. */
    private static final String TITLE = "Similarity clust";
    
    /** The dialog's buttons. */
    private static final String[] ACTIONS = {"OK", "Cancel" };
    
    /**
     * Order matters: getSimMeasurement maps index 0 to Pearson, 1 to Spearman, and any other index
     * to Euclidean distance.
     */
    private static final String[] SIM_TYPES={"Pearson Correlation", "Spearman Correlation", "Euclidean distance"};

    /**
     * Index 1 ("dissimilar") is what isDissimilarityRequested tests for.
     */
    private static final String[] SELECTION_OPTIONS={"similar","dissimilar"};
    

    
    /** The radiobutton that is selected when an expectation on the minimal similarity is supplied. */
    private JRadioButton simThreshBtn;

    /** The radiobutton that is selected when an expected max size is supplied. */
    private JRadioButton clustSizeBtn;

    /** A text field used to hold the expected max cluster size. */
    private JTextField expectedClustSize;
    
    /** Similarity threshold input text field. */
    private JTextField simThresh;
    
    /** Reference probe id */
    private JComboBox  refProbeCombo;

    private JComboBox simTypeCombo;
     
    private JComboBox simDissimCombo;
    
    /**
     * All probe IDs that can be referred to. 
     */
    private AbstractList<String> probeIDs;
    
    /**
     * Creates a new instance of similarity clust parameter settings dialog.
     * 
     * @param owner the owner frame of this dialog.
     * @param inAllProbeIDs List of all probes that can be referred to
     * @param inListener an action listener for dealing with this dialog's actions.    
     */
    public SimilarityClustDlg(JFrame owner, AbstractList<String> inAllProbeIDs, ActionListener inListener)
    {
        
        super(owner,TITLE,inListener,ACTIONS);
        // The list reference is kept. It feeds the reference combo and is searched by
        // validateInput and getRefProbeID.
        probeIDs=inAllProbeIDs;
        
        central.add(createSimInputPanel());
        JPanel panel2=createClustCriteriaPanel();
        central.add(panel2);
        central.add(new JPanel());
        
        addActionsPanel();
    }

    
    private JPanel createSimInputPanel() {
      ControlGroupPanel res=new ControlGroupPanel(null, false);
      simTypeCombo = new JComboBox(SIM_TYPES);
      
      res.addControl("Similarity measure: ",simTypeCombo,
        0,0);
      
      simDissimCombo=new JComboBox(SELECTION_OPTIONS);
      res.addControl("Select probes that are most ",simDissimCombo,
          0,0);
     
      // Editable so an ID can be typed. Typed text is matched exactly first, then ignoring case.
      refProbeCombo=new JComboBox(probeIDs.toArray());
      refProbeCombo.setEditable(true);
      res.addControl("to probe ",refProbeCombo, 0,1);
      res.placeControls();
      res.compress();
      return res;
   }
    
    private ControlGroupPanel createClustCriteriaPanel() {
      ControlGroupPanel res=new ControlGroupPanel(null, false);
      simThreshBtn=new JRadioButton("Minimal/maximal expected similarity:                       ");
      clustSizeBtn=new JRadioButton("Requested number of probes in cluster: ");
      
      ButtonGroup group=new ButtonGroup();
      group.add(simThreshBtn);
      group.add(clustSizeBtn);
      // The size criterion is the default, so only expectedClustSize starts enabled. Each radio
      // button enables its own field and disables the other.
      clustSizeBtn.setSelected(true);
      
      simThresh = new JTextField(5);
      expectedClustSize=new JTextField(5);
      
      simThresh.setEnabled(false);
      expectedClustSize.setEnabled(true);
      
      simThreshBtn.addActionListener(new ActionListener() {
        public void actionPerformed( ActionEvent e) {
          simThresh.setEnabled(true);
          expectedClustSize.setEnabled(false);
        }
      });
      clustSizeBtn.addActionListener(new ActionListener() {
        public void actionPerformed( ActionEvent e) {
          expectedClustSize.setEnabled(true);
          simThresh.setEnabled(false);
        }
      });
      res.addControl(null,simThreshBtn,3,0);
      res.addControl(null,simThresh,2,1);
      
      res.addControl(null,clustSizeBtn,3,0);
      res.addControl(null,expectedClustSize,2,1);
      res.placeControls();
      return res;
    }
      
    
    /**
     * Validate dialog input.
     * 
     * @return false when the dialog input is not valid.
     */
    public boolean validateInput()
    {
        // The base class checks run first, and their failure stops validation.
        if (!super.validateInput())
        {
            return false;
        }
        
        // Surrounding spaces are trimmed, so " p7 " can match a stored "P7" through the
        // case-insensitive scan.
        String probeTxt=refProbeCombo.getSelectedItem().toString();
        probeTxt=probeTxt.trim();
        // The case-insensitive scan runs only when there is no exact match.
        if (!probeIDs.contains(probeTxt)) {
         boolean found=false;
         Iterator iterator=probeIDs.iterator();
          
          while (!found && iterator.hasNext()) {
            String id=(String)iterator.next();
            if (id.equalsIgnoreCase(probeTxt)) {
              found=true;
            }
          }
          if (!found) {
              JOptionPane.showMessageDialog(
                  null,"Invalid input value in field  \"Probe ID\" - unidentified probe ID",
                  "Input Error",JOptionPane.ERROR_MESSAGE);
                  
                  return false;
          }
          
        }
        
        // Only the field belonging to the selected criterion is parsed. The other field's text is
        // ignored.
        if (simThreshBtn.isSelected()) {
          try {
            float thresh=Float.parseFloat(simThresh.getText());
            // A Euclidean threshold may be any number. Correlation thresholds must lie between -1
            // and 1 inclusive.
            if (getSimMeasurement().equals(SimilarityClustOp.SimMeasurement.EUCLIDEAN_DIST)) {
              return true;              
            }
            else {
              if (thresh<-1 || thresh>1) {
                JOptionPane.showMessageDialog(
                    null,"Invalid input value in field  \"Similarity threshold\" - expecting a nmuber between -1 and 1. ",
                    "Input Error",JOptionPane.ERROR_MESSAGE);
                    
                    return false;
              }
            }
          }
          catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                null,"Invalid input value in field \"Similarity threshold\" (Expecting a number)",
                "Input Error",JOptionPane.ERROR_MESSAGE);
                return false;          
          }
          return true;
        }
        else {
          try {
          int expClustSizeVal=Integer.parseInt(expectedClustSize.getText());
          // Zero passes this check; only negative numbers are rejected.
          if (expClustSizeVal>=0) {
            return true;              
          }
          else {
              JOptionPane.showMessageDialog(
                  null,"Invalid input value in field \"Expected cluster size\" (Expecting a positive integer)",
                  "Input Error",JOptionPane.ERROR_MESSAGE);
                  return false;                        
            }
          }
          catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                null,"Invalid input value in field \"Expected cluster size\" (Expecting a positive integer)",
                "Input Error",JOptionPane.ERROR_MESSAGE);
                return false;          
          }
        }
        
        
    }
    
    /**
     * Get the similarity measurement type selected.
     * @return the similarity measurement type selected.
     */
  public SimilarityClustOp.SimMeasurement getSimMeasurement() {
    // Any index other than 0 or 1 falls to the default branch and yields Euclidean distance.
    int simInd=simTypeCombo.getSelectedIndex();
    switch (simInd) {
    case 0:
      return SimilarityClustOp.SimMeasurement.PEARSON_CORRELATION;
      
    case 1:
      return SimilarityClustOp.SimMeasurement.SPEARMAN_CORRELATION;
         
    default:
      return SimilarityClustOp.SimMeasurement.EUCLIDEAN_DIST;
      
    }
  }
    
  /**
   * Provides the expected max cluster size.
   * @return the expected max cluster size.
   */
  public int getExpMaxClustSize() {
    // When the threshold criterion is selected, Integer.MAX_VALUE is returned as the size.
    if (clustSizeBtn.isSelected()) {
      return Integer.parseInt(expectedClustSize.getText());
    }
    else {
      return Integer.MAX_VALUE;
    }
  }
  
  /**
   * True only for the second option, "dissimilar".
   */
  public boolean isDissimilarityRequested() {
    if (simDissimCombo.getSelectedIndex()==1) {
      return true;
    }
    else {
      return false;
    }
  }
  
    /**
     * Provides the specified similarity threshold.
     * @return the similarity threshold, or NaN when none was specified.
     */
    public float getSimThresh()
    {
      // NaN when the size criterion is selected, so a caller can tell which criterion applies.
      if (!simThreshBtn.isSelected()) {
        return Float.NaN;
      }
        try
        {
            return Float.parseFloat(simThresh.getText());
        }
        catch (Exception e)
        {
            //the validate method already checks
            //that the threshold can be parsed.
            return Float.NaN;
        }
    }
    
    /**
     * Returns the ID in the form stored in the list: typed "abc" returns "ABC" if that is how it
     * is stored. Returns null when nothing matches, even ignoring case.
     */
    public String getRefProbeID()
    {
        String text=refProbeCombo.getSelectedItem().toString();
        text=text.trim();
        if (probeIDs.contains(text)) {
          return text;
        }
        else {
        Iterator iterator=probeIDs.iterator();
        
        while (iterator.hasNext()) {
          String id=(String)iterator.next();
          if (id.equalsIgnoreCase(text)) {
            return id;
          }
        }
        }
        // no matching probe ID
        return null;
    }
    

}
