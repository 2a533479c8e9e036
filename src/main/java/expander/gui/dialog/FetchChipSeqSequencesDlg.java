/*
 * Collects the parameters for fetching ChIP-seq peak sequences: an output directory, the sequence
 * length, a background base-pair jump, a masking option and a rule for choosing peaks (top N,
 * minimum score, or maximum q-value). Each slider and its formatted text field mirror each other
 * through a change listener in one direction and a "value" property listener in the other. The
 * radio buttons enable only the controls of the chosen rule, and the getters later infer the rule
 * from which controls are enabled. Two mouse listeners on OK record out-of-range text in a flag
 * that validateInput reports once and then clears.
 */
package expander.gui.dialog;

import edu.tau.compbio.chipseq.chipSeqUtils;
import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

public class FetchChipSeqSequencesDlg extends BasicDlg{
	
	/**
	 * Key under which the directory combo box is registered in the inherited comboHash, so callers
	 * can look up the chosen location by this name.
	 */
	public static final String FILES_LOC_FIELD="Files location";

	/**
	 * The constructor treats the first component of the actions panel as the OK button, so OK must
	 * stay first here.
	 */
	private static final String[] ACTIONS={"OK", "Cancel"};			
	
	private JTextField bgBpJumpFromPeak; 
	private JTextField sequenceLength; 
	private JCheckBox useMask; 
	private JSlider scoreSlider;
	private JSlider topPeaksSlider;
	private LoadFilePanel locChooserPanel;
	private int defaultSeqLength=300;
	private int defaultBpJumpFromPeak=500;
	private ButtonGroup group;
	private JRadioButton minScoreBtn; 
	private JRadioButton topPeaksBtn;
	private JFormattedTextField scoreText;
	private JFormattedTextField numOfPeaksText;
	/**
	 * When false, only the top-peaks controls are laid out and enabled, and validateInput skips
	 * the check that a rule was chosen.
	 */
	private boolean isScored;
	/**
	 * Set by the OK button's mouse-press listeners when an enabled field holds out-of-range text;
	 * validateInput reports msgPeakParam and resets the flag.
	 */
	private boolean invalidPeaksParam = false;
	private Object msgPeakParam; 
	/**
	 * Upper bound for both the score slider and the score field's formatter, so the two accept the
	 * same 0..1000 range.
	 */
	private static final int MAX_SCORE = 1000;
	private double maxScore;
	private double minQval;
	private JRadioButton maxQvalBtn;
	private JTextField qValText;
	/**
	 * Chooses which threshold rule is offered: GFF input allows the q-value rule, other input
	 * allows the minimum-score rule.
	 */
	private boolean isGFF;
	
