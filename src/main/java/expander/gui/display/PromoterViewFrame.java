package expander.gui.display;

import edu.tau.compbio.ds.Promoter;
import edu.tau.compbio.ds.Sequence;
import edu.tau.compbio.gui.dialog.ColorSelectionBtn;
import edu.tau.compbio.gui.dialog.ControlGroupPanel;
import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.RulerPanel;
import edu.tau.compbio.gui.display.TFBSPanel;
import edu.tau.compbio.io.SeqFileReader;
import edu.tau.compbio.io.TFBSFileReader;

import expander.gui.dialog.SaveAsImgDlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * This class is responsible for creating a frame with view of promoters
 */
public class PromoterViewFrame extends JFrame implements ActionListener{
	
	private static final String SUBVIEW_NAMES[] = { "Promoters", "Legend"};	
	
	private TFBSPanel tfbsPanel; // panel where promoters and TFs names hit are displayed
	private RulerPanel ruler;
	private URL codeBaseLoc; // app codeBase, for loading images
	private ColorConfigDlg colorDlg; // colors configuration dialog, its OK / Cancel are handled by this class
	private SaveAsImgDlg saveAsImgDlg;	// dialog for saving the views as images
	private final String COLOR_DLG_TITLES[] = { "Main view background    ", "Rulers background          ", 
		"Color Scale background" }; // background options
		
    private JScrollPane scroll;	
		
		
	/**
	 * constructor for centralized case - promoters info and sequences
	 * are read from files.
	 * @param title - window title
	 * @param promsFile - file contiains promoters info (TFBSs) centralized system
	 * @param seqsFile - list of files which holds promoters sequences, centralized system
	 * @param inViewStart - start position of view window
	 * @param inViewEnd - end position of view window
	 * @param inCodeBaseLoc - URL of application loc for loading auxillary images
	 * @throws java.awt.HeadlessException
	 */
	public PromoterViewFrame(String title, Vector promsFile, Vector seqsFile, int inViewStart, int inViewEnd, URL inCodeBaseLoc) throws HeadlessException {
		// Reads promoters and their sequences from files, builds the frame, then sets the color
		// scale. If promsFile is null, createFrame is never called and tfbsPanel stays null.
		super(title);
		try{
			// load promoters info from files
			if(promsFile != null){    
				// read the promoters and store read info in vector
				TFBSFileReader reader = new TFBSFileReader(promsFile);
				reader.loadData();
				Vector proms = reader.getPromoters();
				if(seqsFile != null){
					SeqFileReader seqsReader = new SeqFileReader(seqsFile);
					seqsReader.loadData();
					int rangeStart = inViewStart;
					int rangeEnd = inViewEnd;
					int numOfProms = proms.size();
					// for each promoter get its sequence from files and set it up
					for(int i = 0; i < numOfProms; i++){
						Promoter prom = (Promoter)proms.get(i);
						String geneId = prom.getGeneId();
						// A promoter without a sequence in the files is shown without one.
						String seq = seqsReader.getSeqStr(geneId, rangeStart, rangeEnd);
						// rangeStart is stored with the sequence as its start position, so the
						// sequence is placed by view coordinates, not from zero. All promoters
						// share the same view range.
						if(seq != null)
							prom.setSeq(new Sequence(seq.toCharArray()), rangeStart);
					}
				}
				createFrame(proms, null, inCodeBaseLoc);
			}
		}catch(Exception e){
			// if some error occurred in loading files
			e.printStackTrace();
			System.err.println("Exception in loading data from files " + e);
			JOptionPane.showMessageDialog(this, "Failed loading the promoters: " + e.getMessage());
		}
		// set the color scale
		try{
			// When loading failed before createFrame, tfbsPanel is null and the resulting
			// exception is caught here. The frame is still packed and shown.
			tfbsPanel.setCScaleTFBSs();
		}catch(Exception e){
			e.printStackTrace();
		}
		// set the frame visibility
		pack();
		setVisible(true);
	}
	
	
	/**
	 * constructor for distributed case - the second parameter to this
	 * constructor holds the promoters as well as their sequences
	 * @param title - window title
	 * @param proms - vector of promoters which holds all information
	 * @param inColorsTable - mapping of TF's names into colors, may be null
	 * @param TFBSsNamesOrder - order of TFBSs names in the color scale
	 * @param inCodeBaseLoc - URL of application loc for loading auxillary images
	 */
	public PromoterViewFrame(String title, Vector proms, Hashtable inColorsTable, String[] TFBSsNamesOrder,  URL inCodeBaseLoc) {
		super(title);
		// Here the color scale follows the given name order instead of the default used by the
		// other constructors.
		createFrame(proms, inColorsTable, inCodeBaseLoc);
		// set the color scale
		tfbsPanel.setCScaleTFBSs(TFBSsNamesOrder);
		// set the frame visibility
		pack();
		setVisible(true);
	}
	
