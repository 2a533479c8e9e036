/*
 * Builds and checks the dialog for loading a BED or GFF3 Chip-Seq file into a new session, along
 * with the gene hit range used to map peaks to genes. The constructor rebuilds the inherited
 * central panel: an organism and reference genome row, a data name field, a file picker and an
 * interval panel. Two listeners keep the fields in step. Changing the organism refills the genomes
 * and range bounds. Picking a file that has a stored ChipSeqLoadInfo in the preferences restores
 * its parsing config, organism, genome and range. validateInput runs its checks in order and stops
 * at the first failure, showing a message.
 */
package expander.gui.dialog;

import edu.tau.compbio.chipseq.ChipSeqParsingConfig;
import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.ChipSeqLoadInfo;
import expander.ds.OrganismInfo;
import expander.ds.Preferences;
import expander.util.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class LoadChipSeqDlg extends NewSessionDlg {
	/**
	 * Marker entry for an unlisted organism; getOrganism returns null when it is the selected
	 * item.
	 */
	public static final OrganismInfo OTHER_ORG = new OrganismInfo("Other", OrganismInfo.OrgID.NONE.ordinal());
	private JFileChooser rawFileChooser;
	private Preferences userPrefs;
	private File defaultPath = null;
	private ChipSeqParsingConfig parsConf;
	private JComboBox rawFileNameCombo;
	private static final String[] ACTIONS = {"OK", "Cancel"};
	public static final String BED_DATA_FILE_FIELD = "BED/GFF3 data file";
	public static final String CONV_FILE_FIELD = "IDs conversion file";
	public static final String DATA_TYPE_FIELD = "  Data type: ";
	public static final String GENE_HIT_RANGE = "Gene hit range";

	protected StringComboBox organismRefGenomeCombo;
	protected JTextField upstreamTSS;
	protected JRadioButton endTSS;
	protected JRadioButton endTTS;
	protected JTextField startPos;
	protected JTextField endPos;
	protected JTextField downstreamTTS;
	protected JTextField downstreamTSS;
	ButtonGroup group;
	private int defaultKclosestGenes = 1;
	private int defaultDistanceLimit = 1000000;
	private int defaultUpstreamTSS = -5000;
	private int defaultDownstreamTSS = 0;
	private int defaultDownstreamTTS = 1000;


	private JTextField topKclosestGenes;
	private JTextField limitDistance;

	/**
	 * Builds the Chip-Seq load dialog. The given parsing configuration is used
	 * until a previously loaded file with a stored configuration is selected.
	 */
	public LoadChipSeqDlg(final JFrame owner, final OrganismInfo inOrganism, final Collection<OrganismInfo> orgs, final File inPrevSelectedFile,
			final int inDataType, final ChipSeqParsingConfig inParsConf, ActionListener inListener, Preferences inUserPrefs) {
		super(owner, inOrganism, "Chip-Seq Data", orgs, "Load Chip-Seq Data", inListener, ACTIONS);
		// Removes the last two components the superclass added to central, so the panels below
		// take their place; central must hold at least two components here.
		int componentCount = central.getComponentCount();
		
		central.remove(componentCount-1);
		central.remove(componentCount-2);

		userPrefs = inUserPrefs;
		parsConf = inParsConf;
		
		if (inPrevSelectedFile != null) {
			defaultPath = inPrevSelectedFile.getParentFile();
		}
		
		Object orgsArr[] = orgs.toArray();
		Arrays.sort(orgsArr);
		organismCombo = new StringComboBox(orgsArr);
		if (inOrganism != null) {
			organismCombo.setSelectedItem(inOrganism);
			organismCombo.setEnabled(false);
		}

        // Registered after the constructor's own setSelectedItem, so it only runs on later
        // changes, by which time organismRefGenomeCombo, startPos and endPos exist.
        organismCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

                OrganismInfo orgInfo = (OrganismInfo)organismCombo.getSelectedItem();
                if(orgInfo == null) return;
                // Organisms without reference genomes leave the genome list and the range fields
                // as they are.
                if(orgInfo.getRefGenomes() == null) return;
                organismRefGenomeCombo.setModel(new StringComboBox(orgInfo.getRefGenomes()).getModel());
                // The range is reset to the organism's own bounds, overwriting whatever the user
                // typed.
                startPos.setText(Integer.toString(orgInfo.getPromAnalRangeStartMin()));
                endPos.setText(Integer.toString(orgInfo.getPromAnalRangeEndMax()));

            }
        });

		ControlGroupPanel panel = new ControlGroupPanel(null, false);
		organismRefGenomeCombo = new StringComboBox();
		organismRefGenomeCombo.setBorder(null);

		if(inOrganism != null){
			organismRefGenomeCombo = new StringComboBox(inOrganism.getRefGenomes());


		}

		panel.addControl("Organism: ", organismCombo, 0, 0);
		panel.addControl("    Reference Genome:", organismRefGenomeCombo, 0,  1);


		dataNameField = new JTextField("Chip-Seq Data", 25);
		dataNameField.setFont(organismCombo.getFont());
		panel.addControl("Data name:", dataNameField, 1, 0);
		panel.placeControls();

		central.add(panel);

		JPanel topPanel = (JPanel) central.add(new JPanel());
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

		topPanel.add(createRawFilePanel());

		endTSS = new JRadioButton("TSS");
		endTTS = new JRadioButton("TTS");

		ControlGroupPanel intervalPanel = new ControlGroupPanel("Gene hit range", true);
		// With TSS preselected, the defaults -5000 and 1000 pass validateInput: start is below
		// end, start is not positive, and the signs differ.
		startPos = new JTextField(Integer.toString(defaultUpstreamTSS), 5);
		endPos = new JTextField(Integer.toString(defaultDownstreamTTS), 5);
		topKclosestGenes = new JTextField( Integer.toString(defaultKclosestGenes), 5);
		limitDistance = new JTextField( Integer.toString(defaultDistanceLimit), 5);
		
		group = new ButtonGroup();
		group.add(endTSS);
		group.add(endTTS);
		// Radio buttons in a ButtonGroup are mutually exclusive, so from here on exactly one end
		// type is selected.
		endTSS.setSelected(true);

		intervalPanel.addControl("Start at: ", startPos,  1, 0);
		intervalPanel.addControl(" from the TSS",  null,  4, 1);
		intervalPanel.addControl("End at: ", endPos,  1, 0);
		intervalPanel.addControl(" from the ", endTSS,  3, 1);
		intervalPanel.addControl(" ", endTTS,  3, 1);
		intervalPanel.addControl("Select top k closest genes: ", topKclosestGenes,  1, 0);

		intervalPanel.addControl(" Limit to closest Genes within: ", limitDistance,  1, 1);

		intervalPanel.placeControls();
		central.add(intervalPanel);

		central.add(new JPanel());
		addActionsPanel();
	}

	
	
	/**
	 * Any state other than TSS selected is reported as TTS_END.
	 */
	public int getSelectedEndType() {
		if(this.endTSS.isSelected()) return Constants.TSS_END;
		return Constants.TTS_END;
	
	}
	
	
	/**
	 * Throws NumberFormatException for non-integer text; validateInput catches this and shows a
	 * message.
	 */
	public int getStartPos() {
		
		return Integer.parseInt(startPos.getText());
	}
	
	public int getEndPos() {
		return Integer.parseInt(endPos.getText());
    }

	public String getRawFileName() {
		return (String)rawFileNameCombo.getSelectedItem();
	}
	
	/**
	 * Fixed value; this dialog has no sub-type choice.
	 */
	public int getDataSubType() {
		return 3;
	}

	public ChipSeqParsingConfig getParsConf() {
		return parsConf;
	}


	public void reset() {
		// An empty selection makes validateInput fail with the empty-field message until a file is
		// chosen again.
		this.rawFileNameCombo.setSelectedItem(new String(""));
	}
	
	protected JPanel createRawFilePanel() {
		
		LoadFilePanel res  = new LoadFilePanel(defaultPath, BED_DATA_FILE_FIELD+":                    ", true);
		rawFileNameCombo = res.getFileNameCombo();
		// Registering under BED_DATA_FILE_FIELD lets the inherited addValsToCombo find this combo
		// by that id.
		comboHash.put(BED_DATA_FILE_FIELD, rawFileNameCombo);
		rawFileChooser = res.getFileChooser();
		rawFileNameCombo.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// Without preferences there is no stored load info to restore, so a file pick
				// changes nothing else.
				if (userPrefs == null) return;
				String sel = (String)rawFileNameCombo.getSelectedItem();
				ChipSeqLoadInfo loadInfo = userPrefs.getChipSeqLoadInfo(sel);
				if(loadInfo == null) return;

				// Must run before the lines below, which read the start, end and end type from the
				// restored parsConf, not the one passed to the constructor.
				setParsingConf(loadInfo.getParsConf());
				String orgName =  loadInfo.getOrgName();
				String refGenome =  loadInfo.getRefGenome();

				organismCombo.setSelectedItem(orgName);
				organismRefGenomeCombo.setSelectedItem(refGenome);

				startPos.setText(parsConf.getStartPos());
				endPos.setText(parsConf.getEndPos());

				// The stored end type is integer text; parseInt throws if it is not.
				int endType = Integer.parseInt(parsConf.getEndTypePos());

				// 0 means the range ends relative to the TSS
				if(endType == Constants.TSS_END){
					group.setSelected(endTSS.getModel(), true);
				}
				else{
					group.setSelected(endTTS.getModel(), true);
				}
			}
		} );
		return res;
	}
	
	
	public boolean addValsToCombo(Object[] inVals, String inComboId,
			int inMaxListLength) {
		super.addValsToCombo(inVals, inComboId, inMaxListLength);
		// The test compares references, so it matches only when the caller passes the
		// BED_DATA_FILE_FIELD constant itself.
		if (inComboId == BED_DATA_FILE_FIELD) {
	        // Item 0 is the first previously used path; if it still exists the file chooser opens
	        // there.
	        String prevSelection = (String)rawFileNameCombo.getItemAt(0);
	        if (prevSelection != null) {
	        	File prevFile = new File(prevSelection);
	        	if (prevFile.exists())
	        		rawFileChooser.setCurrentDirectory(prevFile);
	        }
			return true;
		}
		return true;

	}
	
	public void setParsingConf(ChipSeqParsingConfig inConf) {
		parsConf = inConf;
	}
 
	public boolean validateInput() {

		// Superclass checks run first; a failure there skips all checks below.
		if(!super.validateInput()) return false;

		String rawFileName = (String)rawFileNameCombo.getSelectedItem();
		String msg = "";

		if(rawFileName == null || rawFileName.equals("")){
			msg += "The BED/GFF3 data file " + " field is empty.";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}

		// Takes the text after the last dot, case-insensitive: "peaks.BED" gives "BED" and passes.
		// A name with no dot is checked whole, so "peaks" fails.
		String fileFormat = rawFileName.split("\\.")[rawFileName.split("\\.").length-1];
		if(!fileFormat.equalsIgnoreCase("bed") && !fileFormat.equalsIgnoreCase("gff3")){
			
			msg += "The BED/GFF3 data file is not BED/GFF3 format";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}

		File dataFile = new File(rawFileName);
		if(!dataFile.exists()){
			msg += rawFileName +  " " + " - file was not found in the specified path.";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}

		// verify end type
		
		
		if(!this.endTSS.isSelected() && !this.endTTS.isSelected()){
			msg += "Please select between TSS or TTS at the end position interval";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}
		
		// A non-integer start, end, top k or distance limit is reported with a message.
		int startPos;
		int endPos;
		// Top k and the distance limit are parsed only to reject non-integer text; their values
		// are not used here.
		try {
			startPos = getStartPos();
			endPos= getEndPos();
			getTopKclosestGenes();
			getLimitDistance();
		} catch (NumberFormatException e) {
			msg += "Start and end positions, top k and distance limit must be integer numbers";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}
		
		// With a TSS end the start must be strictly below the end: start 0 and end 0 fail, start
		// -5000 and end 1000 pass. With a TTS end this check is skipped.
		if(startPos >= endPos && endTSS.isSelected()){
			msg += "Incorrect interval - end position should be smaller than start position with respect to the TSS";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}
		// Applies to both end types: a start of 1 fails, and 0 or any negative number passes.
		if(Integer.signum(startPos) > 0){
			msg += "Start distance from the TSS should be non-positive number";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}
		
		// With a TSS end, start -5000 and end -100 both have sign -1 and fail. Start 0 and end 500
		// (signs 0 and 1) pass.
		if(Integer.signum(startPos) == Integer.signum(endPos) && endTSS.isSelected() ){
			msg += "Start and end distances must differ in sign (negative/positive) with respect to the TSS";
			JOptionPane.showMessageDialog(this, msg);
			return false;
		}

		return true;
		
	}

	public String getSelectedRefGenome(){
		return (String)organismRefGenomeCombo.getSelectedItem();
	}

	public OrganismInfo getOrganism() {
		Object item = organismCombo.getSelectedItem();
        // Compared against the OTHER_ORG marker, so choosing "Other" yields null and no organism.
        if (item.equals(OTHER_ORG))
        	return null;
		return (OrganismInfo) organismCombo.getSelectedItem();
	}

	public int getUpstreamTSS() {
		return Integer.parseInt(upstreamTSS.getText());
	}
	public String getDataNameField() {
		return dataNameField.getText();
	}
	public void setDataNameField(JTextField dataNameField) {
		this.dataNameField = dataNameField;
	}

	public int getDownstreamTTS() {
		return Integer.parseInt(downstreamTTS.getText());
		}
	public int getDownstreamTSS() {
		return Integer.parseInt(downstreamTSS.getText());
				}


	/**
	 * Throws NumberFormatException for non-integer text. validateInput rejects such text.
	 */
	public int getTopKclosestGenes() {
		return  Integer.parseInt(topKclosestGenes.getText());
	}

	/**
	 * Throws NumberFormatException for non-integer text. validateInput rejects such text.
	 */
	public int getLimitDistance() {
		return Integer.parseInt(limitDistance.getText());
	}
	}
