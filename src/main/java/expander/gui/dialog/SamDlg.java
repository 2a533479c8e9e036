package expander.gui.dialog;

import edu.tau.compbio.ds.Series;
import edu.tau.compbio.gui.dialog.ControlGroupPanel;
import edu.tau.compbio.gui.dialog.GroupingDlg;
import edu.tau.compbio.util.OrderedHash;

import expander.util.ConstStrs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog window for running Significance Analysis of Microarrays (SAM)
 */
public class SamDlg extends DiffExpDlg {
    private static final String TITLE = "SAM";

    private JTextField threshFDR;
    private JTextField numOfSurvivers;
    private JTextArea groupCondsSel;
    private JButton selectGroups;
    private JRadioButton fdrBtn;
    private JRadioButton numOfSurviversBtn;
    private JComboBox directionCombo;

    /**
     * Created only when the Select Groups button is pressed. Until then validateInput fails and
     * getCondGroups cannot be called.
     */
    private GroupingDlg condsDlg;

    /** Condition groups from the last accepted grouping, or null until one is accepted. */
    private OrderedHash<String, Object[]> acceptedGroups = null;

    /** max exp probe number of Series */
    private int maxExpProbeNum = Integer.MAX_VALUE;

    /** selected groups number */
    private int selected_groups_num = 0;

    /** hash table: key= experiment title, value= object defining the condition titles of the exp. */
    private Hashtable groups = null;

    // Condition titles, the first index is for the series and the second
    // is the condition title.
    public final String[][] condTitles;
    public final String[] seriesTitles;

    public static final int FILTER_BY_FDR = 0;
    public static final int FILTER_BY_NUM_OF_SURVS = 1;

    /**
     * CTOR for multi-series.
     * 
     * @param owner
     * @param inListener
     * @param inConds		the conditions titles
     * @param inSeries		the series titles
     * @param inDirectionSel
     * @param inThreshFDR
     * @param inMaxNumOfSurvivers
     * @param inAbsVals		indicate if to use absolute values
     */
    public SamDlg(JFrame owner, ActionListener inListener, String[][] inConds, String[] inSeries, int inDirectionSel,
            float inThreshFDR, int inMaxNumOfSurvivers, boolean inAbsVals) {
        super(owner, TITLE, inListener, inAbsVals, ACTIONS);

        condTitles = inConds;
        seriesTitles = inSeries;
        // Upper bound for the "Select N most differential probes" field in validateInput.
        maxExpProbeNum = inMaxNumOfSurvivers;

        // Without condition titles no group panel is built, so condsDlg is never created and
        // validateInput cannot pass.
        if (inConds != null) {
            central.add(createCondGroupsPanel(inSeries, inConds));
        }

        central.add(createDiffTypePanel(inDirectionSel));
        central.add(createFilterCriteriaPanel(inThreshFDR));
        central.add(new JPanel());

        central.add(createInsignificantVecsFilterPanel());

        central.add(new JPanel());
        addActionsPanel();
    }

    /**
     * Creates control panel for selection of condition groups.
     * 
     * @param allSeries		the series to take into account.
     * @param allConds		the conditions of the series (per series)
     * @return Panel for selection of condition groups.
     */
    private ControlGroupPanel createCondGroupsPanel(String[] allSeries, String[][] allConds) {
        ControlGroupPanel groupsSelectionPanel = new ControlGroupPanel("Condition Groups", true);
        groupCondsSel = new JTextArea(5, 25);
        groupCondsSel.setEditable(false);
        selectGroups = new JButton("Select Groups");
        selectGroups.addActionListener(new ActionListener() {
            /**
             * Performed when the 'Select Groups' button is pressed
             */
            public void actionPerformed(ActionEvent e) {
                onActionDefineCondSubsets();
            }
        });

        groupsSelectionPanel.addControl("", new JScrollPane(groupCondsSel), 0, 0);
        groupsSelectionPanel.addControl(null, selectGroups, 2, 0);
        groupsSelectionPanel.placeControls();

        return groupsSelectionPanel;

    }