	/**
	 * constructor where promoters already hold all the information, like sequences,
	 * TFBSs and etc.
	 * @param title - window title
	 * @param proms - vector of promoters which holds all information
	 * @param inColorsHash - mapping of TF's names into colors, may be null, in this case colors
	 * will be assigned automatically
	 * @param inCodeBaseLoc - URL of application loc for loading auxillary images
	 */
	public PromoterViewFrame(String title, Vector proms, Hashtable inColorsHash,  URL inCodeBaseLoc) {
		super(title);
		createFrame(proms, inColorsHash, inCodeBaseLoc);
		// set the color scale
		try{
			tfbsPanel.setCScaleTFBSs();
		}catch(Exception e){
			e.printStackTrace();
		}
		// set the frame visibility
		pack();
		setVisible(true);
	}
	

	/**
	 * @param proms - vector of promoters which holds all information
	 */
	private void createFrame(Vector proms, Hashtable inColorsHash, URL inCodeBaseLoc) {
		// set listener to window close event handling
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				// Disposing closes only this view and frees its resources; the rest of the
				// application keeps running.
				e.getWindow().dispose();
			}
			public void windowOpened(WindowEvent e){
				// open maximized
				setExtendedState(MAXIMIZED_BOTH); 
			}
		});				
		// Must be set before createToolBar, which builds its image URLs from codeBaseLoc.
		codeBaseLoc = inCodeBaseLoc;
		Container c = getContentPane();		
		JToolBar tb = createToolBar();
		c.add(tb, BorderLayout.NORTH);
		tfbsPanel = new TFBSPanel();
		if(inColorsHash != null){
			tfbsPanel.setColorTable(inColorsHash);
		}
		if(proms != null){
			try{
				int numOfProms = proms.size();
				for(int i = 0; i < numOfProms; i++){
					Promoter prom = (Promoter)proms.get(i);
					// in current implementation, do not add promoters with zero number of TFBSs.
					// this allows to speed up drawing, but the penalty is that if all of the promoters
					// do not have any TFBS, nothing is drawn.
					if(prom.getNumOfTFBSs() > 0){
						tfbsPanel.addPromoter((Promoter)proms.get(i));
					}
				}
				// Runs after all promoters are added, so every shown promoter is stretched to the
				// longest one.
				tfbsPanel.setAllDispPromsToMaxLength();
			}catch(Exception e){
				// if some error occurred in loading files
				e.printStackTrace();
				System.err.println("Exception in loading data from files " + e);
			}
		}		
		ruler = tfbsPanel.getRulerPanel();
		// put the panel that displays the TFBSs inside the scroller
		scroll = new JScrollPane(tfbsPanel);
		scroll.setColumnHeaderView(ruler); // put the ruler as a column header over the scrolled view (so it does not scroll)
		// The names panel is the row header, so promoter names stay visible during horizontal
		// scrolling.
		scroll.setRowHeaderView(tfbsPanel.getNamesPanel());
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroll, tfbsPanel.getRightPanel());
		// The scrolled view gets 85% of any extra width; the right panel gets the remaining 15%.
		split.setResizeWeight(0.85);
		c.add(split);
		tfbsPanel.updateDisplay();
	}	

	private void showColorConfigDlg(){
		Color colors[] = new Color[3];
		colors[0] = tfbsPanel.getBackground();
		colors[1] = tfbsPanel.getMarginalBackground();
		colors[2] = tfbsPanel.getCScaleBackground();
		// A new dialog is built on each request, seeded with the panel's current colors. The color
		// order must match COLOR_DLG_TITLES, because actionPerformed reads colors back by title.
		colorDlg =  new ColorConfigDlg(this, colors, COLOR_DLG_TITLES);
		colorDlg.addListenerToOkCancel(this);		
	}
	
	/**
	 * Utility method:
	 * The method should be invoked when the save as image dlg must be opened
	 */
	private void showSaveAsImageDlg(){
		// Cancel only closes the dialog. On OK, invalid input returns early and leaves the dialog
		// open for correction.
		ActionListener dlgListener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String op = e.getActionCommand();
				if(op.equals("Cancel")){
					saveAsImgDlg.dispose();
					saveAsImgDlg = null;
				}
				else{ // OK
					if(!saveAsImgDlg.validateInput())
						return;
					saveAsImgDlg.getSelViews();
					String pathName = saveAsImgDlg.getSelDirPath();
					if(!pathName.endsWith(File.pathSeparator))
						pathName += File.separator;
					String format = saveAsImgDlg.getSelFormat();
					// if the directory to save to does not exist - create it
					File dir = new File(pathName);
					// mkdir creates only the last directory of the path, not missing parents.
					if(!dir.exists() || !dir.isDirectory())
						dir.mkdir();
					// The dialog is released before rendering, so it is gone even if saving fails.
					saveAsImgDlg.dispose();
					saveAsImgDlg = null;
					try{
						DisplayPanel panel = new DisplayPanel();
						panel.setLayout(new BorderLayout());
						// A Swing component has a single parent, so adding these to the new panel
						// removes them from the scroll pane and split pane.
						panel.add(ruler, BorderLayout.NORTH);
						panel.add(tfbsPanel, BorderLayout.CENTER);
						panel.add(tfbsPanel.getNamesPanel(), BorderLayout.WEST);
						// The promoters view is saved as the directory path joined with the
						// subview name.
						if(!panel.saveImageToFile(pathName + SUBVIEW_NAMES[0], 100, DisplayPanel.getFormatType(format))){
							JOptionPane.showMessageDialog(PromoterViewFrame.this, "Save operation failed - for details see expanderLog.txt file");							
						}
						if(!tfbsPanel.getRightPanel().saveImageToFile(pathName + SUBVIEW_NAMES[1], 100, DisplayPanel.getFormatType(format))){
							JOptionPane.showMessageDialog(PromoterViewFrame.this, "Save operation failed - for details see expanderLog.txt file");							
						}						
					}catch(OutOfMemoryError oome){
						oome.printStackTrace();
						JOptionPane.showMessageDialog(PromoterViewFrame.this, "Save operation failed - not enough memory");
					}
					
				}
			}
		};
		String formats[] = ComplexedView.FORMAT_NAMES;
		saveAsImgDlg = new SaveAsImgDlg(this, dlgListener, SUBVIEW_NAMES, formats, null);
		saveAsImgDlg.pack();
        saveAsImgDlg.setLocationRelativeTo(this);    	        
		saveAsImgDlg.setVisible(true);		
	}
	
	private JToolBar createToolBar(){
		try{
			// load images for toolbar
			URL zoomInPic = new URL(codeBaseLoc + "images/zoomInHoriz.gif");
			URL zoomOutPic = new URL(codeBaseLoc + "images/zoomOutHoriz.gif");
			URL bgColorPic = new URL(codeBaseLoc + "images/bgCol.gif");
			URL zoomOutVPic = new URL(codeBaseLoc + "images/zoomOutVert.gif");
			URL zoomInVPic = new URL(codeBaseLoc + "images/zoomInVert.gif");			
			JToolBar tb = new JToolBar();
			JButton zoomInHBtn = (JButton)tb.add(new JButton(new ImageIcon(zoomInPic)));
			zoomInHBtn.setToolTipText("Horizontal zoom in");						
			JButton zoomOutHBtn = (JButton)tb.add(new JButton(new ImageIcon(zoomOutPic)));
			zoomOutHBtn.setToolTipText("Horizontal zoom out");			
			JButton zoomInVBtn = (JButton)tb.add(new JButton(new ImageIcon(zoomInVPic)));
			zoomInVBtn.setToolTipText("Vertical zoom in");			
			JButton zoomOutVBtn = (JButton)tb.add(new JButton(new ImageIcon(zoomOutVPic)));
			zoomOutVBtn.setToolTipText("Vertical zoom out");												
			JButton selectColor = (JButton)tb.add(new JButton(new ImageIcon(bgColorPic)));
			selectColor.setToolTipText("Configure colors");									
			
			// add the buttons listeners
			zoomInHBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					tfbsPanel.zoomIn();
				}
			});		
			zoomOutHBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					tfbsPanel.zoomOut();
				}
			});	
			zoomInVBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					tfbsPanel.zoomInVert();
				}
			});		
			zoomOutVBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					tfbsPanel.zoomOutVert();
				}
			});					
			selectColor.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					showColorConfigDlg();
				}
			});													
								
			return tb;
		}catch (Exception e) {
			System.err.println("Exception in loading toolbar figures " + e);
		}
		return null;
	}
	
	/**
	 * Utility method
	 * creates menu bar with options menu (zoom) and returns it
	 */
	private JMenuBar createMenuBar(){
		// create the menu and its options
		JMenuBar menuBar = new JMenuBar();
		JMenu optionsMenu = new JMenu("Options");
		menuBar.add(optionsMenu);
		JMenuItem zoomIn = optionsMenu.add("Zoom In"); // zoom in menu option
		zoomIn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				tfbsPanel.zoomIn();
			}
		});
		JMenuItem zoomOut = optionsMenu.add("Zoom Out"); // zoom out menu option
		zoomOut.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				tfbsPanel.zoomOut();
			}
		});
		setJMenuBar(menuBar);
		return menuBar;
	}	

	/**
	 * Method part of implementation of interface 'ActionListener'
	 * Invoked by system in case of event OK / Cancel clicked in 
	 * colors configuration dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		// The event source must be a JButton. Its text is compared with the OK button's label.
		String actionTxt = ((JButton)e.getSource()).getText();
		if(actionTxt.equals("OK")){
			// The chosen colors are written back into the array given to the dialog; the panel is
			// then updated from them by title.
			colorDlg.saveColors();
			tfbsPanel.setBackground(colorDlg.getColor(COLOR_DLG_TITLES[0]));
			tfbsPanel.setMarginalBackground(colorDlg.getColor(COLOR_DLG_TITLES[1]));
			tfbsPanel.setCScaleBackground(colorDlg.getColor(COLOR_DLG_TITLES[2]));
		}
		// Closes the dialog for both OK and Cancel.
		colorDlg.dispose();		
	}	
	
	/**
	 * Utility class:
	 * dialog for configuring colors of different parts of views
	 */
	private class ColorConfigDlg extends JDialog{
		
		private Color selectedColors[];	
		private String labels[];
		private ColorSelectionBtn btns[];
		private JButton okBtn;
		private JButton cancelBtn;				
	
		/**
		 * Constructor:
		 * @param inColors - initial colors configuration
		 * @param inLabels - labels to present on each color
		 */	
		public ColorConfigDlg(JFrame owner, Color inColors[], String inLabels[]){
			// JDialog(owner, title) is non-modal, so the constructor returns while the dialog is
			// open. Listeners added afterwards still receive the user's clicks.
			super(owner, "Configure Colors");
					
			selectedColors = inColors;
			labels = inLabels;
			
			Container c = getContentPane();
			ControlGroupPanel cGroup = new ControlGroupPanel(null, false);
			c.add(cGroup);
			// inColors and inLabels must have the same length. btns is sized by labels but filled
			// by colors.
			btns = new ColorSelectionBtn[labels.length];
			// create labels and buttons as configured above
			for(int i = 0; i < selectedColors.length; i++){
				cGroup.addControl(labels[i], null, 4, 0);
				ColorSelectionBtn colSel = new ColorSelectionBtn(selectedColors[i]);
				btns[i] = colSel;
				// add listener which opens color chooser when btn pressed
				colSel.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						ColorSelectionBtn btn = (ColorSelectionBtn)e.getSource();
						// The chooser always starts at orange, not the button's current color.
						// Cancel returns null and leaves the selection unchanged.
						Color newColor = JColorChooser.showDialog(btn, "Select Background Color", Color.ORANGE);
						if(newColor != null){ // if color chosen
							btn.setSelectedColor(newColor);
						}													
					}});
				cGroup.addControl(null, colSel, 2, 1);
			}
			cGroup.addControl("       ", null, 4, 0);
			okBtn = new JButton("OK");
			cGroup.addControl(null, okBtn, 2, 1);				
			cancelBtn = new JButton("Cancel");
			cGroup.addControl(null, cancelBtn, 2, 1);							
			cGroup.placeControls();		
			pack();
			// Shown from the constructor, so callers get an already visible dialog.
			show();
		}
		
		/**
		 * Utility method
		 * Add same certain listener to OK and Cancel buttons
		 */
		public void addListenerToOkCancel(ActionListener inListener){
			okBtn.addActionListener(inListener);
			cancelBtn.addActionListener(inListener);
		}
		
		/**
		 * Method invoked by holding class in case OK button pressed.
		 * It saves the displayed configuration
		 */
		public void saveColors(){
			for(int i = 0; i < selectedColors.length; i++)
				selectedColors[i] = btns[i].getSelectedColor();
		}
		
		/**
		 * Utility method:
		 * @param inLabel - label (title) of the requires color
		 * @return -the color requested or null in case incorrect label provided
		 */
		public Color getColor(String inLabel){
			for(int i = 0; i < selectedColors.length; i++){
				// The first matching title wins. An unknown title gives null.
				if(labels[i].equals(inLabel))
					return selectedColors[i];
			}
			return null;
		}
	}				
}
