/*
 * Builds a dialog for non-linear baseline normalization from a list of array names. A combo offers
 * those names with an extra "Use mean as baseline" entry first, and a pair of grouped radio
 * buttons chooses between all genes and rank invariant genes. Both constructors call the inherited
 * constructor first and then initControl, which fills the inherited central panel. Callers read
 * the choices back through getSelBaselineArr and getSelProbeSet.
 */
package expander.gui.dialog;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A dialog providing the options required for performing a non-linear 
 * baseline normalization.
 */
public class NonLinearBaselineNormDlg extends BasicDlg {
    private static final String[] ACTIONS = {"OK", "Cancel"};
    private static final String TITLE = "Non-linear Baseline Normalization"; 
    
    private JComboBox baselineArrCombo;
    private JRadioButton allProbesBtn;
    private JRadioButton rankInvariantBtn;
    
    
    public NonLinearBaselineNormDlg (JFrame owner, ActionListener inListener,
            String[] inArrNames) {
        
        super (owner, TITLE, inListener, ACTIONS);
        initControl (inArrNames);
    }
    
    
    /**
     * Same as the other constructor, but the caller supplies the action button labels instead of
     * OK and Cancel.
     */
    public NonLinearBaselineNormDlg (JFrame owner, ActionListener inListener,
            String[] inArrNames, String[] inActions) {
        
        super (owner, TITLE, inListener, inActions);
        initControl (inArrNames);
    }

    
    private void initControl (String[] inArrNames) {
        // add returns the component it was given, so the cast only recovers the new InputPanel for
        // adding fields.
        InputPanel inputPanel = (InputPanel) central.add (new InputPanel());
        baselineArrCombo = new JComboBox (inArrNames);
        // When this entry is chosen, getSelBaselineArr returns this literal text rather than an
        // array name, so callers can tell the mean option apart by comparing strings.
        baselineArrCombo.insertItemAt ("Use mean as baseline", 0);
	baselineArrCombo.setMaximumSize (new Dimension (100, 20));
        inputPanel.addField ("Select base condition: ", baselineArrCombo);
        
        JPanel btnsPanel = (JPanel) central.add (new JPanel());
        btnsPanel.add (new JPanel());
        JPanel intBtnsPanel = (JPanel) btnsPanel.add
            (new JPanel (new GridLayout (0, 1)));

        allProbesBtn = (JRadioButton) intBtnsPanel.add 
            (new JRadioButton ("Use all genes"));
        allProbesBtn.setSelected (true);
        rankInvariantBtn = (JRadioButton) intBtnsPanel.add 
            (new JRadioButton ("Use rank invariant genes"));

        // The group keeps the buttons mutually exclusive, and allProbesBtn starts selected, so
        // exactly one of the two is on.
        ButtonGroup group = new ButtonGroup();
        group.add (allProbesBtn);
        group.add (rankInvariantBtn);
        
        // Called after the controls so that the action buttons are added once every field is in
        // place.
        addActionsPanel();
    }
    
    
    public String getSelBaselineArr() {
        return (String) baselineArrCombo.getSelectedItem();
    }
    
    
    /**
     * @return 0 when all genes are used, 1 when rank invariant genes are used
     */
    public int getSelProbeSet() {
        // The group keeps exactly one button selected, so anything other than all genes means rank
        // invariant genes.
        if (allProbesBtn.isSelected()) {
            return 0;
        }
        return 1;
    }
}
