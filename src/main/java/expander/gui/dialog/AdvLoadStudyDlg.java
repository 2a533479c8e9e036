/*
 * Dialog that collects how to parse an expression file: the delimiter, header row, first data row,
 * ID and symbol columns, and up to three column-name substrings whose columns are ignored. Each
 * combo index maps to a one-based number by adding one, and getParsConf bundles the current
 * choices into a ParsingConfig. Once setRawDataVec supplies rows, onView checks that the header
 * sits above the data, shifts the legal condition indices to the current first data column, and
 * redraws the preview. It reruns on the Preview button and after setPrevValues. When a conversion
 * file was supplied, the symbol auto-fill checkbox follows the symbol column choice.
 */
package expander.gui.dialog;

import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.gui.dialog.ExpressionPreviewPanel;
import edu.tau.compbio.gui.dialog.GroupingDlg;

import expander.util.Constants;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class AdvLoadStudyDlg extends BasicDlg{
	
	protected JComboBox	headerRowNumCombo;	
	protected JComboBox dataFirstRowCombo;
	protected JComboBox	geneIdColCombo;
	protected JComboBox geneSymbolColCombo;

	private JCheckBox _symbolAutoFillCheck;
	
	
	/**
	 * Raw list of indicator strings copied in by the constructor and handed to the preview panel
	 * on each redraw.
	 */
	private ArrayList missingValsIndicators = new ArrayList();
	
	private JButton condSubsetsBtn;
	private GroupingDlg condSubsetsDlg;
	
	protected JTextField forbiddenStrInColNames[];
	
	protected JRadioButton tabDelimitedBtn;
	protected JRadioButton spaceDelimitedBtn;
	
	/**
	 * Passed to the preview only when the estimation method equals MANUAL_MISSING_VAL_ESTIMATION;
	 * otherwise the preview receives NaN.
	 */
	protected float missingValsContent;
	protected int MissingValsEstMethod;
	
	private Hashtable condSubsetsHash = null; 
		
	protected final ExpressionPreviewPanel previewPanel;
	protected Vector rawData;
	
	
	private static final String[] ACTIONS;
	static{
		ACTIONS = new String[] {"OK", "Cancel", "Preview"};
	}
	
	private static final int NUM_OF_FORB_STR_FIELDS = 3;  
	private boolean _symAutoFillPossible; 
	

	private boolean _isDetectionCalls;
	
	/**
	 * Held by reference and shifted in place by updateLegalConds, so the caller's array changes
	 * too.
	 */
	private int[] _legalConds;
	
	public AdvLoadStudyDlg(JFrame owner, ActionListener inListener, 
			boolean convFileSupplied, String[] inMissingValIndicators,
			float InMissingValsContent, int InMissingValsEstMethod,
			boolean isDetectionCalls, int[] legalConds) {
		// The action labels matter: actionPerformed recognises the Preview button by its text.
		super(owner, "Advanced Input Dialog", inListener, ACTIONS);
		
		missingValsContent = InMissingValsContent;
		MissingValsEstMethod = InMissingValsEstMethod;
		_isDetectionCalls = isDetectionCalls;
		
		_legalConds = legalConds;

		// File is tab or space delimited
		JPanel delimiterPanel = (JPanel)central.add(new JPanel());
		delimiterPanel.add(new JLabel("File is "));
		tabDelimitedBtn = (JRadioButton)delimiterPanel.add(new JRadioButton("Tab delimited"));
		spaceDelimitedBtn = (JRadioButton)delimiterPanel.add(new JRadioButton("Space delimited"));
		ButtonGroup group = new ButtonGroup();
		group.add(tabDelimitedBtn);
		group.add(spaceDelimitedBtn);
		tabDelimitedBtn.setSelected(true);
		
		// Use row number as header
		JPanel headerRowPanel = (JPanel)central.add(new JPanel());
		headerRowPanel.add(new JLabel("Use row number    "));
		// Twenty labels, "1" to "20". Both row combos share them, so index i always means row i+1.
		String[] possibleHeaderRowNums = new String[20];
		for (int i=0; i<20; i++)
			possibleHeaderRowNums[i] = ((i+1) + "");
		headerRowNumCombo = (JComboBox)headerRowPanel.add(new JComboBox(possibleHeaderRowNums));
		// Header row 1 and data row 2 are the defaults, which pass validateInput.
		headerRowNumCombo.setSelectedItem("1");
		headerRowPanel.add(new JLabel("    as header.         "));
				
		// Start reading data from row number
		JPanel DataFirstRowPanel = (JPanel)central.add(new JPanel());
		DataFirstRowPanel.add(new JLabel("Start reading data from row number  "));
		dataFirstRowCombo = (JComboBox)DataFirstRowPanel.add(new JComboBox(possibleHeaderRowNums));
		dataFirstRowCombo.setSelectedItem("2");
		
		// Gene ID column
		JPanel geneIdColPanel = (JPanel)central.add(new JPanel());
		// Indices 0 to 4 map to columns 1 to 5 through getGeneIdColNum.
		String[] possibleGeneIDCols = {"First", "Second", "Third", "Fourth", "Fifth"};
		geneIdColCombo = (JComboBox)geneIdColPanel.add(new JComboBox(possibleGeneIDCols));
		geneIdColCombo.setSelectedItem("First");
		geneIdColPanel.add(new JLabel("column specifies probe/gene IDs.          "));
	
		// gene symbol column
		JPanel geneSymbolColPanel = (JPanel)central.add(new JPanel());
		// Index 0 is "No", which getGeneSymbolColNum still reports as 1. "Second" reports 2, so
		// each real entry keeps its ordinal column number.
		String[] possibleSymIDCols = { "No", "Second", "Third", "Fourth", "Fifth" };
		geneSymbolColCombo = (JComboBox)geneSymbolColPanel.add(new JComboBox(possibleSymIDCols));
		geneSymbolColCombo.setSelectedItem("Second");
		geneSymbolColPanel.add(new JLabel("column specifies gene symbols."));	
		
		// The listener is added after the default is set, so selecting "Second" above does not
		// fire onActionSymbolColSpecified.
		geneSymbolColCombo.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				onActionSymbolColSpecified();
			}
		});
		
		_symbolAutoFillCheck = new JCheckBox("Auto-fill symbols (requires load of IDs conversion file)");
		_symbolAutoFillCheck.setAlignmentX(Component.CENTER_ALIGNMENT);
		central.add(_symbolAutoFillCheck);
		// Must run after the checkbox exists, because a false argument disables it directly.
		set_symAutoFillPossible(convFileSupplied);
		
		central.add(new JPanel());
		
		JPanel forbiddenStrsPrevPanel = (JPanel)central.add(new JPanel());
		forbiddenStrsPrevPanel.add(new JLabel("Ignore columns with names that contain the strings: "));
			
		JPanel forbiddenStrsPanel = (JPanel)central.add(new JPanel());
		
		// The array length matches NUM_OF_FORB_STR_FIELDS, which bounds the loops in setPrevValues
		// and getForbiddenStrsInColNames.
		forbiddenStrInColNames = new JTextField[NUM_OF_FORB_STR_FIELDS];
		forbiddenStrInColNames[0] = (JTextField)forbiddenStrsPanel.add(new JTextField(5));
		forbiddenStrsPanel.add(new JLabel(" or "));
		
		forbiddenStrInColNames[1] = (JTextField)forbiddenStrsPanel.add(new JTextField(5));
		forbiddenStrsPanel.add(new JLabel(" or "));
		forbiddenStrInColNames[2] = (JTextField)forbiddenStrsPanel.add(new JTextField(5));
		forbiddenStrsPanel.add(new JLabel(" (case sensitive)"));

		central.add(new JPanel());
		central.add(new JPanel());
		
		addActionsPanel();
		
		// preview panel
		previewPanel = (ExpressionPreviewPanel) central.add(new ExpressionPreviewPanel());
		// Equal minimum and maximum sizes pin the preview at 550 by 150.
		Dimension dim = new Dimension(550,150);
		previewPanel.setMaximumSize(dim);
		previewPanel.setMinimumSize(dim);
		// A null array leaves the list empty; otherwise the order of the entries is kept.
		if (inMissingValIndicators != null) {
			for (int i=0; i<inMissingValIndicators.length; i++)
				missingValsIndicators.add(inMissingValIndicators[i]);
		}
	}
	
	/**
	 * Keeps the caller's vector and redraws the preview at once.
	 */
	public void setRawDataVec(Vector inVec) {
		rawData = inVec;
		onView();
	}
	
	/**
	 * Does nothing unless auto-fill is possible. Choosing "No" forces auto-fill on and locks it,
	 * and choosing any real column clears and unlocks it.
	 */
	private void onActionSymbolColSpecified() {
		if (_symAutoFillPossible) {
			int noSymIndex = 0;
			if (geneSymbolColCombo.getSelectedIndex() == noSymIndex){
				_symbolAutoFillCheck.setSelected(true);
				_symbolAutoFillCheck.setEnabled(false);
			}
			else {
				_symbolAutoFillCheck.setSelected(false);
				_symbolAutoFillCheck.setEnabled(true);
			}
		}
	}
	
	
	/**
	 * Restores earlier one-based choices by subtracting one for each combo index. Any delimiter
	 * other than a tab selects space. A symbol number of 0 or less leaves that combo unchanged.
	 * Out-of-range numbers make setSelectedIndex throw IllegalArgumentException. Extra forbidden
	 * strings beyond three are ignored, and fewer leave the remaining fields untouched.
	 */
	public void setPrevValues(String inDelimiter, int inHeaderRowNum, int inStartRowNumber,
			    int inGeneIdColNum, int inGeneSymbolColNum, String[] inForbiddenStrsInColNames,
			    float prevMissingValEstimation, int prevMissingValSel) {
	
		if (inDelimiter.equals("\t")) tabDelimitedBtn.setSelected(true);
		else spaceDelimitedBtn.setSelected(true);
		
		headerRowNumCombo.setSelectedIndex(inHeaderRowNum - 1);
		dataFirstRowCombo.setSelectedIndex(inStartRowNumber - 1);
		geneIdColCombo.setSelectedIndex(inGeneIdColNum - 1);
		// A value of 1 selects "No", matching what getGeneSymbolColNum returns for that entry.
		if (inGeneSymbolColNum > 0) geneSymbolColCombo.setSelectedIndex(inGeneSymbolColNum - 1);
		if (inForbiddenStrsInColNames != null) {
			for (int i=0; i<inForbiddenStrsInColNames.length && i<NUM_OF_FORB_STR_FIELDS; i++)
				forbiddenStrInColNames[i].setText(inForbiddenStrsInColNames[i]);
		}
		

		onView();
	}
	
	public boolean isSymAutoFill() {
		return _symbolAutoFillCheck.isSelected();
	}

	public void setSymAutoFill(boolean inVal) {
		_symbolAutoFillCheck.setSelected(inVal);
	}

	
	public String getDelimiter() {
		if (tabDelimitedBtn.isSelected()) return ("\t");
		else return(" ");
	}
	
	/**
	 * One-based, within 1 to 20.
	 */
	public int getHeaderRowNum() { return (headerRowNumCombo.getSelectedIndex() + 1);  }
	
	public int getDataFirstRowNum() {return (dataFirstRowCombo.getSelectedIndex() + 1);  }
	
	public int getGeneIdColNum() { return (geneIdColCombo.getSelectedIndex() + 1);  }
	
	public int getGeneSymbolColNum() { return (geneSymbolColCombo.getSelectedIndex() + 1);  }
	
	/**
	 * Example: ID "First" (1) and symbol "Second" (2) give max(1,2)+1 = 3. With symbol "No", the
	 * result is max(1,1)+1 = 2.
	 */
	public int getFirstDataCol() {
		return Math.max(getGeneIdColNum(), getGeneSymbolColNum()) + 1;
	}
	
	/**
	 * Keeps the non-empty texts in field order and compacts them. Example: fields "", "ctrl", ""
	 * give {"ctrl"}, and all-empty fields give a zero-length array.
	 */
	public String[] getForbiddenStrsInColNames() { 
		ArrayList forbStrs = new ArrayList();
		for (int i=0; i<NUM_OF_FORB_STR_FIELDS; i++) {
			String text = forbiddenStrInColNames[i].getText();
			if (text!=null && !text.equals(""))
				forbStrs.add(text);
		}
		
		String[] strs = new String[forbStrs.size()];
		for (int i=0; i<strs.length; i++)
			strs[i] = (String)forbStrs.get(i);
		
		return strs; 
	}
	
	
	/**
	 * Takes a snapshot of the widgets at call time. Later changes in the dialog do not affect the
	 * returned config.
	 */
	public ParsingConfig getParsConf() {
		
		String delim = getDelimiter();
		int firstDataRow = getDataFirstRowNum(); 
		int geneIdCol = getGeneIdColNum(); 
		int geneSymbolCol = getGeneSymbolColNum(); 
		String[] forbStrs = getForbiddenStrsInColNames();
		int headerRowNum = getHeaderRowNum();
		int firstDataCol = getFirstDataCol();
		
		ParsingConfig parseConf = new ParsingConfig(delim, headerRowNum, firstDataRow,
				firstDataCol, geneIdCol, geneSymbolCol, forbStrs, 0, _isDetectionCalls);
		return parseConf;
	}
	
	public Hashtable getCondSubsetsHash() {
		return condSubsetsHash;
	}
	
	@Override
	public boolean validateInput() {
		int headerRowNum = getHeaderRowNum();
		int firstRowNum = getDataFirstRowNum();
		
		// The header must be strictly above the data. Example: header 2 with data 2 shows the
		// error and returns false.
		if (headerRowNum >= firstRowNum) {
			JOptionPane.showMessageDialog(null, "Header line cannot be located below data lines", "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	protected void onView() {
		// Validation runs before the null check, so bad row choices show the error even before any
		// data is loaded.
		if (!validateInput()) return;
		if (rawData==null) return;

		String delimiter = getDelimiter();
		
		float missingValsContentComparedToFlr = Float.NaN; 
		if (MissingValsEstMethod == Constants.MANUAL_MISSING_VAL_ESTIMATION) {
			missingValsContentComparedToFlr = missingValsContent;
		}
		
		int geneSymbolCol = getGeneSymbolColNum();
		// Runs before the preview so the condition indices match the columns chosen now.
		updateLegalConds();
		// An empty vector skips the redraw.
		if (rawData != null && !rawData.isEmpty()) {
			previewPanel.adjustForData(rawData, missingValsIndicators, getGeneIdColNum(), 
					geneSymbolCol, geneSymbolCol + 1, getDataFirstRowNum(), delimiter, getHeaderRowNum(), getForbiddenStrsInColNames(),
					_isDetectionCalls, _legalConds, 
					true, Float.NEGATIVE_INFINITY, false, missingValsContentComparedToFlr);
		}
	}
	
	/**
	 * Shifts the legal condition indices (in place) so that the first one
	 * points to the column just before the current first data column.
	 */
	private void updateLegalConds() {
		int firstDataCol = getFirstDataCol();
		if ((_legalConds == null) || (_legalConds.length==0)) return;
		if (_legalConds[0] == firstDataCol - 1) return; // no change needed from prev.
		// Example: first data column 3 and {5,6,8} give diff = 2-5 = -3, so the array becomes
		// {2,3,5}. The gaps between indices are kept.
		int diff = firstDataCol - 1 - _legalConds[0];
		for (int i=0; i<_legalConds.length; i++) {
			_legalConds[i]+=diff;
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		try{
			// The base class handles the event first. The cast assumes every event source is a
			// JButton, and any exception, including a failed cast, is only printed.
			super.actionPerformed(event);
			JButton btn = (JButton)event.getSource();
			if (btn.getText()=="Preview") onView();
		}
		catch(Exception e){e.printStackTrace();}
	}

	
	/**
	 * Only disables the checkbox. Passing true does not re-enable it; that waits for the next
	 * symbol column change.
	 */
	public void set_symAutoFillPossible(boolean autoFillPossible) {
		_symAutoFillPossible = autoFillPossible;
		if (!autoFillPossible) {
			_symbolAutoFillCheck.setEnabled(false);
		}
	}
	
	
	
}
