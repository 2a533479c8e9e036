/*
 * Builds the location analysis options dialog on top of the enrichment dialog. It adds checkboxes
 * for chromosome, arm and band locations plus a result-reduction group, then reads back and checks
 * what the user chose. Each constructor passes its arguments to the superclass and then to
 * initControls, which fills the inherited central container in a fixed order: location types,
 * background set, p-value threshold, result reduction, and an empty trailing panel. The getters
 * read the live controls, so callers should run validateInput first; getMinSetLocOverlap throws on
 * text that validateInput would reject.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionListener;
import java.util.AbstractList;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LocationAnalDlg extends EnrichmentAnalDlg{
	
	private static final String TITLE = "Location Analysis";
	
	
	/**
	 * These are created in initControls and createResReductionPanel, so they are null until a
	 * constructor finishes; the getters assume a fully built dialog.
	 */
	private JCheckBox	chromCheck,  armCheck,  bandCheck ,ignoreGeneClustsCheck , filterRedundantCheck;
	private JTextField minSetLocOverlapField;
	
	public LocationAnalDlg(JFrame owner, Object[] geneSetSolNames, boolean[] inLocTypes, boolean[] inLocTypeOptions,
			float inCurPValThresh, boolean inSupportIgnoreClusts, int inCorrection, int inBgSetSelection, 
			String inBgFileName, String inGeneSetSolName, int inMinOverlap, boolean inIgnoreGeneClusts, 
			boolean inFilterRedundant, AbstractList<String> netClustSolNames,ActionListener inListener)
	{
		super(owner, TITLE, geneSetSolNames,netClustSolNames, inListener);
		initControls(inLocTypes, inLocTypeOptions, inCurPValThresh, inSupportIgnoreClusts, inCorrection, 
				inBgSetSelection, inBgFileName, inGeneSetSolName, inMinOverlap, inIgnoreGeneClusts, inFilterRedundant);
	}

	public LocationAnalDlg(JFrame owner, Object[] geneSetSolNames, boolean[] inLocTypes, boolean[] inLocTypeOptions,
			float inCurPValThresh, boolean inSupportIgnoreClusts, int inCorrection, int inBgSetSelection, 
			String inBgFileName, String inGeneSetSolName, int inMinOverlap, boolean inIgnoreGeneClusts, boolean inFilterRedundant,
			AbstractList<String> netClustSolNames, String[] inActions,ActionListener inListener)
	{
		// Same as the first constructor, except that a caller-supplied set of action names goes to
		// the superclass.
		super(owner, TITLE, geneSetSolNames,netClustSolNames, inActions,inListener);
		initControls(inLocTypes, inLocTypeOptions, inCurPValThresh, inSupportIgnoreClusts, inCorrection, 
				inBgSetSelection, inBgFileName, inGeneSetSolName, inMinOverlap, inIgnoreGeneClusts, inFilterRedundant);
	}
	
	private void initControls(boolean[] inLocTypes, boolean[] inLocTypeOptions,
			float inCurPValThresh, boolean inSupportIgnoreClusts, int inCorrection, int inBgSetSelection, 
			String inBgFileName, String inGeneSetSolName, int inMinOverlap, boolean inIgnoreGeneClusts, boolean inFilterRedundant)
	{
	
		chromCheck = new JCheckBox("Chromosomes");
		armCheck = new JCheckBox("Arms");
		bandCheck = new JCheckBox("Bands");
		
		ControlGroupPanel panel1 = new ControlGroupPanel(null, false);
		
		panel1.addControl("Focus on:    ", null, 4, 0);
		panel1.addControl(null, chromCheck, 2, 1);
		panel1.addControl(null, armCheck, 2, 1);
		panel1.addControl(null,bandCheck, 2, 1);

		panel1.placeControls();
		central.add(panel1);
		
		// Enable states are applied only when exactly three flags arrive, in the order
		// chromosomes, arms, bands; null or any other length leaves all three boxes enabled, as
		// Swing creates them.
		if (inLocTypeOptions != null && inLocTypeOptions.length == 3) {
			chromCheck.setEnabled(inLocTypeOptions[0]);
			armCheck.setEnabled(inLocTypeOptions[1]);
			bandCheck.setEnabled(inLocTypeOptions[2]);
		}

		// Selection is set separately from enablement, so a box can arrive selected yet disabled.
		// getLocTypes still reports such a box as selected, and it counts toward the at-least-one
		// check in validateInput.
		if (inLocTypes != null && inLocTypes.length == 3) {
			chromCheck.setSelected(inLocTypes[0]);
			armCheck.setSelected(inLocTypes[1]);
			bandCheck.setSelected(inLocTypes[2]);
		}
		
		ControlGroupPanel panel2 = createBgSetControls (inBgSetSelection, inBgFileName);
		central.add(panel2);
		
		JPanel panel3 = createThreshPValuePanel(inCurPValThresh, inCorrection);
		central.add(panel3);
		
		central.add(createResReductionPanel(inMinOverlap, inSupportIgnoreClusts, inIgnoreGeneClusts, inFilterRedundant));
		central.add(new JPanel());
		
	}
	
	
	private ControlGroupPanel createResReductionPanel(int inMinOverlap, boolean inIgnoreClustsSupport, boolean inIgnoreGeneClusts, boolean inFilterRedundant ){
		ControlGroupPanel res = new ControlGroupPanel(null,false); 
		minSetLocOverlapField  = new JTextField(Integer.toString(inMinOverlap), 5);
		res.addControl("Minimal overlap between location and set: " , minSetLocOverlapField, 1, 0);
	
		ignoreGeneClustsCheck = new JCheckBox("Ignore clusters of similar genes", inIgnoreGeneClusts);
		// When the caller reports no support, the box is disabled but keeps its inIgnoreGeneClusts
		// check mark; getIgnoreGeneClusts then reports false regardless of that mark.
		ignoreGeneClustsCheck.setEnabled(	inIgnoreClustsSupport);
		res.addControl(null,ignoreGeneClustsCheck , 2, 0);
		
		filterRedundantCheck = new JCheckBox("Filter redundant results", inFilterRedundant);
		res.addControl(null,filterRedundantCheck , 2, 1);
		
		res.placeControls();
		return res;
	}

	
	
	/**
	 * Returns a new three-element array in the same chromosomes, arms, bands order used for the
	 * constructor flags. For example, with only Arms ticked it returns {false, true, false}.
	 */
	public Boolean[] getLocTypes() {

		Boolean[] res = new Boolean[3];

		res[0] = new Boolean(chromCheck.isSelected());
		res[1] = new Boolean(armCheck.isSelected());
		res[2] = new Boolean(bandCheck.isSelected());

		return res;
	}
	
	public boolean getFilterRedundantSel(){
		return filterRedundantCheck.isSelected();
	}
	
	public boolean getIgnoreGeneClusts(){
		if(ignoreGeneClustsCheck.isEnabled())
			return ignoreGeneClustsCheck.isSelected();
		return false;
	}
	
	/**
	 * Integer.parseInt does not trim, so " 5" or an empty field throws NumberFormatException; rely
	 * on validateInput having passed.
	 */
	public int getMinSetLocOverlap(){
		return Integer.parseInt(minSetLocOverlapField.getText());
	}
	
	public boolean validateInput() {
		if (! super.validateInput()) {
			return false;
		}
		
		

		Boolean[] locTypes = getLocTypes();
		// The Boolean elements are auto-unboxed. If all three boxes are unticked, validation stops
		// here before the overlap field is read.
		if(!locTypes[0] && !locTypes[1] && ! locTypes[2]){
			JOptionPane.showMessageDialog(this, "Please select at least one location type (Chromosome, Arms or Bands).");
			return false;
		}
		// min overlap
		try {

			String  overlapStr= minSetLocOverlapField.getText();
			// Checks run in the order empty, then parse, then sign. Zero passes, so "0" is
			// accepted while "-1" is rejected with the same message as text such as "abc", which
			// reaches the catch.
			if (overlapStr.equals("")) {
				JOptionPane.showMessageDialog(this, "Min overlap  field is empty.");
				return false;
			}
			int minOverlap = Integer.parseInt(overlapStr);
			if (minOverlap < 0) {
				JOptionPane.showMessageDialog(this, "Invalid input value in field Min overlap. Expecting a positive integer.");
				return false;
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			JOptionPane.showMessageDialog(this, "Invalid input value in field Min overlap. Expecting a positive integer.");
			return false;
		}
		
		return true;
	}
	
	
}