	public FetchChipSeqSequencesDlg(JFrame owner, ActionListener inListener, String inStartDirLoc, double maxScore, double minQval, boolean isScored, int numOfPeaks, boolean isGFF) 
	{
		super(owner , "Define Chip-Seq Sequences Parameters", inListener, ACTIONS);
		
		this.isGFF =  isGFF;
		this.minQval = minQval;
		this.maxScore = maxScore;
		this.isScored = isScored;
		// A null or empty location gives no start directory, and the third LoadFilePanel argument
		// records whether one was supplied.
		boolean startPosStated = (inStartDirLoc!=null) && (!inStartDirLoc.equals(""));	
		File startPos = null;
		if (startPosStated)
			{startPos=new File(inStartDirLoc);}
		
		locChooserPanel=new LoadFilePanel(startPos, " Directory name: ", startPosStated);
		
		comboHash.put(FILES_LOC_FIELD, locChooserPanel.getFileNameCombo());
		
		JFileChooser locChooser=locChooserPanel.getFileChooser();
		locChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		locChooser.setApproveButtonText("Select");
		
		central.add(locChooserPanel);
		
		sequenceLength=new JTextField(Integer.toString(defaultSeqLength), 5);
		bgBpJumpFromPeak=new JTextField(Integer.toString(defaultBpJumpFromPeak), 5);
		useMask=new JCheckBox("Use masked sequences");
		useMask.setSelected(false);
				
		ControlGroupPanel seqParamPanel = new ControlGroupPanel("Sequence parameters",true);
	    
		seqParamPanel.addControl("Sequence Length: ", sequenceLength , 1, 0);
		seqParamPanel.addControl("Upstream/Downstream base pairs jump: ", bgBpJumpFromPeak , 1, 0);
		seqParamPanel.addControl("", useMask , 2, 0);
		
		seqParamPanel.placeControls();
		bgBpJumpFromPeak.setEnabled(true);
		bgBpJumpFromPeak.setEditable(true);
		sequenceLength.setEnabled(true);
		sequenceLength.setEditable(true);
		
		central.add(seqParamPanel);
		
		group = new ButtonGroup();
		
		scoreSlider = new JSlider(0, MAX_SCORE, MAX_SCORE);
		scoreSlider.setMajorTickSpacing(100);
		scoreSlider.setMinorTickSpacing(10);
		
		// Starts at numOfPeaks, so by default every peak is kept. Tick spacing uses integer
		// division: 250 peaks gives major ticks of 25 and minor ticks of 2, and fewer than 100
		// peaks gives a minor spacing of 0.
		topPeaksSlider = new JSlider(0, numOfPeaks, numOfPeaks);
		topPeaksSlider.setMajorTickSpacing(numOfPeaks/10);
		topPeaksSlider.setMinorTickSpacing(numOfPeaks/100);
	    
		// Both branches copy the value, so the text follows the slider while it is being dragged.
		// The echo back through the field's property listener stops because setting an equal value
		// fires no further event. scoreText is created further down, so this listener depends on
		// no slider change occurring before that point.
		scoreSlider.addChangeListener(new ChangeListener() {
		// This method is called whenever the slider's value is changed
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider)e.getSource();
				double score = source.getValue();
				if (!source.getValueIsAdjusting()) {
					scoreText.setValue(new Integer((int)score));
				}
				else {
					scoreText.setValue(new Integer((int)score));
				}	
			}
		});
		
		topPeaksSlider.addChangeListener(new ChangeListener() {
			// This method is called whenever the slider's value is changed
				public void stateChanged(ChangeEvent e) {
					JSlider source = (JSlider)e.getSource();
					int topPeaks = source.getValue();
					if (!source.getValueIsAdjusting()) {
						numOfPeaksText.setValue(new Integer(topPeaks));
					}
					else {
						numOfPeaksText.setValue(new Integer(topPeaks));
					}	
				}
			});
		
		topPeaksBtn = new JRadioButton("Top number of peaks: ");
		maxQvalBtn = new JRadioButton("Maximum q-value: ");
		minScoreBtn = new JRadioButton("Peak minimum score: ");
	    
		// Only one threshold button can be used: in GFF mode the score button is disabled,
		// otherwise the q-value button is.
		if(isGFF)
			minScoreBtn.setEnabled(false);
		else
			maxQvalBtn.setEnabled(false);
		
	    // The group makes the three rules mutually exclusive, and each button's action listener
	    // below switches the matching controls on.
	    group.add(maxQvalBtn);
	    group.add(minScoreBtn);
	    group.add(topPeaksBtn);
	    
	    // The formatter bounds make isEditValid false for text outside 0..MAX_SCORE. The Enter
	    // handler and the OK listeners both rely on that.
	    NumberFormat numberFormat = NumberFormat.getIntegerInstance();
	    NumberFormatter formatterScore = new NumberFormatter(numberFormat);
	    formatterScore.setMinimum(new Integer(0));
	    formatterScore.setMaximum(new Integer(MAX_SCORE));
	    scoreText = new JFormattedTextField(formatterScore);
	    scoreText.setValue(new Integer(1000));
	    scoreText.setColumns(5);
	    
	    // On Enter, invalid text beeps and is selected for retyping. Valid text is committed,
	    // which fires a "value" change that moves the slider.
	    scoreText.getInputMap().put(KeyStroke.getKeyStroke(
	    KeyEvent.VK_ENTER, 0), "check");
	    scoreText.getActionMap().put("check", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						if (scoreText.isEnabled()) {
							if (!scoreText.isEditValid()) { //The text is invalid.
							    Toolkit.getDefaultToolkit().beep();
							    scoreText.selectAll();
							} else try {
							    scoreText.commitEdit();     //OK, let's commit
							} catch (ParseException exc) { }
						 }		
					}
	    });
	    
	    NumberFormatter formatterTopPeaks = new NumberFormatter(numberFormat);
	    formatterTopPeaks.setMinimum(new Integer(0));
	    // Bounds the typed peak count to 0..numOfPeaks, the same range as topPeaksSlider.
	    formatterTopPeaks.setMaximum(new Integer(numOfPeaks));
	    numOfPeaksText = new JFormattedTextField(formatterTopPeaks);
	    numOfPeaksText.setValue(new Integer(numOfPeaks));
	    numOfPeaksText.setColumns(5);
	    
	    numOfPeaksText.getInputMap().put(KeyStroke.getKeyStroke(
	    KeyEvent.VK_ENTER, 0), "check");
	    numOfPeaksText.getActionMap().put("check", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						if (numOfPeaksText.isEnabled()) 
						{
							if (!numOfPeaksText.isEditValid()) { //The text is invalid.
							    Toolkit.getDefaultToolkit().beep();
							    numOfPeaksText.selectAll();
							} 
							else try {
							    numOfPeaksText.commitEdit();     //OK, let's commit
							} catch (ParseException exc) { }
						 }		
					}
	    });
	    
	    // A plain text field with no formatter. getMaxQVal parses it when validateInput or the
	    // caller needs it.
	    qValText = new JTextField("0.05", 5); 
	    
	    // Reverse sync: a committed value in the field moves the slider. The null check skips
	    // events whose new value is null.
	    scoreText.addPropertyChangeListener(new PropertyChangeListener() {
	        public void propertyChange(PropertyChangeEvent e) {
	            if ("value".equals(e.getPropertyName())) {
	                Number value = (Number)e.getNewValue();
	                if (scoreSlider != null && value != null) {
	                	scoreSlider.setValue(value.intValue());
	                }
	            }
	        }
	    });
	    
	    numOfPeaksText.addPropertyChangeListener(new PropertyChangeListener() {
	        public void propertyChange(PropertyChangeEvent e) {
	            if ("value".equals(e.getPropertyName())) {
	                Number value = (Number)e.getNewValue();
	                if (topPeaksSlider != null && value != null) {
	                	topPeaksSlider.setValue(value.intValue());
	                }
	            }
	        }
	    });
	    
	    // Each listener enables one rule's controls and disables the others. The opposite
	    // threshold button is disabled again, so it stays unusable in both modes.
	    if(!isGFF)
	    {
	    	minScoreBtn.addActionListener(new ActionListener() {
	 		    public void actionPerformed(ActionEvent e) {
	 		    	topPeaksSlider.setEnabled(false);
	 		    	scoreText.setEnabled(true);
	 		    	scoreSlider.setEnabled(true);
	 		    	numOfPeaksText.setEnabled(false);
	 		    	qValText.setEnabled(false);
	 		    	maxQvalBtn.setEnabled(false);
	 		    }
	 		});
	    	topPeaksBtn.addActionListener(new ActionListener() {
		 		    public void actionPerformed(ActionEvent e) {
		 		    	topPeaksSlider.setEnabled(true);
		 		    	scoreText.setEnabled(false);
		 		    	scoreSlider.setEnabled(false);
		 		    	numOfPeaksText.setEnabled(true);
		 		    	qValText.setEnabled(false);
		 		    	maxQvalBtn.setEnabled(false);
		 		    }
		 	});
	    }
	    else
	    {
	    	topPeaksBtn.addActionListener(new ActionListener() {
		 		    public void actionPerformed(ActionEvent e) {
		 		    	topPeaksSlider.setEnabled(true);
		 		    	scoreText.setEnabled(false);
		 		    	scoreSlider.setEnabled(false);
		 		    	numOfPeaksText.setEnabled(true);
		 		    	qValText.setEnabled(false);
		 		    	minScoreBtn.setEnabled(false);
		 		    }
		 	});
	    	maxQvalBtn.addActionListener(new ActionListener() {
		 		    public void actionPerformed(ActionEvent e) {
		 		    	topPeaksSlider.setEnabled(false);
		 		    	scoreText.setEnabled(false);
		 		    	scoreSlider.setEnabled(false);
		 		    	numOfPeaksText.setEnabled(false);
		 		    	qValText.setEnabled(true);
		 		    	minScoreBtn.setEnabled(false);
		 		    }
		 	});
	    }
	    
	    // Everything starts disabled until a radio button is chosen. isMinScoreSelected and
	    // isMaxQValScoreSelected therefore return false until then.
	    topPeaksSlider.setEnabled(false);
	    scoreSlider.setEnabled(false);
	    numOfPeaksText.setEnabled(false);
	    scoreText.setEnabled(false);
	    qValText.setEnabled(false);
	    
	    ControlGroupPanel numberOfpeaksPanel = new ControlGroupPanel("Select number of peaks",true);	
	    
	    // Scored input gets three rows: a button, then a slider and field, for each rule. Unscored
	    // input gets only the top-peaks row, which is enabled at once because there is no button
	    // to select it.
	    if(isScored) //if scoreSlider is desired
	    {
	    	numberOfpeaksPanel.addControl(null, topPeaksBtn, 3, 0);
	    	numberOfpeaksPanel.addControl (null, topPeaksSlider, 5, 1);
	    	numberOfpeaksPanel.addControl(" ", numOfPeaksText, 1, 1);
	    	
	    	numberOfpeaksPanel.addControl(null, minScoreBtn, 3, 0);
	    	numberOfpeaksPanel.addControl (null, scoreSlider, 5, 1);
	    	numberOfpeaksPanel.addControl(" ", scoreText, 1, 1);
	    	
	    	numberOfpeaksPanel.addControl(null, maxQvalBtn, 3, 0);
	    	numberOfpeaksPanel.addControl(" ", qValText, 1, 1);
	    }
	    else
	    {
	    	topPeaksSlider.setEnabled(true);
	    	numOfPeaksText.setEnabled(true);
	    	
	    	numberOfpeaksPanel.addControl("Top number of peaks: ", null , 4, 0);
	    	numberOfpeaksPanel.addControl (null, topPeaksSlider, 5, 1);
	    	numberOfpeaksPanel.addControl(" ", numOfPeaksText, 1, 1);
	    	
	    	
	    }
	    
	    numberOfpeaksPanel.placeControls();
	    central.add(numberOfpeaksPanel);  
	    
	    
		central.add(new JPanel()); 
		
		addActionsPanel();
		
		// Assumes addActionsPanel added the actions panel as the content pane's last component.
		Container c = getContentPane();
		JPanel actionPanel = (JPanel)c.getComponent(c.getComponentCount()-1);
		JButton okBtn = (JButton)(actionPanel.getComponent(0));
		
		
		// mousePressed runs before the button fires its action on release, so the flag is set
		// before the OK action is handled.
		okBtn.addMouseListener(new MouseListener() 
		{
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) 
			{
				if (numOfPeaksText.isEnabled()) {
					if (!numOfPeaksText.isEditValid()) { //The text is invalid.
					    Toolkit.getDefaultToolkit().beep();
					    numOfPeaksText.selectAll();
					    invalidPeaksParam = true;
					    msgPeakParam = "Chosen number of peaks is out of range";
					} 
					}		
			}

			public void mouseReleased(MouseEvent e) {}
		});
		
		okBtn.addMouseListener(new MouseListener() 
		{
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) 
			{
				if (scoreText.isEnabled()) {
					if (!scoreText.isEditValid()) { //The text is invalid.
					    Toolkit.getDefaultToolkit().beep();
					    scoreText.selectAll();
					    invalidPeaksParam = true;
					    msgPeakParam = "Chosen score number is out of range";
					} 
					}		
			}

			public void mouseReleased(MouseEvent e) {}
		});
	}

	/**
	 * Checks run in order: a mode must be chosen when scored, then any out-of-range flag from
	 * pressing OK, then the q-value range, then the two integer fields. The q-value is checked in every mode.
	 */
	public boolean validateInput() {
		// Non-GFF scored input needs top-peaks or minimum score. The next check covers GFF input,
		// which needs top-peaks or q-value.
		if ((!topPeaksBtn.isSelected()) && (!minScoreBtn.isSelected()) && (isScored) && (!isGFF))
		{
			JOptionPane.showMessageDialog(this, 
	   				   "Please select one option for number of peaks");
			return false;
		}
		if ((!topPeaksBtn.isSelected()) && (!maxQvalBtn.isSelected()) && (isScored) && (isGFF))
		{
			JOptionPane.showMessageDialog(this, 
	   				   "Please select one option for number of peaks");
			return false;
		}
		
		if (invalidPeaksParam)
		{
			// Reset before returning, so the next OK press is judged afresh.
			invalidPeaksParam = false;
			JOptionPane.showMessageDialog(this, msgPeakParam);
			return false;
		}
		
		// Non-numeric text yields -1 from getMaxQVal and fails the range test. For example, "abc"
		// gives -1 and shows the q-value message.
		double maxQval = getMaxQVal();
		
		if(maxQval > 1 || maxQval < 0)
		{
			JOptionPane.showMessageDialog(this, 
	   				   "Threshold max q-value must be between 0 and 1");
			return false;
		}
		
		// These calls are made only for their NumberFormatException; the parsed values are
		// discarded.
		try
		{
			getSequenceLength();
			getBgBpJumpFromPeak();
		}
		catch (NumberFormatException nfe)
		{
			JOptionPane.showMessageDialog(this, 
	   				   "Sequence length and base pairs jump must be integers");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns -1 when chipSeqUtils.isNumeric rejects the text, which lies outside the 0..1 range
	 * validateInput accepts.
	 */
	public double getMaxQVal()
	{
		if (!chipSeqUtils.isNumeric(qValText.getText()))
			return -1;
		return Double.parseDouble(qValText.getText());
	}
	
	
	/**
	 * Throws NumberFormatException on non-integer text. validateInput rejects such text.
	 */
	public int getBgBpJumpFromPeak()
	{
		return Integer.parseInt(bgBpJumpFromPeak.getText());
	}
	
	/**
	 * Throws NumberFormatException on non-integer text. validateInput rejects such text.
	 */
	public int getSequenceLength()
	{
		return Integer.parseInt(sequenceLength.getText());
	}
	
	public String getSelDirPath()
		{return locChooserPanel.getSelectedPath();}
	
	public boolean isUseMask()
	{
		return useMask.isSelected();
	}
	
	/**
	 * Reads the formatted field, which mirrors topPeaksSlider through the listeners.
	 */
	public int getSelectedNumOfPeaks()
	{
		return (Integer)numOfPeaksText.getValue();
	}
	
	public double getSelectedMinScore()
	{
		return (((Number)scoreText.getValue()).doubleValue());
	}
	
	/**
	 * The rule is inferred from enabled state, which the radio-button listeners set. When both
	 * this and isMaxQValScoreSelected are false, the top-peaks rule applies.
	 */
	public boolean isMinScoreSelected()
	{
		return (scoreSlider.isEnabled());
	}
	
	public boolean isMaxQValScoreSelected()
	{
		return (qValText.isEnabled());
	}
}
