/*
 * Runs a wizard in which the user picks which enrichment analyses to run on a gene set and sets
 * each one's parameters in its own dialog. The constructor adds a checkbox and a "Define
 * parameters" button per analysis; functional analysis is always offered, the other three only
 * when their flags are set, so their controls otherwise stay null. Each button opens a sub-dialog
 * that createDlgBox builds with defaults on first use, which is then cached in a field and rebuilt
 * once disposed. getDialogBox hands these dialogs out by operation name, and validateInput builds
 * any missing dialog for a selected analysis and validates each in turn.
 */
package expander.gui.dialog;

import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.OrganismInfo;
import expander.util.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.AbstractList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

public class AutoGroupAnalDlg extends WizardDlg{
	private JCheckBox funcAnalCheck;
	private JCheckBox promAnalCheck;
	private JCheckBox miRNAAnalCheck;
	private JCheckBox locationAnalCheck;
	private JButton funcAnalDefsButton;
	private JButton promAnalDefsButton;
	private JButton miRNAAnalDefsButton;
	private JButton locationAnalDefsButton;
	/**
	 * Cached parameter dialogs, null until opened by a button or needed by validateInput;
	 * getDialogBox reads them but never assigns them.
	 */
	private FuncAnalDlg funcAnalDlg;
	private PromoterAnalDlg promAnalDlg;
	private MiRNAAnalDlg miRNAAnalDlg;
	private LocationAnalDlg locAnalDlg;
	/**
	 * Kept for createDlgBox, which passes these solution lists to each sub-dialog it builds.
	 */
	private Object[] geneSetSolNames;
	private AbstractList<String> netClustSolNames;
	private OrganismInfo orgInfo;
	private GeneDB geneDB;
	
	public AutoGroupAnalDlg(JFrame owner, Object[] inGeneSetSolNames, AbstractList<String> inNetClustSolNames,
			                boolean inAllowPrima, boolean inAllowFame, boolean inAllowLocAnal, 
			                OrganismInfo inOrgInfo, GeneDB inGeneDB,
                            String[] inActions,
	                        ActionListener inListener) {
		super(owner, "Group Analysis Wizard", inActions, inListener);
		geneDB = inGeneDB;
		orgInfo = inOrgInfo;
		ControlGroupPanel controlsPanel = new ControlGroupPanel(null, false);
		geneSetSolNames = inGeneSetSolNames;
		netClustSolNames = inNetClustSolNames;
		// Functional analysis is always added; each other analysis is added only when its flag is
		// true, and its checkbox and button otherwise stay null, which is why the is*Selected
		// methods and validateInput test them for null.
		addFuncAnalControls(controlsPanel);
		if (inAllowPrima)	addPromAnalControls(controlsPanel);
		if (inAllowFame)	addmiRNAAnalControls(controlsPanel);
		if (inAllowLocAnal)	addLocationAnalControls(controlsPanel);
		// Layout happens once, after every offered row has been added.
		controlsPanel.placeControls();
	    central.add(controlsPanel);
	    addActionsPanel();
	}
   