    /** Define condition subsets */
    private void onActionDefineCondSubsets() {
        ActionListener dlgListener = new ActionListener() {

            /** defines what is to be done when an control on the dialog window is pressed */
            public void actionPerformed(ActionEvent e) {
                String op = e.getActionCommand();
                // The command must match the padded label exactly. Any other command, OK included,
                // takes the accept branch.
                if (op.equals("  Cancel  ")) {
                    condsDlg.dispose();
                } else {
                    // groups is replaced even when the result is empty. In that case the dialog
                    // stays open, and groups is no longer null, so later opens do not reseed the
                    // per-series defaults.
                    groups = condsDlg.getGroups();
                    if (groups.isEmpty()) {
                        JOptionPane.showMessageDialog(SamDlg.this, "No subsets were defined");
                        return;
                    }
                    acceptedGroups = (OrderedHash<String, Object[]>) groups;

                    displayConditionsGroupsInText(groups);

                    // This relies on selected_groups_num having just been recounted by
                    // displayConditionsGroupsInText, so it must stay after that call.
                    if (selected_groups_num == 2) {
                        // If only two condition groups are selected it is allowed to enter a direction restriction and fold-change threshold.
                        directionCombo.setEnabled(true);
                        filterByFC.setEnabled(true);
                        // The fold-change field follows the checkbox state rather than being
                        // forced on.
                        foldChange.setEnabled(filterByFC.isSelected());
                    } else {
                        directionCombo.setEnabled(false);
                        filterByFC.setEnabled(false);
                        foldChange.setEnabled(false);
                    }
                    condsDlg.dispose();
                }
            }
        };
        // All condition titles of all series, flattened into one list for GroupingDlg. A title
        // used in two series appears twice.
        ArrayList condTitlesList = new ArrayList();
        if (seriesTitles != null && seriesTitles.length > 0) {
            // Only on the first open is groups seeded, with one group per series holding all of
            // its conditions. Later opens show the user's previous grouping.
            boolean updateGroups = (groups == null);
            if (updateGroups) {
                groups = new Hashtable();
            }
            for (int ser = 0; ser < seriesTitles.length; ser++) {
                if (updateGroups) {
                    groups.put(seriesTitles[ser], condTitles[ser]);
                }
                // condTitles needs at least as many rows as seriesTitles, or this indexing throws.
                for (int i = 0; i < condTitles[ser].length; i++)
                    condTitlesList.add(condTitles[ser][i]);
            }
        } else {
            // With no series titles only the first row of condTitles is offered, so condTitles
            // must not be empty.
            for (int i = 0; i < condTitles[0].length; i++)
                condTitlesList.add(condTitles[0][i]);
        }
        condsDlg = new GroupingDlg((JFrame) getOwner(), "Define condition subsets", true,
                condTitlesList, dlgListener, true);
        if (groups != null) {
            condsDlg.setGrouping(groups);
        }
        condsDlg.pack();
        condsDlg.setLocationRelativeTo(this);
        condsDlg.setVisible(true);

    }

