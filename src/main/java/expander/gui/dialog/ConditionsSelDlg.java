package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * Dialog for selecting conditions in gene pattern.
 *
 */
@SuppressWarnings("serial")
public class ConditionsSelDlg extends BasicDlg {

    private static final String TITLE = "Select Conditions to Use";
    
    private static final String[] ACTIONS =
	new String[]{"OK", "Cancel"};
    
    private static final int LIST_PREF_WIDTH = 200;

    private static final Dimension SCROLL_PREF_SIZE = new Dimension(150, 200);

    // default selection mode:
    // whether conditions should be selected by default
    private boolean defaultSel = false;
    
    // series lists, EXCEPT last one is the "OTHER" list
    protected JList[] conditionLists;
    
    private String[] seriesTitles; //, "OTHER" is at last
    private JCheckBox[] checkBoxes; // for series selection
    
    protected JPanel listsPanel;

    private Hashtable<JCheckBox, JList> checkToListMap = 
        new Hashtable<JCheckBox, JList>();
	
    /**
     * Creates the dialog for selecting conditions, with the option to check
     * (and uncheck) classes. 
     * @param inSeriesTitles An array of series titles of the form "Series 1",
     * "Series 2", etc. A null value can be passed to create only one lists of
     * conditions.
     * @param inConditionNames An array of arrays of condition names. When 
     * inSeriesTitles is null inConditionNames should contain a single array of
     * condition names. 
     * @param inDefaultSel The default selection mode for conditions (all are
     * either selected or not selected).
     * @param inListener listener for action performed event.
     */
    public ConditionsSelDlg(JFrame owner, String[] inSeriesTitles, 
            String[][] inConditionNames, boolean inDefaultSel,
	    ActionListener inListener) {
        super(owner, TITLE, inListener, ACTIONS);
	this.defaultSel = inDefaultSel;
        
        listsPanel = new JPanel();
        
        listsPanel.setLayout(new BoxLayout(listsPanel, BoxLayout.X_AXIS));
        
        // add a scrolling list per series
        
        if(inSeriesTitles != null) { //display list per series
        	this.seriesTitles = inSeriesTitles;
            // There is one list per series plus a final slot for "Other", so inConditionNames
            // needs at least seriesTitles.length + 1 entries. For example, two titles need three
            // name arrays.
            conditionLists = new JList[seriesTitles.length + 1];
            checkBoxes = new JCheckBox[seriesTitles.length + 1];
                
            for(int i = 0; i < conditionLists.length; i++) {
                String[] names_i = inConditionNames[i];
                
                // A null or empty name array leaves both conditionLists[i] and checkBoxes[i] null,
                // and the later methods skip such slots.
                if (names_i == null || names_i.length == 0) {
                    continue;
                }
                
                ControlGroupPanel panel_i = 
                    new ControlGroupPanel(null, false);

                conditionLists[i] = new JList(names_i);
                conditionLists[i].getPreferredSize();
                JScrollPane scroll_i = new JScrollPane(conditionLists[i]);		    
                scroll_i.setPreferredSize(SCROLL_PREF_SIZE);
                
                if (i < seriesTitles.length) {
                	checkBoxes[i] = new JCheckBox(seriesTitles[i]);
                } else { // i==seriesTiles.length
                    // i is 0 here only when seriesTitles is empty, so the single list gets a
                    // "Select All" box instead of "Other".
                    if (i > 0) { 
                        checkBoxes[i] = new JCheckBox("Other");
                    } else {
                        checkBoxes[i] = new JCheckBox("Select All");
                    }
                }
                  
                // The listener finds its list through this map instead of capturing i.
                checkToListMap.put(checkBoxes[i], conditionLists[i]);
                    
                checkBoxes[i].setSelected(inDefaultSel);
                selectWholeList(conditionLists[i], inDefaultSel);
     
                // add action listener for check box at index i
                checkBoxes[i].addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JCheckBox sourceCheck = (JCheckBox) e.getSource();
                        JList correspondingList = checkToListMap.get(sourceCheck);
                        
                        if (correspondingList == null) {
                            return;
                        }
                        
                        // Ticking or unticking a box selects or clears its whole list and
                        // enables the list.
                        correspondingList.setEnabled(true);
                        selectWholeList(correspondingList, sourceCheck.isSelected());
                    }
                });
                    
