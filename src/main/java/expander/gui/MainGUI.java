/*
 * Runs the desktop program's main window on top of one Engine. A menu item opens a dialog through
 * ask and showDlg, its OK handler reads the dialog's values at once, and runJob hands the engine
 * call to a SwingWorker; only one job runs at a time. When a job ends, done refreshes the session
 * tree from the engine's MainData and, on success, runs the follow-up step. That step is usually
 * showData with the key the engine wrote into a StringBuffer. Views are tabs tagged with their
 * data object through the VIEW_DATA client property, so showData reuses a tab by identity and
 * refreshTree closes tabs whose data left the session. The window also serves the engine and the
 * views as their listener for messages, confirmations, file requests and cluster selections, and
 * it moves dialog work onto the event thread with onEdt.
 */
package expander.gui;

import edu.tau.compbio.chipseq.ChipSeqParsingConfig;
import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.GeneList;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsAttributesContainer;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.GseaItem;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.MatrixDataStudy;
import edu.tau.compbio.ds.Promoter;
import edu.tau.compbio.ds.Sequence;
import edu.tau.compbio.ds.SimilarityMatrix;
import edu.tau.compbio.events.AlgoOutputEvent;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.ItemMarker;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.display.TextPanel;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.SimpleInteractorSet;
import edu.tau.compbio.interaction.finders.degas.DegasFinder;
import edu.tau.compbio.io.SeqFileReader;
import edu.tau.compbio.math.PercentileCalc;
import edu.tau.compbio.math.VecCalc;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.MessageConfirmator;
import edu.tau.compbio.util.OrderedHash;
import edu.tau.compbio.util.OutputUtilities.CompressionType;
import edu.tau.compbio.util.StringOps;

import expander.Engine;
import expander.ds.Bicluster;
import expander.ds.BiclusteringSol;
import expander.ds.ChipSeqData;
import expander.ds.ChipSeqLoadInfo;
import expander.ds.ClusteredMatrixSol;
import expander.ds.ClusteringSol;
import expander.ds.DiffExpGroupingSol;
import expander.ds.EnrichmentSol;
import expander.ds.FuncAnalSol;
import expander.ds.GeneRankedList;
import expander.ds.GeneSetsData;
import expander.ds.GseaSol;
import expander.ds.HierarchicalSol;
import expander.ds.LocationAnalSol;
import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.OrganismInfo;
import expander.ds.PCATransform;
import expander.ds.PathwayEnrichmentSol;
import expander.ds.Preferences;
import expander.ds.PreprocGEData;
import expander.ds.ProbeCluster;
import expander.ds.PromoterAnalSol;
import expander.ds.ScatterPlotSol;
import expander.ds.Solution;
import expander.ds.StudyLoadInfo;
import expander.ds.SupervisedClustDefs;
import expander.events.ClusterSelectedEvent;
import expander.events.DlgListener;
import expander.events.FileRequestListener;
import expander.events.GeneSetsContainerDetector;
import expander.events.SetSelectedEvent;
import expander.events.SetSelectedEventListener;
import expander.gui.dialog.AmadeusDlg;
import expander.gui.dialog.AutoGroupAnalDlg;
import expander.gui.dialog.BasicDlg;
import expander.gui.dialog.BicTableFilterDlg;
import expander.gui.dialog.ChipSeqDistribDlg;
import expander.gui.dialog.ChipSeqEnrchAnalDlg;
import expander.gui.dialog.ChipSeqIntersectionGroupingDlg;
import expander.gui.dialog.ClickClustDlg;
import expander.gui.dialog.ClusResDispPrefsDlg;
import expander.gui.dialog.ClusterCleanDlg;
import expander.gui.dialog.ComboDlg;
import expander.gui.dialog.ConditionsMergeDlg;
import expander.gui.dialog.ConditionsSelDlg;
import expander.gui.dialog.DegasDlg;
import expander.gui.dialog.DiffExpDlg;
import expander.gui.dialog.DivByBaseColDlg;
import expander.gui.dialog.EdgeRDiffExpDlg;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.dialog.FetchChipSeqSequencesDlg;
import expander.gui.dialog.FilterDetectionDlg;
import expander.gui.dialog.FilterFoldDlg;
import expander.gui.dialog.FilterVarDlg;
import expander.gui.dialog.FlooringDlg;
import expander.gui.dialog.FuncAnalDlg;
import expander.gui.dialog.LoadAuxDataDlg;
import expander.gui.dialog.LoadCelFilesDlg;
import expander.gui.dialog.LoadChipSeqDlg;
import expander.gui.dialog.GOIGenesDefDlg;
import expander.gui.dialog.GeneGroupSearchDlg;
import expander.gui.dialog.LoadGeneRanksDlg;
import expander.gui.dialog.LoadGeneSetsDlg;
import expander.gui.dialog.LoadProbesFilterDlg;
import expander.gui.dialog.LoadSimDataDlg;
import expander.gui.dialog.LoadSolDlg;
import expander.gui.dialog.LoadStudyDlg;
import expander.gui.dialog.LocationAnalDlg;
import expander.gui.dialog.MatisseDlg;
import expander.gui.dialog.MiRNAAnalDlg;
import expander.gui.dialog.MultiTabDlg;
import expander.gui.dialog.NewSessionDlg;
import expander.gui.dialog.NonLinearBaselineNormDlg;
import expander.gui.dialog.OrgDataDownloadDlg;
import expander.gui.dialog.PartitionTreeDlg;
import expander.gui.dialog.PathwayAnalDlg;
import expander.gui.dialog.PromoterAnalDlg;
import expander.gui.dialog.RadioOptionsDlg;
import expander.gui.dialog.RanksumTestDlg;
import expander.gui.dialog.ReorderDlg;
import expander.gui.dialog.SOMClustDlg;
import expander.gui.dialog.SamDlg;
import expander.gui.dialog.SambaInputDlg;
import expander.gui.dialog.SaveAllDlg;
import expander.gui.dialog.SaveAsImgDlg;
import expander.gui.dialog.SaveClustSolDlg;
import expander.gui.dialog.SaveFileDlg;
import expander.gui.dialog.ScatterPlotDlg;
import expander.gui.dialog.SimilarityClustDlg;
import expander.gui.dialog.SupervisedClustDlg;
import expander.gui.dialog.TTestDlg;
import expander.gui.dialog.TreeExportDlg;
import expander.gui.display.ChipSeqView;
import expander.gui.display.ClustSolView;
import expander.gui.display.ClusteredMatrixView;
import expander.gui.display.ComplexedView;
import expander.gui.display.CytoscapeViewInitiator;
import expander.gui.display.CytoscapeViewManager;
import expander.gui.display.DataSetView;
import expander.gui.display.EnrichmentView;
import expander.gui.display.LocationAnalView;
import expander.gui.display.MotifAnalView;
import expander.gui.display.NetworkClustSolView;
import expander.gui.display.NetworkView;
import expander.gui.display.PCAView;
import expander.gui.display.PathwayEnrichmentView;
import expander.gui.display.PromoterViewFrame;
import expander.gui.display.SimilarityView;
import expander.gui.display.SingleDiffExpGroupPanel;
import expander.gui.display.SingleEnrichmentView;
import expander.gui.display.ScatterPlotView;
import expander.gui.display.SingleGroupPanel;
import expander.gui.display.SingleSetPanel;
import expander.gui.display.StatusLineCtrl;
import expander.gui.display.barChart;
import expander.operations.GeneSetsOp;
import expander.operations.GseaOp;
import expander.operations.LocationAnalOp;
import expander.operations.MatisseOp;
import expander.operations.PreprocCelFilesOp.ChipType;
import expander.operations.ProbeMergeByGenesOp.MergeType;
import expander.operations.SimilarityClustOp;
import expander.util.ConstStrs;
import expander.util.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The desktop program's main window: a menu with one item per job, the session's studies and
 * solutions in a tree, their views in tabs, and a status line. A job's handler opens its dialog;
 * on OK the dialog is validated and read, the Engine runs the job off the event thread, and the
 * result's view opens.
 */
