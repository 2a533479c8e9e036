/*
 * Configures a t-test: the direction of change, either two condition groups chosen in two
 * ConditionsSelDlg children or an order for two set labels, and a filter by p-value threshold with
 * a multiple-testing correction or by a count of top probes. The constructor used decides which
 * middle panel appears. The child dialogs' selections are cached in conds1 and conds2 and mirrored
 * as comma-separated text. validateInput checks that text, the group sizes, any overlap and
 * whichever filter field is active. The getters read the controls directly, so callers should read
 * them after validation.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;
import edu.tau.compbio.util.CollectionUtil;

import expander.util.ConstStrs;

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
 * A dialog from which the attributes of a T-test computation 
 * can be modified and then applied on a certain data set.
 */
public class TTestDlg extends DiffExpDlg {

	private final static String TITLE = "T-test";
    private JTextField threshPVal;
    private JTextField numOfSurvivers;
    private JTextField secondGroupLabel;
    private JTextArea firstGroupCustomCondsSel;
    private JTextArea secondGroupCustomCondsSel;
    private JButton selectFirstGroupBtn;
    private JButton selectSecondGroupBtn;
	private JRadioButton bestPValBtn;
    private JRadioButton numOfSurviversBtn;
    private JComboBox directionCombo;
    private JComboBox multTestCorrectionCombo;
    private JComboBox labelsOrderCombo;
    private ConditionsSelDlg condsDlg1;
    private ConditionsSelDlg condsDlg2;
    // The selections at each dialog's last OK; Cancel leaves them.
    private String[] conds1 = new String[0], conds2 = new String[0];
    /**
     * Defaults to Integer.MAX_VALUE, so until setMaxExpProbeNum is called the count check accepts
     * any non-negative value.
     */
    private int maxExpProbeNum = Integer.MAX_VALUE;

    /**
     * These values equal the combo indexes of MTC_ARR (0 None, 1 FDR, 2 Bonferroni). This lets
     * createFilterCriteriaPanel pass inCorrection straight to setSelectedIndex.
     */
    public final static int BONFRONNI_MTC = 2;
    public final static int FDR_MTC = 1;
    public final static int NO_MTC = 0;

    public final static String[] MTC_ARR = {"None", "FDR", "Bonferroni"};
    /**
     * Values returned by howToFilter for the two radio buttons.
     */
    public final static int BY_PVAL = 0;
    public final static int BY_NUM_OF_SURVS = 1;
    
    /**
     * Creates a <i>TTestDlg</i> dialog on top of the given frame,
     * with condition groups selected from the given series and conditions.
     * The actions performed upon exiting the dialog are handled by inListener.
     */
    public TTestDlg(JFrame owner, ActionListener inListener, String[][] inConds, 
                                    String[] inSeries, int inDirectionSel, 
                                    float inThreshPVal, int inCorrection, 
                                    boolean inAbsVals)
    {
        super(owner, TITLE, inListener, inAbsVals, ACTIONS);
        central.add(createDiffTypePanel(inDirectionSel));

        // With null inConds no condition panel is built, so the text areas stay null and
        // validateInput skips every group check.
        if (inConds != null){                    
            central.add( createCondGroupsPanel(inSeries, inConds));
        }
        central.add(createFilterCriteriaPanel(inThreshPVal, inCorrection));
        central.add(createInsignificantVecsFilterPanel());
        central.add(new JPanel());
        addActionsPanel();
    }

    /**
     * Creates a <i>TTestDlg</i> dialog on top of the given frame,
     * with an order selection for the two given set labels.
     * The actions performed upon exiting the dialog are handled by inListener.
     */
    public TTestDlg(JFrame owner, ActionListener inListener, Object[] inSetLabels,
                                    int inDirectionSel, float inThreshPVal, 
                                    int inCorrection, boolean inAbsVals)
    {
        super(owner, TITLE, inListener, inAbsVals, ACTIONS);
        central.add(createDiffTypePanel(inDirectionSel));
        
        // The order panel is added only for exactly two labels. Otherwise labelsOrderCombo stays
        // null and getGroupLabelsByOrder returns null.
        if ((inSetLabels != null) && (inSetLabels.length == 2)){
            central.add(createLabelsOrderPanel(inSetLabels));
        }
        central.add(createFilterCriteriaPanel(inThreshPVal, inCorrection));
        central.add(createInsignificantVecsFilterPanel());
        central.add(new JPanel());
        addActionsPanel();
    }