                panel_i.addControl(null, checkBoxes[i], 2, 0);
                panel_i.addControl(null, scroll_i, 2, 1);
                    
                listsPanel.add(panel_i);
                    
                panel_i.placeControls();
                
            }
        
            
        } else { // construct one list for all conditions
            ControlGroupPanel panel = 
                new ControlGroupPanel(null, false);

            // Single-list mode uses only inConditionNames[0]. checkBoxes and seriesTitles stay
            // null, so setPrevVals ignores series flags here.
            String[] condNames = inConditionNames[0];
            
            conditionLists = new JList[1];
            conditionLists[0] = new JList(condNames);
            conditionLists[0].getPreferredSize();
            JScrollPane scroll = new JScrollPane(conditionLists[0]);		  
            scroll.setPreferredSize(SCROLL_PREF_SIZE);
            
            selectWholeList(conditionLists[0], inDefaultSel);

            panel.addControl(null, scroll, 2, 0);	
            
            panel.placeControls();
            
            listsPanel.add(panel);
        }

        
        JScrollPane mainScroll = new JScrollPane(listsPanel);
        central.add(mainScroll);
        central.add(new JPanel()); // just for button panel
        addActionsPanel();
    }
    
    /**
     * Initializes the values displayed in the controls according to previous
     * run values.
     * @param seriesSel An array with values indicating whether the 
     * corresponding series is to be selected. May be null if there are no
     * selection values for series.
     * @param condSel A set of arrays of booleans with length corresponding to 
     * the number of conditions in the inConditionNames value, indicating 
     * whether the corresponding condition should be used in the data analysis.
     * May also be null. 
     */
    public void setPrevVals(boolean[] seriesSel, boolean[][] condSel) {
        
        // Series flags are applied only when there is one flag per slot, the Other slot included;
        // a length mismatch ignores them all.
        if ((seriesSel != null) && (checkBoxes != null) && seriesSel.length == checkBoxes.length) { //series information is consistent
            
            for (int i = 0; i < seriesSel.length; i++) { // set prev values
                if (checkBoxes[i] == null) { // series without conditions
                    continue;
                }
                checkBoxes[i].setSelected(seriesSel[i]);
                // An unselected series disables its list. The getters then return nothing for that
                // series even if items in it stay selected.
                conditionLists[i].setEnabled(seriesSel[i]);
            }

        } // end of handling series selection
       
        // Condition flags likewise need one row per list slot, and a null row leaves that list as
        // it is.
        if ((condSel != null) && (condSel.length == conditionLists.length)) {
            // handle condition selection	
            
            for (int i = 0; i < condSel.length; i++) { // go over series
                if (condSel[i] == null) {
                    continue;
                }

                //count the number of selected conditions
                int selectedNum = 0;
                
                for (int j = 0; j < condSel[i].length; j++) { // go over conditions
                    if (condSel[i][j] == true) {
                        selectedNum++;
                    }
                }
                
                // The first pass sizes this array and the second fills it. For example, flags
                // {true, false, true} give indices {0, 2}, which replace the list's previous
                // selection.
                int[] selectedIndices = new int[selectedNum];
                int pos = 0;
                
                for (int j = 0; j < condSel[i].length; j++) { // go over conditions
                    if (condSel[i][j] == true) {
                        selectedIndices[pos] = j;
                        pos++;
                    }
                }
                
                // set selected indices for this condition list
                conditionLists[i].setSelectedIndices(selectedIndices);
                
            } // end of handling particular series
            
        } // end of handling condition selection
        
    }
    
    /**
     * Gets the conditions that were selected per series; entries for series
     * without a list are null.
     */
    public String[][] getCondSel() {
        
        // One entry per list slot, so two series plus Other give three rows. A disabled list
        // yields an empty array and a missing list yields null.
        String[][] res = new String[conditionLists.length][];
        
        // go over all lists (series)
        for (int i = 0; i < conditionLists.length; i++) {
            if (conditionLists[i] == null) {
                res[i] = null;
                
            } else {
                
                if (conditionLists[i].isEnabled()) {
                    Object[] selected_i = conditionLists[i].getSelectedValues();
                    res[i] = new String[selected_i.length];
                    
                    for (int j = 0; j < res[i].length; j++) {
                        res[i][j] = selected_i[j].toString();
                    }
                    
                } else {
                    res[i] = new String[0];
                }
            }
        }
        
        return res;
    }

    /**
     * Gets flat structure for the selected conditions.
     */
    public String[] getFlatCondSel() {
        // Joins the selections of enabled lists in slot order, so a name selected in two series
        // appears twice.
        ArrayList<String> resList = new ArrayList<String>();
        
        // go over all lists (series), and add the selected conditions
        for (int i = 0; i < conditionLists.length; i++) {
            
            if ((conditionLists[i] != null) && (conditionLists[i].isEnabled())) {
                Object[] selected_i = conditionLists[i].getSelectedValues();
                
                for (int j = 0; j < selected_i.length; j++) {
                    resList.add(selected_i[j].toString());
                }
            }
        }
        
        String[] res = new String[resList.size()];
        
        for (int i = 0; i < res.length; i++) {
            res[i] = resList.get(i).toString();
        }
        
        return res;
    }
    
    /**
     * @return The selected conditions
     */
    public Set<String> getSetCondSel() {
        
        // Collects the same names as getFlatCondSel, but duplicates collapse and order is not
        // kept.
        HashSet<String> tempSet = new HashSet<String>();
        
        // go over all lists (series), and add the selected conditions
        for (int i = 0; i < conditionLists.length; i++) {
            
            if ((conditionLists[i] != null) && (conditionLists[i].isEnabled())) {
                Object[] selected_i = conditionLists[i].getSelectedValues();
                
                for (int j = 0; j < selected_i.length; j++) {
                  tempSet.add(selected_i[j].toString());
                }
            }
        }
        
        return tempSet;
    }
    
    
    /**
     * Selects the given items across all series
     * @param inItems
     */
    public void setSelectedItems(String[] inItems) {
    	
    	// contains uses equals, so a condition matches only when its model element equals the
    	// given string.
    	ArrayList<String> toSelect = new ArrayList<String>();
    	for(int i = 0; i < inItems.length; i++) {
    		toSelect.add(inItems[i]);
    	}
    	
    	boolean[][] selArr = new boolean[conditionLists.length][];
    	// A series is flagged when at least one of its conditions is among inItems.
    	boolean[] serSel = new boolean[conditionLists.length];
    	
    	for(int i = 0; i < selArr.length; i++) {
    		
    		serSel[i] = false;
    		// selArr[i] stays null for a missing list, and setPrevVals skips it.
    		if (conditionLists[i] == null) { // series without conditions
    			continue;
    		}
    		ListModel lm_i = conditionLists[i].getModel();
    		selArr[i] = new boolean[lm_i.getSize()];
    		
    		for(int j = 0; j < selArr[i].length; j++) {
    			
    			selArr[i][j] = toSelect.contains(lm_i.getElementAt(j));
    			serSel[i] |= selArr[i][j];
    			
    		}
    		
    	}

    	// In series mode every series without a match is unticked and its list disabled, so it
    	// drops out of the getters, while matched series are re-enabled. In single-list mode only
    	// the condition selection is applied.
    	setPrevVals(serSel, selArr);
    	
    }

}
