package expander.gui.display;

import edu.stanford.genomics.domain.Dataset;
import edu.tau.compbio.algorithm.SimilaityClustering;
import edu.tau.compbio.ds.AttributeMatrix;
import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.ProbeList;
import edu.tau.compbio.ds.SimilarityMatrix;
import edu.tau.compbio.expression.MatrixDataAnalyzer;
import edu.tau.compbio.expression.algo.CorrelationType;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.geneorder.SimpleValuesDataset;
import edu.tau.compbio.geneorder.SysbioAnnotatedGenome;
import edu.tau.compbio.geneorder.TrivialDataset;
import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.ItemMarker;
import edu.tau.compbio.gui.display.PatternDisplayer;
import edu.tau.compbio.gui.display.SimilarityMatrixViewer;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.display.expTable.MatrixDataViewer;
import edu.tau.compbio.gui.events.TableRowSelectionListener;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.SimpleInteractorSet;
import edu.tau.compbio.interaction.view.InteractionPerspectiveView;
import edu.tau.compbio.interaction.view.geneorder.CaryoscopeViewerPanel;
import edu.tau.compbio.interaction.view.graph.InteractionColorHandler;
import edu.tau.compbio.interaction.view.graph.InteractionsPanel;
import edu.tau.compbio.interaction.view.graph.ItemMarkerInteractionPanel;
import edu.tau.compbio.interaction.view.graph.MarkerInteractorColorHandler;
import edu.tau.compbio.interaction.view.graph.SimpleInteractionColorHandler;
import edu.tau.compbio.math.VecCalc;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.ProbeCluster;
import expander.util.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.TableModel;

/**
 * A tabbed panel that displays a single group of genes (a cluster)
 * along with its expression profile.
 */

