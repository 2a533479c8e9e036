/*
 * Builds a Swing dialog that collects settings for a negative binomial (edgeR) differential
 * expression filter and exposes them through getters. Each constructor stacks panels into the
 * inherited central container. The first can add two condition groups, each picked in its own
 * ConditionsSelDlg, and the second can add an order for two set labels; both then add the p-value
 * or top-N criteria and the inherited insignificant-vector panel. The condition dialogs' callbacks
 * copy accepted selections into conds1 and conds2 and show them as text, which validateInput
 * checks before the getters are read. setMaxExpProbeNum gives the top-N count its upper bound for
 * validation.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;
import edu.tau.compbio.util.CollectionUtil;
import edu.tau.compbio.util.OrderedHash;

import expander.util.ConstStrs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
 * Dialog for filtering probes by negative binomial (edgeR) differential expression.
 */
public class EdgeRDiffExpDlg extends DiffExpDlg {

    private static final String TITLE = "NB(edgeR)";
    private static final String DEFAULT_PRIOR_N = "0";

    private JTextField threshPVal, numOfSurvivers;
    private JTextField secondGroupLabel;
    private JTextArea firstGroupCustomCondsSel, secondGroupCustomCondsSel;
    private JButton selectFirstGroupBtn, selectSecondGroupBtn;
    private JRadioButton bestPValBtn, numOfSurviversBtn;
    private JComboBox directionCombo, multTestCorrectionCombo, labelsOrderCombo;
    private ConditionsSelDlg condsDlg1, condsDlg2;
    // The selections at each dialog's last OK; Cancel leaves them.
    private String[] conds1 = new String[0], conds2 = new String[0];
    /**
     * Created only by createDispersionPanel, which only the condition-groups constructor calls;
     * read by getDispersionType.
     */
    protected JRadioButton tagWiseDispBtn, commonDispBtn, poissonDispBtn;
    protected JTextArea priorN;
    /**
     * Upper limit for the top-N count in validateInput; the default Integer.MAX_VALUE leaves the
     * count unbounded until setMaxExpProbeNum lowers it.
     */
    private int maxExpProbeNum = Integer.MAX_VALUE;

    /**
     * Values returned by getCorrectionSel; each equals the index of its label in MTC_ARR, so the
     * combo index and the constant coincide.
     */
    public static final int BONFRONNI_MTC = 2;
    public static final int FDR_MTC = 1;
    public static final int NO_MTC = 0;
    public static final String[] MTC_ARR = {
            "None", "FDR", "Bonferroni"};

    //
    // Filter criteria constants
    //
    public static final int BY_PVAL = 0;
    /**
     * BY_PVAL and BY_NUM_OF_SURVS are the two results of howToFilter.
     */
    public static final int BY_NUM_OF_SURVS = 1;

    /**
     * Create a new dialog for acquiring details for edgeR based filtering.
     *
     * @param inConds list of arrays. non-null value triggers a condition groups panel
     * @param inDirectionSel requested direction of change
     * @param inThreshPVal p-value threshold
     * @param inCorrection index of the multiple tests correction method in <code>MTC_ARR</code>
     */
    public EdgeRDiffExpDlg(JFrame owner, ActionListener inListener, String[][] inConds, String[] inSeries,
                           int inDirectionSel, float inThreshPVal, int inCorrection, boolean inAbsVals) {

        super(owner, TITLE, inListener, inAbsVals, ACTIONS);

        // The condition groups panel and its two selection dialogs exist only when inConds is
        // non-null; validateInput uses the resulting non-null text area as the signal to check the
        // groups.
        if (inConds != null)
            central.add(createCondGroupsPanel(inSeries, inConds));

        // The dispersion choice is offered only by this constructor.
        central.add(createDispersionPanel());

        //
        // add the threshold panel
        //
        central.add(createFilterCriteriaPanel(inThreshPVal, inCorrection));

        //
        // Insignificant vectors filtering panel
        //
        central.add(createInsignificantVecsFilterPanel());

        //
        // add filler panel.
        //
        central.add(new JPanel());

        //
        // add action buttons
        //
        addActionsPanel();
    }


