package expander.gui.display;

import edu.tau.compbio.ds.SimilarityMatrix;
import edu.tau.compbio.gui.display.SimilarityMatrixViewer;
import edu.tau.compbio.gui.display.TextPanel;

import expander.util.Constants;

import javax.swing.JFrame;

/**
 * This class is responsible for viewing similarity matrix
 */
public class SimilarityView extends ComplexedView{

	// view configuration
	static final int VIEW_MAP[] = { 2, 0, 0 };
	private static final double VIEW_DEV_MAP[] = { 0.3, 1.0, 1.0 };	
	
	// subview names 
	static final String INFO_TITLE = "Similarity Info"; 
	static final String SIM_TITLE = "Similarity View";	
	
	private SimilarityMatrix sim; // holds view data
	private String simFilePath; // path of the file the matrix was loaded from, if any

	private TextPanel infoPanel; // displays size descriptions etc.
	private SimilarityMatrixViewer matView; // matrix viewer

	private String orgName; // organism name


	
	/**
	 * Constructor
	 * @param inOwner - frame which owns this frame 
	 * @param inOrgName - name of organism that the similarity matrix relates to
	 * @param inSim - displayed similarity matrix
	 * @param inFilePath - path of file of origin of this similarity matrix
	 */
	public SimilarityView(JFrame inOwner, String inOrgName, SimilarityMatrix inSim, String inFilePath) {
		super(inOwner, VIEW_MAP, VIEW_DEV_MAP); // calls superclass constructor which does the bulk 
		// of the panel building and initialization
		sim = inSim;
		orgName = inOrgName;
		simFilePath = inFilePath;
		
		infoPanel = new TextPanel();

		// positions of the info and matrix subviews
		int leftPanelPos[] = {0};
		int rightPanelPos[] = {1};


		// The info panel is placed at position 0 before its rows are filled. The matrix viewer
		// goes to position 1.
		this.addView(infoPanel, null, INFO_TITLE, leftPanelPos, false); 
		// add rows - first the title, then path and organism
		infoPanel.addRow(INFO_TITLE, 0);
		// An empty row separates the title from the details.
		infoPanel.addRow("", 0);
		// The source path row appears only when the matrix came from a file.
		if(simFilePath != null){
			infoPanel.addRow("Loaded from: " + simFilePath, 1);
		}
		infoPanel.addRow("Organism: " + orgName, 1);
		// With no matrix, only the info panel is shown and matView stays null.
		if(sim == null){
			return;
		}
		
		// now create viewer after view data is ready
		this.matView = new SimilarityMatrixViewer();
		matView.setMatrix(sim);
		matView.setAutoscrolls(true); 
		matView.setHiddenToolBarItems(Constants.DEF_SIM_MATRIX_HIDDEN_TOOLBAR_ITEMS);
		matView.setName(SIM_TITLE);

		// only now viewer is ready
		matView.setSuppressPainting(false);
		
		// add the viewer to the layout
		addView(matView, matView.createToolBar(), SIM_TITLE, rightPanelPos, true);

	}
	
	

}