    /** Display the conditions groups' definitions in the Text Area from which they can be selected
     *  @param inSeriesHash
     */
    public void displayConditionsGroupsInText(Hashtable inSeriesHash) {
        // Lines appear in the key set's iteration order, which need not match the order in which
        // the groups were defined.
        Object[] seriesNames = inSeriesHash.keySet().toArray();
        String groupsInText = null;
        boolean first_group = true;
        for (int i = 0; i < seriesNames.length; i++) {
            String ser_iName = seriesNames[i].toString();
            if (ser_iName != null) {
                Object[] ser_iConds = null;
                Object val = inSeriesHash.get(seriesNames[i]);
                if (val instanceof Series) {
                    ser_iConds = ((Series) val).getCondTitles();
                } else if (val instanceof AbstractList) {
                    ser_iConds = ((AbstractList) val).toArray();
                } else if (val instanceof Object[]) {
                    ser_iConds = (Object[]) val;
                } else
                    continue;

                ArrayList resList = new ArrayList();
                for (int j = 0; j < ser_iConds.length; j++)
                    resList.add(ser_iConds[j].toString());
                String txt = resList.toString();
                // This strips the list brackets. For example, "[c1, c2]" becomes "c1, c2", and the
                // line reads "g1: c1, c2".
                txt = txt.substring(1, txt.length() - 1);

                txt = ser_iName + ": " + txt;

                // The count restarts at 1 only when a first group is shown. With no displayable
                // group the count keeps its old value and the text area is set from null.
                if (first_group) {
                    selected_groups_num = 1;
                    groupsInText = txt;
                    first_group = false;
                    continue;
                }
                selected_groups_num++;
                groupsInText = groupsInText + "\n" + txt;
            }

        }
        groupCondsSel.setText(groupsInText);

    }

