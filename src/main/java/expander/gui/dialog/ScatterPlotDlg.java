package expander.gui.dialog;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A dialog for getting input from the user when running a scatter plot operation 
 *  
 */
public class ScatterPlotDlg extends BasicDlg
{     
    /** The dialog title. */
    private static final String TITLE = "Data Scatter";
    
    /** The actions offered by this dialog. */
    private static final String[] ACTIONS = {"OK", "Cancel" };
    
    /** The first combobox, used to select the base conditon for the scatter plot. */
    private JComboBox conditionsCombo1;

    /** The second combobox, used to select the test conditon for the scatter plot. */
    private JComboBox conditionsCombo2;
    
    /** The M vs. A radiobutton. When selected perform an M vs. A plot. */
    private JRadioButton mVsABtn;
    
    /** The simple radiobutton. When selected perform a simple plot. */
    private JRadioButton simpleBtn;    
  
    /**
     * The constructor.
     * @param owner the owner frame of this dialog.
     * @param inListener an action listener for dealing with this dialog's actions.
     * @param inCondNames The names of the available conditions from which the selection is made.
     * @param inAllowMvsA Allow doing an M vs. A plot. 
     */
    public ScatterPlotDlg(JFrame owner, ActionListener inListener, String[] inCondNames, boolean inAllowMvsA)
    {
        super(owner,TITLE,inListener,ACTIONS);
        
        String label1 = "Base condition:";
        String label2 = "Test condition:";
        
        // Container.add returns the component it was given, so the cast yields the new panel. The
        // combos and radio buttons below are obtained the same way.
        JPanel topPanel = (JPanel) central.add(new JPanel());
        topPanel.add(new JLabel(label1));
        conditionsCombo1 = (JComboBox) topPanel.add(new JComboBox(inCondNames));   
        conditionsCombo1.setMaximumSize(new Dimension(100, 20));
        
        JPanel bottomPanel = (JPanel) central.add(new JPanel());
        bottomPanel.add(new JLabel(label2));
        // Both combos list the same names, so the base and test conditions may be the same entry.
        conditionsCombo2 = (JComboBox) bottomPanel.add(new JComboBox(inCondNames));   
        conditionsCombo2.setMaximumSize(new Dimension(100, 20));
     
        JPanel mVsAPanel = (JPanel) central.add(new JPanel());
        mVsABtn = (JRadioButton) mVsAPanel.add(new JRadioButton("M Vs. A plot"));
        simpleBtn = (JRadioButton) mVsAPanel.add(new JRadioButton("simple plot"));
        // The simple plot is preselected, so one option is always chosen, even when the M vs. A
        // button is disabled.
        simpleBtn.setSelected(true);
        ButtonGroup group = new ButtonGroup();
        group.add(mVsABtn);
        group.add(simpleBtn);
        
        // When M vs. A is not allowed, the user cannot select it, and isPlotMvsA stays false.
        mVsABtn.setEnabled(inAllowMvsA);
    
        addActionsPanel();
        
    }

    /**
     * Get the base condition selected.
     * @return the base condition selected.
     */
    public String getBaseCondSel()
    {
        return conditionsCombo1.getSelectedItem().toString();
    }
    

    /**
     * Get the test condition selected.
     * @return the test condition selected.
     */
    public String getTestCondSel()
    {
        return conditionsCombo2.getSelectedItem().toString();
    }
    

    /**
     * Get the M vs. A radiobutton selection
     * @return the M vs. A radiobutton selection.
     */
    public boolean isPlotMvsA()
    {
        return mVsABtn.isSelected();
    }   
    
}
