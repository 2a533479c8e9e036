package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** 
 * Dialog for the "Divide By Base Condition ..."  application.
 */
public class DivByBaseColDlg extends ConditionsSelDlg
{

//////////////////////////////////////////////////////////////////////////////
                             // Constants //
//////////////////////////////////////////////////////////////////////////////
	
    private static final String TITLE = "Divide by Base Condition";
    
    
    
//////////////////////////////////////////////////////////////////////////////
                         // Private Members //
//////////////////////////////////////////////////////////////////////////////
    
    // For each conds group, a combo box of conditions names for choosing the 
    // base condition of that group.
    private JComboBox[] baseCondCombos;
    // Check-box indicating if log should be taken before division by the base
    // condition.
    private JCheckBox takeLog;
    
    
//////////////////////////////////////////////////////////////////////////////
                         // Constructor //
//////////////////////////////////////////////////////////////////////////////     
    
    /**
    *
    * @param owner
    * @param inSeriesTitles    
    * @param inConditionNames  Each element is an array of conditions names
    *                          that belong to a series. All these series are to
    *                          be shown for selection.
    * @param inAllowTakeLog    True for showing a 'take Log' check box. False to
    *                          omit this element from display.
    * @param inDefaultSel      If true, all conditions should be selected
    *                          by default.
    * @param inListener        Action listener for the OK/Cancel buttons. 
    */
   public DivByBaseColDlg(JFrame     owner, 
                          String[]   inSeriesTitles,
                          String[][] inConditionNames,
                          boolean    inAllowTakeLog,
                          boolean    inDefaultSel,
                          ActionListener   inListener)
   {
       // The superclass builds listsPanel, which createBaseCondCombos fills, so this call must
       // come first.
       super(owner, inSeriesTitles, inConditionNames, inDefaultSel, inListener);
       
       createBaseCondCombos(inConditionNames); 
       // takeLog stays null when not allowed; getTakeLog then returns false.
       if (inAllowTakeLog) {
           takeLog = new JCheckBox("Take Log");
           this.central.add(takeLog);
       }
   }

   
//////////////////////////////////////////////////////////////////////////////
                         // Methods //
//////////////////////////////////////////////////////////////////////////////
   
   private void createBaseCondCombos(String[][] inConditionNames) {
       // Collect conditions names:
       ArrayList<String> allConds = new ArrayList<String>();
       // All series are flattened into one list, so every combo offers the conditions of every
       // series, not just its own, and starts at its own series' first condition. A name shared
       // by two series appears twice.
       for (int i=0; i<inConditionNames.length; i++) {
           for (int j=0; j<inConditionNames[i].length; j++) {
               allConds.add(inConditionNames[i][j]);
           }                
       }
       Object[] allCondNames = allConds.toArray();       	
       
       // Create combo box for each series.
	    baseCondCombos = new JComboBox[inConditionNames.length];
	    for (int i=0; i<baseCondCombos.length; i++) {
	        baseCondCombos[i] = new JComboBox(allCondNames);
	        if (inConditionNames[i].length > 0)
	            baseCondCombos[i].setSelectedItem(inConditionNames[i][0]);
	    }	    

	    // Add each series' combo box to its panel; only the first row is
	    // labeled ("Base:").
	    int comps = listsPanel.getComponentCount();
	    // This assumes listsPanel holds exactly one ControlGroupPanel per series, in the same
	    // order, so component i pairs with baseCondCombos[i].
	    for (int i=0; i<comps; i++) {
	        String label = "";
	        if (i == 0) {
	            label = "Base:";
	        }          	        
	        ControlGroupPanel comp_i = (ControlGroupPanel)listsPanel.getComponent(i);
	        comp_i.addControl(label, baseCondCombos[i], 0, 0);
	        comp_i.placeControls();
	    }
   }
   
   
   /**
    * There is one base condition per series, in series order, whatever is currently selected in
    * each combo.
    */
   public String[] getBaseConds() {
       String[] res = new String[baseCondCombos.length];
       for (int i=0; i<res.length; i++) {
           res[i] = baseCondCombos[i].getSelectedItem().toString();
       }
       return res;
   }

   public boolean getTakeLog()   {
       if (takeLog != null && takeLog.isSelected()) {
           return true;
       }
       else {
           return false;
       }
   }
   
   
   /** 
    * Validate input structure. 
    *    
    * @see BasicDlg#validateInput
    */
   public boolean validateInput()
   {
       if (! super.validateInput()) {
           return false;
       }
       
       // At least one condition must be selected. The base choices are not checked here.
       String[] selConds = getFlatCondSel();
       if (selConds == null || selConds.length == 0) {
           String msg = "No conditions have been selected.";
           JOptionPane.showMessageDialog(this, msg);
           return false;
       }
       else return true;
   }
      
}