public class SingleGroupPanel extends TabbedDisplayPanel 
			implements MouseListener, TableRowSelectionListener, ItemMarker {
	
	/**
	 * The tab displaying the list of genes
	 */
	public static final int GENE_LIST_TAB = 0;
	
	/**
	 * The tab displaying the expression matrix
	 */
	public static final int MATRIX_TAB = 1;
	
	/**
	 * Display as a cluster (group of genes that appear in a series of conditions)
	 */
	public static final int CLUSTER = 0;
	
	/**
	 * Display as a bi-cluster: a group of genes in a sub-set of the conditions.
	 */
	public static final int BICLUSTER = 1;
	
	/**
	 * Above this number of probes, only the default dataset is created for the
	 * gene positions view
	 */
	public static final int MAX_PROBES_FOR_ALL_SETS = 300;
	
	/**
	 * The viewer of the expression matrix 
	 */
	private SimpleMatrixDataViewer matrixViewer;
	/**
	 * The viewer of the probe similarity matrix*/
	private SimilarityMatrixViewer probesSimMatrixViewer;
	/**
	 * The viewer of the conditions similarity matrix
	 */
	private SimilarityMatrixViewer condsSimMatrixViewer;
	/**
	 * The scroll pane containing the matrix of probe similarities  
	 */
	private JScrollPane probesSimMatrixScroll;
	/**
	 * The scroll pane containing the matrix of conditions similarities 
	 */
	private JScrollPane condsSimMatrixScroll;
	/**
	 * The displayer of the patterns of the profiles included in the group 
	 */
	private PatternDisplayer clustPatterns;
	/**
	 * The table with the list of genes (or probes in the absence of annotation)
	 */
	private SortableTablePanel listTable;
	
	/**
	 * If true, split the patterns of the profiles to segment between conditions
	 * of different series (e.g time courses)
	 */
	private boolean  splitPat = false;
	/**
	 * If true, add a view of the probe similarity matrix 
	 */
	private boolean showProbesSim = false;
	/**
	 * If true, add a view of the conditions similarity matrix 
	 */
	private boolean showCondsSim = false;
	
	/**
	 * Show the GE matrix itself 
	 */
	private boolean showGEMatrix = true;
	
	/** 
	 * IDs of the probes marked in this view, passed to all the tabs 
	 */
	private HashSet<String> highlightedProbes = new HashSet<String>();
	
	/** 
	 * The displayed cluster
	 */
	protected ProbeCluster clust;
	
	/**
	 * A list of additional genes to add to the list (e.g genes that are near this 
	 * cluster in the genome)
	 */
	private GeneSet additionalGenes;
	
	/**
	 * The interactors of this cluster (if it was refernce to directly) 
	 */
	private SimpleInteractorSet interactors;

	/**
	 * An annotated genome instance - used for the gene positions view
	 */
	private SysbioAnnotatedGenome annotatedGenome;
  
	
	/**
	 * The color for marking items 
	 */
	private Color itemMarkingColor = Color.red;

	/** 
	 * The views that support item marking
	 */
	private ArrayList itemMarkerViews = new ArrayList();
	private JTextField heading;

	private int matrixColorScheme;

	private CytoscapeViewInitiator cyViewInit = null;
		
	/**
	 * Standard constructor - accepts the profile group (cluster) and
	 * additional genes to list with it.
	 * 
	 * @param inTitle The title of this panel. If null, will use the name of the input Cluster
	 * @param inClust The cluster itself.
	 * @param inAdditionalGenes Additional genes to be added to the gene list table. If null,
	 * will only add the genes from the Cluster.
	 * @param inPatMin The minimal y-value for the patterns displayer
	 * @param inPatMax The maximal y-value for the patterns displayer
	 * @param inTopMatrixValue The value for the top color in the color-schems of the matrix viewer 
	 * @param inSplitPat If true, will split the pattern to segments
	 * @param inShowProbesSim If true, will add a view of the probe similarity matrix
	 * @param inShowCondsSim If true, will add a view of the conditions similarity matrix
	 * @param inBottomMatrixValue The value for the bottom color in the color-schems of the matrix viewer 
	 * @param inOrgDBURL The organism database URL used by the list table
	 * @param inMatrixColorScheme The color scheme of the matrix viewers
	 */
	public SingleGroupPanel(String inTitle, ProbeCluster inClust, GeneSet inAdditionalGenes, 
			float inPatMin, float inPatMax, float inTopMatrixValue, boolean inSplitPat, 
			boolean inShowProbesSim, boolean inShowCondsSim, float inBottomMatrixValue,
			String inOrgDBURL, int inMatrixColorScheme) {
	  	clust = inClust;
	  	matrixColorScheme = inMatrixColorScheme;
		additionalGenes = inAdditionalGenes;
		splitPat = inSplitPat;
		showProbesSim = inShowProbesSim;
		showCondsSim = inShowCondsSim;
		// init reads the fields set above, such as clust, the show flags and the color scheme, so
		// it must run last.
		init(inTitle, inOrgDBURL, inPatMin, inPatMax, inBottomMatrixValue, inTopMatrixValue);
	}
  
	/**
	 * Protected constructor - usually called in the constructen of the sub class
	 * 
	 * @param inClust The cluster
	 * @param inAdditionalGenes Additional genes to be added to the gene list table. If null,
	 * will only add the genes from the Cluster
	 * @param inSplitPat If true, will split the pattern to segments
	 * @param inShowProbesSim If true, will add a view of the probe similarity matrix
	 * @param inShowCondsSim If true, will add a view of the conditions similarity matrix
	 * @param inMatrixColorScheme The color scheme of the matrix viewers
	 */
	protected SingleGroupPanel(ProbeCluster inClust, GeneSet inAdditionalGenes, 
			boolean inSplitPat, boolean inShowProbesSim, boolean inShowCondsSim, 
			int inMatrixColorScheme) {
	  	// This constructor does not call init, so the heading, list table and patterns stay null
	  	// until a subclass calls init. setClustTitle and mouse handling fail before then.
	  	clust = inClust;
	  	matrixColorScheme = inMatrixColorScheme;
		additionalGenes = inAdditionalGenes;
		splitPat = inSplitPat;
		showProbesSim = inShowProbesSim;
		showCondsSim = inShowCondsSim;
	}  
	
	/**
	 * Builds the heading and the tabs of this panel
	 * @param inTitle The title. If null, the name of the cluster is used
	 * @param inOrgDBURL The organism database URL used by the list table
	 * @param inPatMin The minimal y-value for the patterns displayer
	 * @param inPatMax The maximal y-value for the patterns displayer
	 * @param inBottomMatrixValue The value for the bottom color of the matrix viewer
	 * @param inTopMatrixValue The value for the top color of the matrix viewer
	 */
	protected void init(String inTitle, String inOrgDBURL, 
			float inPatMin, float inPatMax, float inBottomMatrixValue, float inTopMatrixValue) {
		//title
		if (inTitle == null) heading = new JTextField(clust.getName()); 
		else heading = new JTextField(inTitle); 
		add(heading, BorderLayout.NORTH);
		heading.setEditable(false);
		// Using a label's font makes the read-only field look like a heading instead of an input
		// box.
		heading.setFont(new JLabel().getFont());
		
		//gene list table
		if (clust.isGeneBased()) listTable = createGeneListTable(inOrgDBURL);
		else listTable = createProbeListTable(inOrgDBURL);
		
		//patterns displayer
		clustPatterns = createClustPatternDisp(clust, inPatMin, inPatMax);
		new JScrollPane(clustPatterns);
		clustPatterns.getPreferredSize();
		clustPatterns.addMouseListener(this);
		
		//tabs construction
		DisplayPanel listPanel = new DisplayPanel();
		listTable.getTable().addMouseListener(this);
		listPanel.setLayout(new BorderLayout());
		listPanel.add(listTable, BorderLayout.CENTER);
		listPanel.add(clustPatterns, BorderLayout.SOUTH);
		// The list panel is registered directly, in addition to whatever addTab collects from it.
		itemMarkerViews.add(listPanel);
		String title = "Probe List";
		if (clust.isGeneBased()) title = "Gene List";
		addTab(title, listPanel);
		if (showGEMatrix) {
			matrixViewer = new SimpleMatrixDataViewer(null);
			// Only scheme 2 selects yellow-blue coloring; every other value keeps the viewer's
			// default colors.
			matrixViewer.setUseYellowBlue(matrixColorScheme == Constants.YELLOW_BLUE_COLORING);
			matrixViewer.setMaxSizeForCaching(Constants.MAX_MATRIX_SIZE_FOR_CHACHING);
			matrixViewer.setDefaultTopGEVal(inTopMatrixValue);
			matrixViewer.setDefaultBottomGEVal(inBottomMatrixValue);	
			matrixViewer.setHiddenToolBarItems(Constants.DEF_MATRIX_HIDDEN_TOOLBAR_ITEMS);
			matrixViewer.setColorScaleLoc(MatrixDataViewer.ColorScaleLocation.EAST);
			title = "Expression Matrix";
			addTab(title, matrixViewer);
		}
		
		if (showProbesSim) {
			DisplayPanel pnl = new DisplayPanel();
			pnl.setLayout(new BorderLayout());
			probesSimMatrixViewer = new SimilarityMatrixViewer();
			probesSimMatrixViewer.setAutoscrolls(true);
			probesSimMatrixViewer.setHiddenToolBarItems(Constants.DEF_SIM_MATRIX_HIDDEN_TOOLBAR_ITEMS);
			probesSimMatrixScroll = new JScrollPane(probesSimMatrixViewer);
			itemMarkerViews.add(probesSimMatrixViewer);
			
			pnl.add(probesSimMatrixScroll, BorderLayout.CENTER);
			JToolBar toolBar = probesSimMatrixViewer.createToolBar();
			pnl.add(toolBar, BorderLayout.NORTH);
			probesSimMatrixViewer.setSuppressPainting(false);
			addTab("Probes Similarity", pnl);
		}
		
		if (showCondsSim) {
			DisplayPanel pnl = new DisplayPanel();
			pnl.setLayout(new BorderLayout());
			condsSimMatrixViewer = new SimilarityMatrixViewer();
			condsSimMatrixViewer.setAutoscrolls(true);
			condsSimMatrixViewer.setHiddenToolBarItems(Constants.DEF_SIM_MATRIX_HIDDEN_TOOLBAR_ITEMS);
			condsSimMatrixScroll = new JScrollPane(condsSimMatrixViewer);
			itemMarkerViews.add(condsSimMatrixViewer);
			
			pnl.add(condsSimMatrixScroll, BorderLayout.CENTER);
			JToolBar toolBar = condsSimMatrixViewer.createToolBar();
			pnl.add(toolBar, BorderLayout.NORTH);
			condsSimMatrixViewer.setSuppressPainting(false);
			addTab("Conditions Similarity", pnl);
		}
	}
	
	/**
	 * Updates the title of this panel according to the name of the stored cluster
	 */
	public void updateTitleFromClust() {
		setClustTitle(clust.getName());
	}
	
	/**
	 * Changes the title at the top of this panel to the one provided
	 * @param inTitle The new title
	 */
	public void setClustTitle(String inTitle) {
		heading.setText(inTitle);
	}
	
	/**
	 * Create the table!
	 * @return A sortable table with the probe IDs and their gene symbols 
	 */
	protected SortableTablePanel createProbeListTable(String inOrgDBURL) {
		ProbeList probes = clust.getProbeList();
		int clustSize = probes.size();
		int size = clustSize;
		// Cluster probes fill the first rows and additional genes follow them. For example, 5
		// probes and 2 extra genes give 7 rows, with the extra genes in rows 5 and 6.
		if (additionalGenes != null) size += additionalGenes.size();
		String [][] data = new String[size][3];
		for (int i = 0 ; i < clustSize ; i++) {
			ProbeData probe_i = probes.get(i);
			data[i][0] = probe_i.getID();
			data[i][1] = probe_i.getGeneSymbol();
			GeneData geneInfo = probe_i.getGeneInfo();
			// The Gene ID cell stays null for probes that have no gene information.
			if (geneInfo != null) data[i][2] = geneInfo.getID();
		}
		
		if (additionalGenes != null) {
			AbstractList<String> geneIds = additionalGenes.getGeneIds();
			for (int i = clustSize; i < size; i++) {
				String geneID = geneIds.get(i-clustSize);
				// Additional genes have no probe, so their gene ID is placed in the Probe ID
				// column as well.
				data[i][0] = geneID;
				data[i][1] = additionalGenes.getGeneSymbol(geneID);
				data[i][2] = geneID;
			}
		}	
		
		String[] tableColHeaders = { "Probe ID", "Gene Symbol" , "Gene ID"};
		// Column 2 is the Gene ID column here, and the same index is used below to match rows for
		// the background color.
		SortableTablePanel res = new SortableTablePanel(tableColHeaders, data, inOrgDBURL,
				2, true);
		// Rows whose gene ID is one of the additional genes are drawn with the background-nodes
		// color. This marks them apart from the cluster's own members.
		if (additionalGenes != null)res.setSpecialBg(
				additionalGenes.getGeneIds(),Constants.BACK_NODES_BG_COLOR,2);
		res.addRowSelectionListener(this);
		return res;
	}
	
	/**
	 * Sets the pop-up URLs of the list table
	 * @param inURLs The URLs to set
	 */
	public void setPopUpURLs(OrderedHash<String, String> inURLs) {
		// The list table is null until init has run; in that case the URLs are ignored.
		if (listTable == null) return;
		listTable.setPopUpUrls(inURLs);
	}
	
	/**
	 * Same as createProbeListTable but displayes the gene IDs instead of the probe ones 
	 * @return A sortable table with the gene IDs and their gene symbols
	 */
	protected SortableTablePanel createGeneListTable(String inOrgDBURL) {
		ProbeList probes = clust.getProbeList();
		int clustSize = probes.size();
		int size = clustSize; 
		if (additionalGenes != null) size += additionalGenes.size();
		String [][] data = new String[size][2];
		for (int i = 0 ; i < clustSize ; i++) {
			ProbeData probe_i = probes.get(i);
			data[i][0] = probe_i.getID();
			data[i][1] = probe_i.getGeneSymbol();
		}
		
		if (additionalGenes != null) {
			AbstractList<String> geneIds = additionalGenes.getGeneIds();
			for (int i = clustSize; i < size; i++) {
				String geneID = geneIds.get(i-clustSize);
				data[i][0] = geneID;
				data[i][1] = additionalGenes.getGeneSymbol(geneID);
			}
		}	
		
		String[] tableColHeaders = {"Gene ID", "Gene Symbol"};
		// In this table the gene IDs are in column 0, so column 0 is passed here and to
		// setSpecialBg below.
		SortableTablePanel res = new SortableTablePanel(tableColHeaders, data, inOrgDBURL, 
				0, true);
		if (additionalGenes != null) res.setSpecialBg(
				additionalGenes.getGeneIds(),Constants.BACK_NODES_BG_COLOR,0);
		res.addRowSelectionListener(this);
		return res;		
	}
	
	/**
	 * Add the patterns of the probes in the cluster to the patterns displayer 
	 * @param inClust
	 * @param inPatMin
	 * @param inPatMax
	 * @return The patterns displyer
	 */
	private PatternDisplayer createClustPatternDisp(ProbeCluster inClust, 
			float inPatMin, float inPatMax) {
		String[] condTitles = inClust.getConditionTitles();
		String[] condLabels = new String[condTitles.length];
		int maxLabelLength = PatternDisplayer.getMAX_LABEL_LENGTH();
		for (int i = 0 ; i < condTitles.length ; i++) {
			// Condition titles longer than the displayer's maximum are cut to that length; shorter
			// titles are kept as they are.
			if(condTitles[i].length() > maxLabelLength)condLabels[i] = 
				condTitles[i].substring(0, maxLabelLength);
			else condLabels[i] = condTitles[i]; 
		}

		
		PatternDisplayer res = new PatternDisplayer(inPatMin, inPatMax, inClust.sizeConditions(), 
				condLabels, "Expression pattern", "GE patterns");
		// Setting this to true limits the displayer to the highlighted patterns.
		res.setShowOnlyHighlightedPat(true);
		//Init default series information for splitting the pattern
		boolean[] connectivityInfo = null;
		if (splitPat && inClust.areCondsSerialized()) {
			// There is one flag for each adjacent pair of conditions, so n conditions give n-1
			// flags. At least one condition title is needed here; an empty array gives a negative
			// array size.
			connectivityInfo = new boolean[condTitles.length-1];
			String prevCondSeries = inClust.getConditionSeries(condTitles[0]);
			for (int i = 0 ; i < connectivityInfo.length ; i++) {
				String nextCondSer = inClust.getConditionSeries(condTitles[i+1]);
				// A pair is connected only when both conditions belong to the same non-null
				// series. For series A, A, B the flags are {true, false}. A condition with no
				// series is never connected to its neighbour.
				connectivityInfo[i] = (nextCondSer != null)&&(nextCondSer.equals(prevCondSeries));
				prevCondSeries = nextCondSer;
			}
		}//End splitting the patterns
			
		//Default pattern color
		res.setDefaultPatColor(Color.gray);
		int size = inClust.sizeProbes();
		// Patterns are named by probe ID. mouseClicked relies on this when it matches the
		// highlighted pattern against column 0 of the list table.
		for (int i = 0; i < size ; i++) res.addPattern(inClust.getDataRow(i),
				inClust.getProbeId(i), null, connectivityInfo);
		
		return res;
	}
	
	/**
	 * Add an additional matrix viewer for a auxilary matrix (e.g a detection call matrix)
	 * @param inAuxClust
	 */
	public void addAuxilaryMatrix(ProbeCluster inAuxClust) {
		SimpleMatrixDataViewer viewer = new SimpleMatrixDataViewer(null);
		viewer.setUseYellowBlue(matrixColorScheme == Constants.YELLOW_BLUE_COLORING);
		viewer.setMaxSizeForCaching(Constants.MAX_MATRIX_SIZE_FOR_CHACHING);
		int scale = inAuxClust.getDataScale();
		int type = inAuxClust.getExpDataType();
		setDefaultAuxMatrixExtVals(viewer, scale, type);
		
		viewer.setHiddenToolBarItems(Constants.DEF_MATRIX_HIDDEN_TOOLBAR_ITEMS);
		viewer.setColorScaleLoc(MatrixDataViewer.ColorScaleLocation.EAST);

		String title = "Matrix of " + inAuxClust.getName();
		// The auxiliary matrix is colored with the expression color type.
		viewer.setMatrix(inAuxClust, SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex());
		addTab(title, viewer);
	}

	/**
	 * Sets the expression matrix of the cluster, and the similarity matrices
	 * computed from it if they are shown
	 * @param inMatrix The expression matrix
	 */
	public void setClusterMatrix(MatrixData inMatrix) {
	  // When the expression matrix is not shown, the similarity matrices are not computed either.
	  if (!showGEMatrix) return;	
	  matrixViewer.setMatrix(inMatrix, SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex());
	  
	  if (showProbesSim) {
		  MatrixDataAnalyzer anl = new MatrixDataAnalyzer(inMatrix);
		  // Probe-to-probe Pearson correlations are computed over the rows of the given matrix.
		  SimilarityMatrix sim = anl.getCorrelations(inMatrix, CorrelationType.PEARSON_CORRELATION, false);
		  SimilaityClustering simClust = new SimilaityClustering(2);
		  // The clustering result gives the order in which the viewer displays the rows and
		  // columns.
		  int[] order = simClust.cluster(sim);
		  probesSimMatrixViewer.setMatrix(sim, order, null, null);
	  }
	  
	  if (showCondsSim) {
		  MatrixDataAnalyzer anl = new MatrixDataAnalyzer(inMatrix);
		  // Condition similarity compares the columns of the same matrix, also using Pearson
		  // correlation.
		  SimilarityMatrix sim = anl.getConditionSimilarity(CorrelationType.PEARSON_CORRELATION);
		  SimilaityClustering simClust = new SimilaityClustering(2);
		  int[] order = simClust.cluster(sim);
		  condsSimMatrixViewer.setMatrix(sim, order, null, null);
	  }
	}
	
	
	public void addAttMatrix(AttributeMatrix inMatrix) {
	  if (!showGEMatrix) return;	
	  // Each recognised type is inserted at index 0. Data types other than these three are
	  // ignored.
	  if (inMatrix.getDataType() == ExperimentalDataType.GO_FUNCTION) 
		  matrixViewer.insertMatrix(0, inMatrix, SimpleMatrixDataViewer.DefaultColorType.GO.getIndex());
	  
	  if (inMatrix.getDataType() == ExperimentalDataType.TF_BINDING) 
		  matrixViewer.insertMatrix(0, inMatrix, SimpleMatrixDataViewer.DefaultColorType.TF.getIndex());
	  
	  else if (inMatrix.getDataType() == ExperimentalDataType.DETECTION_CALLS) 
		  matrixViewer.insertMatrix(0, inMatrix, SimpleMatrixDataViewer.DefaultColorType.DETECTION_CALL.getIndex());
	}
	
	/**
	 * Listens to supported mouse events
	 */
	@Override
	public void mouseClicked(MouseEvent me) {
		// Clicks with the meta modifier are ignored; AWT sets it for right-button clicks.
		if (me.isMetaDown()) return;
		Object source = me.getSource();
		//highlight the row of the highlighted pattern in the list table
		if (source == clustPatterns) {
			String patName = clustPatterns.getHighlitedPatName();
			if (patName == null) return;
			JTable probesList = listTable.getTable();
			probesList.clearSelection();
			TableModel model = probesList.getModel();
			int rows = model.getRowCount();
			for (int i = 0 ; i < rows ; i++) {
				// Only column 0 is compared, and the first matching row is selected. If no row
				// matches, the selection stays cleared.
				String id_i = model.getValueAt(i, 0).toString();
				if (id_i.equals(patName)) {
					probesList.changeSelection(i, 0, false, false);
					return;
				}
			}
		}//End highlighting row in the list table of the highlighted profiles
	}
	
	@Override
	public void mouseEntered(MouseEvent me) {}
	@Override
	public void mouseExited(MouseEvent me) {} 
	@Override
	public void mousePressed(MouseEvent me) {}
	@Override
	public void mouseReleased(MouseEvent me) {}
	
	/**
	 * Overrides the parent method to enable item marking for the added tabs
	 * that support it. For a scrolled tab, the component inside the scroll pane is checked
	 */
	@Override
	public void addTab(String inTitle, Component inTab) {
		super.addTab(inTitle, inTab);
		Component comp = inTab;
		// For a scrolled tab, the view inside the viewport is inspected instead of the scroll pane
		// itself.
		if (comp instanceof JScrollPane) comp = ((JScrollPane)inTab).getViewport().getComponent(0);
		if (comp instanceof ItemMarker)	itemMarkerViews.add(comp);
		else if (comp instanceof DisplayPanel) {
			Set allMarkerViews = ((DisplayPanel)comp).getItemMarkerComps();
			itemMarkerViews.addAll(allMarkerViews);
		}//End adding an item mark enabled component as a tab
	}

	/**
	 * Listens to selections made in tables displayingthe cluster profiles and
	 * highlights marks the didplayed cluster 
	 */
	public void SelectionChanged(Object[][] selectedSegment, JTable source) {
		// Only the first cell of the selection is used, so the selection must have at least one
		// row. Column 0 holds the ID that names the pattern.
		String patName = selectedSegment[0][0].toString();
		clustPatterns.setSelectedPattern(patName);
	}

	/**
	 * Highlights/marks all the gene items whose IDs appear in the given collection
	 * @param inIDStrs
	 * @return The number of matched items
	 */
	@Override
	public int highlight(Set inIDStrs) {
		int hits = 0;
		//first determine the ids that should be used
		Iterator iter = inIDStrs.iterator();
		HashSet geneIDsSet = new HashSet();
		ProbeList probes = clust.getProbeList();
		while (iter.hasNext()) {
			String idStr = iter.next().toString();
			// IDs that are not probes of this cluster are skipped and do not count toward the
			// returned hits.
			if (!probes.containsID(idStr)) continue;
			hits++;
			highlightedProbes.add(idStr);
			GeneData geneInfo = probes.getProbeGene(idStr);
			if ((geneInfo != null) && 
				 (!geneIDsSet.contains(geneInfo.getID()))) geneIDsSet.add(geneInfo.getID());
		} 
		
		iter = itemMarkerViews.iterator();
		while (iter.hasNext()) {
			Object  iComp = iter.next();
			if (iComp instanceof ItemMarker) { 
				// These three kinds of view are given gene IDs, while all other marker views are
				// given probe IDs. The probe set builds up across calls until resetMarks, but the
				// gene set holds only this call's matches.
				if ((iComp instanceof SingleEnrichmentView)||
						(iComp instanceof InteractionsPanel) || 
						(iComp instanceof CaryoscopeViewerPanel)) ((ItemMarker)iComp).highlight(geneIDsSet);
				else ((ItemMarker)iComp).highlight(highlightedProbes);
			}
		}
		return hits;
	}
	
	/**
	 * Cancels all current marks
	 */
	@Override
	public void resetMarks() {
		 // The probe marks are cleared first so that a later highlight call starts from an empty
		 // set.
		 highlightedProbes.clear();
		 Iterator iter = itemMarkerViews.iterator();
		 while (iter.hasNext()) {
		 	Object  iComp = iter.next();
			if (iComp instanceof ItemMarker) ((ItemMarker)iComp).resetMarks(); 
		 }
	}
	
		
	/**
	 * Set the marking color to the given color
	 * @param inColor
	 */
	@Override
	public void setMarkingColor(Color inColor) {
		// The color is kept so that tabs added later, such as the interactions panel, are given
		// the same marking color.
		itemMarkingColor = inColor;
		Iterator iter = itemMarkerViews.iterator();
		while (iter.hasNext()) {
			Object iComp = iter.next();
			if (iComp instanceof ItemMarker) ((ItemMarker)iComp).setMarkingColor(inColor);
		}
	}

	/**
	 * Returns a reference to the interctors of this cluster. If it was not referenced
	 * to explicitely, will return null
	 * 
	 * @return The interactors
	 */
	public SimpleInteractorSet getInteractors() {
		return interactors;
	}

	/**
	 * Sets the interactors of this cluster and adds a tab with a graph panel
	 * of their interactions
	 * @param inInteractors The interactors
	 * @param inGeneDB The gene database
	 * @param inBackNodes Nodes to be shown with the background color, may be null
	 */
	public void setInteractors(SimpleInteractorSet inInteractors, GeneDB inGeneDB, 
			Collection<String> inBackNodes) {
		interactors = inInteractors;
		// inInteractors must be non-null, because its interaction map is read right away.
		InteractionMap interactions = interactors.getInteractionMap();
		//attributes of interactions presentation
		MarkerInteractorColorHandler cHandler1 = new MarkerInteractorColorHandler();
		InteractionColorHandler cHandler2 = new SimpleInteractionColorHandler();
		
		InteractionPerspectiveView ipv = new InteractionPerspectiveView
			(clust.getName() + " interactions", interactions, interactors); 
		ItemMarkerInteractionPanel intsPanel = new ItemMarkerInteractionPanel
			(null, interactors, ipv, inGeneDB, cHandler1, cHandler2);
		// A null collection leaves every node with the default background.
		if (inBackNodes != null) intsPanel.setBgColor(inBackNodes, Constants.BACK_NODES_BG_COLOR);
		intsPanel.setMarkingColor(itemMarkingColor);
		
		if (cyViewInit != null)  {
			// This relative path is resolved against the process's working directory.
			ImageIcon icon = new ImageIcon(".//images/cytoscape_logo_24.gif");
			JButton cyViewButton = new JButton(icon); 
			cyViewButton.setToolTipText("View interactions in Cytoscape");
			cyViewButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The panel itself is passed to the initiator, not the anonymous listener.
					cyViewInit.viewInteractionsInCytoscape(SingleGroupPanel.this);
				}
			});
			intsPanel.addExtrenalBtnToToolbar(cyViewButton);
		}
		
		intsPanel.showToolBar(true);
		String title = "Interactions";
		addTab(title, intsPanel);
	}

	public SysbioAnnotatedGenome getAnnotatedGenome() {
		return annotatedGenome;
	}
	
	/**
	 * Create the datasets to display in the gene positions view
	 * @return A default dataset, followed by a dataset of standardized values for
	 * each condition (unless the cluster is too big)
	 */
	private AbstractList<Dataset> createDatasets() {
		AbstractList<Dataset> res = new ArrayList<Dataset>(); 
		TrivialDataset defaultSet = 
			new TrivialDataset("Default", annotatedGenome, clust.getGeneIds());
		((AbstractList) res).add(defaultSet);
		
		int conds = clust.sizeConditions();
		int probes = clust.sizeProbes();
		// Above this size only the default dataset is returned, and no per-condition datasets are
		// built.
		if (probes > MAX_PROBES_FOR_ALL_SETS) return res;
		float[] meanVals = new float[probes];
		float[] stds = new float[probes];
		for (int i = 0 ; i < probes ; i++) {
			float[] row_i = clust.getDataRow(i);
			meanVals[i] = VecCalc.average(row_i);
			stds[i] = VecCalc.calcStd(row_i);
		}//End calculation of mean and std values for each probe
		
		
		ProbeList probeList = clust.getProbeList();
		for (int i = 0; i < conds; i++) {
			Hashtable<String, Float> valHash = new Hashtable<String, Float>();
			for (int j = 0 ; j < probes ; j++) {
				ProbeData probe_j = probeList.get(j);
				GeneData geneInfo = probe_j.getGeneInfo();
				// Probes without a gene ID are left out of the per-condition datasets, though the
				// default dataset is still built from the cluster's gene IDs.
				if ((geneInfo != null) && (geneInfo.getID() != null)) {
					Float val_ji = clust.getFloatValue(j, i);
					// Each value is standardized against its probe's own row: with mean 2.0 and
					// std 0.5, a value of 3.0 becomes 2.0. A row whose std is zero gives NaN or an
					// infinity here, because this is float division.
					val_ji = (val_ji - meanVals[j])/stds[j];
					// The hash is keyed by gene ID, so when two probes map to the same gene, the
					// later probe's value replaces the earlier one.
					valHash.put(geneInfo.getID(), val_ji);
				}
			}//End adding the gene information based expression values
			
			res.add(new SimpleValuesDataset(
					valHash, clust.getConditionTitle(i), annotatedGenome));
		}//End creating each of the single condition based datasets 
		
		return res;
	}
	
	/**
	 * Add a gene positions panel for this cluster to the view
	 * @param inAnnotatedGenome
	 */
	public void setAnnotatedGenome(SysbioAnnotatedGenome inAnnotatedGenome) {
		annotatedGenome = inAnnotatedGenome;
		// annotatedGenome must be assigned before this call, because every dataset is built with
		// it.
		AbstractList<Dataset> datasets = createDatasets();
		CaryoscopeViewerPanel posPanel = 
			new CaryoscopeViewerPanel();
		posPanel.setAnnotatedGenome(annotatedGenome, datasets);
		addTab("Positions", posPanel);
	}
	
	private void setDefaultAuxMatrixExtVals(SimpleMatrixDataViewer inMatrixView, 
			int inScale, int inDataType) {
		// The auxiliary matrix color scale is fixed at -2 to +2.
		inMatrixView.setDefaultTopGEVal(+2);
		inMatrixView.setDefaultBottomGEVal(-2);
	}
	
	public ProbeCluster getClust() {
		return clust;
	}
	
	public ArrayList<SingleEnrichmentView> getEnrichmentViews() {
		Iterator iter = itemMarkerViews.iterator();
		ArrayList<SingleEnrichmentView> res = new ArrayList<SingleEnrichmentView>();
		while (iter.hasNext()) {
		  	Object iComp = iter.next();
			// Only enrichment views found among the registered marker views are returned.
			if (iComp instanceof SingleEnrichmentView) res.add((SingleEnrichmentView)iComp);
		}
		return res;
	}
	
	public void setCyViewInit(CytoscapeViewInitiator inCyViewInit) {
		cyViewInit = inCyViewInit;
	}
	
	public SimpleMatrixDataViewer getMatrixViewer() {
		return matrixViewer;
	}
}