    /**
     * Builds three mutually exclusive dispersion radio buttons without a ButtonGroup: each
     * listener clears the other two, and TagWise starts selected. Selecting a button in code fires
     * no action listener, so the initial state needs no further clearing.
     */
    private Component createDispersionPanel() {
        //  Select dispersion type
        tagWiseDispBtn = new JRadioButton("TagWise");
        commonDispBtn = new JRadioButton("Common");
        poissonDispBtn = new JRadioButton("Poisson");

        priorN = new JTextArea(1, 4);

        tagWiseDispBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                commonDispBtn.setSelected(false);
                poissonDispBtn.setSelected(false);
            }
        });

        commonDispBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tagWiseDispBtn.setSelected(false);
                poissonDispBtn.setSelected(false);
            }
        });

        poissonDispBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tagWiseDispBtn.setSelected(false);
                commonDispBtn.setSelected(false);
            }
        });

        tagWiseDispBtn.setSelected(true);

        ControlGroupPanel resPanel = new ControlGroupPanel("Dispersion Type", true);
        resPanel.addControl(null, tagWiseDispBtn, 3, 0);
        resPanel.addControl(null, commonDispBtn, 3, 0);
        resPanel.addControl(null, poissonDispBtn, 3, 0);

        resPanel.placeControls();
        return resPanel;
    }

    /**
     * Create a new dialog for acquiring details for edgeR based filtering.
     *
     * @param inSetLabels names of sets. two labels trigger a labels order panel
     * @param inDirectionSel requested direction of change
     * @param inThreshPVal p-value threshold
     * @param inCorrection index of the multiple tests correction method in <code>MTC_ARR</code>
     */
    public EdgeRDiffExpDlg(JFrame owner, ActionListener inListener, Object[] inSetLabels,
                           int inDirectionSel, float inThreshPVal, int inCorrection, boolean inAbsVals) {

        super(owner, TITLE, inListener, inAbsVals, ACTIONS);

        // The labels order panel is built only for exactly two labels, because its listener finds
        // the other label as 1 - selectedIndex.
        if (inSetLabels != null && inSetLabels.length == 2) {
            central.add(createLabelsOrderPanel(inSetLabels));
        }

        //
        // add the threshold panel
        //
        central.add(createFilterCriteriaPanel(inThreshPVal, inCorrection));

        //
        // Insignificant vectors filtering panel
        //
        central.add(createInsignificantVecsFilterPanel());

        //
        // add filler panel.
        //
        central.add(new JPanel());

        //
        // add action buttons
        //
        addActionsPanel();

    }

    /**
     * Shows set 1 as a choice and set 2 as a disabled text field that holds the remaining label.
     * Example: labels {A, B}; choosing B (index 1) puts item 1 - 1 = 0, A, into the set 2 field.
     */
    private ControlGroupPanel createLabelsOrderPanel(Object[] inSetLables) {
        ControlGroupPanel resPanel = new ControlGroupPanel("Labels order", false);
        labelsOrderCombo = new JComboBox<Object>(inSetLables);
        labelsOrderCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int selected = labelsOrderCombo.getSelectedIndex();
                secondGroupLabel.setText(labelsOrderCombo.getItemAt(1 - selected).toString());
            }
        });
        // The text field must exist before setSelectedIndex below, since the combo listener writes
        // into it; its initial text is the second label, matching index 0.
        secondGroupLabel = new JTextField(inSetLables[1].toString(), 5);
        secondGroupLabel.setEnabled(false);
        labelsOrderCombo.setSelectedIndex(0);
        resPanel.addControl("Set 1: ", labelsOrderCombo, 0, 0);
        resPanel.addControl("Set 2: ", secondGroupLabel, 1, 1);
        resPanel.placeControls();
        return resPanel;
    }

    /**
     * Creates one ConditionsSelDlg per group, both over the same series and conditions, plus
     * read-only text areas that show each group's accepted selection. The Select buttons only show
     * their dialog; the dialog listeners below hide it again on any command and store the
     * selection only on OK.
     */
    private ControlGroupPanel createCondGroupsPanel(String[] allSeries, String[][] allConds) {

        ControlGroupPanel resPanel = new ControlGroupPanel("Condition Groups", true);

        ActionListener condsSelDlg1Listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("OK")) {
                    // The array is kept in conds1 for the getters and the overlap check, and shown
                    // as text. Example: {c1, c2} gives "[c1, c2]", and dropping the first and last
                    // characters leaves "c1, c2"; an empty selection gives "[]" and then an empty
                    // string, which validateInput reports as an empty group.
                    String[] conds = conds1 = condsDlg1.getFlatCondSel();
                    String txt = Arrays.toString(conds);
                    txt = txt.substring(1, txt.length() - 1);
                    firstGroupCustomCondsSel.setText(txt);
                }
                condsDlg1.setVisible(false);
            }
        };

        ActionListener condsSelDlg2Listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("OK")) {
                    // Same as for group 1, using conds2 and the second text area.
                    String[] conds = conds2 = condsDlg2.getFlatCondSel();
                    String txt = Arrays.toString(conds);
                    txt = txt.substring(1, txt.length() - 1);
                    secondGroupCustomCondsSel.setText(txt);
                    invalidate();
                }
                condsDlg2.setVisible(false);
            }
        };

        condsDlg1 = new ConditionsSelDlg((JFrame) getOwner(), allSeries, allConds, false,
                condsSelDlg1Listener);
        condsDlg1.pack();
        condsDlg1.setLocationRelativeTo(this);

        condsDlg2 = new ConditionsSelDlg((JFrame) getOwner(), allSeries, allConds, false,
                condsSelDlg2Listener);
        condsDlg2.pack();
        condsDlg2.setLocationRelativeTo(this);

        firstGroupCustomCondsSel = new JTextArea(2, 25);
        firstGroupCustomCondsSel.setEditable(false);

        secondGroupCustomCondsSel = new JTextArea(2, 25);
        secondGroupCustomCondsSel.setEditable(false);

        selectFirstGroupBtn = new JButton("Select");
        selectFirstGroupBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                condsDlg1.setVisible(true);
            }
        });

        selectSecondGroupBtn = new JButton("Select");
        selectSecondGroupBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                condsDlg2.setVisible(true);
            }
        });

        resPanel.addControl("Group 1 conditions: ", new JScrollPane(firstGroupCustomCondsSel), 0, 0);
        resPanel.addControl(null, selectFirstGroupBtn, 2, 1);

        resPanel.addControl("Group 2 conditions: ", new JScrollPane(secondGroupCustomCondsSel), 0, 0);
        resPanel.addControl(null, selectSecondGroupBtn, 2, 1);
        resPanel.placeControls();

        return resPanel;
    }

    /**
     * The two criteria radio buttons share a ButtonGroup; each listener enables only the inputs of
     * its own criterion, either the p-value field and correction combo or the count field.
     */
    private ControlGroupPanel createFilterCriteriaPanel(float inThresh, int inCorrection) {

        threshPVal = new JTextField(inThresh + "", 5);
        ControlGroupPanel resPanel = new ControlGroupPanel("Filter Criteria", true);

        bestPValBtn = new JRadioButton("Select probes with p-value <= ");
        bestPValBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                threshPVal.setEnabled(true);
                multTestCorrectionCombo.setEnabled(true);
                numOfSurvivers.setEnabled(false);

            }
        });

        resPanel.addControl(null, bestPValBtn, 3, 0);
        resPanel.addControl(null, threshPVal, 3, 1);

        // add multiple tests correction selection.
        multTestCorrectionCombo = new JComboBox<String>(MTC_ARR);
        // inCorrection is used directly as a combo index, so it must lie in 0..2 (NO_MTC, FDR_MTC,
        // BONFRONNI_MTC).
        multTestCorrectionCombo.setSelectedIndex(inCorrection);

        resPanel.addControl("Multiple tests correction: ", multTestCorrectionCombo, 0, 1);

        numOfSurviversBtn = new JRadioButton("Select ");
        numOfSurviversBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                threshPVal.setEnabled(false);
                multTestCorrectionCombo.setEnabled(false);
                numOfSurvivers.setEnabled(true);
            }
        });
        // The listeners above refer to numOfSurvivers but run only when clicked, after this
        // assignment.
        numOfSurvivers = new JTextField(5);

        ButtonGroup group = new ButtonGroup();
        group.add(bestPValBtn);
        group.add(numOfSurviversBtn);
        // Selecting in code does not fire bestPValBtn's listener, so the count field is disabled
        // by hand to match the p-value criterion.
        bestPValBtn.setSelected(true);
        numOfSurvivers.setEnabled(false);

        resPanel.addControl(null, numOfSurviversBtn, 3, 0);
        resPanel.addControl(null, numOfSurvivers, 3, 1);
        resPanel.addControl(" most differential probes.", null, 1, 1);

        resPanel.placeControls();
        return resPanel;
    }

    /**
     * Fills a direction combo from ConstStrs.GE_DIRECTIONS_ARR; an out-of-range inDirectionSel
     * keeps the combo's first item.
     */
    private JPanel createDiffTypePanel(int inDirectionSel) {
        JPanel res = new JPanel();
        res.add(new JLabel("Requested type of change: "));
        directionCombo = (JComboBox) res.add(new JComboBox(ConstStrs.GE_DIRECTIONS_ARR));
        if (inDirectionSel >= 0 && inDirectionSel < ConstStrs.GE_DIRECTIONS_ARR.length)
            directionCombo.setSelectedIndex(inDirectionSel);

        return res;
    }

    /**
     * Returns 0 for TagWise, 1 for Common and 2 otherwise, so 2 also results when neither of the
     * first two buttons is selected.
     */
    public int getDispersionType() {
        if (tagWiseDispBtn.isSelected()) return 0;
        else if (commonDispBtn.isSelected()) return 1;
        else return 2;
    }

    public int getDirectionSel() {
        return directionCombo.getSelectedIndex();
    }

    /**
     * Maps the combo index to a constant; any index other than 0 or 1 yields BONFRONNI_MTC.
     */
    public int getCorrectionSel() {
        int sel = multTestCorrectionCombo.getSelectedIndex();
        switch (sel) {
            case 0:
                return NO_MTC;
            case 1:
                return FDR_MTC;
            default:
                return BONFRONNI_MTC;
        }
    }

    public int howToFilter() {
        if (bestPValBtn.isSelected()) return BY_PVAL;
        else return BY_NUM_OF_SURVS;
    }

    /**
     * Throws NumberFormatException for text that is not a float; validateInput catches this when
     * the p-value criterion is chosen.
     */
    public float getThreshPVal() {
        return Float.parseFloat(threshPVal.getText());
    }

    /**
     * Text that does not parse as an int, including an empty field, yields Integer.MAX_VALUE
     * instead of an exception.
     */
    public int getNumOfSurvivers() {
        try {
            return Integer.parseInt(numOfSurvivers.getText());
        } catch (NumberFormatException nfe) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Returns null when no labels order panel was built; otherwise the selected label first and
     * the other second, e.g. with B selected from {A, B} the result is {B, A}.
     */
    public Object[] getGroupLabelsByOrder() {
        Object[] res = null;
        if (labelsOrderCombo != null) {
            int firstLabelInd = labelsOrderCombo.getSelectedIndex();
            res = new Object[2];
            res[0] = labelsOrderCombo.getSelectedItem();
            res[1] = labelsOrderCombo.getItemAt(1 - firstLabelInd);
        }
        return res;
    }

    public String[] getFirstGroupConds() {
        return conds1;
    }

    public String[] getSecondGroupConds() {
        return conds2;
    }


    /**
     * Keys "1" and "2" in insertion order; each holds the group's selection from its last OK, or
     * an empty array if none was accepted.
     */
    public OrderedHash<String, Object[]> getCondGroups() {
        String[] firstCondGroup = getFirstGroupConds();
        String[] secondCondGroup = getSecondGroupConds();

        OrderedHash<String, Object[]> res = new OrderedHash<String, Object[]>();
        res.put("1", firstCondGroup);
        res.put("2", secondCondGroup);

        return res;
    }

    /**
     * Runs the superclass checks first, then the condition groups (only if that panel exists),
     * then the input of whichever filter criterion is selected; the first failure shows a message
     * and returns false.
     */
    @Override
    public boolean validateInput() {
        if (!super.validateInput())
            return false;

        if (firstGroupCustomCondsSel != null) {
            String txt = firstGroupCustomCondsSel.getText();
            if (txt == null || txt.length() == 0) {
                JOptionPane.showMessageDialog(this, "First condition group is empty");
                return false;
            }

            txt = secondGroupCustomCondsSel.getText();
            if (txt == null || txt.length() == 0) {
                JOptionPane.showMessageDialog(this, "Second condition group is empty");
                return false;
            }

            // Duplicates within a group collapse in the sets; any condition shared by both groups
            // rejects the input.
            Set<String> condsSel1 = new HashSet<String>(Arrays.asList(conds1));
            Set<String> condsSel2 = new HashSet<String>(Arrays.asList(conds2));
            if (CollectionUtil.sizeOverlap(condsSel1, condsSel2) > 0) {
                JOptionPane.showMessageDialog(this, "Condition groups overlap");
                return false;
            }
        }

        if (howToFilter() == BY_PVAL) {
            try {
                float threshPVal = getThreshPVal();
                // Both ends are allowed, so 0 and 1 pass.
                if (threshPVal > 1 || threshPVal < 0) {
                    JOptionPane.showMessageDialog(this, "Threshold p-Value must be between 0 and 1");
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Invalid input value in field  \"p-Value threshold\" (expecting a number between 0 and 1)");
                return false;
            }
        } else {

            try {
                // Parses the field directly rather than through getNumOfSurvivers, so unparsable
                // text is rejected here instead of turning into Integer.MAX_VALUE.
                int probeNumVal = Integer.parseInt(numOfSurvivers.getText());

                if (probeNumVal < 0) {
                    JOptionPane.showMessageDialog(null, "Unexpected input value.", "Input Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // With the default maxExpProbeNum of Integer.MAX_VALUE no int can exceed the
                // limit.
                if (probeNumVal > this.maxExpProbeNum) {
                    JOptionPane.showMessageDialog(null, "Unexpected input value: The size of filtered dataset cannot ecceed the total number of probes.",
                            "Input Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Unexpected input value.", "Input Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }

    public void setMaxExpProbeNum(int inMax) {
        this.maxExpProbeNum = inMax;
    }

}