	/**
	 * Each add*Controls method follows one pattern: a checkbox selected by default, a button that
	 * opens the matching parameter dialog, and a listener that enables the button only while the
	 * box is checked.
	 */
	private void addFuncAnalControls(ControlGroupPanel inPanel){
		funcAnalCheck = new JCheckBox("Functional Analysis (TANGO): ");
		funcAnalCheck.setSelected(true);
		funcAnalDefsButton = new JButton("Define parameters");
		funcAnalDefsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	showTangoDlg();
            }
        });
        inPanel.addControl(null, funcAnalCheck, 2, 0);
        inPanel.addControl(null, funcAnalDefsButton, 2, 1);
	     funcAnalCheck.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                   boolean selected = funcAnalCheck.isSelected();
	                   funcAnalDefsButton.setEnabled(selected);
	            }
	      });
	     // Syncs the button with the starting state, since setSelected above fires no action event
	     // for the listener to handle.
	     boolean enable = funcAnalCheck.isSelected();
	     funcAnalDefsButton.setEnabled(enable);
	}

	private void addPromAnalControls(ControlGroupPanel inPanel){
		promAnalCheck = new JCheckBox("Promoter Analysis (PRIMA):    ");
		promAnalCheck.setSelected(true);
		promAnalDefsButton = new JButton("Define parameters");
		promAnalDefsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	showPrimaDlg();
            }
        });
        inPanel.addControl(null, promAnalCheck, 2, 0);
        inPanel.addControl(null, promAnalDefsButton, 2, 1);
	     promAnalCheck.addActionListener(new ActionListener() {
	         public void actionPerformed(ActionEvent e) {
	                boolean selected = promAnalCheck.isSelected();
	                promAnalDefsButton.setEnabled(selected);
	         }
	     });
	     boolean enable = promAnalCheck.isSelected();
	     promAnalDefsButton.setEnabled(enable);
	}

	/**
	 * Same pattern for miRNA analysis; these controls exist only when the constructor's FAME flag
	 * is true.
	 */
	private void addmiRNAAnalControls(ControlGroupPanel inPanel){
		miRNAAnalCheck = new JCheckBox("miRNA Analysis (FAME):            ");
		miRNAAnalCheck.setSelected(true);
		miRNAAnalDefsButton = new JButton("Define parameters");
		miRNAAnalDefsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	showFameDlg();
            }
        });
        inPanel.addControl(null, miRNAAnalCheck, 2, 0);
        inPanel.addControl(null, miRNAAnalDefsButton, 2, 1);
	     miRNAAnalCheck.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                   boolean selected = miRNAAnalCheck.isSelected();
	                   miRNAAnalDefsButton.setEnabled(selected);
	          }
	     });
	     boolean enable = miRNAAnalCheck.isSelected();
	     miRNAAnalDefsButton.setEnabled(enable);
       }

	private void addLocationAnalControls(ControlGroupPanel inPanel){
		locationAnalCheck = new JCheckBox("Location Analysis :                     ");
		locationAnalCheck.setSelected(true);
		locationAnalDefsButton = new JButton("Define parameters");
		locationAnalDefsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	showLocAnalDlg();
            }
        });
        inPanel.addControl(null, locationAnalCheck, 2, 0);
        inPanel.addControl(null, locationAnalDefsButton, 2, 1);
	     locationAnalCheck.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                   boolean selected = locationAnalCheck.isSelected();
	                   locationAnalDefsButton.setEnabled(selected);
	            }
	     });
	     boolean enable = locationAnalCheck.isSelected();
	     locationAnalDefsButton.setEnabled(enable);
      }

		
	   /**
	    * Maps an operation name to its cached dialog; an unknown name or a dialog never built
	    * falls through to createDlgBox. That new dialog is returned but not stored, so a later
	    * call builds another, and a name createDlgBox does not know yields null.
	    */
	   public BasicDlg getDialogBox(String inOpType){
			BasicDlg res = null;
			if (inOpType.equals("GO Enrich."))
				res = funcAnalDlg;
			if (inOpType.equals("TF Enrich."))
				res = promAnalDlg;
			if (inOpType.equals("Location Enrich."))
				res = locAnalDlg;
			if (inOpType.equals("miRNA Enrich."))
				res = miRNAAnalDlg;
			if (res == null)
				res = createDlgBox(inOpType);
			return res;
		}
	   
	   /**
	    * A dialog closed by dispose is no longer displayable, so it is rebuilt with defaults; one
	    * that was only hidden is reshown with its earlier values.
	    */
	   private void showTangoDlg(){
  			if (funcAnalDlg == null || !funcAnalDlg.isDisplayable())
  				funcAnalDlg  = (FuncAnalDlg)createDlgBox("GO Enrich.");
	   		// Records the dialog in the inherited currentlyOpenDlg field before showing it.
	   		currentlyOpenDlg = funcAnalDlg;
  	   		funcAnalDlg.setVisible(true);
	   }
  	   
  	   private void showPrimaDlg(){
 			if (promAnalDlg == null || !promAnalDlg.isDisplayable())
 				promAnalDlg  = (PromoterAnalDlg)createDlgBox("TF Enrich.");
		   currentlyOpenDlg = promAnalDlg;
 	   		promAnalDlg.setVisible(true);
  	   }
 	   
 	   private void showFameDlg(){
 			if (miRNAAnalDlg == null || !miRNAAnalDlg.isDisplayable())
 				miRNAAnalDlg  = (MiRNAAnalDlg)createDlgBox("miRNA Enrich.");
		   currentlyOpenDlg = miRNAAnalDlg;
 	   		miRNAAnalDlg.setVisible(true);
 	   }
 	   
 	   private void showLocAnalDlg(){
 			if (locAnalDlg == null || !locAnalDlg.isDisplayable())
 				locAnalDlg  = (LocationAnalDlg)createDlgBox("Location Enrich.");
 			currentlyOpenDlg = locAnalDlg;
 	   		locAnalDlg.setVisible(true);
 	   }
	   
	   /**
	    * Builds a fresh dialog with default parameters for one of the four operation names and
	    * returns null for any other name. A built dialog gets the inherited window listener, is
	    * sized and is centred on the wizard; callers cast the result to the class that matches the
	    * name they passed.
	    */
	   protected BasicDlg createDlgBox(String inType) {
		   	  BasicDlg res = null;
			  if (inType.equals("GO Enrich.")){
				  // Only the first two of the three flags are true; the third stays false by array
				  // default.
				  boolean[] flags = new boolean[3];
				  flags[0] = true;
				  flags[1] = true;
				  boolean[] annotSubTyped = flags;
			      res = new FuncAnalDlg((JFrame)getOwner(), geneSetSolNames, annotSubTyped, 3000, 1000, 1, 0.05f, "", netClustSolNames, DLG_ACTIONS, this); 
			  }
			  if (inType.equals("TF Enrich.")){
				 // The hits window defaults and the default PWM file come from the organism, so
				 // each organism opens with its own promoter settings.
				 res = new PromoterAnalDlg((JFrame)getOwner(), this, 
			    						   geneSetSolNames,
								           netClustSolNames, 
							               null, null, orgInfo.getDefaultPWMFile(),
									       1e-4f, 
									       Constants.NO_CORRECTION,
									       1,
									       null,
									       null,
									       null,
									       orgInfo.getPromAnalRangeStartDef(), 
									       orgInfo.getPromAnalRangeEndDef(),
									       false, 
									       false, 
									       null,
			    			               orgInfo,
								           DLG_ACTIONS);
			  }
			  if (inType.equals("miRNA Enrich.")){
				  OrganismInfo.OrgID refIDType = orgInfo.getRefIds();
				  // Context scores are not used for FlyBase or WormBase identifiers.
				  boolean allowContextScoreUsage = !refIDType.equals(OrganismInfo.OrgID.FLYBASE_IDS) &&
				                                   !refIDType.equals(OrganismInfo.OrgID.WORMBASE_IDS); 
			      res = new MiRNAAnalDlg((JFrame)getOwner(), geneSetSolNames, true, allowContextScoreUsage, 
	                                    1000, 1, null, 0.05f, Constants.BONFERONI, 3, 
	                                    netClustSolNames, 0, DLG_ACTIONS, 
	                                    this);
			  }
			  if (inType.equals("Location Enrich.")){
				  // The known-clusters file is looked up in the organism folder, and only whether
				  // it exists is passed to the dialog.
				  String orgDataLoc = "./organisms" + File.separator + orgInfo.getName() + File.separator; 
				  String geneClustsFilePath = orgDataLoc + "known_clusters.txt";
				  File geneClustsFile = new File(geneClustsFilePath);
				  // Option 0 is always offered; options 1 and 2 depend on whether the gene
				  // database carries arm and band information. The same array object is passed for
				  // both of the first two flag arguments.
				  boolean[] flags = new boolean[3];
				  flags[0] = true;
				  boolean[] locTypeOptions = flags;
				  locTypeOptions[1] = geneDB.hasArmInfo();
				  locTypeOptions[2] = geneDB.hasBandInfo();
			      res = new LocationAnalDlg((JFrame)getOwner(), geneSetSolNames, locTypeOptions,
	                                        locTypeOptions, 0.0001f, geneClustsFile.exists(), Constants.NO_CORRECTION, 1, 
	                                        null, null,
	                                        4, true,
	                                        true, netClustSolNames,
	                                        DLG_ACTIONS, 
	                                        this);
			  }
	          // res is null only when the name matched none of the four cases.
	          if (res != null){
	             res.addWindowListener(internalDlgWinListener);
	             res.pack();
	             res.setLocationRelativeTo(this);
	          }
		      return res;
	   }
	   
	/**
	 * No null check is needed because addFuncAnalControls always runs in the constructor.
	 */
	public boolean isFuncAnalSelected(){
		return funcAnalCheck.isSelected();
	}
	
	/**
	 * False when promoter analysis was not offered, since its checkbox is then null.
	 */
	public boolean isPromAnalSelected(){
		if (promAnalCheck != null && promAnalCheck.isSelected())
			return true;
		else
			return false;
	}
	
	public boolean isLocAnalSelected(){
		if (locationAnalCheck != null && locationAnalCheck.isSelected())
			return true;
		else
			return false;
	}
	
	public boolean ismiRNAAnalSelected(){
		if (miRNAAnalCheck != null && miRNAAnalCheck.isSelected())
			return true;
		else
			return false;
	}

	/**
	 * Inherited checks come first; then each selected analysis is validated in the order
	 * functional, promoter, location, miRNA, stopping at the first failure. A selected analysis
	 * whose dialog was never opened gets one built here with defaults, kept in its field, so those
	 * defaults are what get validated. Only a null field triggers building, so a disposed dialog
	 * is validated with its last values.
	 */
	public boolean validateInput(){
		if (!super.validateInput()) return false;
        if (funcAnalCheck.isSelected()){
        	if (funcAnalDlg == null)
        		funcAnalDlg = (FuncAnalDlg)createDlgBox("GO Enrich.");
		    if (!funcAnalDlg.validateInput()) return false;
		}
		if (promAnalCheck != null && promAnalCheck.isSelected()){
        	if (promAnalDlg == null)
        		promAnalDlg = (PromoterAnalDlg)createDlgBox("TF Enrich.");
		    if (!promAnalDlg.validateInput()) return false;
		}
		if (locationAnalCheck != null && locationAnalCheck.isSelected()){
        	if (locAnalDlg == null)
        		locAnalDlg = (LocationAnalDlg)createDlgBox("Location Enrich.");
		    if (!locAnalDlg.validateInput()) return false;
		}
		if (miRNAAnalCheck != null && miRNAAnalCheck.isSelected()){
        	if (miRNAAnalDlg == null)
        		miRNAAnalDlg = (MiRNAAnalDlg)createDlgBox("miRNA Enrich.");
		    if (!miRNAAnalDlg.validateInput()) return false;
		}
        return true;
	}

}