public class MainGUI extends JFrame implements DlgListener, FileRequestListener, GeneSetsContainerDetector,
		SetSelectedEventListener, CytoscapeViewInitiator, MessageConfirmator, AlgoOutputListener {

	/** Where main keeps the preferences (relative to the working directory). */
	public static final String PREFS_FILE = "./expander.prefs";

	/**
	 * Button labels for the dialogs built here; the listener made in ask compares action commands
	 * with the literal strings "OK" and "Cancel", so these labels and that listener must stay in
	 * step.
	 */
	private static final String[] OK_CANCEL = {"OK", "Cancel"};
	/**
	 * How many recent paths are kept under each preferences key; addPropVal and the combo fillers
	 * get this limit, and lastFile treats the last kept value as the newest.
	 */
	private static final int MAX_PREV_FILES = 10;
	/** client property of a view tab: the study or solution it shows */
	private static final String VIEW_DATA = "view data";
	/** GSEA's choices of phenotype classes and of gene sets besides the session's */
	private static final String[] GSEA_LABELS = {"the condition series", "a phenotype labels file"};
	/**
	 * The extra last entry of the GSEA gene-set choices. gsea compares the chosen object with this
	 * constant by reference, which holds because JOptionPane.showInputDialog returns the very
	 * object taken from its choices array.
	 */
	private static final String GSEA_SETS_FILE = "A gene sets file...";

	/**
	 * Every job goes through this engine; its MainData holds the session (studies, solutions,
	 * networks, similarity matrices) that the tree and the views are built from.
	 */
	private final Engine engine = new Engine(ConstStrs.location + "organisms.txt", null);
	/**
	 * Filled from prefsFile in the constructor when that file exists and written back in
	 * exitProgram; it keeps the recent-file lists and the last choices the dialogs start from.
	 */
	private final Preferences prefs = new Preferences();
	private final String prefsFile;
	/**
	 * Dialogs shown through showDlg, pushed when opened and removed when closed; removal is by
	 * object, so dialogs may close in any order, and getTopStackDlg peeks at the newest still
	 * open.
	 */
	private final Stack<JDialog> dlgStack = new Stack<JDialog>();
	/**
	 * Root of the session tree; refreshTree removes and rebuilds all of its children and sets its
	 * label to the session name and organism.
	 */
	private final DefaultMutableTreeNode sessionRoot = new DefaultMutableTreeNode();
	private final DefaultTreeModel sessionModel = new DefaultTreeModel(sessionRoot);
	private final JTree sessionTree = new JTree(sessionModel);
	/**
	 * One tab per open view; each tab component carries its study or solution under VIEW_DATA,
	 * which showData, saveClustSol, filterBicTable and refreshTree read back.
	 */
	private final JTabbedPane viewTabs = new JTabbedPane();
	private final StatusLineCtrl statusLine = new StatusLineCtrl(ConstStrs.DEFAULT_STATUS);
	/** the job running off the event thread, if any */
	private SwingWorker<Boolean, Void> job;

	/** A tree item: a study or a solution of the session. */
	private static final class Item {
		final Object data;
		final String name;

		Item(Object inData, String inName) {
			data = inData;
			name = inName;
		}

		/**
		 * JTree draws a node by its user object's toString, so the tree shows the study's or
		 * solution's name.
		 */
		public String toString() {
			return name;
		}
	}

	/** @param inPrefsFile the preferences file, read now and written on exit */
	public MainGUI(String inPrefsFile) {
		prefsFile = inPrefsFile;
		// On a first run with no preferences file, every preference is absent and the getters fall
		// back to their defaults.
		if (new File(prefsFile).exists())
			prefs.loadPrefs(prefsFile);
		// Algorithm output from the engine reaches onOutput, and its messages and questions reach
		// deliverMsg and confirm.
		engine.setAlgoListener(this);
		engine.setMessageMoover(this);
		createMenus();
		// A double click opens (or brings forward) the view of the clicked item, as File > Show
		// Selected Data does.
		sessionTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					showSelectedData();
			}
		});
		// Selecting an item makes its study active: a study by its own name, a solution by its
		// study ID. Solutions of no study and the network or similarity items leave the active
		// study as it was, and the status line changes only when setActiveStudy returns true.
		sessionTree.addTreeSelectionListener(e -> {
			Item item = selectedItem();
			String study = item == null ? null : item.data instanceof PreprocGEData ? ((PreprocGEData)item.data).getName()
					: item.data instanceof Solution ? ((Solution)item.data).getStudyID() : null;
			if (study != null && engine.setActiveStudy(study))
				statusLine.setText("Active data: " + study);
		});
		// Tree on the left, the view tabs on the right, with the divider starting 220 pixels from
		// the left.
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(sessionTree), viewTabs);
		split.setDividerLocation(220);
		getContentPane().add(split, BorderLayout.CENTER);
		statusLine.setEditable(false);
		getContentPane().add(statusLine, BorderLayout.SOUTH);
		// Closing the window does nothing by itself, so the window listener below can route it
		// through exitProgram, which saves the preferences before disposing the windows.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitProgram();
			}
		});
		// Fills the tree and the window title from the engine's starting session before the window
		// is shown.
		refreshTree();
		setSize(1150, 780);
		setLocationRelativeTo(null);
	}

	public static void main(String[] args) {
		// The window is built and shown on the event dispatch thread, as Swing requires, with the
		// preferences file in the working directory.
		SwingUtilities.invokeLater(() -> new MainGUI(PREFS_FILE).setVisible(true));
	}

	/** The engine that runs the jobs of this window. */
	public Engine getEngine() {
		return engine;
	}

	/** One menu per family of jobs, one item per job; a family with no items yet shows no menu. */
	private void createMenus() {
		// Every item calls one handler method; most handlers check for an active study, open a
		// dialog, and hand the work to runJob.
		JMenuBar bar = new JMenuBar();
		// ---- Session/File ----
		JMenu file = new JMenu("File");
		addItem(file, "New Session...", e -> newSession());
		addItem(file, "Open Session...", e -> openSession());
		addItem(file, "Save Session...", e -> saveSession());
		file.addSeparator();
		addItem(file, "Save Data...", e -> saveData());
		addItem(file, "Save Clustering Solution...", e -> saveClustSol());
		addItem(file, "Save View As Image...", e -> saveViewAsImg());
		addItem(file, "Save All Tabs...", e -> saveAllTabs());
		file.addSeparator();
		addItem(file, "Show Selected Data", e -> showSelectedData());
		addItem(file, "Exit", e -> exitProgram());
		// ---- Data loading ----
		JMenu data = new JMenu("Data");
		addItem(data, "Load Expression Data...", e -> loadStudy());
		addItem(data, "Load Auxiliary Data...", e -> loadAuxData());
		addItem(data, "Load Gene Groups...", e -> loadGeneSets());
		addItem(data, "Load Gene Ranks...", e -> loadGeneRanks());
		addItem(data, "Load Similarity Data...", e -> loadSimData());
		addItem(data, "Load Interaction Network...", e -> loadInteractions());
		addItem(data, "Load Clustering Solution...", e -> loadClustSol());
		addItem(data, "Download Organism Data...", e -> downloadOrgData());
		// ---- Preprocessing ----
		JMenu preproc = new JMenu("Preprocessing");
		addItem(preproc, "Flooring...", e -> floorData());
		// Log scale, quantile normalization and undo take no settings, so the engine's method goes
		// straight to preprocStep as a Callable<Boolean>, which refreshes the study's view after
		// it runs.
		addItem(preproc, "Log Scale", e -> preprocStep(engine::logData));
		addItem(preproc, "Fold Change Filter...", e -> filterByFoldChange());
		addItem(preproc, "Variation Filter...", e -> filterByVariation());
		addItem(preproc, "Detection Calls Filter...", e -> filterByDetectionCalls());
		addItem(preproc, "Filter Probes from File...", e -> filterProbesFromFile());
		addItem(preproc, "Select Conditions...", e -> filterConditions());
		addItem(preproc, "Merge Conditions...", e -> mergeConditions());
		addItem(preproc, "Reorder Conditions...", e -> reorderConditions());
		addItem(preproc, "Divide by Base Condition...", e -> divideByBase());
		addItem(preproc, "Quantile Normalization", e -> preprocStep(engine::quantileNormalize));
		addItem(preproc, "Non-linear Baseline Normalization...", e -> normalizeNonLinearBaseline());
		addItem(preproc, "Standardization...", e -> standardizeRows());
		addItem(preproc, "Merge Probes by Gene...", e -> mergeProbesByGenes());
		preproc.addSeparator();
		addItem(preproc, "Undo Last Preprocessing Step", e -> preprocStep(engine::undoRecentPreprocOp));
		// ---- Clustering ----
		JMenu clust = new JMenu("Clustering");
		addItem(clust, "CLICK...", e -> clusterClick());
		addItem(clust, "K-Means...", e -> clusterKMeans());
		addItem(clust, "SOM...", e -> clusterSOM());
		addItem(clust, "Hierarchical...", e -> clusterHierarchical());
		addItem(clust, "Partition Tree...", e -> partitionTree());
		addItem(clust, "Export Tree...", e -> exportTree());
		addItem(clust, "Similarity Grouping...", e -> clusterBySimilarity());
		addItem(clust, "Rule-based Grouping...", e -> clusterByRules());
		addItem(clust, "Clean Clustering Solution...", e -> cleanClustSol());
		addItem(clust, "Clustered Data Matrix", e -> clusteredMatrix());
		// ---- Biclustering ----
		JMenu biclust = new JMenu("Biclustering");
		addItem(biclust, "SAMBA...", e -> biclusterSamba());
		addItem(biclust, "ISA", e -> biclusterIsa());
		addItem(biclust, "Filter Bicluster Table...", e -> filterBicTable());
		addItem(biclust, "Load Biclustering...", e -> loadBiclustSol());
		addItem(biclust, "Save Biclustering...", e -> saveBiclustSol());
		// ---- Networks ----
		JMenu networks = new JMenu("Networks");
		addItem(networks, "MATISSE...", e -> clusterMatisse());
		addItem(networks, "DEGAS...", e -> clusterDegas());
		// ---- Differential expression ----
		JMenu diffExp = new JMenu("Differential Expression");
		addItem(diffExp, "T-Test...", e -> diffExpTTest());
		addItem(diffExp, "Rank-Sum Test...", e -> diffExpRanksum());
		addItem(diffExp, "SAM...", e -> diffExpSam());
		addItem(diffExp, "NB (edgeR)...", e -> diffExpEdgeR());
		addItem(diffExp, "Best Separators...", e -> diffExpBestSeparators());
		// ---- Group analyses ----
		JMenu groupAnal = new JMenu("Group Analysis");
		addItem(groupAnal, "GO Enrichment (TANGO)...", e -> funcAnal());
		addItem(groupAnal, "Location Enrichment...", e -> locationAnal());
		// Both pathway items share pathwayAnal; the solution-type constant tells the dialog which
		// pathway source to analyse.
		addItem(groupAnal, "KEGG Pathway Enrichment...", e -> pathwayAnal(Constants.KEGG_ANAL_SOL));
		addItem(groupAnal, "WikiPathways Enrichment...", e -> pathwayAnal(Constants.WIKI_ANAL_SOL));
		addItem(groupAnal, "Custom Category Enrichment...", e -> enrichmentAnal());
		addItem(groupAnal, "Promoter Analysis (PRIMA)...", e -> promoterAnal());
		addItem(groupAnal, "miRNA Analysis (FAME)...", e -> miRNAAnal());
		addItem(groupAnal, "Motif Discovery (Amadeus)...", e -> amadeusAnal());
		addItem(groupAnal, "Gene Set Enrichment Analysis (GSEA)...", e -> gsea());
		addItem(groupAnal, "Group Analysis Wizard...", e -> groupAnalWizard());
		// ---- ChIP-seq ----
		JMenu chipSeq = new JMenu("ChIP-seq");
		addItem(data, "Load CEL Files...", e -> loadCelFiles());
		addItem(chipSeq, "Load ChIP-seq Data...", e -> loadChipSeq());
		addItem(chipSeq, "Fetch Sequences Around Peaks...", e -> fetchChipSeqSequences());
		addItem(chipSeq, "Expression Distribution of Targets...", e -> chipSeqDistrib());
		addItem(chipSeq, "Enrichment of Groups for Targets...", e -> chipSeqEnrichment());
		addItem(chipSeq, "Intersect Groups with Targets...", e -> chipSeqIntersection());
		// ---- Visualization ----
		JMenu vis = new JMenu("Visualization");
		addItem(vis, "Display Preferences...", e -> displayPrefs());
		addItem(vis, "PCA on Probes", e -> pca(false));
		addItem(vis, "PCA on Conditions", e -> pca(true));
		addItem(vis, "Scatter Plot...", e -> scatterPlot());
		// ---- Search ----
		JMenu search = new JMenu("Search");
		addItem(search, "Search Genes from File...", e -> searchGenes());
		addItem(search, "Genes of Interest...", e -> genesOfInterest());
		// Only menus holding at least one item go on the bar, so a family whose items are removed
		// disappears instead of showing empty.
		for (JMenu m : new JMenu[]{file, data, preproc, clust, biclust, networks, diffExp, groupAnal, chipSeq, vis, search}) {
			if (m.getItemCount() > 0)
				bar.add(m);
		}
		setJMenuBar(bar);
	}

	private static void addItem(JMenu inMenu, String inText, ActionListener inAction) {
		// JMenu.add returns the item it added, so the listener is attached to the item that is now
		// in the menu.
		inMenu.add(new JMenuItem(inText)).addActionListener(inAction);
	}

	// ---- Session/File ----

	/** An empty session for the organism chosen. */
	private void newSession() {
		MainData md = engine.getMainData();
		// The organism last chosen, kept in the preferences, is the one the dialog preselects.
		OrganismInfo org = md.getOrgInfo(prefs.getProperty(Preferences.ORGANISM, ""));
		// The type argument is given explicitly so that D is NewSessionDlg: both lambdas are
		// implicitly typed, and without it the OK handler could not call the dialog's getters. The
		// instance initializer of the anonymous subclass adds the OK and Cancel panel.
		showDlg(this.<NewSessionDlg>ask(l -> new NewSessionDlg(this, org, ConstStrs.DEFAULT_SESSION_NAME, md.getOrgsHash().values(),
				"New Session", l, OK_CANCEL) {{
					addActionsPanel();
				}}, dlg -> {
			// With no organism chosen, the stored preference is kept and the engine gets null.
			String orgName = dlg.getOrganism() == null ? null : dlg.getOrganism().getName();
			if (orgName != null)
				prefs.setProperty(Preferences.ORGANISM, orgName);
			// refreshTree runs next, rebuilding the tree for the new session and closing every tab
			// whose data is no longer in it.
			engine.newSession(orgName, dlg.getDataName());
			refreshTree();
		}));
	}

	/** Opens a saved session in place of the current one. */
	private void openSession() {
		// The file dialog starts at the session file saved or opened last.
		String path = choosePath(lastFile(Preferences.SESSION_FILE), "Open Session", false);
		if (path == null)
			return;
		// The path is remembered before loading, so it is kept even if the load fails.
		prefs.addPropVal(Preferences.SESSION_FILE, path, MAX_PREV_FILES);
		// The window is passed twice because it serves as both of the listeners that
		// engine.openSession takes. After a successful load, the study the engine made active is
		// shown if there is one.
		runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.openSession(path, this, this), () -> {
			String study = engine.getActiveStudyName();
			if (study != null)
				showData(engine.getMainData().getStudy(study));
		});
	}

	/**
	 * Saves the session (".zip" is added to a name without a session suffix). A study whose
	 * file has missing values, since estimated, is first saved with its values into a file the
	 * user names, for the session reads its studies again from their files.
	 */
	private void saveSession() {
		// The file dialog proposes the session file used last.
		String path = choosePath(lastFile(Preferences.SESSION_FILE), "Save Session", true);
		if (path == null)
			return;
		// A name ending in neither legal session suffix gets the first one appended; a name that
		// already ends in one is kept as typed.
		if (!path.endsWith(ConstStrs.LEGAL_SESSION_SUFFIX[0]) && !path.endsWith(ConstStrs.LEGAL_SESSION_SUFFIX[1]))
			path += ConstStrs.LEGAL_SESSION_SUFFIX[0];
		// path was reassigned above, so the job's lambdas cannot capture it; this copy is
		// effectively final.
		String file = path;
		prefs.addPropVal(Preferences.SESSION_FILE, file, MAX_PREV_FILES);
		Hashtable<String, String> dataFiles = new Hashtable<String, String>();
		// Only studies read from a file with missing values, whose data now has none because the
		// values were estimated, need a new file holding those values.
		for (Object data : engine.getMainData().getSessionDataList()) {
			if (data instanceof PreprocGEData && ((PreprocGEData)data).isMissingValsInStudyFile()
					&& !((PreprocGEData)data).getRawData().containsMissingVals()) {
				PreprocGEData study = (PreprocGEData)data;
				// The replacement inserts "_estimated" before the last extension of the study
				// file's name. For example, "expr.txt" becomes "expr_estimated.txt", "data.tar.gz"
				// becomes "data.tar_estimated.gz", and a name with no extension just gets the
				// suffix.
				String dataFile = choosePath(study.getRawData().getStudyFileName().replaceFirst("(\\.\\w+)?$", "_estimated$1"),
						"Save " + study.getName() + " with its missing values estimated", true);
				// A cancelled file dialog only warns; the session is still saved, without a file
				// for that study.
				if (dataFile == null)
					deliverMsg(ConstStrs.MISSING_VALS_NOT_SAVED, JOptionPane.WARNING_MESSAGE);
				else
					dataFiles.put(study.getName(), dataFile);
			}
		}
		// The studies' files are written first, in the background; the first failure stops the job
		// before the session itself is saved, and runJob then shows the engine's error.
		runJob(ConstStrs.STATUS_SAVING, () -> {
			for (String study : dataFiles.keySet()) {
				if (!engine.saveStudyWithEstimatedValues(study, dataFiles.get(study)))
					return false;
			}
			return engine.saveSession(file);
		}, () -> statusLine.setText("Session saved in " + file));
	}

	/** Opens (or brings forward) the view of the study or solution selected in the session tree. */
	private void showSelectedData() {
		Item item = selectedItem();
		if (item != null)
			showData(item.data);
	}

	/** Saves the preferences and closes the program's windows. */
	private void exitProgram() {
		// The preferences are written first, so the recent files and choices survive even if
		// disposing the windows fails.
		prefs.savePrefs(prefsFile);
		// the views' own windows (promoters, locations, charts) close with the program
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Writes the active study, as preprocessed, into a file. */
	private void saveData() {
		// hasStudy shows its own message when there is no active study.
		if (!hasStudy())
			return;
		// The save dialog starts in the folder of the preprocessed file saved last.
		showDlg(ask(l -> new SaveFileDlg(this, l, "Save Data", lastDir(Preferences.PREPROC_GE_STUDY_FILE)), dlg -> {
			String file = dlg.getSelectedPath();
			prefs.addPropVal(Preferences.PREPROC_GE_STUDY_FILE, file, MAX_PREV_FILES);
			runJob(ConstStrs.STATUS_SAVING, () -> engine.writeActiveStudyIntoFile(file, true), () -> statusLine.setText("Data saved in " + file));
		}));
	}

	/** Writes the clustering whose view is in front, by probe IDs or as gene sets. */
	private void saveClustSol() {
		// The data of the front tab, read through its VIEW_DATA property; null when no tab is
		// open.
		Object data = viewTabs.getSelectedComponent() == null ? null
				: ((JComponent)viewTabs.getSelectedComponent()).getClientProperty(VIEW_DATA);
		// instanceof is false for null, so this one message covers both "no tab" and "a tab that
		// is not a clustering".
		if (!(data instanceof ClusteringSol)) {
			deliverMsg("Show the clustering solution to save first.", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		ClusteringSol sol = (ClusteringSol)data;
		showDlg(ask(l -> new SaveClustSolDlg(this, l, "Save " + sol.getName(), lastDir(Preferences.CLUST_SOL_FILE)), dlg -> {
			String file = dlg.getSelectedPath();
			// Whether the clusters are written by probe IDs or as gene sets is read now, because
			// ask disposes the dialog right after this handler returns.
			boolean asSets = dlg.getSaveAsGeneSets();
			prefs.addPropVal(Preferences.CLUST_SOL_FILE, file, MAX_PREV_FILES);
			runJob(ConstStrs.STATUS_SAVING, () -> engine.saveClustSol(file, sol.getKey(), asSets),
					() -> statusLine.setText(sol.getName() + " saved in " + file));
		}));
	}

	/** Saves the chosen parts of the view in front as image files in a folder. */
	private void saveViewAsImg() {
		// getSelectedComponent is null with no tabs, and instanceof on null is false, so an empty
		// tab pane gets the same message as a view that cannot be saved as images.
		if (!(viewTabs.getSelectedComponent() instanceof DisplayPanel)) {
			deliverMsg(ConstStrs.NO_OPEN_VIEWS, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		DisplayPanel view = (DisplayPanel)viewTabs.getSelectedComponent();
		// A plain view is saved as one image named by its tab title.
		String title = viewTabs.getTitleAt(viewTabs.getSelectedIndex());
		// Only a ComplexedView has named parts to choose from; any other view passes null.
		showDlg(ask(l -> new SaveAsImgDlg(this, l, view instanceof ComplexedView ? ((ComplexedView)view).getSubviewNames() : null,
				ComplexedView.FORMAT_NAMES, lastFile(Preferences.IMAGE_FILE)), dlg -> {
			String dir = dlg.getSelDirPath();
			prefs.addPropVal(Preferences.IMAGE_FILE, dir, MAX_PREV_FILES);
			// saveImages runs on the event thread, not as a job, so the window waits until the
			// images are written.
			imagesSaved(saveImages(view, dlg.getSelViews(), title, dlg.getSelFormat(), dir), dir);
		}));
	}

	/** Saves every open view as images, each in a sub-folder named by its tab. */
	private void saveAllTabs() {
		// With no tabs there is nothing to save, and the folder dialog is not opened.
		if (viewTabs.getTabCount() == 0) {
			deliverMsg(ConstStrs.NO_OPEN_VIEWS, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		showDlg(ask(l -> new SaveAllDlg(this, l, ComplexedView.FORMAT_NAMES, lastFile(Preferences.IMAGE_FILE)), dlg -> {
			String dir = dlg.getSelDirPath();
			prefs.addPropVal(Preferences.IMAGE_FILE, dir, MAX_PREV_FILES);
			boolean ok = true;
			// Each view goes into its own sub-folder named by the tab title. With a folder "out"
			// and tabs "A" and "B", the images go into out/A and out/B.
			for (int i = 0; i < viewTabs.getTabCount(); i++) {
				Component view = viewTabs.getComponentAt(i);
				// Tabs that are not DisplayPanels are skipped. The non-short-circuit &= still
				// saves every later view after a failure and reports one overall result.
				if (view instanceof DisplayPanel)
					ok &= saveImages((DisplayPanel)view, view instanceof ComplexedView ? Arrays.asList(((ComplexedView)view).getSubviewNames())
							: null, viewTabs.getTitleAt(i), dlg.getSelFormat(), new File(dir, viewTabs.getTitleAt(i)).getPath());
			}
			imagesSaved(ok, dir);
		}));
	}

	/**
	 * Saves the named parts of a view (a ComplexedView), or a plain view whole under its title, as
	 * image files in the folder, which is made if missing.
	 */
	private static boolean saveImages(DisplayPanel inView, List inNames, String inTitle, String inFormat, String inDir) {
		// mkdirs also makes missing parent folders, and it does nothing when the folder already
		// exists.
		File dir = new File(inDir);
		dir.mkdirs();
		// A view that is not a ComplexedView is saved whole, under inTitle, in the chosen format.
		if (!(inView instanceof ComplexedView))
			return inView.saveImageToFile(new File(dir, inTitle).getPath(), 100, DisplayPanel.getFormatType(inFormat));
		// The names are copied into a new ArrayList, and the folder path ends in a separator so
		// the view can append its own file names.
		return ((ComplexedView)inView).saveAsImg(new ArrayList(inNames), inFormat, dir.getPath() + File.separator);
	}

	/**
	 * One outcome message for both image savers: the status line on success, an error dialog
	 * otherwise.
	 */
	private void imagesSaved(boolean inOk, String inDir) {
		if (inOk)
			statusLine.setText("Images saved in " + inDir);
		else
			deliverMsg("Failed saving the images into " + inDir, JOptionPane.ERROR_MESSAGE);
	}

	// ---- Data loading ----

	/** Loads an expression study (LoadStudyDlg, with its advanced settings) and shows it. */
	private void loadStudy() {
		MainData md = engine.getMainData();
		// The session's organism, else the one last chosen; the same rule as sessionOrg.
		OrganismInfo org = md.getOrgInfo() != null ? md.getOrgInfo() : md.getOrgInfo(prefs.getProperty(Preferences.ORGANISM, ""));
		// Kept paths are ordered oldest first, so the last one is proposed as the file to load.
		String[] prevFiles = prefs.getPropVals(Preferences.GE_STUDY_FILE);
		ParsingConfig parsConf = prefs.getStudyParsingConfig();
		// The dialog starts from the last data type, scale, parsing configuration and
		// missing-value method kept in the preferences; prefInt falls back to the given default
		// when a value is missing or not a number.
		LoadStudyDlg dlg = ask(l -> new LoadStudyDlg(this, org, md.getOrgsHash().values(),
				prevFiles == null ? null : new File(prevFiles[prevFiles.length - 1]), prefInt(Preferences.GE_DATA_TYPE, 1),
				prefInt(Preferences.GE_DATA_SCALE, -1), parsConf == null ? new ParsingConfig() : parsConf,
				prefInt(Preferences.MISSING_VALUE_EST_METHOD, Constants.MANUAL_MISSING_VAL_ESTIMATION), Float.NaN, l,
				ConstStrs.MISSING_VAL_INDICATORS, false, false, prefs), d -> {
			// Every value is read here, on the event thread, because ask disposes the dialog as
			// soon as this handler returns and the job runs later.
			String orgName = d.getOrganism() == null ? null : d.getOrganism().getName();
			String file = d.getRawFileName(), conv = d.getConvFileName();
			int type = d.getDataSubType(), scale = d.getDataScale(), missEst = d.getMissingValsEstimationPolicy();
			float missVal = d.getMissingValsReplacementValue();
			ParsingConfig conf = d.getParsConf();
			String name = d.getDataName();
			Hashtable series = d.getCondSubsetsHash();
			boolean symAutoFill = d.is_symAutoFill(), detCalls = d.isDetectionCall();
			// The choices are stored before the job runs, so they are kept even if loading fails.
			prefs.addPropVal(Preferences.GE_STUDY_FILE, file, MAX_PREV_FILES);
			if (conv != null && !conv.equals(""))
				prefs.addPropVal(Preferences.GENE_ID_CONV_FILE, conv, MAX_PREV_FILES);
			if (orgName != null)
				prefs.setProperty(Preferences.ORGANISM, orgName);
			prefs.setProperty(Preferences.GE_DATA_TYPE, "" + type);
			prefs.setProperty(Preferences.GE_DATA_SCALE, "" + scale);
			prefs.setProperty(Preferences.MISSING_VALUE_EST_METHOD, "" + missEst);
			prefs.setStudyParsingConfig(conf);
			// The settings are also recorded per file, as a StudyLoadInfo.
			prefs.addStudyLoadInfo(new StudyLoadInfo(file, conv, orgName, type, scale, conf));
			// engine.loadStudy reports success with the int 0; the view shown afterwards is
			// whichever study the engine has made active.
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadStudy(type, scale, name, null, file, conv, orgName, series,
					conf, Float.NEGATIVE_INFINITY, symAutoFill, missEst, missVal, detCalls) == 0,
					() -> showData(engine.getMainData().getStudy(engine.getActiveStudyName())));
		});
		// The combos get their recent files after the dialog is built and before it is shown;
		// MAX_PREV_FILES limits how many are added.
		dlg.addValsToCombo(prevFiles, LoadStudyDlg.RAW_DATA_FILE_FIELD, MAX_PREV_FILES);
		dlg.addValsToCombo(prefs.getPropVals(Preferences.GENE_ID_CONV_FILE), LoadStudyDlg.CONV_FILE_FIELD, MAX_PREV_FILES);
		showDlg(dlg);
	}

	/** Loads auxiliary data, which the clustering views show in their auxiliary tabs. */
	private void loadAuxData() {
		showDlg(ask(l -> new LoadAuxDataDlg(this, "Auxiliary Data", lastDir(Preferences.GE_STUDY_FILE),
				prefInt(Preferences.GE_DATA_TYPE, 1), -1, l), dlg -> {
			String name = dlg.getDataName(), file = dlg.getDataFilePath();
			int type = dlg.getDataSubType(), scale = dlg.getDataScale() - 1; // the dialog counts scales from 1
			// Only the newest auxiliary data set, the last one in the list, is added to each open
			// clustering view, followed by dataChanged(null) to redraw it. Views opened later get
			// every auxiliary set in createView.
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadAuxData(name, type, scale, file), () -> {
				List<PreprocGEData> aux = engine.getMainData().getAuxilaryDataSets();
				for (int i = 0; i < viewTabs.getTabCount(); i++) {
					if (viewTabs.getComponentAt(i) instanceof ClustSolView) {
						ClustSolView view = (ClustSolView)viewTabs.getComponentAt(i);
						view.addAuxilaryData(aux.get(aux.size() - 1));
						view.dataChanged(null);
					}
				}
				statusLine.setText("Auxiliary data loaded: " + name);
			});
		}));
	}

	/** Loads gene groups; their view lists the groups, and a group chosen shows its genes. */
	private void loadGeneSets() {
		// The dialog proposes a tab as the column delimiter of the gene-groups file.
		LoadGeneSetsDlg dlg = ask(l -> new LoadGeneSetsDlg(this, l, sessionOrg(), engine.getMainData().getOrgsHash().values(), null, "\t"), d -> {
			String org = d.getOrganism() == null ? null : d.getOrganism().getName();
			String name = d.getDataName(), file = d.getSelectedPath(), conv = d.getConvFilePath(), delim = d.getDelimiter();
			prefs.addPropVal(Preferences.GENE_SET_FILE, file, MAX_PREV_FILES);
			StringBuffer key = new StringBuffer();
			// An empty conversion-file path is passed as null. The engine writes the new
			// solution's key into key during the job, and the follow-up step reads it on the event
			// thread.
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadGeneSetsData(name, file, conv == null || conv.equals("") ? null : conv,
					org, delim, key) == 0, () -> showData(engine.getMainData().getSolution(key.toString())));
		});
		dlg.addValsToCombo(prefs.getPropVals(Preferences.GENE_SET_FILE), LoadGeneSetsDlg.FILE_FIELD, MAX_PREV_FILES);
		showDlg(dlg);
	}

	/** Loads gene ranks (gene ID, rank a line) and lists them. */
	private void loadGeneRanks() {
		LoadGeneRanksDlg dlg = ask(l -> new LoadGeneRanksDlg(this, sessionOrg(), "Gene Ranks", lastDir(Preferences.GENE_RANKS_FILE),
				engine.getMainData().getOrgsHash().values(), "Load Gene Ranks", l), d -> {
			String org = d.getOrganism() == null ? null : d.getOrganism().getName();
			// this dialog checks no file: an empty one is refused by the reader, and a file is kept once read
			String name = d.getDataName(), file = d.getSelectedPath() == null ? "" : d.getSelectedPath();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadGeneRanks(name, file, org, key), () -> {
				prefs.addPropVal(Preferences.GENE_RANKS_FILE, file, MAX_PREV_FILES);
				showData(engine.getMainData().getSolution(key.toString()));
			});
		});
		// The recent files are offered only when some are kept.
		if (prefs.getPropVals(Preferences.GENE_RANKS_FILE) != null)
			dlg.addPrevFiles(prefs.getPropVals(Preferences.GENE_RANKS_FILE));
		showDlg(dlg);
	}

	/** Loads a similarity matrix (plain, .zip or .gz) and shows it. */
	private void loadSimData() {
		LoadSimDataDlg dlg = ask(l -> new LoadSimDataDlg(this, l, sessionOrg(), engine.getMainData().getOrgsHash().values(), null), d -> {
			String org = d.getOrganism() == null ? null : d.getOrganism().getName();
			String name = d.getDataName(), file = d.getSelectedPath();
			prefs.addPropVal(Preferences.SIM_FILE, file, MAX_PREV_FILES);
			// Engine.compressionOf picks the reader from the file's extension; the view is then
			// looked up by the data name given in the dialog.
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadSimilarityMatrix(name, org, file, Engine.compressionOf(file)),
					() -> showData(engine.getMainData().getSimMatrix(name)));
		});
		dlg.addValsToCombo(prefs.getPropVals(Preferences.SIM_FILE), LoadSimDataDlg.FILE_FIELD, MAX_PREV_FILES);
		showDlg(dlg);
	}

	/** Loads an interaction network (SIF; plain, .zip or .gz) and shows its counts. */
	private void loadInteractions() {
		// The file dialog starts at the network file loaded last.
		String file = choosePath(lastFile(Preferences.INTERACTIONS_FILE), "Load Interaction Network", false);
		if (file == null)
			return;
		prefs.addPropVal(Preferences.INTERACTIONS_FILE, file, MAX_PREV_FILES);
		// loadNetwork skips reading when this path is the network already loaded, so choosing the
		// same file again only brings its view forward.
		runJob(ConstStrs.STATUS_LOADING_DATA, () -> loadNetwork(file), () -> showData(engine.getMainData().getInteractionsMap()));
	}

	/** Loads a saved clustering of the active study (LoadSolDlg, LoadClustSolOp). */
	private void loadClustSol() {
		if (!hasStudy())
			return;
		// A clustering is loaded onto the active study, which hasStudy checked just above.
		LoadSolDlg dlg = ask(l -> new LoadSolDlg(this, l, "Load Clustering Solution", lastDir(Preferences.CLUST_SOL_FILE)), d -> {
			String file = d.getSelectedPath(), comments = d.getComments();
			prefs.addPropVal(Preferences.CLUST_SOL_FILE, file, MAX_PREV_FILES);
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadClustSol(file, comments, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		});
		if (prefs.getPropVals(Preferences.CLUST_SOL_FILE) != null)
			dlg.addPrevFiles(prefs.getPropVals(Preferences.CLUST_SOL_FILE));
		showDlg(dlg);
	}

	/** Downloads an organism's data into ./organisms/&lt;org&gt;/. */
	private void downloadOrgData() {
		showDlg(ask(l -> new OrgDataDownloadDlg(this, l, engine.getMainData().getOrgNames()), dlg -> {
			String org = dlg.getOrgName();
			runJob(ConstStrs.STATUS_PROCESSING, () -> engine.downloadOrgData(org),
					() -> statusLine.setText("The data of " + org + " are in " + ConstStrs.location + ConstStrs.orgFilesLoc + org));
		}));
	}

	/** The session's organism, else the one last chosen. */
	private OrganismInfo sessionOrg() {
		// Falls back to the organism kept in the preferences when the session has none yet.
		MainData md = engine.getMainData();
		return md.getOrgInfo() != null ? md.getOrgInfo() : md.getOrgInfo(prefs.getProperty(Preferences.ORGANISM, ""));
	}

	// ---- Preprocessing ----

	/** Flooring at a value, or at a percentile (1-100) of the active study's values (FlooringDlg). */
	private void floorData() {
		if (!hasStudy())
			return;
		PreprocGEData study = preprocStudy();
		FlooringDlg dlg = ask(l -> new FlooringDlg(this, l), d -> {
			// A percentile is turned into a value here, on the event thread, from the study's
			// current data; only that value is stored and passed on. For example, 5 would floor at
			// the value below which five percent of the data lie.
			float floor = d.isFlooringByPerc() ? PercentileCalc.calcPercentile(d.getFloorPerc(), study, false) : d.getFloorVal();
			prefs.setProperty(Preferences.FLOOR_VALUE, "" + floor);
			// The flooring runs through preprocStep, which checks the active study again and
			// redraws its view afterwards.
			preprocStep(() -> engine.floorData(floor));
		});
		// The floor used last, kept as text, is proposed again.
		if (prefs.getProperty(Preferences.FLOOR_VALUE) != null)
			dlg.setPrevVals(Float.parseFloat(prefs.getProperty(Preferences.FLOOR_VALUE)));
		showDlg(dlg);
	}

	/** Fold-change filter against a condition, the row's minimum or (relative data) the reference. */
	private void filterByFoldChange() {
		if (!hasStudy())
			return;
		PreprocGEData study = preprocStudy();
		// The last argument is true only for ratio data, whose rows can be compared with the
		// reference instead of a condition.
		showDlg(ask(l -> new FilterFoldDlg(this, l, study.getConditionTitles(), study.getExpDataType() == Constants.RELATIVE_VALS_DATA),
				dlg -> {
					float fold = dlg.getExpFoldChange();
					int conds = dlg.getExpNumOfDifferencialConds();
					String base = dlg.getSelBaseArray();
					// The number of conditions a probe must change in and the base condition are
					// read now, because the dialog is disposed after this handler.
					preprocStep(() -> engine.filterByFoldChange(fold, conds, base));
				}));
	}

	/** Keeps the probes of highest variation. */
	private void filterByVariation() {
		if (!hasStudy())
			return;
		FilterVarDlg dlg = ask(l -> new FilterVarDlg(this, l), d -> {
			int probes = d.getInputExpProbeNum();
			preprocStep(() -> engine.filterByVariation(probes));
		});
		// The number of probes to keep is capped at the study's current probe count.
		dlg.setMaxExpProbeNum(preprocStudy().sizeProbes());
		showDlg(dlg);
	}

	/** Keeps the probes 'Present' in enough conditions (a study loaded with detection calls). */
	private void filterByDetectionCalls() {
		if (!hasStudy())
			return;
		// Filtering needs the detection calls read with the study; without them the user is told
		// so and no dialog opens.
		if (!preprocStudy().isDetectionCallInStudyFile()) {
			deliverMsg(ConstStrs.DETECTION_CALLS_HAVE_NOT_BEEN_LOADED, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		FilterDetectionDlg dlg = ask(l -> new FilterDetectionDlg(this, l), d -> {
			int calls = d.getInputExpectedPcallsNum();
			preprocStep(() -> engine.filterByDetectionCalls(calls));
		});
		// A probe can be 'Present' in at most every condition, so the count is capped at the
		// number of conditions.
		dlg.setMaxExpPcallsNum(preprocStudy().sizeConditions());
		showDlg(dlg);
	}

	/** Keeps the probes listed in a file (by probe ID, gene ID or symbol). */
	private void filterProbesFromFile() {
		if (!hasStudy())
			return;
		String last = lastFile(Preferences.PROBES_FILTER_FILE);
		LoadProbesFilterDlg dlg = ask(l -> new LoadProbesFilterDlg(this, l, "Filter Probes from File",
				last == null ? null : new File(last).getParentFile()), d -> {
			String file = d.getSelectedPath();
			int idType = d.getIDType();
			prefs.addPropVal(Preferences.PROBES_FILTER_FILE, file, MAX_PREV_FILES);
			preprocStep(() -> engine.filterProbesFromFile(file, idType));
		});
		if (last != null)
			dlg.addPrevFiles(prefs.getPropVals(Preferences.PROBES_FILTER_FILE));
		showDlg(dlg);
	}

	/** Keeps the conditions selected (all are at first). */
	private void filterConditions() {
		if (!hasStudy())
			return;
		PreprocGEData study = preprocStudy();
		// Each row of condsBySeries is one series, and the last row holds the conditions of no
		// series.
		showDlg(ask(l -> new ConditionsSelDlg(this, study.getConditionSeries(), condsBySeries(study), true, l), dlg -> {
			String[][] conds = dlg.getCondSel();
			preprocStep(() -> engine.filterConditions(conds));
		}));
	}

	/** The conditions selected become one, their mean, under a new title. */
	private void mergeConditions() {
		if (!hasStudy())
			return;
		PreprocGEData study = preprocStudy();
		showDlg(ask(l -> new ConditionsMergeDlg(this, study.getConditionSeries(), condsBySeries(study), l), dlg -> {
			// The chosen conditions come flattened into one list; the engine replaces them with
			// their mean under the new title.
			String[] conds = dlg.getFlatCondSel();
			String title = dlg.getNewCondTitle();
			preprocStep(() -> engine.mergeConditions(conds, title));
		}));
	}

	/** The conditions in the order the user moves them into. */
	private void reorderConditions() {
		if (!hasStudy())
			return;
		showDlg(ask(l -> new ReorderDlg(this, "Reorder Conditions", preprocStudy().getConditionTitles(), l), dlg -> {
			// The new order is copied into a list the job owns once the dialog is disposed.
			ArrayList<String> order = new ArrayList<String>(dlg.getNewOrder());
			preprocStep(() -> engine.reorderConditions(order));
		}));
	}

	/** The conditions selected of each series divided by its base condition (log taken first if asked). */
	private void divideByBase() {
		if (!hasStudy())
			return;
		PreprocGEData study = preprocStudy();
		// The take-log choice is offered only when the study is not already log2.
		showDlg(ask(l -> new DivByBaseColDlg(this, study.getConditionSeries(), condsBySeries(study), study.getDataScale() != Constants.LOG2_DATA, false, l),
				dlg -> {
					String[] bases = dlg.getBaseConds();
					String[][] conds = dlg.getCondSel();
					boolean takeLog = dlg.getTakeLog();
					// When log is asked for, it runs first, and a failed log skips the division
					// because && short-circuits; both run in one preprocStep, so the view is
					// redrawn once.
					preprocStep(() -> (!takeLog || engine.logData()) && engine.divideByBase(bases, conds));
				}));
	}

	/** Non-linear normalization against a baseline condition or the mean. */
	private void normalizeNonLinearBaseline() {
		if (!hasStudy())
			return;
		showDlg(ask(l -> new NonLinearBaselineNormDlg(this, l, preprocStudy().getConditionTitles()), dlg -> {
			String baseline = dlg.getSelBaselineArr();
			int probes = dlg.getSelProbeSet();
			preprocStep(() -> engine.normalizeNonLinearBaseline(baseline, probes));
		}));
	}

	/** Each probe to mean 0 and standard deviation 1, or to a fixed norm. */
	private void standardizeRows() {
		if (!hasStudy())
			return;
		String[] types = {"Mean 0 and standard deviation 1", "A fixed norm"};
		// showOptionsDlg returns the index of the choice, here 0 or 1, which goes to the engine as
		// the standardization type, or CANCEL.
		int type = RadioOptionsDlg.showOptionsDlg(this, "Standardization", "Standardize each probe to:", types, types[0]);
		if (type != RadioOptionsDlg.CANCEL)
			preprocStep(() -> engine.standardizeRows(type));
	}

	/** One row a gene (by the conversion file), its probes merged as chosen. */
	private void mergeProbesByGenes() {
		if (!hasStudy())
			return;
		// The merge types' names are offered, with the average preselected; the chosen index is
		// what the engine gets.
		int type = RadioOptionsDlg.showOptionsDlg(this, "Merge Probes by Gene", "Merge the probes of a gene by:", MergeType.getNames(),
				MergeType.AVERAGE_CUR.toString());
		if (type != RadioOptionsDlg.CANCEL)
			preprocStep(() -> engine.mergeProbesByGenes(type));
	}

	/**
	 * Runs a preprocessing step (or its undo) of the active study off the event thread; then the
	 * study's view, opened if closed, shows the preprocessed data, redrawn on the event thread.
	 */
	private void preprocStep(Callable<Boolean> inStep) {
		// This check repeats the one made by the handlers, because the log, quantile and undo
		// items call preprocStep directly.
		if (!hasStudy())
			return;
		PreprocGEData study = preprocStudy();
		// The study is captured now, so the step changes and redraws that study even if another
		// becomes active while the job runs.
		runJob(ConstStrs.STATUS_PROCESSING, () -> {
			// The study does not report changes while the step runs off the event thread. The
			// finally block turns reporting back on and shows the study on the event thread, even
			// when the step fails or throws.
			study.setReportChanges(false);
			try {
				return inStep.call();
			}
			finally {
				SwingUtilities.invokeLater(() -> {
					study.setReportChanges(true);
					showData(study);
				});
			}
		}, () -> { });
	}

	/**
	 * The active study; callers check hasStudy first, so here it is not null.
	 */
	private PreprocGEData preprocStudy() {
		return engine.getMainData().getStudy(engine.getActiveStudyName());
	}

	/** The study's conditions by series, then those of no series: the rows of the condition dialogs. */
	private static String[][] condsBySeries(PreprocGEData inStudy) {
		// One row per series, then one row of the conditions in no series. For example, a series A
		// holding c1 and c2 plus a c3 in no series gives {{c1, c2}, {c3}}. With no series at all,
		// the result is a single row of every condition.
		String[] series = inStudy.getConditionSeries();
		String[][] res = new String[series.length + 1][];
		for (int i = 0; i < series.length; i++)
			res[i] = inStudy.getConditionsInSeries(series[i]);
		ArrayList<String> other = new ArrayList<String>();
		for (int j = 0; j < inStudy.sizeConditions(); j++) {
			if (inStudy.getConditionSeries(j) == null)
				other.add(inStudy.getConditionTitle(j));
		}
		// The last row is always present, and it is empty when every condition belongs to some
		// series.
		res[series.length] = other.toArray(new String[other.size()]);
		return res;
	}

	// ---- Clustering ----

	/** CLICK clustering of the active study. */
	private void clusterClick() {
		if (!hasStudy())
			return;
		showDlg(ask(l -> new ClickClustDlg(this, l), dlg -> {
			// The homogeneity value is read before the dialog is disposed; the engine names the
			// new solution in key.
			float hom = dlg.getInputExpHom();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> engine.clusterClick(hom, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		}));
	}

	/** K-means of the active study, K chosen or typed. */
	private void clusterKMeans() {
		if (!hasStudy())
			return;
		// The combo is made editable, so any K can be typed, and is filled with 2 to 20 as quick
		// choices.
		showDlg(ask(l -> new ComboDlg(this, ConstStrs.KMEANS_CLUST, "Number of clusters (K):", l) {
			{
				comboHash.get(COMBO_ID).setEditable(true);
				for (int k = 2; k <= 20; k++)
					comboHash.get(COMBO_ID).addItem("" + k);
			}

			// OK is refused, and the dialog stays open, unless kOf finds a positive whole number.
			public boolean validateInput() {
				if (kOf(this) > 0)
					return true;
				JOptionPane.showMessageDialog(this, ConstStrs.NUM_OF_CLUSTERS_INPUT_ERROR_MSG, "Input Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}, dlg -> {
			// K is read again here; validateInput has already made sure it is positive.
			int k = kOf(dlg);
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> engine.clusterKMeans(k, key), () -> showSolution(key));
		}));
	}

	/** The K of the K-means dialog, -1 if it is no whole number. */
	private static int kOf(ComboDlg inDlg) {
		try {
			// Surrounding blanks are trimmed: " 7 " gives 7. Text such as "abc" or "" makes
			// parseInt throw, and a missing selection makes toString throw; both are caught below
			// and give -1. "0" parses to 0, which validateInput then rejects.
			return Integer.parseInt(inDlg.getSelection().toString().trim());
		}
		catch (RuntimeException e) {
			return -1;
		}
	}

	/** SOM of the active study. */
	private void clusterSOM() {
		if (!hasStudy())
			return;
		showDlg(ask(l -> new SOMClustDlg(this, l), dlg -> {
			// Grid width, height and the number of iterations are all read before the dialog is
			// disposed.
			int width = dlg.getInputGridWidth(), height = dlg.getInputGridHeight(), iters = dlg.getInputNumOfIterations();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> engine.clusterSOM(width, height, iters, key), () -> showSolution(key));
		}));
	}

	/**
	 * Indices 0 (probes), 1 (conditions) and 2 (both), as clusterHierarchical decodes them.
	 */
	private static final String[] HIER_ELEMS = {"Probes", "Conditions", "Probes and conditions"};
	/** in the order of HierarchicalOp's linkage codes */
	private static final String[] LINKAGES = {"Complete linkage", "Single linkage", "Average linkage"};

	/** Hierarchical clustering of the active study's probes and/or conditions, linkage chosen. */
	private void clusterHierarchical() {
		if (!hasStudy())
			return;
		// Both probes and conditions are preselected.
		int elems = RadioOptionsDlg.showOptionsDlg(this, ConstStrs.HIERARCHICAL_CLUSTERING, "Cluster:", HIER_ELEMS, HIER_ELEMS[2]);
		// The linkage is asked for only if the first question was answered; cancelling either one
		// stops here.
		int linkage = elems == RadioOptionsDlg.CANCEL ? RadioOptionsDlg.CANCEL
				: RadioOptionsDlg.showOptionsDlg(this, ConstStrs.HIERARCHICAL_CLUSTERING, "Linkage:", LINKAGES, LINKAGES[2]);
		if (linkage == RadioOptionsDlg.CANCEL)
			return;
		StringBuffer key = new StringBuffer();
		// elems != 1 asks for the probes tree (choices 0 and 2), and elems != 0 for the conditions
		// tree (choices 1 and 2); for example, choice 2 gives true and true. The linkage index
		// follows the order of LINKAGES.
		runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> engine.clusterHierarchical(elems != 1, elems != 0, linkage, key),
				() -> showSolution(key));
	}

	/** Cuts the probes tree of the selected (else the newest) hierarchical solution at a distance. */
	private void partitionTree() {
		// hierarchicalSol already told the user when there is no hierarchical solution, so null
		// just ends here.
		HierarchicalSol sol = hierarchicalSol();
		if (sol != null)
			showDlg(ask(l -> new PartitionTreeDlg(this, l), dlg -> {
				float thresh = dlg.getDisThresh();
				StringBuffer key = new StringBuffer();
				// The threshold is read now; the cut of the tree becomes a new solution, shown
				// when the job ends.
				runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> engine.partitionTree(sol.getKey(), thresh, key), () -> showSolution(key));
			}));
	}

	/** Writes a tree of the selected (else the newest) hierarchical solution to a file (Newick). */
	private void exportTree() {
		HierarchicalSol sol = hierarchicalSol();
		if (sol == null)
			return;
		String last = lastFile(Preferences.TREE_FILE);
		TreeExportDlg dlg = ask(l -> new TreeExportDlg(this, l, last == null ? null : new File(last).getParentFile(),
				sol.isSimMatrixBased(), sol.getProbesHierTree() != null ? 1 : 0), d -> {
			String path = d.getSelectedPath();
			int type = d.getElemType();
			prefs.addPropVal(Preferences.TREE_FILE, path, MAX_PREV_FILES);
			// The path is remembered before the job runs.
			runJob(ConstStrs.STATUS_SAVING, () -> engine.exportTree(sol.getKey(), type, path), () -> statusLine.setText("Tree saved in " + path));
		});
		String[] prevFiles = prefs.getPropVals(Preferences.TREE_FILE);
		if (prevFiles != null)
			dlg.addPrevFiles(prevFiles);
		showDlg(dlg);
	}

	/** The hierarchical solution selected in the session tree, else the active study's newest; null (said) if none. */
	private HierarchicalSol hierarchicalSol() {
		// A hierarchical solution selected in the tree comes first.
		Item item = selectedItem();
		if (item != null && item.data instanceof HierarchicalSol)
			return (HierarchicalSol)item.data;
		List<Solution> sols = engine.getActiveStudyName() == null ? null : engine.getMainData().getAllStudySols(engine.getActiveStudyName());
		// The loop walks the active study's solutions from the end, so the last one added is
		// taken. It starts at -1, and so does not run, when there is no active study or it has no
		// solutions.
		for (int i = sols == null ? -1 : sols.size() - 1; i >= 0; i--) {
			if (sols.get(i) instanceof HierarchicalSol)
				return (HierarchicalSol)sols.get(i);
		}
		deliverMsg("There is no hierarchical clustering solution of the active data.", JOptionPane.INFORMATION_MESSAGE);
		return null;
	}

	/** The probes of the active study most (or least) similar to a reference probe. */
	private void clusterBySimilarity() {
		if (!hasStudy())
			return;
		// The reference probe is chosen from the active study's probe IDs.
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		showDlg(ask(l -> new SimilarityClustDlg(this, study.getProbeIds(), l), dlg -> {
			String ref = dlg.getRefProbeID();
			SimilarityClustOp.SimMeasurement simType = dlg.getSimMeasurement();
			boolean anti = dlg.isDissimilarityRequested();
			int size = dlg.getExpMaxClustSize();
			float thresh = dlg.getSimThresh();
			StringBuffer key = new StringBuffer();
			// The reference probe, similarity measure, dissimilarity flag, maximal size and
			// threshold all go into one engine call; the result is shown by its key.
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> engine.clusterBySimilarity(ref, simType, anti, size, thresh, key),
					() -> showSolution(key));
		}));
	}

	/** Rule-based grouping of the active study (its rules edited in SupervisedClustDefsDlg). */
	private void clusterByRules() {
		if (!hasStudy())
			return;
		// The rule editor is given the condition titles the engine reports for the active study.
		String[] conds = engine.getCondTitles();
		showDlg(ask(l -> new SupervisedClustDlg(this, conds, l), dlg -> {
			String name = dlg.getSolName();
			// The rules are copied into a list the job owns after the dialog is disposed.
			ArrayList<SupervisedClustDefs> defs = new ArrayList<SupervisedClustDefs>(dlg.getClustDefs());
			int minSize = dlg.getMinClustSize();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> engine.clusterByRules(name, defs, minSize, key), () -> showSolution(key));
		}));
	}

	/** Cleans a clustering solution of the active study (the one selected in the session tree first). */
	private void cleanClustSol() {
		if (!hasStudy())
			return;
		// Two parallel lists: the dialog shows the names, and the same index gives the key the
		// engine needs.
		ArrayList<String> names = new ArrayList<String>(), keys = new ArrayList<String>();
		// getAllStudySols may return null; an empty list then takes its place, and the empty check
		// below reports that there are no clusterings.
		for (Solution sol : engine.getMainData().getAllStudySols(engine.getActiveStudyName()) == null ? new ArrayList<Solution>()
				: engine.getMainData().getAllStudySols(engine.getActiveStudyName())) {
			if (sol instanceof ClusteringSol) {
				names.add(sol.getName());
				keys.add(sol.getKey());
			}
		}
		if (names.isEmpty()) {
			deliverMsg(ConstStrs.NO_CLUSTERS_SOLS, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		ClusterCleanDlg dlg = ask(l -> new ClusterCleanDlg(this, names, l), d -> {
			String solKey = keys.get(names.indexOf(d.getSelSolName()));
			float minCorr = d.getMinSim2Center();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> engine.cleanClustSol(solKey, minCorr, key), () -> showSolution(key));
		});
		// A clustering selected in the tree is preselected in the dialog by its name.
		Item item = selectedItem();
		if (item != null && item.data instanceof ClusteringSol)
			dlg.setSelClustSol(item.name);
		showDlg(dlg);
	}

	/** The active study's matrix coloured and ordered by its clustering solutions. */
	private void clusteredMatrix() {
		if (!hasStudy())
			return;
		StringBuffer key = new StringBuffer();
		// Takes no settings: the engine builds the matrix from the study's clusterings and names
		// it in key.
		runJob(ConstStrs.STATUS_PREPARING_TO_DISPLAY, () -> engine.clusteredMatrix(key), () -> showSolution(key));
	}

	/**
	 * Looks the solution up by the key a job wrote and opens its view; a key left empty finds no
	 * solution.
	 */
	private void showSolution(StringBuffer inKey) {
		showData(engine.getMainData().getSolution(inKey.toString()));
	}

	// ---- Biclustering ----

	/** SAMBA biclustering of the active study. */
	private void biclusterSamba() {
		if (!hasStudy())
			return;
		showDlg(ask(l -> new SambaInputDlg(this, l), dlg -> {
			// All of SAMBA's settings are read before the dialog is disposed: the option files,
			// covering all probes, the overlap prior and the hash limits.
			String optFiles = dlg.getOptFilesLoc();
			boolean coverAll = dlg.getFocusAllVars();
			float overlap = dlg.getBicOvelapPriorFactor();
			int resp = dlg.getRespondingGenesToHash(), hashMB = dlg.getMaxHashSizeMB();
			int maxHash = dlg.getMaxHashSize(), minHash = dlg.getMinHashSize();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_RUNNING_BICLUST_ALGO,
					() -> engine.biclusterSamba(optFiles, coverAll, overlap, resp, hashMB, maxHash, minHash, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		}));
	}

	/** ISA biclustering of the active study (R). */
	private void biclusterIsa() {
		if (!hasStudy())
			return;
		StringBuffer key = new StringBuffer();
		// Takes no settings; the engine runs ISA and names the result in key.
		runJob(ConstStrs.STATUS_RUNNING_BICLUST_ALGO, () -> engine.biclusterIsa(key),
				() -> showData(engine.getMainData().getSolution(key.toString())));
	}

	/** Keeps the rows of the shown bicluster table that pass BicTableFilterDlg (and its advanced dialog). */
	private void filterBicTable() {
		// Every tab component is a JComponent, and the cast of a missing tab gives null, which the
		// check below handles.
		JComponent view = (JComponent)viewTabs.getSelectedComponent();
		if (view == null || !(view.getClientProperty(VIEW_DATA) instanceof BiclusteringSol)) {
			deliverMsg("Show the table of a biclustering first.", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		BiclusteringSol sol = (BiclusteringSol)view.getClientProperty(VIEW_DATA);
		showDlg(ask(l -> new BicTableFilterDlg(this, l, attContainers(sol)), dlg -> {
			ArrayList<Integer> inds = new ArrayList<Integer>();
			// The filter runs at once on the event thread, not as a job, and fills inds with the
			// indices of the biclusters kept; when it fails the engine's message is shown and the
			// table is left as it was.
			if (!engine.filterBiclusters(sol.getKey(), dlg.getMinScore(), dlg.getMaxScore(), dlg.getMinProbes(), dlg.getMaxProbes(),
					dlg.getMinConds(), dlg.getMaxConds(), dlg.getSelFuncAnalSol(), dlg.getSelFuncNames(), dlg.getSelPromoterAnalSol(),
					dlg.getSelTFNames(), inds)) {
				deliverMsg(engine.getErrMsg(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			((SortableTablePanel)((JSplitPane)view).getTopComponent()).setData(bicRows(sol, inds));
		}));
	}

	/** The enriched classes (functional analyses) and TFs (promoter analyses) of the biclustering's sets. */
	private ArrayList<GeneSetsAttributesContainer> attContainers(BiclusteringSol inSol) {
		ArrayList<GeneSetsAttributesContainer> res = new ArrayList<GeneSetsAttributesContainer>();
		// Only GO (FuncAnalSol) and PRIMA (PromoterAnalSol) results computed on this very
		// biclustering, whose base-sets key is the biclustering's key, supply attributes for the
		// filter.
		for (Solution s : engine.getMainData().getAllStudySols(inSol.getStudyID())) {
			if (!(s instanceof FuncAnalSol || s instanceof PromoterAnalSol) || !inSol.getKey().equals(((EnrichmentSol)s).getBaseSetsKey()))
				continue;
			EnrichmentSol enr = (EnrichmentSol)s;
			HashMap<String, ArrayList<String>> atts = new HashMap<String, ArrayList<String>>();
			boolean[][] spec = enr.getEnrichmentSpec();
			// spec[i][j] is true when set i is enriched in category j, and each set's name is
			// mapped to its enriched categories. For example, spec {{true, false}, {false, false}}
			// with categories {X, Y} maps the first set to [X] and the second to [].
			for (int i = 0; i < spec.length; i++) {
				ArrayList<String> cats = new ArrayList<String>();
				for (int j = 0; j < spec[i].length; j++)
					if (spec[i][j])
						cats.add(enr.getCategoryNames()[j]);
				atts.put(enr.getBaseSets().getSet(i).getName(), cats);
			}
			// The attribute type follows the solution's class: GO functions or TF binding.
			res.add(new GeneSetsAttributesContainer(enr.getName(),
					s instanceof FuncAnalSol ? ExperimentalDataType.GO_FUNCTION : ExperimentalDataType.TF_BINDING, atts));
		}
		return res;
	}

	/** Loads a saved biclustering (LoadSolDlg) onto the active study. */
	private void loadBiclustSol() {
		if (!hasStudy())
			return;
		String last = lastFile(Preferences.BICLUST_SOL_FILE);
		// The dialog starts in the folder of the biclustering file used last.
		LoadSolDlg dlg = ask(l -> new LoadSolDlg(this, l, "Load Biclustering", last == null ? null : new File(last).getParentFile()), d -> {
			String file = d.getSelectedPath(), comments = d.getComments();
			prefs.addPropVal(Preferences.BICLUST_SOL_FILE, file, MAX_PREV_FILES);
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadBiclustSol(file, comments, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		});
		if (prefs.getPropVals(Preferences.BICLUST_SOL_FILE) != null)
			dlg.addPrevFiles(prefs.getPropVals(Preferences.BICLUST_SOL_FILE));
		showDlg(dlg);
	}

	/** Saves the biclustering shown (or selected in the session tree). */
	private void saveBiclustSol() {
		JComponent view = (JComponent)viewTabs.getSelectedComponent();
		Item item = selectedItem();
		// A biclustering in the front tab is saved first; otherwise the item selected in the tree
		// is used when it is one.
		Object data = view != null && view.getClientProperty(VIEW_DATA) instanceof BiclusteringSol ? view.getClientProperty(VIEW_DATA)
				: item == null ? null : item.data;
		if (!(data instanceof BiclusteringSol)) {
			deliverMsg("Show or select a biclustering first.", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The save dialog proposes the biclustering file used last.
		String path = choosePath(lastFile(Preferences.BICLUST_SOL_FILE), "Save Biclustering", true);
		if (path == null)
			return;
		prefs.addPropVal(Preferences.BICLUST_SOL_FILE, path, MAX_PREV_FILES);
		runJob(ConstStrs.STATUS_SAVING, () -> engine.saveBiclustSol(path, ((BiclusteringSol)data).getKey()),
				() -> statusLine.setText("Biclustering saved in " + path));
	}

	// ---- Networks ----

	/** MATISSE modules of the active study on the network chosen (the one loaded, if any). */
	private void clusterMatisse() {
		if (!hasStudy())
			return;
		// The dialog proposes the network already loaded, if any.
		MatisseDlg dlg = ask(l -> new MatisseDlg(this, engine.getMainData().getInteractionFilePath(), l), d -> {
			float beta = d.getBeta();
			int max = d.getMaxModuleSize(), min = d.getMinModuleSize();
			String net = d.getNetworkPath();
			StringBuffer key = new StringBuffer();
			// The chosen network is loaded inside the same job, and MATISSE runs only if that load
			// succeeds, since && short-circuits.
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> loadNetwork(net)
					&& engine.clusterMatisse(beta, max, min, MatisseOp.FRONT_NODES_FILTERED_DATA, null, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		});
		// Starting values for the dialog's fields, set before it is shown.
		dlg.setBeta(0.95f);
		dlg.setMaxModuleSize(100);
		dlg.setMinModuleSize(0);
		showDlg(dlg);
	}

	/**
	 * DEGAS modules dysregulated in the case conditions against the controls, on the network
	 * chosen; k from 10 to 50 by 10 and L a tenth of the cases, as DegasOp takes by default.
	 */
	private void clusterDegas() {
		if (!hasStudy())
			return;
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		String[] series = study.getConditionSeries();
		// One row of conditions per series plus a last row holding the conditions of no series,
		// which the engine returns for a null series.
		String[][] conds = new String[series.length + 1][];
		for (int i = 0; i < series.length; i++)
			conds[i] = study.getConditionsInSeries(series[i]);
		conds[series.length] = study.getConditionsInSeries(null);
		showDlg(ask(l -> new DegasDlg(this, engine.getMainData().getInteractionFilePath(), conds, series, l), d -> {
			String[] cases = d.getCaseConds(), controls = d.getControlConds();
			float sig = d.getSigThresh(), ratio = d.getDysregRatio();
			DegasFinder.DegasAlgorithm alg = d.getOptAlg();
			DegasFinder.DysregulationDirection dir = d.getDirection();
			int maxModules = d.getMaxModules();
			String net = d.getNetworkPath();
			StringBuffer key = new StringBuffer();
			// L is a tenth of the cases, rounded up: 25 cases give 3 and 5 cases give 1. The
			// network is loaded first, and DEGAS runs only if that succeeds.
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> loadNetwork(net) && engine.clusterDegas(cases, controls, sig, ratio,
					alg, dir, maxModules, 10, 50, 10, (int)Math.ceil(cases.length * 0.1), key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		}));
	}

	/** Loads the network file unless it is the one loaded (compression by its extension). */
	private boolean loadNetwork(String inPath) {
		MainData md = engine.getMainData();
		// The same path as the network already loaded returns true with no reading, so the
		// algorithms that load their network each time reuse it.
		if (md.getInteractionsMap() != null && inPath.equals(md.getInteractionFilePath()))
			return true;
		// Any other path replaces the loaded network, with the compression taken from the file's
		// extension.
		return engine.loadInteractionsMap(inPath, Engine.compressionOf(inPath), null);
	}

	// ---- Differential expression ----

	/** Two-group t-test; the active study keeps the probes found, their up/down groups open. */
	private void diffExpTTest() {
		if (!hasStudy())
			return;
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		// The dialog is given the conditions by series, for building the two groups, and starts
		// from p-value 0.05 with FDR correction; the last argument is true unless the data are
		// ratios.
		TTestDlg dlg = ask(l -> new TTestDlg(this, l, condsBySeries(study), study.getConditionSeries(), DiffExpDlg.DIFFERENTIAL,
				0.05f, TTestDlg.FDR_MTC, study.getExpDataType() != Constants.RELATIVE_VALS_DATA), d -> {
			String[][] groups = {d.getFirstGroupConds(), d.getSecondGroupConds()};
			// Filtering is by p-value or by a number of probes. Filtering by p-value leaves the
			// number uncapped (Integer.MAX_VALUE), and filtering by number makes the p-value
			// threshold 1, so only the chosen criterion limits the result.
			boolean byPVal = d.howToFilter() == TTestDlg.BY_PVAL;
			float pVal = byPVal ? d.getThreshPVal() : 1f, sigThresh = d.getSigGEValThresh(), minFC = d.getMinExpFC();
			int dir = d.getDirectionSel(), mtc = d.getCorrectionSel(), num = byPVal ? Integer.MAX_VALUE : d.getNumOfSurvivers();
			int perc = d.getSigValsPerc();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> engine.diffExpTTest(groups, dir, pVal, mtc, num, perc, sigThresh,
					minFC, key), () -> showDiffExp(study, key));
		});
		// The number of surviving probes is capped at the study's probe count.
		dlg.setMaxExpProbeNum(study.sizeProbes());
		showDlg(dlg);
	}

	/** Two-group Wilcoxon rank-sum test, shown as the t-test. */
	private void diffExpRanksum() {
		if (!hasStudy())
			return;
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		RanksumTestDlg dlg = ask(l -> new RanksumTestDlg(this, l, condsBySeries(study), study.getConditionSeries(),
				DiffExpDlg.DIFFERENTIAL, 0.05f, RanksumTestDlg.FDR_MTC, study.getExpDataType() != Constants.RELATIVE_VALS_DATA), d -> {
			String[][] groups = {d.getFirstGroupConds(), d.getSecondGroupConds()};
			// The same two filtering modes as in the t-test: the criterion not chosen is set so
			// that it limits nothing.
			boolean byPVal = d.howToFilter() == RanksumTestDlg.BY_PVAL;
			float pVal = byPVal ? d.getThreshPVal() : 1f, sigThresh = d.getSigGEValThresh(), minFC = d.getMinExpFC();
			int dir = d.getDirectionSel(), mtc = d.getCorrectionSel(), num = byPVal ? Integer.MAX_VALUE : d.getNumOfSurvivers();
			int perc = d.getSigValsPerc();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> engine.diffExpRanksum(groups, dir, pVal, mtc, num, perc, sigThresh,
					minFC, key), () -> showDiffExp(study, key));
		});
		// The number of surviving probes cannot exceed the study's probe count.
		dlg.setMaxExpProbeNum(study.sizeProbes());
		showDlg(dlg);
	}

	/** SAM (R) over two or more groups; the direction applies to two groups only. */
	private void diffExpSam() {
		if (!hasStudy())
			return;
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		showDlg(ask(l -> new SamDlg(this, l, condsBySeries(study), study.getConditionSeries(), DiffExpDlg.DIFFERENTIAL, 0.05f,
				study.sizeProbes(), study.getExpDataType() != Constants.RELATIVE_VALS_DATA), d -> {
			// The groups come in the dialog's order; a group may hold any number of conditions,
			// and SAM takes two or more groups.
			OrderedHash<String, Object[]> condGroups = d.getCondGroups();
			String[][] groups = new String[condGroups.size()][];
			int g = 0;
			for (String name : condGroups.getOrderedKeys()) {
				Object[] conds = condGroups.get(name);
				// The conditions are copied from Object[] into String[]; an element that is not a
				// String would make the copy throw ArrayStoreException.
				groups[g++] = Arrays.copyOf(conds, conds.length, String[].class);
			}
			boolean byFdr = d.howToFilter() == SamDlg.FILTER_BY_FDR;
			float fdr = byFdr ? d.getThreshFDR() : 1f, sigThresh = d.getSigGEValThresh(), minFC = d.getMinExpFC();
			// Math.max raises any direction below DIFFERENTIAL to DIFFERENTIAL. Filtering by FDR
			// leaves the count uncapped, and filtering by count makes the FDR threshold 1.
			int dir = Math.max(DiffExpDlg.DIFFERENTIAL, d.getDirectionSel()), num = byFdr ? Integer.MAX_VALUE : d.getNumOfSurvivers();
			int perc = d.getSigValsPerc();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> engine.diffExpSam(null, groups, dir, fdr, num, perc, sigThresh, minFC,
					key), () -> showDiffExp(study, key));
		}));
	}

	/** edgeR (R) on RNA-seq counts, two groups; the dialog's p-value threshold is the FDR. */
	private void diffExpEdgeR() {
		if (!hasStudy())
			return;
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		EdgeRDiffExpDlg dlg = ask(l -> new EdgeRDiffExpDlg(this, l, condsBySeries(study), study.getConditionSeries(),
				DiffExpDlg.DIFFERENTIAL, 0.05f, EdgeRDiffExpDlg.FDR_MTC, study.getExpDataType() != Constants.RELATIVE_VALS_DATA), d -> {
			String[][] groups = {d.getFirstGroupConds(), d.getSecondGroupConds()};
			boolean byPVal = d.howToFilter() == EdgeRDiffExpDlg.BY_PVAL;
			// The dialog's p-value threshold goes to the engine as the FDR threshold; with
			// filtering by count it is 1, and the count limits the result instead.
			float fdr = byPVal ? d.getThreshPVal() : 1f, sigThresh = d.getSigGEValThresh(), minFC = d.getMinExpFC();
			int disp = d.getDispersionType(), num = byPVal ? Integer.MAX_VALUE : d.getNumOfSurvivers(), perc = d.getSigValsPerc();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> engine.diffExpEdgeR(null, disp, 0, groups, fdr, num, perc, sigThresh,
					minFC, key), () -> showDiffExp(study, key));
		});
		// The survivor count is capped at the study's probe count.
		dlg.setMaxExpProbeNum(study.sizeProbes());
		showDlg(dlg);
	}

	/** The probes that best separate two groups (DiffExpDlg with the groups, direction and number). */
	private void diffExpBestSeparators() {
		if (!hasStudy())
			return;
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		// The lists, the direction combo and the count field are made outside the dialog, so both
		// its validateInput and the OK handler below can read them.
		JList<String> group1 = new JList<String>(study.getConditionTitles()), group2 = new JList<String>(study.getConditionTitles());
		JComboBox<String> dirCombo = new JComboBox<String>(ConstStrs.GE_DIRECTIONS_ARR);
		JTextField numField = new JTextField("10", 5);
		showDlg(ask(l -> new DiffExpDlg(this, "Best Separators", l, study.getExpDataType() != Constants.RELATIVE_VALS_DATA, OK_CANCEL) {
			{
				JPanel groups = new JPanel(new GridLayout(1, 2, 8, 0));
				groups.add(new JScrollPane(group1));
				groups.add(new JScrollPane(group2));
				groups.setBorder(BorderFactory.createTitledBorder("Group 1 conditions / Group 2 conditions"));
				central.add(groups);
				JPanel opts = new JPanel();
				opts.add(new JLabel("Requested type of change: "));
				opts.add(dirCombo);
				opts.add(new JLabel("Number of probes: "));
				opts.add(numField);
				central.add(opts);
				central.add(createInsignificantVecsFilterPanel());
				addActionsPanel();
			}

			public boolean validateInput() {
				// The base dialog's checks run first; then each group must hold a condition, the
				// groups must share none, and the count must be a whole number from 1 to the
				// number of probes.
				if (!super.validateInput())
					return false;
				String num = numField.getText().trim(), err = null;
				if (group1.isSelectionEmpty())
					err = "First condition group is empty";
				else if (group2.isSelectionEmpty())
					err = "Second condition group is empty";
				else if (!Collections.disjoint(group1.getSelectedValuesList(), group2.getSelectedValuesList()))
					err = "Condition groups overlap";
				else if (!num.matches("\\d{1,9}") || Integer.parseInt(num) < 1 || Integer.parseInt(num) > study.sizeProbes())
					err = "The number of probes must be between 1 and " + study.sizeProbes();
				if (err != null)
					JOptionPane.showMessageDialog(this, err);
				return err == null;
			}
		}, d -> {
			// The two groups are the lists' selected conditions; the inputs were validated before
			// this handler runs.
			String[][] groups = {group1.getSelectedValuesList().toArray(new String[0]), group2.getSelectedValuesList().toArray(new String[0])};
			// The direction is the combo's index into GE_DIRECTIONS_ARR.
			int dir = dirCombo.getSelectedIndex(), num = Integer.parseInt(numField.getText().trim()), perc = d.getSigValsPerc();
			float sigThresh = d.getSigGEValThresh();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> engine.diffExpBestSeparators(groups, dir, num, perc, sigThresh, key),
					() -> showDiffExp(study, key));
		}));
	}

	/** The filtered study's view (with the results table), then the up/down groups' view if any. */
	private void showDiffExp(PreprocGEData inStudy, StringBuffer inGroupsKey) {
		// The study itself is shown first; its view holds the results table.
		showData(inStudy);
		// The engine leaves the key empty when it made no up/down groups, and then only the study
		// is shown.
		if (inGroupsKey.length() > 0)
			showData(engine.getMainData().getSolution(inGroupsKey.toString()));
	}

	// ---- Group analyses ----

	/** GO enrichment (TANGO) of a gene-sets solution, from the organism's GO data. */
	private void funcAnal() {
		// geneSetSolNames has already told the user when there are no gene sets to analyse.
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		// The largest class size starts from the preferences; every other value is a fixed
		// starting choice. groupAnalDlg adds the recent background files.
		showDlg(groupAnalDlg(ask(l -> new FuncAnalDlg(this, sets, new boolean[]{true, true, true},
				prefInt(Preferences.FUNC_ANAL_MAX_CLASS_SIZE, 3000), 1000, GeneSetsOp.BG_ALL_GENES, 0.05f, lastFile(Preferences.BG_SET_FILE),
				netClustSolNames(), l), d -> {
			Boolean[] types = d.getAnnotSubTypes();
			int maxSize = d.getMaxClassSize(), boots = d.getBootstraps();
			// The largest class size is kept for the next GO analysis.
			prefs.setProperty(Preferences.FUNC_ANAL_MAX_CLASS_SIZE, "" + maxSize);
			// Only the GO-specific values are captured here; runGroupAnal supplies the sets, back
			// nodes, threshold, background and key common to all the group analyses.
			runGroupAnal(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.funcAnal(name, backNodes, thresh, types, maxSize,
					boots, bg, bgFile, key));
		})));
	}

	/** Chromosome, arm and band enrichment of a gene-sets solution (the types the organism's gene data has). */
	private void locationAnal() {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		MainData md = engine.getMainData();
		GeneDB db = md.getGeneDB();
		// Chromosome enrichment needs a gene database, while arm and band enrichment also need the
		// database to hold that information; the dialog offers only what is available.
		boolean[] types = {db != null, db != null && db.hasArmInfo(), db != null && db.hasBandInfo()};
		// The option about gene clusters is offered only when the organism's folder holds the
		// gene-clusters file.
		boolean clusts = md.getOrgInfo() != null
				&& new File("./organisms/" + md.getOrgInfo().getName() + "/" + LocationAnalOp.GENE_CLUSTS_FILE_NAME).exists();
		showDlg(groupAnalDlg(ask(l -> new LocationAnalDlg(this, sets, types, types, 0.05f, clusts, Constants.FDR_CORRECTION,
				GeneSetsOp.BG_ALL_GENES, lastFile(Preferences.BG_SET_FILE), null, 2, false, true, netClustSolNames(), l), d -> {
			int mtc = d.getMultTestsCorrection(), minOverlap = d.getMinSetLocOverlap();
			Boolean[] locTypes = d.getLocTypes();
			boolean ignoreClusts = d.getIgnoreGeneClusts(), filter = d.getFilterRedundantSel();
			runGroupAnal(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.locationAnal(name, backNodes, thresh, mtc, locTypes,
					minOverlap, ignoreClusts, filter, bg, bgFile, key));
		})));
	}

	/** KEGG (Constants.KEGG_ANAL_SOL) or WikiPathways (WIKI_ANAL_SOL) enrichment of a gene-sets solution. */
	private void pathwayAnal(int inType) {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		showDlg(groupAnalDlg(ask(l -> new PathwayAnalDlg(this, sets, GeneSetsOp.BG_ALL_GENES, lastFile(Preferences.BG_SET_FILE), 0.05f,
				Constants.FDR_CORRECTION, 2, null, netClustSolNames(), inType, l), d -> {
			// The pathway source comes back from the dialog, which was opened with inType.
			int type = d.getAnalType(), mtc = d.getMultTestsCorrection(), minOverlap = d.getMinPathwayGroupOverlap();
			runGroupAnal(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.pathwayAnal(name, backNodes, type, thresh, mtc,
					minOverlap, bg, bgFile, key));
		})));
	}

	/** Enrichment of a gene-sets solution in the categories of a file the user chooses (.gmt or a table). */
	private void enrichmentAnal() {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		// The categories file is chosen before the dialog opens; cancelling ends here, and the
		// chosen path is kept as a recent file.
		String cats = choosePath(lastFile(Preferences.GENE_CATEGORIES_FILE), "Categories File (.gmt, or gene ID and category)", false);
		if (cats == null)
			return;
		prefs.addPropVal(Preferences.GENE_CATEGORIES_FILE, cats, MAX_PREV_FILES);
		// The plain enrichment dialog gets its background and threshold panels here, in the
		// initializer of an anonymous subclass.
		showDlg(groupAnalDlg(ask(l -> new EnrichmentAnalDlg(this, "Custom Category Enrichment", sets, netClustSolNames(), l) {{
					central.add(createBgSetControls(GeneSetsOp.BG_ALL_GENES, lastFile(Preferences.BG_SET_FILE)));
					central.add(createThreshPValuePanel(0.05f, Constants.FDR_CORRECTION));
				}}, d -> {
			int mtc = d.getMultTestsCorrection();
			// The categories file chosen before the dialog goes to the engine with the dialog's
			// settings; the minimal overlap is fixed at 2.
			runGroupAnal(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.enrichmentAnal(name, backNodes, cats, thresh, mtc, 2,
					bg, bgFile, key));
		})));
	}

	/** TF binding-site enrichment (PRIMA) of a gene-sets solution; its table, and the promoters with their sites. */
	private void promoterAnal() {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		OrganismInfo org = engine.getMainData().getOrgInfo();
		// The PWM file and the promoter range start from the session organism's defaults, so this
		// analysis needs an organism set for the session.
		showDlg(groupAnalDlg(ask(l -> new PromoterAnalDlg(this, l, sets, netClustSolNames(), null, null, org.getDefaultPWMFile(),
				1e-4f, Constants.NO_CORRECTION, GeneSetsOp.BG_ALL_GENES, lastFile(Preferences.BG_SET_FILE), null, null,
				org.getPromAnalRangeStartDef(), org.getPromAnalRangeEndDef(), false, false, null, org), d -> runGroupAnal(d, promoterAnal(d)))));
	}

	/** PRIMA with the settings of its dialog (the files as the dialog names them). */
	private GroupAnal promoterAnal(PromoterAnalDlg inDlg) {
		// TF fingerprints come from the organism folder's TF_fingerprints and the PWM files from
		// ./pwmFiles/, under the names chosen in the dialog.
		String fps = orgDataLoc() + "TF_fingerprints/" + inDlg.getFPFileName(), pwms = "./pwmFiles/" + inDlg.getPwmFileName();
		String seqs = inDlg.getSeqFilePath(), regInfo = inDlg.getAdditionalRegInfo();
		// Every value is read now, so the returned analysis does not touch the dialog, which
		// groupAnalJob disposes before the job runs.
		boolean noCoding = inDlg.getIgnoreCodingRegions();
		int mtc = inDlg.getMultTestsCorrection(), from = inDlg.getHitsFrom(), to = inDlg.getHitsTo();
		return (name, backNodes, thresh, bg, bgFile, key) -> engine.promoterAnal(name, backNodes, thresh, mtc, bg, bgFile, fps, pwms,
				seqs, from, to, noCoding, regInfo, key);
	}

	/** miRNA target enrichment (FAME) of a gene-sets solution. */
	private void miRNAAnal() {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		OrganismInfo.OrgID ids = engine.getMainData().getOrgInfo().getRefIds();
		// Context scores are offered unless the organism's reference IDs are FlyBase or WormBase
		// IDs.
		boolean contextScores = ids != OrganismInfo.OrgID.FLYBASE_IDS && ids != OrganismInfo.OrgID.WORMBASE_IDS;
		showDlg(groupAnalDlg(ask(l -> new MiRNAAnalDlg(this, sets, true, contextScores, 1000, GeneSetsOp.BG_ALL_GENES,
				lastFile(Preferences.BG_SET_FILE), 0.05f, Constants.FDR_CORRECTION, 3, netClustSolNames(), MiRNAAnalDlg.OVER_REP, l),
				d -> runGroupAnal(d, miRNAAnal(d)))));
	}

	/** FAME with the settings of its dialog. */
	private GroupAnal miRNAAnal(MiRNAAnalDlg inDlg) {
		boolean contextScores = inDlg.getUseContextScores();
		// Like promoterAnal, FAME's own settings are read into locals now, before the dialog is
		// disposed.
		int mtc = inDlg.getMultTestsCorrection(), dir = inDlg.getEnrichmentDirection(), iters = inDlg.getIterations();
		int minOverlap = inDlg.getMinSetMiROverlap();
		return (name, backNodes, thresh, bg, bgFile, key) -> engine.miRNAAnal(name, backNodes, thresh, mtc, bg, bgFile, dir,
				contextScores, iters, minOverlap, key);
	}

	/** Motif discovery (the separate program Amadeus) in the promoters of a gene-sets solution. */
	private void amadeusAnal() {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		OrganismInfo org = engine.getMainData().getOrgInfo();
		// The promoter range and the PWM file start from the session organism's defaults, as in
		// PRIMA.
		showDlg(groupAnalDlg(ask(l -> new AmadeusDlg(this, l, sets, netClustSolNames(), null, org.getDefaultPWMFile(), 0.05f,
				Constants.NO_CORRECTION, GeneSetsOp.BG_ALL_GENES, lastFile(Preferences.BG_SET_FILE), null, org.getPromAnalRangeStartDef(),
				org.getPromAnalRangeEndDef(), 8, org), d -> {
			// The motif file, sequence file, hit range and motif length are read before the dialog
			// is disposed.
			String motifs = d.getMotifFilePath(), seqs = d.getSeqFilePath();
			int from = d.getHitsFrom(), to = d.getHitsTo(), len = d.getMotifLength();
			runGroupAnal(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.amadeusAnal(name, backNodes, thresh, bg, bgFile, motifs,
					seqs, from, to, len, key));
		})));
	}

	/**
	 * GSEA of the active study's genes, asked for in steps: the ranking (a measure of the
	 * condition series or of a phenotype labels file's classes, or a pre-ranked file), the gene
	 * sets (a solution of the session or a file: .gmt, else a gene-sets file), the exponent and the
	 * number of permutations.
	 */
	private void gsea() {
		if (!hasStudy())
			return;
		// Signal-to-noise is preselected; cancelling gives a negative value, which stops below.
		int rp = RadioOptionsDlg.showOptionsDlg(this, ConstStrs.GSEA, "Rank the genes by:", GseaOp.RANK_CALC_STRS,
				GseaOp.RANK_CALC_STRS[GseaOp.SIGNAL_TO_NOISE_RP]);
		// A pre-ranked file is asked for only when ranking from a file; with the dialog cancelled,
		// ranks stays null and the check below stops.
		String ranks = rp == GseaOp.FILE_RP ? askFile(Preferences.RANKS_FILE_FIELD, "Pre-ranked genes file") : null, phen = null;
		if (rp < 0 || (rp == GseaOp.FILE_RP && ranks == null))
			return;
		// Phenotype classes are needed only when GSEA computes the ranks itself: choice 0 takes
		// them from the condition series, and choice 1 asks for a labels file.
		if (rp != GseaOp.FILE_RP) {
			int labels = RadioOptionsDlg.showOptionsDlg(this, ConstStrs.GSEA, "Phenotype classes from:", GSEA_LABELS, GSEA_LABELS[0]);
			// phen is assigned inside the condition, so a cancelled file dialog (null) stops here
			// as well.
			if (labels < 0 || (labels == 1 && (phen = askFile(Preferences.PHENOTYPE_FILE_FIELD, "Phenotype labels file")) == null))
				return;
		}
		ArrayList<Object> choices = new ArrayList<Object>();
		for (Solution sol : allSols()) {
			if (sol instanceof GeneSetsContainer)
				choices.add(sol.getName());
		}
		// The file entry always comes last, so the preselected first entry is a session solution
		// when there is one.
		choices.add(GSEA_SETS_FILE);
		Object sets = JOptionPane.showInputDialog(this, "Gene sets:", ConstStrs.GSEA, JOptionPane.QUESTION_MESSAGE, null,
				choices.toArray(), choices.get(0));
		// The reference comparison works because the dialog returns the very constant taken from
		// choices.
		String setsFile = sets == GSEA_SETS_FILE ? askFile(Preferences.GSEA_GENE_SET_FILE, "Gene sets file (.gmt, or gene ID and set name a line)") : null;
		if (sets == null || (sets == GSEA_SETS_FILE && setsFile == null))
			return;
		// The exponent is offered as 0, 1 or 2 (1 preselected) and the permutations as 100, 1000
		// or 10000 (1000 preselected). When the exponent is cancelled the second question is
		// skipped, so one null check covers both.
		Object power = JOptionPane.showInputDialog(this, "Exponent (p) of the ranks' weights:", ConstStrs.GSEA,
				JOptionPane.QUESTION_MESSAGE, null, new Object[]{0, 1, 2}, 1);
		Object perms = power == null ? null : JOptionPane.showInputDialog(this, "Number of permutations:", ConstStrs.GSEA,
				JOptionPane.QUESTION_MESSAGE, null, new Object[]{100, 1000, 10000}, 1000);
		if (perms == null)
			return;
		// phen is reassigned above and so cannot be captured by the lambda; these copies can. A
		// session solution is passed by name, and a file by its path.
		String setsName = setsFile == null ? sets.toString() : null, ranksFile = ranks, phenFile = phen;
		StringBuffer key = new StringBuffer();
		// Both answers are Integer objects taken from the option arrays, so the casts hold. A sets
		// file not ending in ".gmt" is flagged for the other format: a gene ID and a set name on
		// each line.
		runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> engine.gsea(rp, (Integer)power, (Integer)perms, setsName, setsFile,
				setsFile != null && !setsFile.endsWith(".gmt"), ranksFile, phenFile, key),
				() -> showData(engine.getMainData().getSolution(key.toString())));
	}

	/** A file chosen in a file dialog that starts at the last one kept under the preferences key (kept then), or null. */
	private String askFile(String inPrefKey, String inTitle) {
		// The dialog starts at the newest file kept under the key, and only a chosen path is added
		// to that list.
		String res = choosePath(lastFile(inPrefKey), inTitle, false);
		if (res != null)
			prefs.addPropVal(inPrefKey, res, MAX_PREV_FILES);
		return res;
	}

	/**
	 * The analyses chosen in the wizard (GO, TF binding sites, miRNA targets, location), with
	 * the settings of their dialogs, one after the other; then their views.
	 */
	private void groupAnalWizard() {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		MainData md = engine.getMainData();
		GeneDB db = md.getGeneDB();
		// The analyses are offered according to the organism's data: TF fingerprints, miRNA
		// targets, and a gene database for the GO and location analyses.
		showDlg(ask(l -> new AutoGroupAnalDlg(this, sets, netClustSolNames(), new File(orgDataLoc() + "TF_fingerprints").isDirectory(),
				new File(orgDataLoc() + "miRNATargets").isDirectory(), db != null, md.getOrgInfo(), db, OK_CANCEL, l), dlg -> {
			// Each chosen analysis is turned into a Callable now, from its tab's values, and its
			// result key is added to keys in the same order.
			ArrayList<Callable<Boolean>> jobs = new ArrayList<Callable<Boolean>>();
			ArrayList<StringBuffer> keys = new ArrayList<StringBuffer>();
			if (dlg.isFuncAnalSelected()) {
				FuncAnalDlg d = (FuncAnalDlg)dlg.getDialogBox(ConstStrs.FUNC_ANAL);
				Boolean[] types = d.getAnnotSubTypes();
				int maxSize = d.getMaxClassSize(), boots = d.getBootstraps();
				jobs.add(groupAnalJob(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.funcAnal(name, backNodes, thresh, types,
						maxSize, boots, bg, bgFile, key), keys));
			}
			if (dlg.isPromAnalSelected()) {
				PromoterAnalDlg d = (PromoterAnalDlg)dlg.getDialogBox(ConstStrs.PROMOTER_ANAL);
				jobs.add(groupAnalJob(d, promoterAnal(d), keys));
			}
			if (dlg.ismiRNAAnalSelected()) {
				MiRNAAnalDlg d = (MiRNAAnalDlg)dlg.getDialogBox(ConstStrs.MIRNA_ENRICHMENT_ANAL);
				jobs.add(groupAnalJob(d, miRNAAnal(d), keys));
			}
			if (dlg.isLocAnalSelected()) {
				LocationAnalDlg d = (LocationAnalDlg)dlg.getDialogBox(ConstStrs.LOCATION_ENRICHMENT_ANAL);
				int mtc = d.getMultTestsCorrection(), minOverlap = d.getMinSetLocOverlap();
				Boolean[] locTypes = d.getLocTypes();
				boolean ignoreClusts = d.getIgnoreGeneClusts(), filter = d.getFilterRedundantSel();
				jobs.add(groupAnalJob(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.locationAnal(name, backNodes, thresh, mtc,
						locTypes, minOverlap, ignoreClusts, filter, bg, bgFile, key), keys));
			}
			// The analyses run one after the other in a single job, and the first failure stops
			// the rest; results finished before it stay in the session and appear when the tree is
			// refreshed.
			runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> {
				for (Callable<Boolean> job : jobs) {
					if (!job.call())
						return false;
				}
				return true;
			}, () -> {
				// On success every result's view opens, in the order the analyses ran.
				for (StringBuffer key : keys)
					showData(md.getSolution(key.toString()));
			});
		}));
	}

	/** A group analysis run by Engine: the sets' name, back nodes, threshold, background and the result's key. */
	private interface GroupAnal {
		/**
		 * Takes the values every group-analysis dialog shares; each analysis adds its own settings
		 * by capturing them in the lambda.
		 */
		boolean run(String inSetsName, boolean inBackNodes, float inThresh, int inBgSel, String inBgFile, StringBuffer inKey);
	}

	/** Runs a group analysis with the sets, threshold and background of its dialog, then shows the result. */
	private void runGroupAnal(EnrichmentAnalDlg inDlg, GroupAnal inAnal) {
		List<StringBuffer> keys = new ArrayList<StringBuffer>();
		// groupAnalJob adds exactly one key buffer, so keys.get(0) is where the engine names the
		// result.
		runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, groupAnalJob(inDlg, inAnal, keys),
				() -> showData(engine.getMainData().getSolution(keys.get(0).toString())));
	}

	/**
	 * The group analysis with the sets, threshold and background of its dialog, which is then
	 * disposed; the key of its result will be the buffer added to inKeys.
	 */
	private Callable<Boolean> groupAnalJob(EnrichmentAnalDlg inDlg, GroupAnal inAnal, List<StringBuffer> inKeys) {
		// The shared settings are read now; the background file is read only when the background
		// comes from a file, and it is then kept as a recent file.
		String name = inDlg.getSelGeneSetSolName();
		boolean backNodes = inDlg.getIncludeBackNodes();
		float thresh = inDlg.getThreshPVal();
		int bg = inDlg.getBgSetSelection();
		String bgFile = bg == GeneSetsOp.BG_FROM_FILE ? inDlg.getBgFileName() : null;
		if (bgFile != null)
			prefs.addPropVal(Preferences.BG_SET_FILE, bgFile, MAX_PREV_FILES);
		StringBuffer key = new StringBuffer();
		// The buffer goes into inKeys before the job runs, so the caller can read the engine's key
		// from it once the job ends.
		inKeys.add(key);
		// The dialog is disposed here because the analysis may be run later, by the wizard, and
		// the returned Callable only uses the values captured above.
		inDlg.dispose();
		return () -> inAnal.run(name, backNodes, thresh, bg, bgFile, key);
	}

	/** The dialog with the background files used before in its file list. */
	private <D extends EnrichmentAnalDlg> D groupAnalDlg(D inDlg) {
		// The recent background files fill the dialog's file combo, limited to MAX_PREV_FILES.
		inDlg.addValsToCombo(prefs.getPropVals(Preferences.BG_SET_FILE), EnrichmentAnalDlg.BG_SET_FILE_FIELD, MAX_PREV_FILES);
		return inDlg;
	}

	/** Names of the session's gene-set solutions (clusterings, gene groups, network modules ...); null, with a message, if none. */
	private Object[] geneSetSolNames() {
		// Any solution that is a GeneSetsContainer counts, in the order allSols gives; the names
		// come as Object[] because the dialogs take that type.
		List<String> res = new ArrayList<String>();
		for (Solution sol : allSols()) {
			if (sol instanceof GeneSetsContainer)
				res.add(sol.getName());
		}
		if (res.isEmpty()) {
			deliverMsg(ConstStrs.NO_SETS_SOLS, JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		return res.toArray();
	}

	/** Names of the session's network modules (their back nodes can join the analysed sets). */
	private ArrayList<String> netClustSolNames() {
		// Unlike geneSetSolNames, an empty list is returned without a message, since analysing
		// network modules is optional.
		ArrayList<String> res = new ArrayList<String>();
		for (Solution sol : allSols()) {
			if (sol instanceof NetworkClustSol)
				res.add(sol.getName());
		}
		return res;
	}

	/** The solutions of no study, then those of each study. */
	private List<Solution> allSols() {
		// Solutions of no study come first, then each study's solutions in the order of
		// getStudyNames; a null list is skipped.
		MainData md = engine.getMainData();
		List<Solution> res = new ArrayList<Solution>();
		if (md.getAllStudySols(null) != null)
			res.addAll(md.getAllStudySols(null));
		for (String study : md.getStudyNames()) {
			if (md.getAllStudySols(study) != null)
				res.addAll(md.getAllStudySols(study));
		}
		return res;
	}

	/** The organism's data folder, ./organisms/&lt;org&gt;/. */
	private String orgDataLoc() {
		// Uses the session organism's name, so it needs an organism set for the session.
		return "./organisms/" + engine.getMainData().getOrgInfo().getName() + "/";
	}

	/**
	 * Opens the promoters of a PRIMA result's genes with the sites of the TFs enriched in their set
	 * (and the sequence of the scanned region) in a PromoterViewFrame.
	 */
	private void showPromoters(PromoterAnalSol inSol) {
		LinkedHashMap<String, Promoter> proms = new LinkedHashMap<String, Promoter>();
		int maxLen = 0;
		// The enrichments and the base sets share their index: enrichment s belongs to set s.
		for (int s = 0; s < inSol.getEnrichments().size(); s++) {
			EnrichmentResult res = inSol.getEnrichments().get(s);
			for (String tf : res.getCategories()) {
				// The longest PWM of any enriched TF sets how far past the range end the sequences
				// are read, so a site starting near the end keeps its whole length. For example, a
				// range of -500..100 with a longest PWM of 12 reads up to position 112.
				maxLen = Math.max(maxLen, inSol.getPWMLength(tf));
				for (String gene : inSol.getBaseSets().getSet(s).getGeneIds()) {
					// Only the set's genes that the result lists for this TF get its sites.
					if (!res.getGeneIds(tf).contains(gene))
						continue;
					// One Promoter per gene, created on first use and shared by every TF and set
					// the gene appears in; the LinkedHashMap keeps the genes in the order they
					// were first met.
					Promoter prom = proms.computeIfAbsent(gene, Promoter::new);
					for (int start : inSol.getHitsStartPoints(gene, tf))
						prom.addTFBS(tf, start, start + inSol.getPWMLength(tf), '+');
				}
			}
		}
		try {
			// The sequences come from the file the analysis used.
			SeqFileReader seqs = new SeqFileReader(new Vector<String>(Arrays.asList(inSol.getSeqsFilePath())));
			seqs.loadData();
			for (Promoter prom : proms.values()) {
				String seq = seqs.getSeqStr(prom.getGeneId(), inSol.getRangeStart(), inSol.getRangeEnd() + maxLen);
				// A gene with no sequence in the file keeps its sites and gets no sequence.
				if (seq != null)
					prom.setSeq(new Sequence(seq.toCharArray()), inSol.getRangeStart());
			}
			// The promoters open in their own frame, which is given the program folder's location
			// as a URL.
			new PromoterViewFrame(inSol.getName(), new Vector<Promoter>(proms.values()), null, new File(ConstStrs.location).toURI().toURL());
		}
		catch (IOException e) {
			deliverMsg("Failed reading the promoter sequences: " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
	}

	// ---- ChIP-seq ----

	/** CEL files preprocessed with R (LoadCelFilesDlg) into a file, loaded as a study and shown. */
	private void loadCelFiles() {
		MainData md = engine.getMainData();
		// The session's organism, else the one last chosen, is preselected.
		OrganismInfo org = md.getOrgInfo() != null ? md.getOrgInfo() : md.getOrgInfo(prefs.getProperty(Preferences.ORGANISM, ""));
		String celDir = lastFile(Preferences.GE_CEL_FILES_LOC), pkg = lastFile(Preferences.CDF_R_PACKAGE);
		String chipType = prefs.getProperty(Preferences.CHIP_TYPE);
		LoadCelFilesDlg dlg = ask(l -> new LoadCelFilesDlg(this, md.getOrgsHash().values(), org,
				chipType == null ? null : ChipType.fromString(chipType), l, celDir == null ? null : new File(celDir), null), d -> {
			String dir = d.getCellFilesPath(), res = d.getResFilePath(), cdf = d.getCDFFilePath(), cdfPkg = d.getCDFPackagePath();
			String orgName = d.getOrganism() == null ? null : d.getOrganism().getName();
			// With no name given, the study is named after the CEL-file folder.
			String name = d.getDataName().trim().equals("") ? new File(dir).getName() : d.getDataName();
			ChipType type = d.getChipType();
			int norm = d.getNormMethod();
			boolean detection = d.isDetectionSelected();
			prefs.addPropVal(Preferences.GE_CEL_FILES_LOC, dir, MAX_PREV_FILES);
			prefs.addPropVal(Preferences.GE_FILE_PROCESSED_FROM_CEL, res, MAX_PREV_FILES);
			if (cdfPkg != null)
				prefs.addPropVal(Preferences.CDF_R_PACKAGE, cdfPkg, MAX_PREV_FILES);
			// The chip type is stored by its name; ChipType.fromString turns it back into a type
			// when the dialog next opens.
			prefs.setProperty(Preferences.CHIP_TYPE, type.toString());
			// The R executable's path comes from the preferences; the study made from the
			// processed file is the active one when the job ends.
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.preprocCelFiles(dir, res, name, orgName, type, cdf, cdfPkg, norm, detection,
					prefs.getProperty(Preferences.R_EXE_FILE_PATH)), () -> showData(md.getStudy(engine.getActiveStudyName())));
		});
		// The folders and result files used before are offered in the dialog.
		dlg.addPrevCellDirs(prefVector(Preferences.GE_CEL_FILES_LOC));
		dlg.addPrevResFiles(prefVector(Preferences.GE_FILE_PROCESSED_FROM_CEL));
		if (pkg != null)
			dlg.setCDFPackagePath(pkg);
		showDlg(dlg);
	}

	/**
	 * ChIP-seq peaks (LoadChipSeqDlg) tied to the genes of the organism's reference genome,
	 * whose annotation is downloaded first if it is not on this computer.
	 */
	private void loadChipSeq() {
		MainData md = engine.getMainData();
		OrganismInfo org = md.getOrgInfo() != null ? md.getOrgInfo() : md.getOrgInfo(prefs.getProperty(Preferences.ORGANISM, ""));
		String prevFile = lastFile(Preferences.CHIP_SEQ_FILE);
		LoadChipSeqDlg dlg = ask(l -> new LoadChipSeqDlg(this, org, md.getOrgsHash().values(), prevFile == null ? null : new File(prevFile),
				prefInt(Preferences.CHIP_SEQ_DATA_TYPE, Constants.PEAKS_DATA), null, l, prefs), d -> {
			OrganismInfo orgInfo = d.getOrganism();
			String file = d.getRawFileName(), ref = d.getSelectedRefGenome(), name = d.getDataNameField();
			int start = d.getStartPos(), end = d.getEndPos(), endType = d.getSelectedEndType();
			int topK = d.getTopKclosestGenes(), limit = d.getLimitDistance();
			// The Ensembl release is taken from the organism's genome URL and is used for both the
			// download and the loading.
			String release = ensemblRelease(orgInfo);
			prefs.addPropVal(Preferences.CHIP_SEQ_FILE, file, MAX_PREV_FILES);
			prefs.setProperty(Preferences.ORGANISM, orgInfo.getName());
			prefs.setProperty(Preferences.CHIP_SEQ_DATA_TYPE, "" + d.getDataSubType());
			prefs.addChipSeqLoadInfo(new ChipSeqLoadInfo(file, ref, orgInfo.getName(), d.getDataSubType(),
					new ChipSeqParsingConfig("" + start, "" + end, "" + endType)));
			// The annotation is taken to be missing when the reference genome folder has no
			// positions.txt.
			boolean download = !new File(refGenomeDir(orgInfo.getName(), ref) + "positions.txt").exists();
			// Declining the download stops here; the choices stored above in the preferences are
			// kept.
			if (download && !confirm("The reference genome " + ref + " of " + orgInfo.getName()
					+ " is not on this computer yet. Download its annotation now?"))
				return;
			StringBuffer key = new StringBuffer();
			// When needed, the download runs first inside the same job, and the peaks are loaded
			// only if it succeeded.
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> (!download || engine.downloadChipSeqData(orgInfo.getName(), ref, release, false, false))
					&& engine.loadChipSeq(name, file, orgInfo.getName(), ref, start, end, endType, release, null, topK, limit, key),
					() -> showData(md.getSolution(key.toString())));
		});
		dlg.addValsToCombo(prefs.getPropVals(Preferences.CHIP_SEQ_FILE), LoadChipSeqDlg.BED_DATA_FILE_FIELD, MAX_PREV_FILES);
		showDlg(dlg);
	}

	/**
	 * Sequences around the peaks of the ChIP-seq data into FASTA files of the folder chosen
	 * (FetchChipSeqSequencesDlg); the genome's sequences are downloaded first if needed.
	 */
	private void fetchChipSeqSequences() {
		ChipSeqData chip = (ChipSeqData)engine.getMainData().getSolution("no study assoc", 46);
		// A null result means no ChIP-seq data are in the session, and the user is told so.
		if (chip == null) {
			deliverMsg("No ChIP-seq data has been loaded.", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		String prevFile = lastFile(Preferences.CHIP_SEQ_FILE);
		// The explicit type argument makes the OK handler see a FetchChipSeqSequencesDlg. The
		// dialog starts in the folder of the last ChIP-seq file and from the data's score, q-value
		// and peak count.
		showDlg(this.<FetchChipSeqSequencesDlg>ask(l -> new FetchChipSeqSequencesDlg(this, l,
				prevFile == null ? null : new File(prevFile).getAbsoluteFile().getParent(), chip.getMaxScore(), chip.getMinQval(),
				chip.isAddScore(), chip.getChipSeqPeaks().getChipList().size(), chip.isGff()), d -> {
			// The three FASTA files are named inside the chosen folder, which ends with a
			// separator.
			String dir = d.getSelDirPath() + File.separator;
			int len = d.getSequenceLength(), jump = d.getBgBpJumpFromPeak(), topN = d.getSelectedNumOfPeaks();
			double minScore = d.getSelectedMinScore(), maxQval = d.getMaxQVal();
			boolean mask = d.isUseMask(), byScore = d.isMinScoreSelected(), byQval = d.isMaxQValScoreSelected();
			// The reference genome's name is the last element of the data's reference genome path.
			String ref = new File(chip.getRefGenome()).getName();
			// The genome's sequences, masked or not as chosen, are taken to be present when the
			// matching 2bitMask or 2bit folder exists next to the reference genome path; otherwise
			// they are downloaded first.
			boolean download = !new File(chip.getRefGenome() + (mask ? "2bitMask" : "2bit")).isDirectory();
			runJob(ConstStrs.STATUS_PROCESSING, () -> (!download || engine.downloadChipSeqData(chip.getOrgName(), ref, chip.getEnsemRelease(), mask, true))
					&& engine.fetchChipSeqSequences(dir + "allSequences.fa", dir + "targetSequences.fa", dir + "backgroundSequences.fa",
							len, jump, minScore, topN, mask, byScore, maxQval, byQval),
					() -> deliverMsg("The sequences are in allSequences.fa, targetSequences.fa and backgroundSequences.fa of " + dir,
							JOptionPane.INFORMATION_MESSAGE));
		}));
	}

	/**
	 * The change of expression of the ChIP-seq targets against the other genes of the active
	 * study (ChipSeqDistribDlg; a base condition unless the data are ratios), as a chart.
	 */
	private void chipSeqDistrib() {
		List<String> chips = chipSeqNames();
		if (!hasStudy() || chips == null)
			return;
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		// A base condition is asked for unless the data are ratios, which already compare with a
		// reference.
		boolean needBase = study.getExpDataType() != Constants.RELATIVE_VALS_DATA;
		showDlg(ask(l -> new ChipSeqDistribDlg(this, l, study.getConditionTitles(), chips.toArray(new String[chips.size()]), needBase), d -> {
			String chip = d.getChipSeqId(), base = d.getBaseCondSel(), test = d.getTestCondSel();
			// A one-element holder, so the job's lambda can hand the result to the follow-up step.
			double[][][] res = new double[1][][];
			// The result is split into 10 bins; a null result counts as failure, and the engine's
			// error is shown.
			runJob(ConstStrs.STATUS_PROCESSING, () -> (res[0] = engine.chipSeqDistrib(chip, base, test, 10)) != null, () -> {
				String[] bins = new String[10];
				Double[] targets = new Double[10], others = new Double[10], pVals = new Double[10];
				for (int b = 0; b < 10; b++) {
					// The result's rows are read as follows: 0 holds the targets' share per bin, 1
					// the other probes' share, 2 a p-value per bin, and 3 the 11 bin edges. Bin b
					// runs from edge b to edge b+1; edges 0.5 and 1.0, for example, give the label
					// "0.50..1.00".
					bins[b] = String.format("%.2f..%.2f", res[0][3][b], res[0][3][b + 1]);
					targets[b] = res[0][0][b];
					others[b] = res[0][1][b];
					pVals[b] = res[0][2][b];
				}
				// The title names the base condition only when there is one.
				String title = chip + ": " + test + (base == null ? "" : " vs. " + base);
				barChart chart = new barChart(title, Arrays.asList(targets, others), bins, "Change of expression",
						new String[]{"ChIP-seq targets", "Other probes"}, pVals, new int[][]{{0, 100}, {0, 100}},
						new String[]{"Targets [%]", "Other probes [%]"}, true);
				// A non-modal dialog, so the chart can stay open beside the main window.
				JDialog frame = new JDialog(this, "ChIP-seq GE Distribution", false);
				frame.getContentPane().add(chart.createDisplay(), BorderLayout.CENTER);
				// Row 4 of the result holds the rank-sum p-value of the targets against all the
				// other probes, shown below the chart.
				frame.getContentPane().add(new JLabel(String.format(" Targets against the other probes: rank-sum p-value %.3g", res[0][4][0])),
						BorderLayout.SOUTH);
				frame.pack();
				frame.setLocationRelativeTo(this);
				frame.setVisible(true);
			});
		}));
	}

	/** Enrichment of the groups of a gene-sets solution for the ChIP-seq targets, in the enrichment view. */
	private void chipSeqEnrichment() {
		List<String> chips = chipSeqNames();
		// Gene sets are looked for only when ChIP-seq data exist, so the user sees at most one
		// message.
		Object[] sets = chips == null ? null : geneSetSolNames();
		if (sets == null)
			return;
		List<Solution> chipSols = new ArrayList<Solution>();
		// ChIP-seq data are solutions of no study, looked up by name.
		for (String chip : chips)
			chipSols.add(engine.getMainData().getSolution(null, chip));
		showDlg(groupAnalDlg(ask(l -> new ChipSeqEnrchAnalDlg(this, sets, chipSols, GeneSetsOp.BG_ALL_GENES, lastFile(Preferences.BG_SET_FILE),
				0.05f, Constants.FDR_CORRECTION, 2, netClustSolNames(), l), d -> {
			String chip = d.getSelChipSeqSol().getName();
			int mtc = d.getMultTestsCorrection(), minOverlap = d.getMinSetCatOverlap();
			runGroupAnal(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.chipSeqEnrichment(name, backNodes, chip, thresh, mtc,
					minOverlap, bg, bgFile, key));
		})));
	}

	/** A new grouping, the groups of a grouping less their genes that are not ChIP-seq targets. */
	private void chipSeqIntersection() {
		List<String> chips = chipSeqNames();
		if (chips == null)
			return;
		MainData md = engine.getMainData();
		List<Solution> sols = new ArrayList<Solution>();
		// The active study's solutions come first, then the solutions of no study.
		if (engine.getActiveStudyName() != null && md.getAllStudySols(engine.getActiveStudyName()) != null)
			sols.addAll(md.getAllStudySols(engine.getActiveStudyName()));
		sols.addAll(md.getAllStudySols(null));
		List<String> groupings = new ArrayList<String>(), netGroupings = new ArrayList<String>();
		for (Solution sol : sols) {
			// ChIP-seq data are gene-set containers too, but they are left out of the groupings to
			// intersect; network modules go into both lists.
			if (sol instanceof GeneSetsContainer && !(sol instanceof ChipSeqData))
				groupings.add(sol.getName());
			if (sol instanceof NetworkClustSol)
				netGroupings.add(sol.getName());
		}
		showDlg(ask(l -> new ChipSeqIntersectionGroupingDlg(this, groupings, netGroupings, chips, l), d -> {
			String sets = d.getSelGeneSetSolName(), chip = d.getSelChipSeqSol();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_PROCESSING, () -> engine.chipSeqIntersection(sets, chip, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		}));
	}

	/** Names of the session's ChIP-seq data; null, with a message, if there are none. */
	private List<String> chipSeqNames() {
		List<String> res = new ArrayList<String>();
		List<Solution> sols = engine.getMainData().getAllStudySols(null);
		// ChIP-seq data are looked for only among the solutions of no study; the loop does not run
		// when that list is null.
		for (int i = 0; sols != null && i < sols.size(); i++) {
			if (sols.get(i) instanceof ChipSeqData)
				res.add(sols.get(i).getName());
		}
		if (!res.isEmpty())
			return res;
		deliverMsg("No ChIP-seq data has been loaded.", JOptionPane.INFORMATION_MESSAGE);
		return null;
	}

	/** The Ensembl release of the organism's genome sequence URL (".../release-NN/..."). */
	private static String ensemblRelease(OrganismInfo inOrg) {
		// The first "release-NN" in the URL gives NN; for example "pub/release-75/fasta" gives
		// "75". With no URL, or no such part, the result is null.
		Matcher m = Pattern.compile("release-(\\d+)").matcher(inOrg.getGenomeDBURL() == null ? "" : inOrg.getGenomeDBURL());
		return m.find() ? m.group(1) : null;
	}

	private static String refGenomeDir(String inOrgName, String inRefGenome) {
		// The folder of one reference genome inside the organism's folder, ending with a
		// separator.
		return "./organisms/" + inOrgName + "/refGenome/" + inRefGenome + "/";
	}

	private Vector<String> prefVector(String inKey) {
		String[] vals = prefs.getPropVals(inKey);
		// The kept values, oldest first, in the Vector type the CEL dialog takes; an empty Vector
		// when none are kept.
		return vals == null ? new Vector<String>() : new Vector<String>(Arrays.asList(vals));
	}

	// ---- Visualization ----

	/** Display preferences of the grouping views, kept in the preferences. */
	private void displayPrefs() {
		// The dialog is filled from the preferences, each with its default, before it is shown.
		ClusResDispPrefsDlg clusPrefs = new ClusResDispPrefsDlg(this);
		clusPrefs.setCommonScale(prefBool(Preferences.CLUST_VIEW_Y_AXIS_SCALE, Constants.PATTERN_COMMON_SCALE_DEF));
		clusPrefs.setHorizZeroDisplayed(prefBool(Preferences.CLUST_VIEW_HORIZ_ZERO_VIZ, Constants.Y_AXIS_ON_ZERO_DEF));
		// The preferences keep "split patterns", which is the opposite of the dialog's "connect
		// all points", so the value is negated both here and when it is saved.
		clusPrefs.setConnectAllPoints(!prefBool(Preferences.SPLIT_PATTERNS_IN_DISP, false));
		clusPrefs.setShowProbesSim(prefBool(Preferences.SHOW_PROBES_SIM_IN_GROUP_DISP, false));
		clusPrefs.setShowCondsSim(prefBool(Preferences.SHOW_CONDS_SIM_IN_GROUP_DISP, false));
		clusPrefs.setShowStandVals(prefBool(Preferences.GROUP_VIEW_STANDARDIZED, Constants.GROUP_VIEW_STANDARDIZED_DEF));
		// The display preferences are one tab of a MultiTabDlg; OK writes all six values back as
		// the text "true" or "false".
		showDlg(ask(l -> {
			MultiTabDlg res = new MultiTabDlg(this, "Display Preferences", l, OK_CANCEL);
			res.addTab(clusPrefs);
			return res;
		}, dlg -> {
			prefs.setProperty(Preferences.CLUST_VIEW_Y_AXIS_SCALE, "" + clusPrefs.isCommonScale());
			prefs.setProperty(Preferences.CLUST_VIEW_HORIZ_ZERO_VIZ, "" + clusPrefs.isHorizZeroDisplayed());
			prefs.setProperty(Preferences.SPLIT_PATTERNS_IN_DISP, "" + !clusPrefs.getConnectAllPoints());
			prefs.setProperty(Preferences.SHOW_PROBES_SIM_IN_GROUP_DISP, "" + clusPrefs.getShowProbesSim());
			prefs.setProperty(Preferences.SHOW_CONDS_SIM_IN_GROUP_DISP, "" + clusPrefs.getShowCondsSim());
			prefs.setProperty(Preferences.GROUP_VIEW_STANDARDIZED, "" + clusPrefs.getShowStandVals());
		}));
	}

	/** PCA of the active study's probes (or conditions), shown coloured by a clustering of the study. */
	private void pca(boolean inOnConds) {
		if (!hasStudy())
			return;
		StringBuffer key = new StringBuffer();
		// Probes or conditions, as the menu item chose; the result's view colours them by the
		// study's clusterings.
		runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> engine.pca(inOnConds, key),
				() -> showData(engine.getMainData().getSolution(key.toString())));
	}

	/** Scatter plot of two conditions of the active study, or their M vs. A (offered for logged data or data without negatives). */
	private void scatterPlot() {
		if (!hasStudy())
			return;
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		// M vs. A is offered only for log2 data or data with no negative values.
		showDlg(ask(l -> new ScatterPlotDlg(this, l, study.getConditionTitles(), study.getDataScale() == Constants.LOG2_DATA || !study.getNegativesFound()), dlg -> {
			String x = dlg.getBaseCondSel(), y = dlg.getTestCondSel();
			boolean mVsA = dlg.isPlotMvsA();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> engine.scatterPlot(x, y, mVsA, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		}));
	}

	// ---- Search ----

	/** Marks, in the open views chosen, the probes of the genes listed in a file. */
	private void searchGenes() {
		// Only views that can mark items (ItemMarker) are offered, by their tab titles.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < viewTabs.getTabCount(); i++) {
			if (viewTabs.getComponentAt(i) instanceof ItemMarker)
				titles.add(viewTabs.getTitleAt(i));
		}
		showDlg(ask(l -> new GeneGroupSearchDlg(this, titles.toArray(), true, l), dlg -> {
			ArrayList<String> ids = dlg.getGeneIdentifiers();
			int type = dlg.getIdentifierType();
			// The chosen views come back as their titles, which markInViews matches against the
			// tab titles.
			List<Object> views = Arrays.asList(dlg.getSelViews());
			Set<String> probes = new HashSet<String>();
			// Nothing runs when no identifiers were read. The engine fills probes during the job,
			// and the marking follows on the event thread.
			if (ids != null)
				runJob(ConstStrs.STATUS_PROCESSING, () -> engine.findGenes(ids, type, probes),
						() -> markInViews(probes, views, Color.RED));
		}));
	}

	/** The genes listed in a file become the genes of interest, which filters keep; the open views mark them. */
	private void genesOfInterest() {
		showDlg(ask(l -> new GOIGenesDefDlg(this, l), dlg -> {
			ArrayList<String> ids = dlg.getGeneIdentifiers();
			int type = dlg.getIdentifierType();
			Set<String> probes = new HashSet<String>();
			if (ids != null)
				runJob(ConstStrs.STATUS_PROCESSING, () -> engine.setGenesOfInterest(ids, type, probes),
						() -> markInViews(probes, null, Color.MAGENTA));
		}));
	}

	/** Marks the probes, in the colour, in the open views of the titles given (null: all), and says how many were marked. */
	private void markInViews(Set<String> inProbes, List<Object> inTitles, Color inColor) {
		int marked = 0, views = 0;
		for (int i = 0; i < viewTabs.getTabCount(); i++) {
			// Views are matched by tab title, so every tab bearing a chosen title is marked; null
			// means all marking views.
			if (!(viewTabs.getComponentAt(i) instanceof ItemMarker) || (inTitles != null && !inTitles.contains(viewTabs.getTitleAt(i))))
				continue;
			ItemMarker view = (ItemMarker)viewTabs.getComponentAt(i);
			// The earlier marks are cleared first, so only this search shows.
			view.resetMarks();
			view.setMarkingColor(inColor);
			// highlight returns how many items it marked in that view, and these are summed over
			// the views.
			marked += view.highlight(inProbes);
			views++;
		}
		// For example, "12 probes of the genes listed; 20 items marked in 2 views".
		statusLine.setText(inProbes.size() + " probes of the genes listed; " + marked + " items marked in " + views + " views");
	}

	// ---- views ----

	/**
	 * The view of a study or solution, by its class (later kinds of solutions add their views
	 * here, the more special classes first); null for a kind that has no view yet.
	 */
	private JComponent createView(Object inData) {
		// The checks run in order and the first match wins, so a class that is also an instance of
		// a type checked later must be tested before it.
		MainData md = engine.getMainData();
		if (inData instanceof PreprocGEData) {
			PreprocGEData study = (PreprocGEData)inData;
			// The study's organism supplies the gene database links of the matrix view; a study
			// with no organism gets null links.
			OrganismInfo org = md.getOrgInfo(study.getOrgName() == null ? "" : study.getOrgName());
			return viewOf(new DataSetView(this, study, true, prefInt(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, 0),
					org == null ? null : org.getGeneDBURLs()));
		}
		if (inData instanceof ChipSeqData)
			return viewOf(new ChipSeqView(this, (ChipSeqData)inData));
		if (inData instanceof ClusteredMatrixSol)
			return viewOf(new ClusteredMatrixView(this, (ClusteredMatrixSol)inData, prefInt(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, 0)));
		if (inData instanceof HierarchicalSol)
			return hierarchicalView((HierarchicalSol)inData);
		if (inData instanceof ClusteringSol) {
			ClusteringSol sol = (ClusteringSol)inData;
			boolean commonScale = prefBool(Preferences.CLUST_VIEW_Y_AXIS_SCALE, Constants.PATTERN_COMMON_SCALE_DEF);
			boolean horizZero = prefBool(Preferences.CLUST_VIEW_HORIZ_ZERO_VIZ, Constants.Y_AXIS_ON_ZERO_DEF);
			boolean split = prefBool(Preferences.SPLIT_PATTERNS_IN_DISP, false);
			// Network modules get the network view; every other clustering gets the plain
			// clustering view, both with the display preferences.
			ClustSolView res = sol instanceof NetworkClustSol
					? new NetworkClustSolView(this, (NetworkClustSol)sol, md.getStudy(sol.getStudyID()), commonScale, horizZero, split)
					: new ClustSolView(this, sol, md.getStudy(sol.getStudyID()), commonScale, horizZero, split);
			// Choosing a cluster in the view reaches onSetSelected, which builds the panel of that
			// cluster.
			res.addClustSelectedListener(this);
			// Every auxiliary data set loaded so far is added; the view is redrawn only when there
			// was at least one.
			for (PreprocGEData aux : md.getAuxilaryDataSets())
				res.addAuxilaryData(aux);
			if (!md.getAuxilaryDataSets().isEmpty())
				res.dataChanged(null);
			viewOf(res);
			// The first cluster is selected after the listener is added, so its panel opens at
			// once through onSetSelected.
			res.setSelectedCluster(0);
			return res;
		}
		if (inData instanceof BiclusteringSol)
			return bicTable((BiclusteringSol)inData);
		if (inData instanceof PCATransform)
			return viewOf(new PCAView(this, (PCATransform)inData, md.getAllStudySols(((PCATransform)inData).getStudyID())));
		if (inData instanceof ScatterPlotSol)
			return new ScatterPlotView((ScatterPlotSol)inData);
		if (inData instanceof EnrichmentSol) {
			EnrichmentSol sol = (EnrichmentSol)inData;
			boolean commonScale = prefBool(Preferences.ENRICHMENT_VIEW_Y_AXIS_SCALE, Constants.HIST_COMMON_SCALE_DEF);
			boolean diagrams = !prefBool(Preferences.ENRICHMENT_VIEW_MINIMAL, Constants.MINIMAL_ENRICHMENT_DISPLAY_DEF);
			// Location and pathway results have views of their own, and Amadeus results are
			// recognised by their type, not their class.
			if (sol instanceof LocationAnalSol)
				return viewOf(new LocationAnalView(this, sol, md.getAnnotatedGenome(), md.getOrgInfo(), commonScale, diagrams));
			if (sol instanceof PathwayEnrichmentSol)
				return viewOf(new PathwayEnrichmentView(this, sol, md.getOrgInfo(), commonScale, diagrams, sol.getType()));
			if (sol.getType() == Constants.AMADEUS_SOL)
				return viewOf(new MotifAnalView(this, sol, md.getOrgInfo(), commonScale, diagrams));
			// A PRIMA result also opens its promoters in a separate frame, then gets the ordinary
			// enrichment view.
			if (sol instanceof PromoterAnalSol)
				showPromoters((PromoterAnalSol)sol);
			return viewOf(new EnrichmentView(this, sol, md.getOrgInfo(), commonScale, diagrams));
		}
		if (inData instanceof GseaSol) {
			ArrayList<Object[]> rows = new ArrayList<Object[]>();
			// One row per gene set: its name, size, ES, NES and p-value.
			for (GseaItem item : ((GseaSol)inData).getGseaResult())
				rows.add(new Object[]{item.getGeneSetName(), item.getSize(), item.getES(), item.getNES(), item.getPValue()});
			return new SortableTablePanel(new String[]{"Gene set", "Genes", "ES", "NES", "p-value"}, rows.toArray(new Object[0][]), null, 0, false);
		}
		if (inData instanceof GeneSetsData)
			return geneSetsView((GeneSetsData)inData);
		if (inData instanceof GeneRankedList)
			return geneRanksView((GeneRankedList)inData);
		if (inData instanceof SimilarityMatrix)
			return viewOf(new SimilarityView(this, md.getOrgInfo() == null ? null : md.getOrgInfo().getName(), (SimilarityMatrix)inData, null));
		// The network view is not a ComplexedView, so it gets no dialog listener.
		if (inData instanceof InteractionMap)
			return new NetworkView((InteractionMap)inData, md.getInteractionFilePath());
		// A kind with no view returns null, and showData then says so.
		return null;
	}

	/** A hierarchical solution has no view class: its study's matrix, rows and columns in the trees' leaf order. */
	private JComponent hierarchicalView(HierarchicalSol inSol) {
		PreprocGEData study = engine.getMainData().getStudy(inSol.getStudyID());
		// The conditions are reordered by getCondsOrder and the rows by getProbesOrder. For
		// example, an order {2, 0, 1} gives the titles [t2, t0, t1] and each row [v2, v0, v1].
		int[] cols = inSol.getCondsOrder();
		MatrixDataStudy ordered = new MatrixDataStudy(study.getExpDataType(), 0, inSol.getName(), null, null, null, null,
				new GeneList(), false);
		String[] titles = new String[cols.length];
		for (int j = 0; j < cols.length; j++)
			titles[j] = study.getConditionTitle(cols[j]);
		ordered.setConditionTitles(titles);
		for (int i : inSol.getProbesOrder()) {
			float[] row = new float[cols.length];
			for (int j = 0; j < cols.length; j++)
				row[j] = study.getDataRow(i)[cols[j]];
			ordered.addRow(study.getProbeId(i), study.getSymbol(i), row);
		}
		SimpleMatrixDataViewer res = new SimpleMatrixDataViewer(this);
		// Yellow-blue colours are used only when the matrix colour scheme preference is 2.
		res.setUseYellowBlue(prefInt(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, 0) == 2);
		res.setScrollFlag(true);
		res.setMatrix(ordered, SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex());
		return res;
	}

	/** A biclustering as the library's table, one row a bicluster; the matrix of a row chosen opens below it. */
	private JComponent bicTable(BiclusteringSol inSol) {
		// The table comes with an empty panel below it, which a chosen row replaces.
		SortableTablePanel table = new SortableTablePanel(new String[]{"Name", "Score", "Probes", "Conditions"}, bicRows(inSol, null),
				null, 0, false);
		JSplitPane res = new JSplitPane(JSplitPane.VERTICAL_SPLIT, table, new JPanel());
		res.setDividerLocation(250);
		table.addRowSelectionListener((rows, src) -> {
			// rows[0][0] is the name in the first selected row, and the bicluster is looked up by
			// that name, so sorting the table does not change which one opens.
			Bicluster bic = (Bicluster)inSol.getSet((String)rows[0][0]);
			PreprocGEData study = engine.getMainData().getStudy(inSol.getStudyID());
			OrganismInfo org = engine.getMainData().getOrgInfo();
			// The colour range spans the study's minimum and maximum values.
			SingleGroupPanel panel = new SingleGroupPanel(null, bic, null, study.getMinVal(), study.getMaxVal(), study.getMaxVal(),
					false, false, false, study.getMinVal(), org == null ? null : org.getDefGeneDBURL(),
					prefInt(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, 0));
			panel.setClusterMatrix(bic);
			// The divider's position is saved and restored around replacing the bottom panel, so
			// it stays where the user left it.
			int div = res.getDividerLocation();
			res.setBottomComponent(panel);
			res.setDividerLocation(div);
		});
		return res;
	}

	/** Name, score, probe and condition counts of the biclusters (of the given indices, else all). */
	private static Object[][] bicRows(BiclusteringSol inSol, List<Integer> inInds) {
		// With null indices every bicluster gets a row; otherwise only the listed ones, in that
		// order. For example, [3, 7] gives two rows, for biclusters 3 and 7.
		int n = inInds == null ? inSol.getSize() : inInds.size();
		Object[][] res = new Object[n][];
		for (int i = 0; i < n; i++) {
			Bicluster b = inSol.getBic(inInds == null ? i : inInds.get(i));
			res[i] = new Object[]{b.getName(), b.getScore(), b.sizeProbes(), b.sizeConds()};
		}
		return res;
	}

	/** Gene groups: a table of the groups beside the SingleSetPanel of the group chosen (the first at start). */
	private JComponent geneSetsView(GeneSetsData inSets) {
		MainData md = engine.getMainData();
		OrganismInfo org = md.getOrgInfo();
		Object[][] rows = new Object[inSets.countSets()][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new Object[]{i + 1, inSets.getSet(i).getName(), inSets.getSet(i).size()};
		SortableTablePanel table = new SortableTablePanel(new String[]{"#", "Group", "Genes"}, rows, null, 0, false);
		ComplexedView res = new ComplexedView(this, new int[]{ComplexedView.HORIZ_SPLIT, 0, 0}, new double[]{0.3, 1, 1});
		// The table is wrapped in a DisplayPanel so the ComplexedView can hold it on the left.
		res.addView(displayOf(table), null, "Gene Groups", new int[]{ComplexedView.LEFT}, false);
		// Each selected row builds the SingleSetPanel of that group, with the organism's links
		// and, when a network is loaded, its interactors, and places it on the right.
		table.addRowSelectionListener((seg, src) -> {
			GeneSet set = inSets.getSet((Integer)seg[0][0] - 1);
			SingleSetPanel panel = new SingleSetPanel(null, set, org == null ? null : org.getDefGeneDBURL());
			if (org != null)
				panel.setPopUpURLs(org.getGeneDBURLs());
			panel.setCyViewInit(this);
			if (md.getInteractionsMap() != null)
				panel.setInteractors(new SimpleInteractorSet(set.getName(), md.getInteractionsMap(), set.getGeneIds()), md.getGeneDB(), null);
			res.addView(panel, null, "Gene Group", new int[]{ComplexedView.RIGHT}, false);
			res.revalidate();
		});
		// The first group is selected at start, so its panel shows; an empty set list leaves the
		// right side empty.
		if (rows.length > 0)
			table.getTable().setRowSelectionInterval(0, 0);
		return viewOf(res);
	}

	/** Gene ranks: their description above the genes, from the lowest rank. */
	private JComponent geneRanksView(GeneRankedList inRanks) {
		List<String> ids = new ArrayList<String>(inRanks.getGeneIds());
		// Sorted by ascending rank: ranks a=3 and b=1 give b, then a. List.sort is stable, so
		// equal ranks keep their order from getGeneIds.
		ids.sort((a, b) -> Float.compare(inRanks.getRank(a), inRanks.getRank(b)));
		Object[][] rows = new Object[ids.size()][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new Object[]{ids.get(i), inRanks.getRank(ids.get(i))};
		TextPanel info = new TextPanel();
		// The description of how the ranks were made goes above the table.
		info.addRow(inRanks.getOpInfo().trim(), 1);
		ComplexedView res = new ComplexedView(this, new int[]{ComplexedView.VERT_SPLIT, 0, 0}, new double[]{0.2, 1, 1});
		res.addView(info, null, "Gene Ranks Info", new int[]{ComplexedView.TOP}, false);
		res.addView(displayOf(new SortableTablePanel(new String[]{"Gene ID", "Rank"}, rows, null, 0, false)), null, "Gene Ranks",
				new int[]{ComplexedView.BOTTOM}, false);
		return viewOf(res);
	}

	private static DisplayPanel displayOf(JComponent inComp) {
		// Puts any component into a DisplayPanel, which is what ComplexedView.addView takes.
		DisplayPanel res = new DisplayPanel();
		res.setLayout(new BorderLayout());
		res.add(inComp);
		return res;
	}

	private ComplexedView viewOf(ComplexedView inView) {
		// The view reports its dialogs to this window, which stacks them like its own.
		inView.setDlgListener(this);
		return inView;
	}

	/** Shows the view of a study or solution in its tab, opening it if needed. */
	private void showData(Object inData) {
		for (int i = 0; i < viewTabs.getTabCount(); i++) {
			// Tabs are found by identity (==) with the data object, so the same study or solution
			// reuses its tab, while a distinct but equal object gets a tab of its own.
			if (((JComponent)viewTabs.getComponentAt(i)).getClientProperty(VIEW_DATA) == inData) {
				viewTabs.setSelectedIndex(i);
				return;
			}
		}
		// The tab title is the data's name; any data that is not a solution, a study or a
		// similarity matrix is titled as the loaded network.
		String title = inData instanceof Solution ? ((Solution)inData).getName() : inData instanceof PreprocGEData
				? ((PreprocGEData)inData).getName() : inData instanceof SimilarityMatrix ? ((SimilarityMatrix)inData).getName()
				: ConstStrs.LOADED_NETWORK_TITLE;
		JComponent view = createView(inData);
		if (view == null) {
			deliverMsg("There is no view for " + title, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The data is stored on the view so that later lookups, the savers and refreshTree can
		// find which data each tab shows.
		view.putClientProperty(VIEW_DATA, inData);
		view.setName(title);
		viewTabs.addTab(title, view);
		// The tab shows its title and an "x" button; the button removes this view's tab.
		JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		tab.setOpaque(false);
		tab.add(new JLabel(title));
		JButton close = new JButton("x");
		close.setMargin(new Insets(0, 3, 0, 3));
		close.setToolTipText("Close this view");
		close.addActionListener(e -> viewTabs.remove(view));
		tab.add(close);
		// The new tab is the last one, so its index is the tab count less one.
		viewTabs.setTabComponentAt(viewTabs.getTabCount() - 1, tab);
		viewTabs.setSelectedComponent(view);
	}

	/**
	 * Rebuilds the session tree (studies with their solutions, then the solutions of no study),
	 * the window title, and closes the views of data that left the session.
	 */
	private void refreshTree() {
		MainData md = engine.getMainData();
		// An identity set, matching the identity comparison in showData, so a tab stays open only
		// while its very data object is in the session.
		Set<Object> inSession = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		sessionRoot.removeAllChildren();
		sessionRoot.setUserObject(md.getSessionName() + (md.getOrgInfo() == null ? "" : " (" + md.getOrgInfo().getName() + ")"));
		for (Object data : md.getSessionDataList()) {
			if (data instanceof PreprocGEData) {
				String name = ((PreprocGEData)data).getName();
				inSession.add(data);
				// Each study is a node holding its solutions, in the order of getSessionDataList.
				sessionRoot.add(addSols(new DefaultMutableTreeNode(new Item(data, name)), md.getAllStudySols(name), inSession));
			}
		}
		// Solutions of no study hang directly under the root, after the studies.
		addSols(sessionRoot, md.getAllStudySols(null), inSession);
		ArrayList<Item> others = new ArrayList<Item>();
		// Similarity matrices and the loaded network come last, as leaves of the root.
		for (String name : md.getSimMatrixNames() == null ? new ArrayList<String>() : md.getSimMatrixNames())
			others.add(new Item(md.getSimMatrix(name), name));
		if (md.getInteractionsMap() != null)
			others.add(new Item(md.getInteractionsMap(), ConstStrs.LOADED_NETWORK_TITLE));
		for (Item item : others) {
			inSession.add(item.data);
			sessionRoot.add(new DefaultMutableTreeNode(item));
		}
		sessionModel.reload();
		// getRowCount grows as rows are expanded, so the loop also reaches and expands the rows it
		// uncovers.
		for (int i = 0; i < sessionTree.getRowCount(); i++)
			sessionTree.expandRow(i);
		// The loop goes backwards, so removing a tab does not shift the tabs still to be checked.
		for (int i = viewTabs.getTabCount() - 1; i >= 0; i--) {
			if (!inSession.contains(((JComponent)viewTabs.getComponentAt(i)).getClientProperty(VIEW_DATA)))
				viewTabs.removeTabAt(i);
		}
		setTitle(ConstStrs.FRAME_TITLE_PREFIX + " - " + md.getSessionName());
	}

	private static DefaultMutableTreeNode addSols(DefaultMutableTreeNode inNode, List<Solution> inSols, Set<Object> inSession) {
		// A null list adds nothing; every solution added is also recorded as being in the session.
		if (inSols != null) {
			for (Solution sol : inSols) {
				inSession.add(sol);
				inNode.add(new DefaultMutableTreeNode(new Item(sol, sol.getName())));
			}
		}
		return inNode;
	}

	private Item selectedItem() {
		TreePath path = sessionTree.getSelectionPath();
		Object obj = path == null ? null : ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
		// The root's user object is a String, so selecting the root, or nothing, gives null.
		return obj instanceof Item ? (Item)obj : null;
	}

	/** SetSelectedEventListener: a cluster chosen in a ClustSolView opens its SingleGroupPanel there. */
	public void onSetSelected(SetSelectedEvent inEvent) {
		// Only a cluster chosen in a clustering view is handled here; every other set-selection
		// event is ignored.
		if (!(inEvent instanceof ClusterSelectedEvent) || !(inEvent.getSource() instanceof ClustSolView))
			return;
		ClusterSelectedEvent e = (ClusterSelectedEvent)inEvent;
		MainData md = engine.getMainData();
		OrganismInfo org = md.getOrgInfo();
		ProbeCluster clust = e.getClust();
		// In standardized mode the matrix uses fixed bounds and standardized rows; otherwise it
		// uses the bounds the event carries.
		boolean stand = prefBool(Preferences.GROUP_VIEW_STANDARDIZED, Constants.GROUP_VIEW_STANDARDIZED_DEF);
		float top = stand ? Constants.STAND_DATA_TOP_MATRIX_VAL : e.getMaxGEForMatrixView();
		float bottom = stand ? Constants.STAND_DATA_BOTTOM_MATRIX_VAL : e.getMinGEForMatrixView();
		boolean split = prefBool(Preferences.SPLIT_PATTERNS_IN_DISP, false);
		boolean probesSim = prefBool(Preferences.SHOW_PROBES_SIM_IN_GROUP_DISP, false);
		boolean condsSim = prefBool(Preferences.SHOW_CONDS_SIM_IN_GROUP_DISP, false);
		String url = org == null ? null : org.getDefGeneDBURL();
		int scheme = prefInt(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, 0);
		Solution sol = md.getSolution(e.getSolKey());
		// A differential-expression grouping gets the panel that also shows its scores and fold
		// changes.
		DiffExpGroupingSol diffExp = sol instanceof DiffExpGroupingSol ? (DiffExpGroupingSol)sol : null;
		SingleGroupPanel panel = diffExp != null
				? new SingleDiffExpGroupPanel(null, clust, null, e.getMinGEInStudy(), e.getMaxGEInStudy(), top, split, probesSim,
						condsSim, bottom, url, scheme, diffExp.getScores(), diffExp.getFCs(), diffExp.getDiffExpSolType())
				: new SingleGroupPanel(null, clust, null, e.getMinGEInStudy(), e.getMaxGEInStudy(), top, split, probesSim,
						condsSim, bottom, url, scheme);
		// With standardizing on, the panel gets a standardized copy, and the cluster's own data
		// are left as they are.
		panel.setClusterMatrix(stand ? standardized(clust) : clust);
		// Each auxiliary matrix of the cluster, carried by the event, is added to the panel.
		for (ProbeCluster aux : e.getAuxilaryClusters())
			panel.addAuxilaryMatrix(aux);
		if (org != null)
			panel.setPopUpURLs(org.getGeneDBURLs());
		panel.setCyViewInit(this);
		if (md.getInteractionsMap() != null) {
			// a network module's interactors include its back nodes
			NetworkClustSol netSol = sol instanceof NetworkClustSol ? (NetworkClustSol)sol : null;
			panel.setInteractors(new SimpleInteractorSet(clust.getName(), md.getInteractionsMap(),
					netSol == null ? clust.getGeneIds() : netSol.getSetWithBackNodes(clust.getName()).getGeneIds()),
					md.getGeneDB(), netSol == null ? null : netSol.getBackNodes(clust.getName()));
		}
		// The annotated genome is given only when the session has one.
		if (md.getAnnotatedGenome() != null)
			panel.setAnnotatedGenome(md.getAnnotatedGenome());
		((ClustSolView)e.getSource()).setSingleClusterPanel(panel);
	}

	/** The cluster's rows standardized to mean 0 and standard deviation 1. */
	private static MatrixData standardized(ProbeCluster inClust) {
		// A new matrix of the cluster's rows, with the same condition titles and probe IDs.
		MatrixDataStudy res = new MatrixDataStudy(inClust.getExpDataType(), 0, inClust.getName(), null, null, null, null,
				new GeneList(), false);
		res.setConditionTitles(inClust.getConditionTitles());
		for (int i = 0; i < inClust.sizeProbes(); i++) {
			// Each row is cloned, so the cluster's own values are not changed.
			float[] row = inClust.getDataRow(i).clone();
			float mean = VecCalc.average(row), std = VecCalc.calcStd(row);
			for (int j = 0; j < row.length; j++)
				row[j] = std > 0 ? (row[j] - mean) / std : 0;
			res.addRow(inClust.getProbeId(i), inClust.getSymbol(i), row);
		}
		return res;
	}

	// ---- running jobs ----

	/**
	 * Builds a dialog to be shown with showDlg: on "OK" it is validated, inOnOk reads it, and it is
	 * disposed; "Cancel" or closing disposes it; other commands are the dialog's own.
	 */
	private <D extends BasicDlg> D ask(Function<ActionListener, D> inBuild, Consumer<D> inOnOk) {
		// The listener must exist before the dialog can be built, yet it needs the dialog, so it
		// reads the dialog from this holder, which is filled right after building.
		Object[] dlg = new Object[1];
		@SuppressWarnings("unchecked")
		D res = inBuild.apply(e -> {
			D d = (D)dlg[0];
			if (e.getActionCommand().equals("OK")) {
				// A failed validation leaves the dialog open, so the user can correct the input.
				if (!d.validateInput())
					return;
				// The OK handler runs before the dialog is disposed, so it can still read the
				// dialog's fields.
				inOnOk.accept(d);
				d.dispose();
			}
			else if (e.getActionCommand().equals("Cancel"))
				d.dispose();
		});
		dlg[0] = res;
		return res;
	}

	/** Shows a dialog of this window, which is the top dialog (getTopStackDlg) until it closes. */
	private void showDlg(JDialog inDlg) {
		// DISPOSE_ON_CLOSE makes closing the window fire windowClosed, just as the dispose calls
		// in ask do, so the dialog always leaves the stack.
		inDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		inDlg.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				dlgClosed(inDlg);
			}
		});
		// The dialog is pushed before it is shown, so getTopStackDlg finds it while it is open.
		dlgOpened(inDlg);
		inDlg.pack();
		inDlg.setLocationRelativeTo(this);
		inDlg.setVisible(true);
	}

	/**
	 * Runs a job off the event thread, showing inStatus meanwhile; then, on the event thread,
	 * refreshes the session tree and runs inThen, or shows why the job failed.
	 */
	private void runJob(String inStatus, Callable<Boolean> inJob, Runnable inThen) {
		// Only one job runs at a time; a request made while one is running gets a message and is
		// dropped.
		if (job != null && !job.isDone()) {
			deliverMsg(ConstStrs.STATUS_PROCESSING, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		statusLine.setText(inStatus);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// doInBackground runs on a worker thread; done runs afterwards on the event thread.
		job = new SwingWorker<Boolean, Void>() {
			protected Boolean doInBackground() throws Exception {
				return inJob.call();
			}

			protected void done() {
				setCursor(Cursor.getDefaultCursor());
				// The tree is refreshed whether the job succeeded or not, so results made before a
				// failure still show.
				refreshTree();
				String err;
				try {
					// inThen runs only when the job returned true. A false return shows the
					// engine's error message; a null return makes the unboxing throw, which the
					// catch below reports.
					if (get()) {
						statusLine.setText(ConstStrs.DEFAULT_STATUS);
						inThen.run();
						return;
					}
					err = engine.getErrMsg();
				}
				catch (Exception e) {
					e.printStackTrace();
					// An exception thrown by the job comes wrapped by get(), so the cause's text
					// is shown when there is one.
					err = e.getCause() == null ? e.toString() : e.getCause().toString();
				}
				statusLine.setText(ConstStrs.OP_CANCELLED);
				deliverMsg(err, JOptionPane.ERROR_MESSAGE);
			}
		};
		job.execute();
	}

	private boolean hasStudy() {
		// True with an active study; otherwise the user is told that no study is open.
		if (engine.getActiveStudyName() != null)
			return true;
		deliverMsg(ConstStrs.NO_OPEN_STUDIES, JOptionPane.INFORMATION_MESSAGE);
		return false;
	}

	private boolean prefBool(String inKey, boolean inDef) {
		String val = prefs.getProperty(inKey);
		// A missing value gives the default; a stored value counts as true only when it reads
		// "true", in any letter case.
		return val == null ? inDef : Boolean.parseBoolean(val);
	}

	private int prefInt(String inKey, int inDef) {
		try {
			// A missing value gives the default as text; text that is not a number gives the
			// default as well.
			return Integer.parseInt(prefs.getProperty(inKey, "" + inDef));
		}
		catch (NumberFormatException e) {
			return inDef;
		}
	}

	/** The folder of the newest file kept under the preferences key, or null. */
	private File lastDir(String inKey) {
		String file = lastFile(inKey);
		// The path is made absolute first, so a bare file name still has a parent folder.
		return file == null ? null : new File(file).getAbsoluteFile().getParentFile();
	}

	/** The newest file kept under the preferences key, or null. */
	private String lastFile(String inKey) {
		String[] vals = prefs.getPropVals(inKey);
		// Kept values are ordered oldest first, so the last one is the newest.
		return vals == null ? null : vals[vals.length - 1];
	}

	/**
	 * A path chosen in a file dialog that starts at inStart (a folder, or a file to propose), or
	 * null if cancelled.
	 */
	private String choosePath(String inStart, String inTitle, boolean inSave) {
		String[] res = new String[1];
		// The chooser always runs on the event thread, so engine code can ask for a path from a
		// worker thread.
		onEdt(() -> {
			JFileChooser chooser = new JFileChooser();
			// An existing folder is where the chooser starts; any other path is proposed as the
			// selected file.
			if (inStart != null && new File(inStart).isDirectory())
				chooser.setCurrentDirectory(new File(inStart));
			else if (inStart != null)
				chooser.setSelectedFile(new File(inStart));
			chooser.setDialogTitle(inTitle);
			int ans = inSave ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
			if (ans == JFileChooser.APPROVE_OPTION)
				res[0] = chooser.getSelectedFile().getPath();
		});
		// Stays null when the chooser was cancelled or closed.
		return res[0];
	}

	private static void onEdt(Runnable inTask) {
		// On the event thread the task runs at once; from any other thread invokeAndWait blocks
		// until it has run.
		if (SwingUtilities.isEventDispatchThread()) {
			inTask.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(inTask);
		}
		catch (Exception e) {
			// When the task fails, the exception is printed, and the caller's result holder keeps
			// its initial null or false.
			e.printStackTrace();
		}
	}

	// ---- the listeners the program's code expects of the main window ----

	public void dlgOpened(JDialog inDlg) {
		// Called by showDlg and by ComplexedViews through setDlgListener, so their dialogs also
		// count for getTopStackDlg.
		dlgStack.push(inDlg);
	}

	public void dlgClosed(JDialog inDlg) {
		dlgStack.remove(inDlg);
	}

	public JDialog getTopStackDlg() {
		// Null when no dialog is open.
		return dlgStack.isEmpty() ? null : dlgStack.peek();
	}

	public String getPathOf(String inFileName, String inLastDir) {
		// The engine's file requests open the same file dialog as the window's own choosers; the
		// open and save versions differ only in the chooser's mode.
		return choosePath(inFileName, inLastDir, false);
	}

	public String getPathForSave(String inFileName, String inLastDir) {
		return choosePath(inFileName, inLastDir, true);
	}

	/** The gene sets an enrichment result was computed from: a solution by its key, else the study. */
	public GeneSetsContainer getSetsContainer(String inSetsKey, String inStudyID) {
		MainData md = engine.getMainData();
		// A key naming a gene-set solution gives that solution; otherwise the study by its ID, or
		// null when there is neither.
		Solution sol = inSetsKey == null ? null : md.getSolution(inSetsKey);
		if (sol instanceof GeneSetsContainer)
			return (GeneSetsContainer)sol;
		return inStudyID == null ? null : md.getStudy(inStudyID);
	}

	public boolean confirm(String inMsg) {
		boolean[] res = new boolean[1];
		// The question is asked on the event thread, and a worker thread blocks until it is
		// answered; closing the dialog counts as "no".
		onEdt(() -> res[0] = JOptionPane.showConfirmDialog(this, StringOps.formatStringAsHtml(inMsg),
				ConstStrs.WARNING_MSG_TITLE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
		return res[0];
	}

	/** @param inType a JOptionPane message type */
	public void deliverMsg(String inMsg, int inType) {
		// The message is formatted as HTML; errors get the error title and every other type gets
		// the program's title.
		onEdt(() -> JOptionPane.showMessageDialog(this, StringOps.formatStringAsHtml(inMsg),
				inType == JOptionPane.ERROR_MESSAGE ? ConstStrs.ERROR_MSG_TITLE : ConstStrs.FRAME_TITLE_PREFIX, inType));
	}

	public void onOutput(AlgoOutputEvent e) {
		if (e.getText() != null)
			SwingUtilities.invokeLater(() -> statusLine.setText(e.getText()));
	}

	/**
	 * Sends a group's interactions to Cytoscape, its nodes coloured by a condition's expression or
	 * by an enrichment result, as the user chooses.
	 */
	public void viewInteractionsInCytoscape(TabbedDisplayPanel inSource) {
		CytoscapeViewManager mgr = new CytoscapeViewManager();
		// getCanRun is checked first, and when it is false nothing more happens.
		if (!mgr.getCanRun())
			return;
		ArrayList<String> choices = new ArrayList<String>();
		choices.add("No colouring");
		// Conditions are offered only for a group panel, which has a cluster with conditions.
		String[] conds = inSource instanceof SingleGroupPanel ? ((SingleGroupPanel)inSource).getClust().getConditionTitles() : new String[0];
		Collections.addAll(choices, conds);
		// Any source that is not a SingleGroupPanel is taken to be a SingleSetPanel.
		List<SingleEnrichmentView> enrs = inSource instanceof SingleGroupPanel ? ((SingleGroupPanel)inSource).getEnrichmentViews()
				: ((SingleSetPanel)inSource).getEnrichmentViews();
		for (SingleEnrichmentView v : enrs)
			choices.add(v.getName());
		Object sel = JOptionPane.showInputDialog(this, "Colour the nodes by:", "Cytoscape", JOptionPane.QUESTION_MESSAGE, null,
				choices.toArray(), choices.get(0));
		if (sel == null)
			return;
		// Index 0 means no colouring, 1 up to the number of conditions is a condition, and higher
		// indices are enrichment views. For example, with 3 conditions, index 2 is a condition and
		// index 4 is an enrichment.
		int ind = choices.indexOf(sel);
		String cond = ind >= 1 && ind <= conds.length ? (String)sel : null;
		String enr = ind > conds.length ? (String)sel : null;
		if (!mgr.viewInteractionsInCytoscape(inSource, cond, enr))
			deliverMsg(mgr.getErrMsg(), JOptionPane.ERROR_MESSAGE);
	}
}