    private ControlGroupPanel createLabelsOrderPanel(Object[] inSetLables){
        ControlGroupPanel resPanel = new ControlGroupPanel("Labels order", false);
        labelsOrderCombo = new JComboBox(inSetLables);
        labelsOrderCombo.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int selected = labelsOrderCombo.getSelectedIndex();
                // Set 2 always shows the label not chosen as Set 1: selecting index 1 shows item
                // 0, and selecting index 0 shows item 1.
                secondGroupLabel.setText((labelsOrderCombo.getItemAt(1 - selected)).toString());
            }});
        // The listener writes to this field, so it must exist before setSelectedIndex below
        // changes the combo. Its initial text, item 1, matches index 0 being chosen.
        secondGroupLabel = new JTextField(inSetLables[1].toString(), 5);
        secondGroupLabel.setEnabled(false);
        labelsOrderCombo.setSelectedIndex(0);
        resPanel.addControl("Set 1: ", labelsOrderCombo, 0, 0);
        resPanel.addControl("Set 2: ", secondGroupLabel, 1, 1);
        resPanel.placeControls();
        return resPanel;
    }

    /**
     * Creates the panel with the '<i>condition groups</i>' control group.
     */
    private ControlGroupPanel createCondGroupsPanel(String[] allSeries, String[][] allConds){
        ControlGroupPanel resPanel = new ControlGroupPanel("Condition Groups", true);

        ActionListener condsSelDlg1Listener =
            new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals("OK")){
                        String txt = "";

                        // The chained assignment caches the selection for getFirstGroupConds.
                        // Arrays.toString gives "[a, b]" and the substring strips the brackets to
                        // "a, b". An empty selection gives "[]" and then "", which validateInput
                        // rejects as an empty group.
                        String[] conds = conds1 = condsDlg1.getFlatCondSel();
                        txt = Arrays.toString(conds);
                        txt = txt.substring(1, txt.length() - 1);
                        firstGroupCustomCondsSel.setText(txt);
                    }
                    // The dialog is hidden rather than disposed, so its selection is kept for the
                    // next Select click.
                    condsDlg1.setVisible(false);
                }};

        ActionListener condsSelDlg2Listener =
            new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals("OK")){
                        String txt = "";

                        // Same caching and formatting as for group 1, stored in conds2 for
                        // getSecondGroupConds.
                        String[] conds = conds2 = condsDlg2.getFlatCondSel();
                        txt = Arrays.toString(conds);
                        txt = txt.substring(1, txt.length() - 1);
                        secondGroupCustomCondsSel.setText(txt);

                        TTestDlg.this.invalidate();
                    }
                    condsDlg2.setVisible(false);
                }};

        // Both child dialogs are built once here and only shown or hidden afterwards, so each
        // Select click reopens the same dialog.
        condsDlg1 = new ConditionsSelDlg((JFrame)getOwner(), allSeries,
                                                allConds, false, condsSelDlg1Listener);
        condsDlg1.pack();
        condsDlg1.setLocationRelativeTo(this);

        condsDlg2 = new ConditionsSelDlg((JFrame)getOwner(), allSeries,
                                                allConds, false, condsSelDlg2Listener);
        condsDlg2.pack();
        condsDlg2.setLocationRelativeTo(this);

        firstGroupCustomCondsSel = new JTextArea(2, 25);
        firstGroupCustomCondsSel.setEditable(false);
        secondGroupCustomCondsSel = new JTextArea(2, 25);
        secondGroupCustomCondsSel.setEditable(false);

        selectFirstGroupBtn = new JButton("Select");
        selectFirstGroupBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                condsDlg1.setVisible(true);
            }});

        selectSecondGroupBtn = new JButton("Select");
        selectSecondGroupBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                condsDlg2.setVisible(true);
            }});

        resPanel.addControl("Group 1 conditions: ", new JScrollPane(firstGroupCustomCondsSel),
                                                    0, 0);
        resPanel.addControl(null, selectFirstGroupBtn, 2, 1);
        resPanel.addControl("Group 2 conditions: ", new JScrollPane(secondGroupCustomCondsSel),
                                                    0, 0);
        resPanel.addControl(null, selectSecondGroupBtn, 2, 1);

        resPanel.placeControls();
        return resPanel;
    }
    
    /**
     * Creates the panel with <i>'filter criteria'</i> control group.
     */
    private ControlGroupPanel createFilterCriteriaPanel(float inThresh, int inCorrection){
		// The threshold text comes from the float's string form; for example, 0.05f becomes
		// "0.05".
		threshPVal = new JTextField(new StringBuilder().append(inThresh).toString(), 5);

        ControlGroupPanel resPanel = new ControlGroupPanel("Filter Criteria", true);
		bestPValBtn = new JRadioButton("Select probes with p-value <= ");
		bestPValBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				threshPVal.setEnabled(true);
				multTestCorrectionCombo.setEnabled(true);
				numOfSurvivers.setEnabled(false);
			}});
		resPanel.addControl(null, bestPValBtn, 3, 0);
		resPanel.addControl(null, threshPVal, 3, 1);
		multTestCorrectionCombo = new JComboBox(TTestDlg.MTC_ARR);
		multTestCorrectionCombo.setSelectedIndex(inCorrection);
		resPanel.addControl("Multiple tests correction: ", multTestCorrectionCombo, 0, 1);

		numOfSurviversBtn = new JRadioButton("Select ");
		numOfSurviversBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				threshPVal.setEnabled(false);
				multTestCorrectionCombo.setEnabled(false);
				numOfSurvivers.setEnabled(true);
			}});
		numOfSurvivers = new JTextField(5);

		// The ButtonGroup makes the two radios exclusive. setSelected does not fire action events,
		// so the count field is disabled by hand to match the initial p-value mode.
		ButtonGroup group = new ButtonGroup();
		group.add(bestPValBtn);
		group.add(numOfSurviversBtn);
		bestPValBtn.setSelected(true);
		numOfSurvivers.setEnabled(false);

        resPanel.addControl(null, numOfSurviversBtn, 3, 0);
        resPanel.addControl(null, numOfSurvivers, 3, 1);
        resPanel.addControl(" most differential probes.", null, 1, 1);

        resPanel.placeControls();
        return resPanel;
    }

    /**
     * Creates and returns a panel containing the <i>requested type of diff</i> combo
     * component (e.g., <i>up-regulation</i> etc.).
     */
	private JPanel createDiffTypePanel(int inDirectionSel){
		JPanel res = new JPanel();
        res.add(new JLabel("Requested type of change: "));
		directionCombo = (JComboBox) res.add(new JComboBox(ConstStrs.GE_DIRECTIONS_ARR));
		// An out-of-range direction index is ignored, leaving the combo's default selection.
		if ((inDirectionSel >= 0) && (inDirectionSel < ConstStrs.GE_DIRECTIONS_ARR.length))
			directionCombo.setSelectedIndex(inDirectionSel);
		return res;
	}

    public int getDirectionSel(){ return directionCombo.getSelectedIndex(); }
    public int getCorrectionSel(){ 
        // Maps the combo index to the correction constants; any index other than 0 or 1 yields
        // BONFRONNI_MTC.
        int sel = multTestCorrectionCombo.getSelectedIndex();
        switch (sel){
            case 0: return NO_MTC;
            case 1: return FDR_MTC;
            default: return BONFRONNI_MTC;
        }
    }

    public int howToFilter(){ 
        if (bestPValBtn.isSelected())
            return BY_PVAL;
        else
            return BY_NUM_OF_SURVS;
    }
	public float getThreshPVal() {
		// Throws NumberFormatException for non-numeric text; validateInput catches this in p-value
		// mode.
		return Float.parseFloat(threshPVal.getText()); 
	}
	public int getNumOfSurvivers() {
        try{
            // Blank or non-integer text yields Integer.MAX_VALUE instead of an exception.
            return Integer.parseInt(numOfSurvivers.getText());
        }catch (NumberFormatException nfe){ return Integer.MAX_VALUE;}
	}
    public Object[] getGroupLabelsByOrder(){
        Object[] res = null;
        if (labelsOrderCombo != null){
            // The result holds the chosen Set 1 label first and the other label second; for
            // example, with index 1 selected it is {item 1, item 0}.
            int firstLabelInd = labelsOrderCombo.getSelectedIndex();
            res = new Object[2];
            res[0] = labelsOrderCombo.getSelectedItem();
            res[1] = (labelsOrderCombo.getItemAt(1 - firstLabelInd));
        }
        return res;
    }
    /**
     * Both getters return the cached arrays, which stay empty until the matching child dialog's
     * first OK.
     */
    public String[] getFirstGroupConds(){ return conds1; }
    public String[] getSecondGroupConds(){ return conds2; }

    /**
     * Checks the input contents.
     * @return true if the input contents are valid.
     */
    public boolean validateInput(){
        if (!super.validateInput())
            return false;
		// Group checks run only when the condition panel exists; the second text area is created
		// alongside the first, so it is non-null here too.
		if (firstGroupCustomCondsSel != null){
			String txt = firstGroupCustomCondsSel.getText();
			if (txt == null || txt.length() == 0){
				JOptionPane.showMessageDialog(this, "First condition group is empty");
				return false;
			}
			txt = secondGroupCustomCondsSel.getText();
			if (txt == null || txt.length() == 0){
				JOptionPane.showMessageDialog(this, "Second condition group is empty");
				return false;
			}
            // Converting to sets drops repeated names, so {"a","a"} counts as one condition and is
            // rejected. An empty group never gets here because its text is empty.
            Set<String> condsSel1 = new HashSet<String>(Arrays.asList(conds1));
            Set<String> condsSel2 = new HashSet<String>(Arrays.asList(conds2));
            if ((condsSel1.size() == 1) || (condsSel2.size() == 1)){
                JOptionPane.showMessageDialog(this,
                    "Each condition group must contain at least 2 conditions");
				return false;
            }
            // Any condition shared by both groups rejects the input.
            if (CollectionUtil.sizeOverlap(condsSel1, condsSel2) > 0){
                JOptionPane.showMessageDialog(this,
                "Condition groups overlap");
                return false;
            }
		}
        // Only the active filter field is checked, so the inactive field may hold anything. The
        // threshold range is inclusive, so 0 and 1 both pass.
        if (howToFilter() == BY_PVAL)
			try {
                float threshPVal = getThreshPVal();
                if ((threshPVal  > 1.0f) || (threshPVal < 0.0f)) {
					JOptionPane.showMessageDialog(this, "Threshold p-Value must be between 0 and 1");
					return false;
				}
			}
		    catch (NumberFormatException e) {
			    e.printStackTrace();
			    JOptionPane.showMessageDialog(this, "Invalid input value in field " +
					                                " \"p-Value threshold\" " +
					                                "(expecting a number between 0 and 1)");
                return false;
		    }
        else{
            try{
                int probeNumVal = Integer.parseInt(numOfSurvivers.getText());
                // Zero is accepted. Negative counts and counts above maxExpProbeNum are rejected,
                // and any parse failure is caught below.
                if (probeNumVal < 0){
                    JOptionPane.showMessageDialog(null, "Unexpected input value.", "Input Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else if (probeNumVal > maxExpProbeNum){
                    JOptionPane.showMessageDialog(null, "Unexpected input value: " +
                                    "The size of filtered dataset cannot ecceed the total number of probes.",
                                    "Input Error", JOptionPane.ERROR_MESSAGE);
                        return false;
                }
            }
            catch (Exception e) { // catches all exceptions
                JOptionPane.showMessageDialog(null, "Unexpected input value.", "Input Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    
    /**
     * Sets the upper bound used by validateInput for the probe count; it has effect only if called
     * before validation.
     */
    public void setMaxExpProbeNum(int inMax){ maxExpProbeNum = inMax; }
} //[end of class definition]
