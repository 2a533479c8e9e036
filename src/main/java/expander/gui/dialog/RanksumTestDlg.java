/*
 * Collects the parameters for a rank-sum test: the requested direction of change, the two groups
 * to compare, how to filter the resulting probes, and a minimum-expression filter. Both
 * constructors add the same direction, filter and expression panels to the inherited central
 * panel. The first also adds a condition-groups panel, where each group is picked in its own
 * ConditionsSelDlg. The second adds a two-label ordering combo instead. Getters read the controls
 * back, and validateInput adds group and filter checks on top of the superclass check.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class RanksumTestDlg extends DiffExpDlg {
	
	private static final String TITLE = "Ranksum test";
		
	/**
	 * getThreshPVal parses this text on demand and throws NumberFormatException if it is not a
	 * number.
	 */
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
	 * Upper limit for the probe-count option in validateInput. It stays Integer.MAX_VALUE, meaning
	 * no limit, until setMaxExpProbeNum is called.
	 */
	private int maxExpProbeNum = Integer.MAX_VALUE;
	
	/**
	 * Each correction code equals the index of its name in MTC_ARR, so a combo index maps straight
	 * to a code.
	 */
	public static final int BONFRONNI_MTC = 2;
	public static final int FDR_MTC = 1;
	public static final int NO_MTC = 0;
	public static final String[] MTC_ARR = {"None", "FDR", "Bonferroni"};
	
	/**
	 * Values returned by howToFilter for the two radio buttons of the filter criteria panel.
	 */
	public static final int BY_PVAL = 0;
	public static final int BY_NUM_OF_SURVS = 1;
	
	public RanksumTestDlg(JFrame owner, ActionListener inListener, 
			String[][] inConds, String[] inSeries, 
			int inDirectionSel, float inThreshPVal, int inCorrection, 
			boolean inAbsVals) {
		super(owner, TITLE, inListener, inAbsVals, DiffExpDlg.ACTIONS);
		
		central.add(createDiffTypePanel(inDirectionSel));
		// Without condition lists, the group panel and its text areas are never built, so
		// validateInput skips all group checks.
		if(inConds != null) {
			central.add(createCondGroupsPanel(inSeries, inConds));
		}
		central.add(createFilterCriteriaPanel(inThreshPVal, inCorrection));
		central.add(createInsignificantVecsFilterPanel());
		
		central.add(new JPanel());
		
		addActionsPanel();
	}
	
	public RanksumTestDlg(JFrame owner, ActionListener inListener, 
			Object[] inSetLabels, 
			int inDirectionSel, float inThreshPVal, int inCorrection, 
			boolean inAbsVals) {
		super(owner, TITLE, inListener, inAbsVals, DiffExpDlg.ACTIONS);
		
		central.add(createDiffTypePanel(inDirectionSel));
		// The ordering panel is built only for exactly two labels, because the code picks "the
		// other" label as 1-index. Otherwise labelsOrderCombo stays null and getGroupLabelsByOrder
		// returns null.
		if(inSetLabels != null && inSetLabels.length==2) {
			central.add(createLabelsOrderPanel(inSetLabels));
		}
		central.add(createFilterCriteriaPanel(inThreshPVal, inCorrection));
		central.add(createInsignificantVecsFilterPanel());
		
		central.add(new JPanel());
		
		addActionsPanel();
	}
	
	private ControlGroupPanel createLabelsOrderPanel(Object[] inSetLables) {
		ControlGroupPanel resPanel = new ControlGroupPanel("Labels order", false);
		
		labelsOrderCombo = new JComboBox(inSetLables);
		
		labelsOrderCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selected = labelsOrderCombo.getSelectedIndex();
				// Shows the label that was not chosen as set 1. Choosing index 0 shows item 1
				// here; choosing index 1 shows item 0.
				secondGroupLabel.setText(labelsOrderCombo.getItemAt(1-selected).toString());
			}
		});
				
		// Created before the selection is set below, because the listener writes to this field.
		// Its first text, item 1, matches index 0 being selected.
		secondGroupLabel = new JTextField(inSetLables[1].toString(), 5);
		secondGroupLabel.setEnabled(false);
		
		labelsOrderCombo.setSelectedIndex(0);
		
		resPanel.addControl("Set 1: ", labelsOrderCombo, 0, 0);
		
		resPanel.addControl("Set 2: ", secondGroupLabel, 1, 1);
		resPanel.placeControls();
		
		return resPanel;
	}
	
	private ControlGroupPanel createCondGroupsPanel(String[] allSeries, 
			String[][] allConds) {
		
		ControlGroupPanel resPanel = new ControlGroupPanel("Condition Groups", true);
				
		ActionListener condsSelDlg1Listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only OK stores a new selection. Any other command just hides the dialog, leaving
				// conds1 and the text area unchanged.
				if(e.getActionCommand().equals("OK")) {
					String[] conds = conds1 = condsDlg1.getFlatCondSel();
					String txt = Arrays.toString(conds);
					// Strips the brackets that Arrays.toString adds, so "[c1, c2]" becomes "c1,
					// c2". An empty selection gives "", which validateInput reports as an empty
					// group.
					txt = txt.substring(1, txt.length()-1);
					firstGroupCustomCondsSel.setText(txt);

				}
				// Hidden rather than disposed, so the Select button can reopen the same dialog
				// with its state kept.
				condsDlg1.setVisible(false);
				
			}
		};
		
		ActionListener condsSelDlg2Listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(e.getActionCommand().equals("OK")) {
					String[] conds = conds2 = condsDlg2.getFlatCondSel();
					String txt = Arrays.toString(conds);
					txt = txt.substring(1, txt.length()-1);
					secondGroupCustomCondsSel.setText(txt);
					invalidate();
				}
				condsDlg2.setVisible(false);
				
			}
		};
		
		// Each group gets its own selection dialog so the two selections stay separate. The cast
		// relies on the JFrame owner passed to the constructor.
		condsDlg1 = new ConditionsSelDlg((JFrame)getOwner(), 
				allSeries, allConds, false, 
				condsSelDlg1Listener);
		condsDlg1.pack();
		condsDlg1.setLocationRelativeTo(this);
		
		condsDlg2 = new ConditionsSelDlg((JFrame)getOwner(), 
				allSeries, allConds, false, 
				condsSelDlg2Listener);
		condsDlg2.pack();
		condsDlg2.setLocationRelativeTo(this);
		
		firstGroupCustomCondsSel = new JTextArea(2, 25);
		firstGroupCustomCondsSel.setEditable(false);
		secondGroupCustomCondsSel = new JTextArea(2, 25);
		secondGroupCustomCondsSel.setEditable(false);
	
		selectFirstGroupBtn = new JButton("Select");
		selectFirstGroupBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				condsDlg1.setVisible(true);				
			}	
		});
		
		selectSecondGroupBtn = new JButton("Select");
		selectSecondGroupBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				condsDlg2.setVisible(true);				
			}	
		});
		
		resPanel.addControl("Group 1 conditions: ", 
				new JScrollPane(firstGroupCustomCondsSel), 0, 0);	
		resPanel.addControl(null, selectFirstGroupBtn, 2, 1);
		
		resPanel.addControl("Group 2 conditions: ", 
				new JScrollPane(secondGroupCustomCondsSel), 0, 0);	
		resPanel.addControl(null, selectSecondGroupBtn, 2, 1);
		
		resPanel.placeControls();	
		return resPanel;
	}
	
	private ControlGroupPanel createFilterCriteriaPanel(
			float inThresh, int inCorrection) {
		
		// Concatenating with "" formats the float default, so 0.05f becomes "0.05".
		threshPVal = new JTextField(inThresh+"", 5);
		
		ControlGroupPanel resPanel = new ControlGroupPanel("Filter Criteria", true);
		bestPValBtn = new JRadioButton("Select probes with p-value <= ");
		// Choosing p-value mode enables the threshold and correction controls and disables the
		// count field. The count option below does the reverse.
		bestPValBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				threshPVal.setEnabled(true);
				multTestCorrectionCombo.setEnabled(true);
				numOfSurvivers.setEnabled(false);
			}
		});
		resPanel.addControl(null, bestPValBtn, 3, 0);
		resPanel.addControl(null, threshPVal, 3, 1);
		
		multTestCorrectionCombo = new JComboBox(MTC_ARR);
		// inCorrection must be 0 to 2, one of the *_MTC codes.
		multTestCorrectionCombo.setSelectedIndex(inCorrection);
		
		resPanel.addControl("Multiple tests correction: ", 
				multTestCorrectionCombo, 0, 1);
		
		numOfSurviversBtn = new JRadioButton("Select ");
		numOfSurviversBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				threshPVal.setEnabled(false);
				multTestCorrectionCombo.setEnabled(false);
				numOfSurvivers.setEnabled(true);
			}
		});
		numOfSurvivers = new JTextField(5);
		ButtonGroup group = new ButtonGroup();
		group.add(bestPValBtn);
		group.add(numOfSurviversBtn);
		
		// The dialog starts in p-value mode, so the count field starts disabled to match.
		bestPValBtn.setSelected(true);
		numOfSurvivers.setEnabled(false);
		
		resPanel.addControl(null, numOfSurviversBtn, 3, 0);
		resPanel.addControl(null, numOfSurvivers, 3, 1);
		resPanel.addControl(" most differential probes.", null, 1, 1);
		
		resPanel.placeControls();		
		return resPanel;
	}
	
	private JPanel createDiffTypePanel(int inDirectionSel) {
		JPanel res = new JPanel();
		
		res.add(new JLabel("Requested type of change: "));
		
		directionCombo = 
			(JComboBox)res.add(new JComboBox(ConstStrs.GE_DIRECTIONS_ARR));
		// An out-of-range inDirectionSel is ignored, leaving the combo's default selection.
		if(inDirectionSel >= 0 && 
				inDirectionSel < ConstStrs.GE_DIRECTIONS_ARR.length) {
			directionCombo.setSelectedIndex(inDirectionSel);
		}
		return res;
	}
	
	public int getDirectionSel() {
		return directionCombo.getSelectedIndex();
	}
	
	/**
	 * Maps index 0 to NO_MTC and 1 to FDR_MTC. Any other index, in practice 2, maps to
	 * BONFRONNI_MTC.
	 */
	public int getCorrectionSel() {
		int sel = multTestCorrectionCombo.getSelectedIndex();
		switch(sel){
			case NO_MTC: return NO_MTC;
			case FDR_MTC: return FDR_MTC;
		}
		return BONFRONNI_MTC;
	}
	
	public int howToFilter() {
		if(bestPValBtn.isSelected()) {
			return BY_PVAL;
		}
		return BY_NUM_OF_SURVS;
	}
	
	public float getThreshPVal() {
		return Float.parseFloat(threshPVal.getText());
	}
	
	/**
	 * Text that cannot be parsed gives Integer.MAX_VALUE, meaning no limit on the number of probes
	 * kept.
	 */
	public int getNumOfSurvivers() {
		try{
			return Integer.parseInt(numOfSurvivers.getText());
		} catch(NumberFormatException nfe) {
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * For labels {"A","B"} with "B" chosen as set 1, returns {"B","A"}.
	 */
	public Object[] getGroupLabelsByOrder() {
		Object[] res = null;
		if(labelsOrderCombo != null) {
			int firstLabelInd = labelsOrderCombo.getSelectedIndex();
			res = new Object[2];
			res[0] = labelsOrderCombo.getSelectedItem();
			res[1] = labelsOrderCombo.getItemAt(1-firstLabelInd);
		}
		return res;
	}
	
	/**
	 * Returns the selection from the group dialog's last OK, or an empty array if OK was never
	 * pressed.
	 */
	public String[] getFirstGroupConds() {
		return conds1;
	}
	
	public String[] getSecondGroupConds() {
		return conds2;
	}
	
	@Override
	public boolean validateInput() {
		if(!super.validateInput()) {
			return false;
		}
		// The text areas exist only with the condition-groups constructor. An empty text area
		// means no group was chosen.
		if(firstGroupCustomCondsSel != null) {
			String txt = firstGroupCustomCondsSel.getText();
			if(txt == null || txt.length() == 0) {
				JOptionPane.showMessageDialog(this, "First condition group is empty");
				return false;
			}
			txt = secondGroupCustomCondsSel.getText();
			if(txt == null || txt.length() == 0) {
				JOptionPane.showMessageDialog(this, "Second condition group is empty");
				return false;
			}
			// Sets drop duplicates, so the checks count distinct conditions. A group with only one
			// distinct condition is rejected.
			Set<String> condsSel1 = new HashSet<String>(Arrays.asList(conds1));
			Set<String> condsSel2 = new HashSet<String>(Arrays.asList(conds2));
			if(condsSel1.size() == 1 || condsSel2.size() == 1) {
				JOptionPane.showMessageDialog(this, 
						"Each condition group must contain at least 2 conditions");
				return false;
			}
			// Rejects the input when CollectionUtil.sizeOverlap reports that the two groups share
			// a condition.
			if(CollectionUtil.sizeOverlap(condsSel1, condsSel2) > 0) {
				JOptionPane.showMessageDialog(this, "Condition groups overlap");
				return false;
			}
		}
		// Only the field of the active filter mode is checked; the other field's text is ignored.
		if(howToFilter() == BY_PVAL) {
			try{
				float threshPVal = getThreshPVal();
				// Both bounds are inclusive, so 0 and 1 are accepted.
				if(threshPVal > 1 || threshPVal < 0) {
					JOptionPane.showMessageDialog(this, "Threshold p-Value must be between 0 and 1");
					return false;
				}
				return true;
			} catch(NumberFormatException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Invalid input value in field " +
						" \"p-Value threshold\" (expecting a number between 0 and 1)");
				return false;
			}
		} else {
			try{
				// Parsed directly rather than through getNumOfSurvivers. That way, empty or
				// non-numeric text is reported as an error instead of becoming Integer.MAX_VALUE.
				int probeNumVal = Integer.parseInt(numOfSurvivers.getText());
				
				if(probeNumVal < 0) {
					JOptionPane.showMessageDialog(null, 
							"Unexpected input value.",
							"Input Error", 
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
				// For example, after setMaxExpProbeNum(1000), entering 1500 is rejected and 1000
				// is accepted.
				if(probeNumVal > maxExpProbeNum) {
					JOptionPane.showMessageDialog(null, 
							"Unexpected input value: The size of filtered dataset cannot" +
							" ecceed the total number of probes.",
							"Input Error", 
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
				return true;
				
			} catch(Exception e) {
				JOptionPane.showMessageDialog(null, 
						"Unexpected input value.",
						"Input Error", 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
	}
	
	public void setMaxExpProbeNum(int inMax) {
		maxExpProbeNum = inMax;
	}
	
	@Override
	protected ControlGroupPanel createInsignificantVecsFilterPanel() {
		ControlGroupPanel res = new ControlGroupPanel(null, false);
		filterByFC = new JCheckBox(); // never shown: no fold-change filter here, but DiffExpDlg.validateInput reads it
		if(absVals) {
			filterInsigRows = new JCheckBox("Do not include probes with " +
					"|expression values| < ");
		} else {
			filterInsigRows = new JCheckBox("Do not include probes with " +
					"expression values < ");
		}
		res.addControl(null, filterInsigRows, 2, 0);
		filterInsigRows.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The threshold field and the spinner follow the checkbox, and both start disabled
				// while it is unchecked.
				boolean enable = filterInsigRows.isSelected();
				sigGEValThresh.setEnabled(enable);
				sigValsPerc.setEnabled(enable);
			}
		});
		sigGEValThresh = new JTextField(5);
		res.addControl("", sigGEValThresh, 1, 1);
		sigGEValThresh.setEnabled(filterInsigRows.isSelected());
		
		// Defaults to 50 percent, with a range of 1 to 100 in steps of 1.
		SpinnerNumberModel snModel = new SpinnerNumberModel(50, 1, 100, 1);
		sigValsPerc = new JSpinner(snModel);
		res.addControl(" in over ", sigValsPerc, 1, 1);
		sigValsPerc.setEnabled(filterInsigRows.isSelected());

		res.addControl(" % of all conditions.", null, 4, 1);
		res.placeControls();
		res.compress();
		
		return res;
	}
	
	@Override
	public float getMinExpFC() {
		return 0.0f;
	}
	
}
