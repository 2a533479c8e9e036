package expander.gui;

import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.GeneList;
import edu.tau.compbio.ds.GeneSetsAttributesContainer;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.MatrixDataStudy;
import edu.tau.compbio.events.AlgoOutputEvent;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.gui.display.ItemMarker;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.interaction.SimpleInteractorSet;
import edu.tau.compbio.interaction.finders.degas.DegasFinder;
import edu.tau.compbio.math.VecCalc;
import edu.tau.compbio.util.MessageConfirmator;
import edu.tau.compbio.util.OutputUtilities.CompressionType;
import edu.tau.compbio.util.StringOps;

import expander.Engine;
import expander.ds.Bicluster;
import expander.ds.BiclusteringSol;
import expander.ds.ClusteringSol;
import expander.ds.EnrichmentSol;
import expander.ds.FuncAnalSol;
import expander.ds.LocationAnalSol;
import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.OrganismInfo;
import expander.ds.PCATransform;
import expander.ds.PathwayEnrichmentSol;
import expander.ds.PreprocGEData;
import expander.ds.Preferences;
import expander.ds.ProbeCluster;
import expander.ds.PromoterAnalSol;
import expander.ds.ScatterPlotSol;
import expander.ds.Solution;
import expander.ds.StudyLoadInfo;
import expander.events.ClusterSelectedEvent;
import expander.events.DlgListener;
import expander.events.FileRequestListener;
import expander.events.GeneSetsContainerDetector;
import expander.events.SetSelectedEvent;
import expander.events.SetSelectedEventListener;
import expander.gui.dialog.BasicDlg;
import expander.gui.dialog.BicTableFilterDlg;
import expander.gui.dialog.ClickClustDlg;
import expander.gui.dialog.ClusResDispPrefsDlg;
import expander.gui.dialog.DegasDlg;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.dialog.FuncAnalDlg;
import expander.gui.dialog.GOIGenesDefDlg;
import expander.gui.dialog.GeneGroupSearchDlg;
import expander.gui.dialog.LoadSolDlg;
import expander.gui.dialog.LoadStudyDlg;
import expander.gui.dialog.LocationAnalDlg;
import expander.gui.dialog.MatisseDlg;
import expander.gui.dialog.MultiTabDlg;
import expander.gui.dialog.NewSessionDlg;
import expander.gui.dialog.PathwayAnalDlg;
import expander.gui.dialog.SambaInputDlg;
import expander.gui.dialog.ScatterPlotDlg;
import expander.gui.display.ClustSolView;
import expander.gui.display.ComplexedView;
import expander.gui.display.CytoscapeViewInitiator;
import expander.gui.display.CytoscapeViewManager;
import expander.gui.display.DataSetView;
import expander.gui.display.EnrichmentView;
import expander.gui.display.LocationAnalView;
import expander.gui.display.NetworkClustSolView;
import expander.gui.display.PCAView;
import expander.gui.display.PathwayEnrichmentView;
import expander.gui.display.ScatterPlotView;
import expander.gui.display.SingleGroupPanel;
import expander.gui.display.SingleSetPanel;
import expander.gui.display.SingleEnrichmentView;
import expander.gui.display.StatusLineCtrl;
import expander.operations.GeneSetsOp;
import expander.operations.LocationAnalOp;
import expander.operations.MatisseOp;
import expander.util.ConstStrs;
import expander.util.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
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

	private static final String[] OK_CANCEL = {"OK", "Cancel"};
	private static final int MAX_PREV_FILES = 10;
	/** client property of a view tab: the study or solution it shows */
	private static final String VIEW_DATA = "view data";

	private final Engine engine = new Engine(ConstStrs.location + "organisms.txt", null);
	private final Preferences prefs = new Preferences();
	private final String prefsFile;
	private final Stack<JDialog> dlgStack = new Stack<JDialog>();
	private final DefaultMutableTreeNode sessionRoot = new DefaultMutableTreeNode();
	private final DefaultTreeModel sessionModel = new DefaultTreeModel(sessionRoot);
	private final JTree sessionTree = new JTree(sessionModel);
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

		public String toString() {
			return name;
		}
	}

	/** @param inPrefsFile the preferences file, read now and written on exit */
	public MainGUI(String inPrefsFile) {
		prefsFile = inPrefsFile;
		if (new File(prefsFile).exists())
			prefs.loadPrefs(prefsFile);
		engine.setAlgoListener(this);
		engine.setMessageMoover(this);
		createMenus();
		sessionTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					showSelectedData();
			}
		});
		sessionTree.addTreeSelectionListener(e -> {
			Item item = selectedItem();
			String study = item == null ? null : item.data instanceof PreprocGEData ? ((PreprocGEData)item.data).getName()
					: item.data instanceof Solution ? ((Solution)item.data).getStudyID() : null;
			if (study != null && engine.setActiveStudy(study))
				statusLine.setText("Active data: " + study);
		});
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(sessionTree), viewTabs);
		split.setDividerLocation(220);
		getContentPane().add(split, BorderLayout.CENTER);
		statusLine.setEditable(false);
		getContentPane().add(statusLine, BorderLayout.SOUTH);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitProgram();
			}
		});
		refreshTree();
		setSize(1150, 780);
		setLocationRelativeTo(null);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new MainGUI(PREFS_FILE).setVisible(true));
	}

	/** The engine that runs the jobs of this window. */
	public Engine getEngine() {
		return engine;
	}

	/** One menu per family of jobs, one item per job; a family with no items yet shows no menu. */
	private void createMenus() {
		JMenuBar bar = new JMenuBar();
		// ---- Session/File ----
		JMenu file = new JMenu("File");
		addItem(file, "New Session...", e -> newSession());
		addItem(file, "Open Session...", e -> openSession());
		addItem(file, "Save Session...", e -> saveSession());
		file.addSeparator();
		addItem(file, "Show Selected Data", e -> showSelectedData());
		addItem(file, "Exit", e -> exitProgram());
		// ---- Data loading ----
		JMenu data = new JMenu("Data");
		addItem(data, "Load Expression Data...", e -> loadStudy());
		// ---- Preprocessing ----
		JMenu preproc = new JMenu("Preprocessing");
		// ---- Clustering ----
		JMenu clust = new JMenu("Clustering");
		addItem(clust, "CLICK...", e -> clusterClick());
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
		// ---- Group analyses ----
		JMenu groupAnal = new JMenu("Group Analysis");
		addItem(groupAnal, "GO Enrichment (TANGO)...", e -> funcAnal());
		addItem(groupAnal, "Location Enrichment...", e -> locationAnal());
		addItem(groupAnal, "KEGG Pathway Enrichment...", e -> pathwayAnal(Constants.KEGG_ANAL_SOL));
		addItem(groupAnal, "WikiPathways Enrichment...", e -> pathwayAnal(Constants.WIKI_ANAL_SOL));
		addItem(groupAnal, "Custom Category Enrichment...", e -> enrichmentAnal());
		// ---- ChIP-seq ----
		JMenu chipSeq = new JMenu("ChIP-seq");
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
		for (JMenu m : new JMenu[]{file, data, preproc, clust, biclust, networks, diffExp, groupAnal, chipSeq, vis, search}) {
			if (m.getItemCount() > 0)
				bar.add(m);
		}
		setJMenuBar(bar);
	}

	private static void addItem(JMenu inMenu, String inText, ActionListener inAction) {
		inMenu.add(new JMenuItem(inText)).addActionListener(inAction);
	}

	// ---- Session/File ----

	/** G1: an empty session for the organism chosen. */
	private void newSession() {
		MainData md = engine.getMainData();
		OrganismInfo org = md.getOrgInfo(prefs.getProperty(Preferences.ORGANISM, ""));
		showDlg(this.<NewSessionDlg>ask(l -> new NewSessionDlg(this, org, ConstStrs.DEFAULT_SESSION_NAME, md.getOrgsHash().values(),
				"New Session", l, OK_CANCEL) {{
					addActionsPanel();
				}}, dlg -> {
			String orgName = dlg.getOrganism() == null ? null : dlg.getOrganism().getName();
			if (orgName != null)
				prefs.setProperty(Preferences.ORGANISM, orgName);
			engine.newSession(orgName, dlg.getDataName());
			refreshTree();
		}));
	}

	/** G2: opens a saved session in place of the current one. */
	private void openSession() {
		String path = choosePath(lastFile(Preferences.SESSION_FILE), "Open Session", false);
		if (path == null)
			return;
		prefs.addPropVal(Preferences.SESSION_FILE, path, MAX_PREV_FILES);
		runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.openSession(path, this, this), () -> {
			String study = engine.getActiveStudyName();
			if (study != null)
				showData(engine.getMainData().getStudy(study));
		});
	}

	/**
	 * G2: saves the session (".zip" is added to a name without a session suffix). A study whose
	 * file has missing values, since estimated, is first saved with its values into a file the
	 * user names, for the session reads its studies again from their files.
	 */
	private void saveSession() {
		String path = choosePath(lastFile(Preferences.SESSION_FILE), "Save Session", true);
		if (path == null)
			return;
		if (!path.endsWith(ConstStrs.LEGAL_SESSION_SUFFIX[0]) && !path.endsWith(ConstStrs.LEGAL_SESSION_SUFFIX[1]))
			path += ConstStrs.LEGAL_SESSION_SUFFIX[0];
		String file = path;
		prefs.addPropVal(Preferences.SESSION_FILE, file, MAX_PREV_FILES);
		Hashtable<String, String> dataFiles = new Hashtable<String, String>();
		for (Object data : engine.getMainData().getSessionDataList()) {
			if (data instanceof PreprocGEData && ((PreprocGEData)data).isMissingValsInStudyFile()
					&& !((PreprocGEData)data).getRawData().containsMissingVals()) {
				PreprocGEData study = (PreprocGEData)data;
				String dataFile = choosePath(study.getRawData().getStudyFileName().replaceFirst("(\\.\\w+)?$", "_estimated$1"),
						"Save " + study.getName() + " with its missing values estimated", true);
				if (dataFile == null)
					deliverMsg(ConstStrs.MISSING_VALS_NOT_SAVED, JOptionPane.WARNING_MESSAGE);
				else
					dataFiles.put(study.getName(), dataFile);
			}
		}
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

	/** Saves the preferences and closes the window. */
	private void exitProgram() {
		prefs.savePrefs(prefsFile);
		dispose();
	}

	// ---- Data loading ----

	/** G3: loads an expression study (LoadStudyDlg, with its advanced settings) and shows it. */
	private void loadStudy() {
		MainData md = engine.getMainData();
		OrganismInfo org = md.getOrgInfo() != null ? md.getOrgInfo() : md.getOrgInfo(prefs.getProperty(Preferences.ORGANISM, ""));
		String[] prevFiles = prefs.getPropVals(Preferences.GE_STUDY_FILE);
		ParsingConfig parsConf = prefs.getStudyParsingConfig();
		LoadStudyDlg dlg = ask(l -> new LoadStudyDlg(this, org, md.getOrgsHash().values(),
				prevFiles == null ? null : new File(prevFiles[prevFiles.length - 1]), prefInt(Preferences.GE_DATA_TYPE, 1),
				prefInt(Preferences.GE_DATA_SCALE, -1), parsConf == null ? new ParsingConfig() : parsConf,
				prefInt(Preferences.MISSING_VALUE_EST_METHOD, Constants.MANUAL_MISSING_VAL_ESTIMATION), Float.NaN, l,
				ConstStrs.MISSING_VAL_INDICATORS, false, false, prefs), d -> {
			String orgName = d.getOrganism() == null ? null : d.getOrganism().getName();
			String file = d.getRawFileName(), conv = d.getConvFileName();
			int type = d.getDataSubType(), scale = d.getDataScale(), missEst = d.getMissingValsEstimationPolicy();
			float missVal = d.getMissingValsReplacementValue();
			ParsingConfig conf = d.getParsConf();
			String name = d.getDataName();
			Hashtable series = d.getCondSubsetsHash();
			boolean symAutoFill = d.is_symAutoFill(), detCalls = d.isDetectionCall();
			prefs.addPropVal(Preferences.GE_STUDY_FILE, file, MAX_PREV_FILES);
			if (conv != null && !conv.equals(""))
				prefs.addPropVal(Preferences.GENE_ID_CONV_FILE, conv, MAX_PREV_FILES);
			if (orgName != null)
				prefs.setProperty(Preferences.ORGANISM, orgName);
			prefs.setProperty(Preferences.GE_DATA_TYPE, "" + type);
			prefs.setProperty(Preferences.GE_DATA_SCALE, "" + scale);
			prefs.setProperty(Preferences.MISSING_VALUE_EST_METHOD, "" + missEst);
			prefs.setStudyParsingConfig(conf);
			prefs.addStudyLoadInfo(new StudyLoadInfo(file, conv, orgName, type, scale, conf));
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadStudy(type, scale, name, null, file, conv, orgName, series,
					conf, Float.NEGATIVE_INFINITY, symAutoFill, missEst, missVal, detCalls) == 0,
					() -> showData(engine.getMainData().getStudy(engine.getActiveStudyName())));
		});
		dlg.addValsToCombo(prevFiles, LoadStudyDlg.RAW_DATA_FILE_FIELD, MAX_PREV_FILES);
		dlg.addValsToCombo(prefs.getPropVals(Preferences.GENE_ID_CONV_FILE), LoadStudyDlg.CONV_FILE_FIELD, MAX_PREV_FILES);
		showDlg(dlg);
	}

	// ---- Preprocessing ----

	// ---- Clustering ----

	/** K1: CLICK clustering of the active study. */
	private void clusterClick() {
		if (!hasStudy())
			return;
		showDlg(ask(l -> new ClickClustDlg(this, l), dlg -> {
			float hom = dlg.getInputExpHom();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> engine.clusterClick(hom, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		}));
	}

	// ---- Biclustering ----

	/** K9: SAMBA biclustering of the active study. */
	private void biclusterSamba() {
		if (!hasStudy())
			return;
		showDlg(ask(l -> new SambaInputDlg(this, l), dlg -> {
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

	/** K10: ISA biclustering of the active study (R). */
	private void biclusterIsa() {
		if (!hasStudy())
			return;
		StringBuffer key = new StringBuffer();
		runJob(ConstStrs.STATUS_RUNNING_BICLUST_ALGO, () -> engine.biclusterIsa(key),
				() -> showData(engine.getMainData().getSolution(key.toString())));
	}

	/** K11: keeps the rows of the shown bicluster table that pass BicTableFilterDlg (and its advanced dialog). */
	private void filterBicTable() {
		JComponent view = (JComponent)viewTabs.getSelectedComponent();
		if (view == null || !(view.getClientProperty(VIEW_DATA) instanceof BiclusteringSol)) {
			deliverMsg("Show the table of a biclustering first.", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		BiclusteringSol sol = (BiclusteringSol)view.getClientProperty(VIEW_DATA);
		showDlg(ask(l -> new BicTableFilterDlg(this, l, attContainers(sol)), dlg -> {
			ArrayList<Integer> inds = new ArrayList<Integer>();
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
		for (Solution s : engine.getMainData().getAllStudySols(inSol.getStudyID())) {
			if (!(s instanceof FuncAnalSol || s instanceof PromoterAnalSol) || !inSol.getKey().equals(((EnrichmentSol)s).getBaseSetsKey()))
				continue;
			EnrichmentSol enr = (EnrichmentSol)s;
			HashMap<String, ArrayList<String>> atts = new HashMap<String, ArrayList<String>>();
			boolean[][] spec = enr.getEnrichmentSpec();
			for (int i = 0; i < spec.length; i++) {
				ArrayList<String> cats = new ArrayList<String>();
				for (int j = 0; j < spec[i].length; j++)
					if (spec[i][j])
						cats.add(enr.getCategoryNames()[j]);
				atts.put(enr.getBaseSets().getSet(i).getName(), cats);
			}
			res.add(new GeneSetsAttributesContainer(enr.getName(),
					s instanceof FuncAnalSol ? ExperimentalDataType.GO_FUNCTION : ExperimentalDataType.TF_BINDING, atts));
		}
		return res;
	}

	/** G10: loads a saved biclustering (LoadSolDlg) onto the active study. */
	private void loadBiclustSol() {
		if (!hasStudy())
			return;
		String last = lastFile(Preferences.BICLUST_SOL_FILE);
		LoadSolDlg dlg = ask(l -> new LoadSolDlg(this, l, "Load Biclustering", last == null ? null : new File(last).getParentFile()), d -> {
			String file = d.getSelectedPath(), comments = d.getComments();
			prefs.addPropVal(Preferences.BICLUST_SOL_FILE, file, MAX_PREV_FILES);
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadBiclustSol(file, comments, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		});
		dlg.addPrevFiles(prefs.getPropVals(Preferences.BICLUST_SOL_FILE));
		showDlg(dlg);
	}

	/** G12: saves the biclustering shown (or selected in the session tree). */
	private void saveBiclustSol() {
		JComponent view = (JComponent)viewTabs.getSelectedComponent();
		Item item = selectedItem();
		Object data = view != null && view.getClientProperty(VIEW_DATA) instanceof BiclusteringSol ? view.getClientProperty(VIEW_DATA)
				: item == null ? null : item.data;
		if (!(data instanceof BiclusteringSol)) {
			deliverMsg("Show or select a biclustering first.", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		String path = choosePath(lastFile(Preferences.BICLUST_SOL_FILE), "Save Biclustering", true);
		if (path == null)
			return;
		prefs.addPropVal(Preferences.BICLUST_SOL_FILE, path, MAX_PREV_FILES);
		runJob(ConstStrs.STATUS_SAVING, () -> engine.saveBiclustSol(path, ((BiclusteringSol)data).getKey()),
				() -> statusLine.setText("Biclustering saved in " + path));
	}

	// ---- Networks ----

	/** K12: MATISSE modules of the active study on the network chosen (the one loaded, if any). */
	private void clusterMatisse() {
		if (!hasStudy())
			return;
		MatisseDlg dlg = ask(l -> new MatisseDlg(this, engine.getMainData().getInteractionFilePath(), l), d -> {
			float beta = d.getBeta();
			int max = d.getMaxModuleSize(), min = d.getMinModuleSize();
			String net = d.getNetworkPath();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> loadNetwork(net)
					&& engine.clusterMatisse(beta, max, min, MatisseOp.FRONT_NODES_FILTERED_DATA, null, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		});
		dlg.setBeta(0.95f);
		dlg.setMaxModuleSize(100);
		dlg.setMinModuleSize(0);
		showDlg(dlg);
	}

	/**
	 * K13: DEGAS modules dysregulated in the case conditions against the controls, on the network
	 * chosen; k from 10 to 50 by 10 and L a tenth of the cases, as DegasOp takes by default.
	 */
	private void clusterDegas() {
		if (!hasStudy())
			return;
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		String[] series = study.getConditionSeries();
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
			runJob(ConstStrs.STATUS_RUNNING_CLUST_ALGO, () -> loadNetwork(net) && engine.clusterDegas(cases, controls, sig, ratio,
					alg, dir, maxModules, 10, 50, 10, (int)Math.ceil(cases.length * 0.1), key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		}));
	}

	/** Loads the network file unless it is the one loaded (compression by its extension). */
	private boolean loadNetwork(String inPath) {
		MainData md = engine.getMainData();
		if (md.getInteractionsMap() != null && inPath.equals(md.getInteractionFilePath()))
			return true;
		CompressionType compression = inPath.endsWith(".zip") ? CompressionType.ZIP
				: inPath.endsWith(".gz") ? CompressionType.GZIP : CompressionType.UNCOMPRESSED;
		return engine.loadInteractionsMap(inPath, compression, null);
	}

	// ---- Differential expression ----

	// ---- Group analyses ----

	/** E1: GO enrichment (TANGO) of a gene-sets solution, from the organism's GO data. */
	private void funcAnal() {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		showDlg(groupAnalDlg(ask(l -> new FuncAnalDlg(this, sets, new boolean[]{true, true, true},
				prefInt(Preferences.FUNC_ANAL_MAX_CLASS_SIZE, 3000), 1000, GeneSetsOp.BG_ALL_GENES, 0.05f, lastFile(Preferences.BG_SET_FILE),
				netClustSolNames(), l), d -> {
			Boolean[] types = d.getAnnotSubTypes();
			int maxSize = d.getMaxClassSize(), boots = d.getBootstraps();
			prefs.setProperty(Preferences.FUNC_ANAL_MAX_CLASS_SIZE, "" + maxSize);
			runGroupAnal(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.funcAnal(name, backNodes, thresh, types, maxSize,
					boots, bg, bgFile, key));
		})));
	}

	/** E4: chromosome, arm and band enrichment of a gene-sets solution (the types the organism's gene data has). */
	private void locationAnal() {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		MainData md = engine.getMainData();
		GeneDB db = md.getGeneDB();
		boolean[] types = {db != null, db != null && db.hasArmInfo(), db != null && db.hasBandInfo()};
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

	/** E5: KEGG (Constants.KEGG_ANAL_SOL) or WikiPathways (WIKI_ANAL_SOL) enrichment of a gene-sets solution. */
	private void pathwayAnal(int inType) {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		showDlg(groupAnalDlg(ask(l -> new PathwayAnalDlg(this, sets, GeneSetsOp.BG_ALL_GENES, lastFile(Preferences.BG_SET_FILE), 0.05f,
				Constants.FDR_CORRECTION, 2, null, netClustSolNames(), inType, l), d -> {
			int type = d.getAnalType(), mtc = d.getMultTestsCorrection(), minOverlap = d.getMinPathwayGroupOverlap();
			runGroupAnal(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.pathwayAnal(name, backNodes, type, thresh, mtc,
					minOverlap, bg, bgFile, key));
		})));
	}

	/** E6: enrichment of a gene-sets solution in the categories of a file the user chooses (.gmt or a table). */
	private void enrichmentAnal() {
		Object[] sets = geneSetSolNames();
		if (sets == null)
			return;
		String cats = choosePath(lastFile(Preferences.GENE_CATEGORIES_FILE), "Categories File (.gmt, or gene ID and category)", false);
		if (cats == null)
			return;
		prefs.addPropVal(Preferences.GENE_CATEGORIES_FILE, cats, MAX_PREV_FILES);
		showDlg(groupAnalDlg(ask(l -> new EnrichmentAnalDlg(this, "Custom Category Enrichment", sets, netClustSolNames(), l) {{
					central.add(createBgSetControls(GeneSetsOp.BG_ALL_GENES, lastFile(Preferences.BG_SET_FILE)));
					central.add(createThreshPValuePanel(0.05f, Constants.FDR_CORRECTION));
				}}, d -> {
			int mtc = d.getMultTestsCorrection();
			runGroupAnal(d, (name, backNodes, thresh, bg, bgFile, key) -> engine.enrichmentAnal(name, backNodes, cats, thresh, mtc, 2,
					bg, bgFile, key));
		})));
	}

	/** A group analysis run by Engine: the sets' name, back nodes, threshold, background and the result's key. */
	private interface GroupAnal {
		boolean run(String inSetsName, boolean inBackNodes, float inThresh, int inBgSel, String inBgFile, StringBuffer inKey);
	}

	/** Runs a group analysis with the sets, threshold and background of its dialog, then shows the result. */
	private void runGroupAnal(EnrichmentAnalDlg inDlg, GroupAnal inAnal) {
		String name = inDlg.getSelGeneSetSolName();
		boolean backNodes = inDlg.getIncludeBackNodes();
		float thresh = inDlg.getThreshPVal();
		int bg = inDlg.getBgSetSelection();
		String bgFile = bg == GeneSetsOp.BG_FROM_FILE ? inDlg.getBgFileName() : null;
		if (bgFile != null)
			prefs.addPropVal(Preferences.BG_SET_FILE, bgFile, MAX_PREV_FILES);
		StringBuffer key = new StringBuffer();
		runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> inAnal.run(name, backNodes, thresh, bg, bgFile, key),
				() -> showData(engine.getMainData().getSolution(key.toString())));
	}

	/** The dialog with the background files used before in its file list. */
	private <D extends EnrichmentAnalDlg> D groupAnalDlg(D inDlg) {
		inDlg.addValsToCombo(prefs.getPropVals(Preferences.BG_SET_FILE), EnrichmentAnalDlg.BG_SET_FILE_FIELD, MAX_PREV_FILES);
		return inDlg;
	}

	/** Names of the session's gene-set solutions (clusterings, gene groups, network modules ...); null, with a message, if none. */
	private Object[] geneSetSolNames() {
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
		ArrayList<String> res = new ArrayList<String>();
		for (Solution sol : allSols()) {
			if (sol instanceof NetworkClustSol)
				res.add(sol.getName());
		}
		return res;
	}

	/** The solutions of no study, then those of each study. */
	private List<Solution> allSols() {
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

	// ---- ChIP-seq ----

	// ---- Visualization ----

	/** G14: display preferences of the grouping views, kept in the preferences. */
	private void displayPrefs() {
		ClusResDispPrefsDlg clusPrefs = new ClusResDispPrefsDlg(this);
		clusPrefs.setCommonScale(prefBool(Preferences.CLUST_VIEW_Y_AXIS_SCALE, Constants.PATTERN_COMMON_SCALE_DEF));
		clusPrefs.setHorizZeroDisplayed(prefBool(Preferences.CLUST_VIEW_HORIZ_ZERO_VIZ, Constants.Y_AXIS_ON_ZERO_DEF));
		clusPrefs.setConnectAllPoints(!prefBool(Preferences.SPLIT_PATTERNS_IN_DISP, false));
		clusPrefs.setShowProbesSim(prefBool(Preferences.SHOW_PROBES_SIM_IN_GROUP_DISP, false));
		clusPrefs.setShowCondsSim(prefBool(Preferences.SHOW_CONDS_SIM_IN_GROUP_DISP, false));
		clusPrefs.setShowStandVals(prefBool(Preferences.GROUP_VIEW_STANDARDIZED, Constants.GROUP_VIEW_STANDARDIZED_DEF));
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

	/** V1: PCA of the active study's probes (or conditions), shown coloured by a clustering of the study. */
	private void pca(boolean inOnConds) {
		if (!hasStudy())
			return;
		StringBuffer key = new StringBuffer();
		runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> engine.pca(inOnConds, key),
				() -> showData(engine.getMainData().getSolution(key.toString())));
	}

	/** V2: scatter plot of two conditions of the active study, or their M vs. A (offered for data without negatives). */
	private void scatterPlot() {
		if (!hasStudy())
			return;
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		showDlg(ask(l -> new ScatterPlotDlg(this, l, study.getConditionTitles(), !study.getNegativesFound()), dlg -> {
			String x = dlg.getBaseCondSel(), y = dlg.getTestCondSel();
			boolean mVsA = dlg.isPlotMvsA();
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_MAKIG_CALCULATIONS, () -> engine.scatterPlot(x, y, mVsA, key),
					() -> showData(engine.getMainData().getSolution(key.toString())));
		}));
	}

	// ---- Search ----

	/** V4: marks, in the open views chosen, the probes of the genes listed in a file. */
	private void searchGenes() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < viewTabs.getTabCount(); i++) {
			if (viewTabs.getComponentAt(i) instanceof ItemMarker)
				titles.add(viewTabs.getTitleAt(i));
		}
		showDlg(ask(l -> new GeneGroupSearchDlg(this, titles.toArray(), true, l), dlg -> {
			ArrayList<String> ids = dlg.getGeneIdentifiers();
			int type = dlg.getIdentifierType();
			List<Object> views = Arrays.asList(dlg.getSelViews());
			Set<String> probes = new HashSet<String>();
			if (ids != null)
				runJob(ConstStrs.STATUS_PROCESSING, () -> engine.findGenes(ids, type, probes),
						() -> markInViews(probes, views, Color.RED));
		}));
	}

	/** V5: the genes listed in a file become the genes of interest, which filters keep; the open views mark them. */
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
			if (!(viewTabs.getComponentAt(i) instanceof ItemMarker) || (inTitles != null && !inTitles.contains(viewTabs.getTitleAt(i))))
				continue;
			ItemMarker view = (ItemMarker)viewTabs.getComponentAt(i);
			view.resetMarks();
			view.setMarkingColor(inColor);
			marked += view.highlight(inProbes);
			views++;
		}
		statusLine.setText(inProbes.size() + " probes of the genes listed; " + marked + " items marked in " + views + " views");
	}

	// ---- views ----

	/**
	 * The view of a study or solution, by its class (later kinds of solutions add their views
	 * here, the more special classes first); null for a kind that has no view yet.
	 */
	private JComponent createView(Object inData) {
		MainData md = engine.getMainData();
		if (inData instanceof PreprocGEData) {
			PreprocGEData study = (PreprocGEData)inData;
			OrganismInfo org = md.getOrgInfo(study.getOrgName() == null ? "" : study.getOrgName());
			return viewOf(new DataSetView(this, study, true, prefInt(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, 0),
					org == null ? null : org.getGeneDBURLs()));
		}
		if (inData instanceof ClusteringSol) {
			ClusteringSol sol = (ClusteringSol)inData;
			boolean commonScale = prefBool(Preferences.CLUST_VIEW_Y_AXIS_SCALE, Constants.PATTERN_COMMON_SCALE_DEF);
			boolean horizZero = prefBool(Preferences.CLUST_VIEW_HORIZ_ZERO_VIZ, Constants.Y_AXIS_ON_ZERO_DEF);
			boolean split = prefBool(Preferences.SPLIT_PATTERNS_IN_DISP, false);
			ClustSolView res = sol instanceof NetworkClustSol
					? new NetworkClustSolView(this, (NetworkClustSol)sol, md.getStudy(sol.getStudyID()), commonScale, horizZero, split)
					: new ClustSolView(this, sol, md.getStudy(sol.getStudyID()), commonScale, horizZero, split);
			res.addClustSelectedListener(this);
			viewOf(res);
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
			if (sol instanceof LocationAnalSol)
				return viewOf(new LocationAnalView(this, sol, md.getAnnotatedGenome(), md.getOrgInfo(), commonScale, diagrams));
			if (sol instanceof PathwayEnrichmentSol)
				return viewOf(new PathwayEnrichmentView(this, sol, md.getOrgInfo(), commonScale, diagrams, sol.getType()));
			return viewOf(new EnrichmentView(this, sol, md.getOrgInfo(), commonScale, diagrams));
		}
		return null;
	}

	/** A biclustering as the library's table, one row a bicluster; the matrix of a row chosen opens below it. */
	private JComponent bicTable(BiclusteringSol inSol) {
		SortableTablePanel table = new SortableTablePanel(new String[]{"Name", "Score", "Probes", "Conditions"}, bicRows(inSol, null),
				null, 0, false);
		JSplitPane res = new JSplitPane(JSplitPane.VERTICAL_SPLIT, table, new JPanel());
		res.setDividerLocation(250);
		table.addRowSelectionListener((rows, src) -> {
			Bicluster bic = (Bicluster)inSol.getSet((String)rows[0][0]);
			PreprocGEData study = engine.getMainData().getStudy(inSol.getStudyID());
			OrganismInfo org = engine.getMainData().getOrgInfo();
			SingleGroupPanel panel = new SingleGroupPanel(null, bic, null, study.getMinVal(), study.getMaxVal(), study.getMaxVal(),
					false, false, false, study.getMinVal(), org == null ? null : org.getDefGeneDBURL(),
					prefInt(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, 0));
			panel.setClusterMatrix(bic);
			int div = res.getDividerLocation();
			res.setBottomComponent(panel);
			res.setDividerLocation(div);
		});
		return res;
	}

	/** Name, score, probe and condition counts of the biclusters (of the given indices, else all). */
	private static Object[][] bicRows(BiclusteringSol inSol, List<Integer> inInds) {
		int n = inInds == null ? inSol.getSize() : inInds.size();
		Object[][] res = new Object[n][];
		for (int i = 0; i < n; i++) {
			Bicluster b = inSol.getBic(inInds == null ? i : inInds.get(i));
			res[i] = new Object[]{b.getName(), b.getScore(), b.sizeProbes(), b.sizeConds()};
		}
		return res;
	}

	private ComplexedView viewOf(ComplexedView inView) {
		inView.setDlgListener(this);
		return inView;
	}

	/** Shows the view of a study or solution in its tab, opening it if needed. */
	private void showData(Object inData) {
		for (int i = 0; i < viewTabs.getTabCount(); i++) {
			if (((JComponent)viewTabs.getComponentAt(i)).getClientProperty(VIEW_DATA) == inData) {
				viewTabs.setSelectedIndex(i);
				return;
			}
		}
		String title = inData instanceof Solution ? ((Solution)inData).getName() : ((PreprocGEData)inData).getName();
		JComponent view = createView(inData);
		if (view == null) {
			deliverMsg("There is no view for " + title, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		view.putClientProperty(VIEW_DATA, inData);
		viewTabs.addTab(title, view);
		JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		tab.setOpaque(false);
		tab.add(new JLabel(title));
		JButton close = new JButton("x");
		close.setMargin(new Insets(0, 3, 0, 3));
		close.setToolTipText("Close this view");
		close.addActionListener(e -> viewTabs.remove(view));
		tab.add(close);
		viewTabs.setTabComponentAt(viewTabs.getTabCount() - 1, tab);
		viewTabs.setSelectedComponent(view);
	}

	/**
	 * Rebuilds the session tree (studies with their solutions, then the solutions of no study),
	 * the window title, and closes the views of data that left the session.
	 */
	private void refreshTree() {
		MainData md = engine.getMainData();
		Set<Object> inSession = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		sessionRoot.removeAllChildren();
		sessionRoot.setUserObject(md.getSessionName() + (md.getOrgInfo() == null ? "" : " (" + md.getOrgInfo().getName() + ")"));
		for (Object data : md.getSessionDataList()) {
			if (data instanceof PreprocGEData) {
				String name = ((PreprocGEData)data).getName();
				inSession.add(data);
				sessionRoot.add(addSols(new DefaultMutableTreeNode(new Item(data, name)), md.getAllStudySols(name), inSession));
			}
		}
		addSols(sessionRoot, md.getAllStudySols(null), inSession);
		sessionModel.reload();
		for (int i = 0; i < sessionTree.getRowCount(); i++)
			sessionTree.expandRow(i);
		for (int i = viewTabs.getTabCount() - 1; i >= 0; i--) {
			if (!inSession.contains(((JComponent)viewTabs.getComponentAt(i)).getClientProperty(VIEW_DATA)))
				viewTabs.removeTabAt(i);
		}
		setTitle(ConstStrs.FRAME_TITLE_PREFIX + " - " + md.getSessionName());
	}

	private static DefaultMutableTreeNode addSols(DefaultMutableTreeNode inNode, List<Solution> inSols, Set<Object> inSession) {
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
		return obj instanceof Item ? (Item)obj : null;
	}

	/** SetSelectedEventListener: a cluster chosen in a ClustSolView opens its SingleGroupPanel there. */
	public void onSetSelected(SetSelectedEvent inEvent) {
		if (!(inEvent instanceof ClusterSelectedEvent) || !(inEvent.getSource() instanceof ClustSolView))
			return;
		ClusterSelectedEvent e = (ClusterSelectedEvent)inEvent;
		MainData md = engine.getMainData();
		OrganismInfo org = md.getOrgInfo();
		ProbeCluster clust = e.getClust();
		boolean stand = prefBool(Preferences.GROUP_VIEW_STANDARDIZED, Constants.GROUP_VIEW_STANDARDIZED_DEF);
		SingleGroupPanel panel = new SingleGroupPanel(null, clust, null, e.getMinGEInStudy(), e.getMaxGEInStudy(),
				stand ? Constants.STAND_DATA_TOP_MATRIX_VAL : e.getMaxGEForMatrixView(),
				prefBool(Preferences.SPLIT_PATTERNS_IN_DISP, false), prefBool(Preferences.SHOW_PROBES_SIM_IN_GROUP_DISP, false),
				prefBool(Preferences.SHOW_CONDS_SIM_IN_GROUP_DISP, false),
				stand ? Constants.STAND_DATA_BOTTOM_MATRIX_VAL : e.getMinGEForMatrixView(),
				org == null ? null : org.getDefGeneDBURL(), prefInt(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, 0));
		panel.setClusterMatrix(stand ? standardized(clust) : clust);
		for (ProbeCluster aux : e.getAuxilaryClusters())
			panel.addAuxilaryMatrix(aux);
		if (org != null)
			panel.setPopUpURLs(org.getGeneDBURLs());
		panel.setCyViewInit(this);
		if (md.getInteractionsMap() != null) {
			Solution sol = md.getSolution(e.getSolKey());
			// a network module's interactors include its back nodes
			NetworkClustSol netSol = sol instanceof NetworkClustSol ? (NetworkClustSol)sol : null;
			panel.setInteractors(new SimpleInteractorSet(clust.getName(), md.getInteractionsMap(),
					netSol == null ? clust.getGeneIds() : netSol.getSetWithBackNodes(clust.getName()).getGeneIds()),
					md.getGeneDB(), netSol == null ? null : netSol.getBackNodes(clust.getName()));
		}
		if (md.getAnnotatedGenome() != null)
			panel.setAnnotatedGenome(md.getAnnotatedGenome());
		((ClustSolView)e.getSource()).setSingleClusterPanel(panel);
	}

	/** The cluster's rows standardized to mean 0 and standard deviation 1. */
	private static MatrixData standardized(ProbeCluster inClust) {
		MatrixDataStudy res = new MatrixDataStudy(inClust.getExpDataType(), 0, inClust.getName(), null, null, null, null,
				new GeneList(), false);
		res.setConditionTitles(inClust.getConditionTitles());
		for (int i = 0; i < inClust.sizeProbes(); i++) {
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
		Object[] dlg = new Object[1];
		@SuppressWarnings("unchecked")
		D res = inBuild.apply(e -> {
			D d = (D)dlg[0];
			if (e.getActionCommand().equals("OK")) {
				if (!d.validateInput())
					return;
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
		inDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		inDlg.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				dlgClosed(inDlg);
			}
		});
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
		if (job != null && !job.isDone()) {
			deliverMsg(ConstStrs.STATUS_PROCESSING, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		statusLine.setText(inStatus);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		job = new SwingWorker<Boolean, Void>() {
			protected Boolean doInBackground() throws Exception {
				return inJob.call();
			}

			protected void done() {
				setCursor(Cursor.getDefaultCursor());
				refreshTree();
				String err;
				try {
					if (get()) {
						statusLine.setText(ConstStrs.DEFAULT_STATUS);
						inThen.run();
						return;
					}
					err = engine.getErrMsg();
				}
				catch (Exception e) {
					e.printStackTrace();
					err = e.getCause() == null ? e.toString() : e.getCause().toString();
				}
				statusLine.setText(ConstStrs.OP_CANCELLED);
				deliverMsg(err, JOptionPane.ERROR_MESSAGE);
			}
		};
		job.execute();
	}

	private boolean hasStudy() {
		if (engine.getActiveStudyName() != null)
			return true;
		deliverMsg(ConstStrs.NO_OPEN_STUDIES, JOptionPane.INFORMATION_MESSAGE);
		return false;
	}

	private boolean prefBool(String inKey, boolean inDef) {
		String val = prefs.getProperty(inKey);
		return val == null ? inDef : Boolean.parseBoolean(val);
	}

	private int prefInt(String inKey, int inDef) {
		try {
			return Integer.parseInt(prefs.getProperty(inKey, "" + inDef));
		}
		catch (NumberFormatException e) {
			return inDef;
		}
	}

	/** The newest file kept under the preferences key, or null. */
	private String lastFile(String inKey) {
		String[] vals = prefs.getPropVals(inKey);
		return vals == null ? null : vals[vals.length - 1];
	}

	/**
	 * A path chosen in a file dialog that starts at inStart (a folder, or a file to propose), or
	 * null if cancelled.
	 */
	private String choosePath(String inStart, String inTitle, boolean inSave) {
		String[] res = new String[1];
		onEdt(() -> {
			JFileChooser chooser = new JFileChooser();
			if (inStart != null && new File(inStart).isDirectory())
				chooser.setCurrentDirectory(new File(inStart));
			else if (inStart != null)
				chooser.setSelectedFile(new File(inStart));
			chooser.setDialogTitle(inTitle);
			int ans = inSave ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
			if (ans == JFileChooser.APPROVE_OPTION)
				res[0] = chooser.getSelectedFile().getPath();
		});
		return res[0];
	}

	private static void onEdt(Runnable inTask) {
		if (SwingUtilities.isEventDispatchThread()) {
			inTask.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(inTask);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- the listeners the program's code expects of the main window ----

	public void dlgOpened(JDialog inDlg) {
		dlgStack.push(inDlg);
	}

	public void dlgClosed(JDialog inDlg) {
		dlgStack.remove(inDlg);
	}

	public JDialog getTopStackDlg() {
		return dlgStack.isEmpty() ? null : dlgStack.peek();
	}

	public String getPathOf(String initialDir, String msg) {
		return choosePath(initialDir, msg, false);
	}

	public String getPathForSave(String initialDir, String msg) {
		return choosePath(initialDir, msg, true);
	}

	/** The gene sets an enrichment result was computed from: a solution by its key, else the study. */
	public GeneSetsContainer getSetsContainer(String inSetsKey, String inStudyID) {
		MainData md = engine.getMainData();
		Solution sol = inSetsKey == null ? null : md.getSolution(inSetsKey);
		if (sol instanceof GeneSetsContainer)
			return (GeneSetsContainer)sol;
		return inStudyID == null ? null : md.getStudy(inStudyID);
	}

	public boolean confirm(String inMsg) {
		boolean[] res = new boolean[1];
		onEdt(() -> res[0] = JOptionPane.showConfirmDialog(this, StringOps.formatStringAsHtml(inMsg),
				ConstStrs.WARNING_MSG_TITLE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
		return res[0];
	}

	/** @param inType a JOptionPane message type */
	public void deliverMsg(String inMsg, int inType) {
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
		if (!mgr.getCanRun())
			return;
		ArrayList<String> choices = new ArrayList<String>();
		choices.add("No colouring");
		String[] conds = inSource instanceof SingleGroupPanel ? ((SingleGroupPanel)inSource).getClust().getConditionTitles() : new String[0];
		Collections.addAll(choices, conds);
		List<SingleEnrichmentView> enrs = inSource instanceof SingleGroupPanel ? ((SingleGroupPanel)inSource).getEnrichmentViews()
				: ((SingleSetPanel)inSource).getEnrichmentViews();
		for (SingleEnrichmentView v : enrs)
			choices.add(v.getName());
		Object sel = JOptionPane.showInputDialog(this, "Colour the nodes by:", "Cytoscape", JOptionPane.QUESTION_MESSAGE, null,
				choices.toArray(), choices.get(0));
		if (sel == null)
			return;
		int ind = choices.indexOf(sel);
		String cond = ind >= 1 && ind <= conds.length ? (String)sel : null;
		String enr = ind > conds.length ? (String)sel : null;
		if (!mgr.viewInteractionsInCytoscape(inSource, cond, enr))
			deliverMsg(mgr.getErrMsg(), JOptionPane.ERROR_MESSAGE);
	}
}