    /**
     * Creates panel for the p-vale filter.
     * 
     * @param inThresh
     * @return Panel for the p-value filter.
     */
    private ControlGroupPanel createFilterCriteriaPanel(float inThresh) {
        // Prefilled with the given threshold, for example 0.05 shows as "0.05".
        threshFDR = new JTextField("" + inThresh, 5);
        ControlGroupPanel resPanel = new ControlGroupPanel(null, false);

        fdrBtn = new JRadioButton("FDR estimation <= ");
        fdrBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                threshFDR.setEnabled(true);
                numOfSurvivers.setEnabled(false);
            }

        });
        resPanel.addControl(null, fdrBtn, 3, 0);
        resPanel.addControl(null, threshFDR, 1, 1);

        numOfSurviversBtn = new JRadioButton("Select ");
        numOfSurviversBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                threshFDR.setEnabled(false);
                numOfSurvivers.setEnabled(true);
            }

        });
        numOfSurvivers = new JTextField(5);

        ButtonGroup group = new ButtonGroup();
        group.add(fdrBtn);
        group.add(numOfSurviversBtn);
        // setSelected fires no action event, so the survivors field is disabled explicitly below
        // to match the FDR choice.
        fdrBtn.setSelected(true);

        numOfSurvivers.setEnabled(false);

        resPanel.addControl(null, numOfSurviversBtn, 3, 1);
        resPanel.addControl(null, numOfSurvivers, 3, 1);
        resPanel.addControl(" most differential probes.", null, 1, 1);

        resPanel.placeControls();

        return resPanel;
    }

    /**
     * Creates panel for restriction of direction of gene expression change
     * (up/down-regulated/both) .
     * 
     * @param inDirectionSel		selection of up/down 
     * @return	Panel for restriction of direction of gene expression change.
     */
    private JPanel createDiffTypePanel(int inDirectionSel) {
        JPanel res = new JPanel();

        res.add(new JLabel("Requested type of change: "));

        directionCombo = (JComboBox) res.add(new JComboBox(ConstStrs.GE_DIRECTIONS_ARR));
        // An out-of-range index leaves the combo on its first item.
        if ((inDirectionSel >= 0) && (inDirectionSel < ConstStrs.GE_DIRECTIONS_ARR.length)) {
            directionCombo.setSelectedIndex(inDirectionSel);
        }

        // Stays disabled until exactly two condition groups are defined.
        directionCombo.setEnabled(false);
        return res;
    }

    /**
     * @return The direction of gene expression change selected by the user. For up-regulated or downregulated genes return 
     * 			state (0 or 1 for up and down respectively). For both up and down regulated returns 2. For direction 
     * 			restriction disabled return -1 
     */
    public int getDirectionSel() {
        // -1 is returned whenever fewer or more than two groups were chosen. Every index above 1
        // maps to 2.
        if (!directionCombo.isEnabled()) {
            return -1;
        }

        int sel = directionCombo.getSelectedIndex();
        switch (sel) {
            case 0:
                return 0;
            case 1:
                return 1;
        }

        return 2;
    }

    /**
     * @return  0 if the user selected the p-value filter and 1 if the user selected 
     * 			to filter by number of most differential probes.
     */
    public int howToFilter() {
        if (fdrBtn.isSelected())
            return FILTER_BY_FDR;
        return FILTER_BY_NUM_OF_SURVS;
    }

    /**
     * @return Requested maximal p-value for differential genes.
     * 			Throws NumberFormatException if the value inserted is not a number.
     */
    public float getThreshFDR() {
        // Throws NumberFormatException on bad text, so callers must catch it, as validateInput
        // does.
        return Float.parseFloat(threshFDR.getText());
    }

    /**
     * @return The number of most differential genes that the user selected.
     */
    public int getNumOfSurvivers() {
        try {
            return Integer.parseInt(numOfSurvivers.getText());
        } catch (NumberFormatException nfe) {
            // Maps empty or non-numeric text to "all probes". validateInput rejects such text, so
            // this applies only when called without validation.
            return Integer.MAX_VALUE; // return all probes
        }
    }

    /**
     * Check that the p-value selected by the user is a valid value (a number between 0 to 1).
     */
    @Override
    public boolean validateInput() {
        if (!super.validateInput()) {
            return false;
        }
        if (howToFilter() == FILTER_BY_FDR) {
            try {
                float threshPVal = getThreshFDR();
                // Both bounds are inclusive, so 0 and 1 are accepted.
                if ((threshPVal > 1) || (threshPVal < 0)) {
                    JOptionPane.showMessageDialog(this, "Threshold p-Value must be between 0 and 1");
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this,
                        "Invalid input value in field  \"p-Value threshold\" (expecting a number between 0 and 1)");
                return false;
            }
        }
        /* confirm that the filtered set is not bigger than the original data set */
        else {
            try {
                // Parsed directly instead of through getNumOfSurvivers, so empty text is rejected
                // instead of becoming Integer.MAX_VALUE. Zero is accepted.
                int probeNumVal = Integer.parseInt(numOfSurvivers.getText());
                if (probeNumVal < 0) {

                    JOptionPane.showMessageDialog(null, "Unexpected input value.", "Input Error",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // maxExpProbeNum comes from the constructor or setMaxExpProbeNum.
                if (probeNumVal > maxExpProbeNum) {
                    JOptionPane.showMessageDialog(null,
                            "Unexpected input value: The size of filtered dataset cannot ecceed the total number of probes.",
                            "Input Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Unexpected input value.", "Input Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }

        // At least two groups are required, and each group is checked below to hold at least two
        // conditions.
        if ((acceptedGroups == null) || (acceptedGroups.size() < 2)) {
            JOptionPane.showMessageDialog(null, "Please select at least two condition groups.",
                    "Input Error", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        OrderedHash<String, Object[]> condGroups = getCondGroups();
        Collection<Object[]> groups = condGroups.values();
        Object[] group;
        for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
            group = (Object[]) iterator.next();
            if (group.length < 2) {
                String msg = "Each condition group must contain at least two conditions.";
                JOptionPane.showMessageDialog(null, msg, "Input Error", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * @return The condition groups structure. Each group is represented by an object[] of the conditions it is composed of.
     */
    @SuppressWarnings("unchecked")
    public OrderedHash<String, Object[]> getCondGroups() {
        return acceptedGroups;
    }

    /**
     * Set the maximal number of differential experiments.
     * 
     * @param inMax		max number of differential experiment
     */
    public void setMaxExpProbeNum(int inMax) {
        // Affects only later calls to validateInput. Values already entered are not rechecked.
        maxExpProbeNum = inMax;
    }
}
