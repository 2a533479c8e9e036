package expander.gui;

import edu.tau.compbio.ds.GeneList;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.MatrixDataStudy;
import edu.tau.compbio.ds.SimilarityMatrix;
import edu.tau.compbio.events.AlgoOutputEvent;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.display.TextPanel;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.SimpleInteractorSet;
import edu.tau.compbio.math.VecCalc;
import edu.tau.compbio.util.MessageConfirmator;
import edu.tau.compbio.util.StringOps;

import expander.Engine;
import expander.ds.ClusteringSol;
import expander.ds.GeneRankedList;
import expander.ds.GeneSetsData;
import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.OrganismInfo;
import expander.ds.PreprocGEData;
import expander.ds.Preferences;
import expander.ds.ProbeCluster;
import expander.ds.Solution;
import expander.ds.StudyLoadInfo;
import expander.events.ClusterSelectedEvent;
import expander.events.DlgListener;
import expander.events.FileRequestListener;
import expander.events.GeneSetsContainerDetector;
import expander.events.SetSelectedEvent;
import expander.events.SetSelectedEventListener;
import expander.gui.dialog.BasicDlg;
import expander.gui.dialog.ClickClustDlg;
import expander.gui.dialog.ClusResDispPrefsDlg;
import expander.gui.dialog.LoadAuxDataDlg;
import expander.gui.dialog.LoadGeneRanksDlg;
import expander.gui.dialog.LoadGeneSetsDlg;
import expander.gui.dialog.LoadSimDataDlg;
import expander.gui.dialog.LoadSolDlg;
import expander.gui.dialog.LoadStudyDlg;
import expander.gui.dialog.MultiTabDlg;
import expander.gui.dialog.NewSessionDlg;
import expander.gui.dialog.OrgDataDownloadDlg;
import expander.gui.dialog.SaveAllDlg;
import expander.gui.dialog.SaveAsImgDlg;
import expander.gui.dialog.SaveClustSolDlg;
import expander.gui.dialog.SaveFileDlg;
import expander.gui.display.ClustSolView;
import expander.gui.display.ComplexedView;
import expander.gui.display.CytoscapeViewInitiator;
import expander.gui.display.CytoscapeViewManager;
import expander.gui.display.DataSetView;
import expander.gui.display.NetworkView;
import expander.gui.display.SimilarityView;
import expander.gui.display.SingleGroupPanel;
import expander.gui.display.SingleSetPanel;
import expander.gui.display.SingleEnrichmentView;
import expander.gui.display.StatusLineCtrl;
import expander.util.ConstStrs;
import expander.util.Constants;

import java.awt.BorderLayout;
import java.awt.Component;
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
	/** a kind of saved solution that LoadSolDlg loads */
	private static final String CLUST_SOL = "Clustering Solution";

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
		addItem(data, "Load Interaction Network...", e -> loadNetwork());
		addItem(data, "Load " + CLUST_SOL + "...", e -> loadSol(CLUST_SOL));
		addItem(data, "Download Organism Data...", e -> downloadOrgData());
		// ---- Preprocessing ----
		JMenu preproc = new JMenu("Preprocessing");
		// ---- Clustering ----
		JMenu clust = new JMenu("Clustering");
		addItem(clust, "CLICK...", e -> clusterClick());
		// ---- Biclustering ----
		JMenu biclust = new JMenu("Biclustering");
		// ---- Networks ----
		JMenu networks = new JMenu("Networks");
		// ---- Differential expression ----
		JMenu diffExp = new JMenu("Differential Expression");
		// ---- Group analyses ----
		JMenu groupAnal = new JMenu("Group Analysis");
		// ---- ChIP-seq ----
		JMenu chipSeq = new JMenu("ChIP-seq");
		// ---- Visualization ----
		JMenu vis = new JMenu("Visualization");
		addItem(vis, "Display Preferences...", e -> displayPrefs());
		// ---- Search ----
		JMenu search = new JMenu("Search");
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

	/** G12: writes the active study, as preprocessed, into a file. */
	private void saveData() {
		if (!hasStudy())
			return;
		showDlg(ask(l -> new SaveFileDlg(this, l, "Save Data", lastDir(Preferences.PREPROC_GE_STUDY_FILE)), dlg -> {
			String file = dlg.getSelectedPath();
			prefs.addPropVal(Preferences.PREPROC_GE_STUDY_FILE, file, MAX_PREV_FILES);
			runJob(ConstStrs.STATUS_SAVING, () -> engine.writeActiveStudyIntoFile(file, true), () -> statusLine.setText("Data saved in " + file));
		}));
	}

	/** G12: writes the clustering whose view is in front, by probe IDs or as gene sets. */
	private void saveClustSol() {
		Object data = viewTabs.getSelectedComponent() == null ? null
				: ((JComponent)viewTabs.getSelectedComponent()).getClientProperty(VIEW_DATA);
		if (!(data instanceof ClusteringSol)) {
			deliverMsg("Show the clustering solution to save first.", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		ClusteringSol sol = (ClusteringSol)data;
		showDlg(ask(l -> new SaveClustSolDlg(this, l, "Save " + sol.getName(), lastDir(Preferences.CLUST_SOL_FILE)), dlg -> {
			String file = dlg.getSelectedPath();
			boolean asSets = dlg.getSaveAsGeneSets();
			prefs.addPropVal(Preferences.CLUST_SOL_FILE, file, MAX_PREV_FILES);
			runJob(ConstStrs.STATUS_SAVING, () -> engine.saveClustSol(file, sol.getKey(), asSets),
					() -> statusLine.setText(sol.getName() + " saved in " + file));
		}));
	}

	/** G13: saves the chosen parts of the view in front as image files in a folder. */
	private void saveViewAsImg() {
		if (!(viewTabs.getSelectedComponent() instanceof DisplayPanel)) {
			deliverMsg(ConstStrs.NO_OPEN_VIEWS, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		DisplayPanel view = (DisplayPanel)viewTabs.getSelectedComponent();
		String title = viewTabs.getTitleAt(viewTabs.getSelectedIndex());
		showDlg(ask(l -> new SaveAsImgDlg(this, l, view instanceof ComplexedView ? ((ComplexedView)view).getSubviewNames() : null,
				ComplexedView.FORMAT_NAMES, lastFile(Preferences.IMAGE_FILE)), dlg -> {
			String dir = dlg.getSelDirPath();
			prefs.addPropVal(Preferences.IMAGE_FILE, dir, MAX_PREV_FILES);
			imagesSaved(saveImages(view, dlg.getSelViews(), title, dlg.getSelFormat(), dir), dir);
		}));
	}

	/** G13: saves every open view as images, each in a sub-folder named by its tab. */
	private void saveAllTabs() {
		if (viewTabs.getTabCount() == 0) {
			deliverMsg(ConstStrs.NO_OPEN_VIEWS, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		showDlg(ask(l -> new SaveAllDlg(this, l, ComplexedView.FORMAT_NAMES, lastFile(Preferences.IMAGE_FILE)), dlg -> {
			String dir = dlg.getSelDirPath();
			prefs.addPropVal(Preferences.IMAGE_FILE, dir, MAX_PREV_FILES);
			boolean ok = true;
			for (int i = 0; i < viewTabs.getTabCount(); i++) {
				Component view = viewTabs.getComponentAt(i);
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
		File dir = new File(inDir);
		dir.mkdirs();
		if (!(inView instanceof ComplexedView))
			return inView.saveImageToFile(new File(dir, inTitle).getPath(), 100, DisplayPanel.getFormatType(inFormat));
		return ((ComplexedView)inView).saveAsImg(new ArrayList(inNames), inFormat, dir.getPath() + File.separator);
	}

	private void imagesSaved(boolean inOk, String inDir) {
		if (inOk)
			statusLine.setText("Images saved in " + inDir);
		else
			deliverMsg("Failed saving the images into " + inDir, JOptionPane.ERROR_MESSAGE);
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

	/** G5: loads auxiliary data, which the clustering views show in their auxiliary tabs. */
	private void loadAuxData() {
		showDlg(ask(l -> new LoadAuxDataDlg(this, "Auxiliary Data", lastDir(Preferences.GE_STUDY_FILE),
				prefInt(Preferences.GE_DATA_TYPE, 1), -1, l), dlg -> {
			String name = dlg.getDataName(), file = dlg.getDataFilePath();
			int type = dlg.getDataSubType(), scale = dlg.getDataScale();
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

	/** G6: loads gene groups; their view lists the groups, and a group chosen shows its genes. */
	private void loadGeneSets() {
		LoadGeneSetsDlg dlg = ask(l -> new LoadGeneSetsDlg(this, l, sessionOrg(), engine.getMainData().getOrgsHash().values(), null, "\t"), d -> {
			String org = d.getOrganism() == null ? null : d.getOrganism().getName();
			String name = d.getDataName(), file = d.getSelectedPath(), conv = d.getConvFilePath(), delim = d.getDelimiter();
			prefs.addPropVal(Preferences.GENE_SET_FILE, file, MAX_PREV_FILES);
			StringBuffer key = new StringBuffer();
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadGeneSetsData(name, file, conv == null || conv.equals("") ? null : conv,
					org, delim, key) == 0, () -> showData(engine.getMainData().getSolution(key.toString())));
		});
		dlg.addValsToCombo(prefs.getPropVals(Preferences.GENE_SET_FILE), LoadGeneSetsDlg.FILE_FIELD, MAX_PREV_FILES);
		showDlg(dlg);
	}

	/** G7: loads gene ranks (gene ID, rank a line) and lists them. */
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
		if (prefs.getPropVals(Preferences.GENE_RANKS_FILE) != null)
			dlg.addPrevFiles(prefs.getPropVals(Preferences.GENE_RANKS_FILE));
		showDlg(dlg);
	}

	/** G8: loads a similarity matrix (plain, .zip or .gz) and shows it. */
	private void loadSimData() {
		LoadSimDataDlg dlg = ask(l -> new LoadSimDataDlg(this, l, sessionOrg(), engine.getMainData().getOrgsHash().values(), null), d -> {
			String org = d.getOrganism() == null ? null : d.getOrganism().getName();
			String name = d.getDataName(), file = d.getSelectedPath();
			prefs.addPropVal(Preferences.SIM_FILE, file, MAX_PREV_FILES);
			runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadSimilarityMatrix(name, org, file, Engine.compressionOf(file)),
					() -> showData(engine.getMainData().getSimMatrix(name)));
		});
		dlg.addValsToCombo(prefs.getPropVals(Preferences.SIM_FILE), LoadSimDataDlg.FILE_FIELD, MAX_PREV_FILES);
		showDlg(dlg);
	}

	/** G9: loads an interaction network (SIF; plain, .zip or .gz) and shows its counts. */
	private void loadNetwork() {
		String file = choosePath(lastFile(Preferences.INTERACTIONS_FILE), "Load Interaction Network", false);
		if (file == null)
			return;
		prefs.addPropVal(Preferences.INTERACTIONS_FILE, file, MAX_PREV_FILES);
		runJob(ConstStrs.STATUS_LOADING_DATA, () -> engine.loadInteractionsMap(file, Engine.compressionOf(file), null),
				() -> showData(engine.getMainData().getInteractionsMap()));
	}

	/**
	 * G10: loads a saved solution of the active study (LoadSolDlg); inKind, the menu item's kind
	 * of solution, picks the Engine job (a clustering: LoadClustSolOp).
	 */
	private void loadSol(String inKind) {
		if (!hasStudy())
			return;
		LoadSolDlg dlg = ask(l -> new LoadSolDlg(this, l, "Load " + inKind, lastDir(Preferences.CLUST_SOL_FILE)), d -> {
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

	/** G11: downloads an organism's data into ./organisms/&lt;org&gt;/. */
	private void downloadOrgData() {
		showDlg(ask(l -> new OrgDataDownloadDlg(this, l, engine.getMainData().getOrgNames()), dlg -> {
			String org = dlg.getOrgName();
			runJob(ConstStrs.STATUS_PROCESSING, () -> engine.downloadOrgData(org),
					() -> statusLine.setText("The data of " + org + " are in " + ConstStrs.location + ConstStrs.orgFilesLoc + org));
		}));
	}

	/** The session's organism, else the one last chosen. */
	private OrganismInfo sessionOrg() {
		MainData md = engine.getMainData();
		return md.getOrgInfo() != null ? md.getOrgInfo() : md.getOrgInfo(prefs.getProperty(Preferences.ORGANISM, ""));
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

	// ---- Networks ----

	// ---- Differential expression ----

	// ---- Group analyses ----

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

	// ---- Search ----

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
			return viewOf(new DataSetView(this, study, false, prefInt(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, 0),
					org == null ? null : org.getGeneDBURLs()));
		}
		if (inData instanceof ClusteringSol) {
			ClusteringSol sol = (ClusteringSol)inData;
			ClustSolView res = new ClustSolView(this, sol, md.getStudy(sol.getStudyID()),
					prefBool(Preferences.CLUST_VIEW_Y_AXIS_SCALE, Constants.PATTERN_COMMON_SCALE_DEF),
					prefBool(Preferences.CLUST_VIEW_HORIZ_ZERO_VIZ, Constants.Y_AXIS_ON_ZERO_DEF),
					prefBool(Preferences.SPLIT_PATTERNS_IN_DISP, false));
			res.addClustSelectedListener(this);
			for (PreprocGEData aux : md.getAuxilaryDataSets())
				res.addAuxilaryData(aux);
			if (!md.getAuxilaryDataSets().isEmpty())
				res.dataChanged(null);
			viewOf(res);
			res.setSelectedCluster(0);
			return res;
		}
		if (inData instanceof GeneSetsData)
			return geneSetsView((GeneSetsData)inData);
		if (inData instanceof GeneRankedList)
			return geneRanksView((GeneRankedList)inData);
		if (inData instanceof SimilarityMatrix)
			return viewOf(new SimilarityView(this, md.getOrgInfo() == null ? null : md.getOrgInfo().getName(), (SimilarityMatrix)inData, null));
		if (inData instanceof InteractionMap)
			return new NetworkView((InteractionMap)inData, md.getInteractionFilePath());
		return null;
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
		res.addView(displayOf(table), null, "Gene Groups", new int[]{ComplexedView.LEFT}, false);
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
		if (rows.length > 0)
			table.getTable().setRowSelectionInterval(0, 0);
		return viewOf(res);
	}

	/** Gene ranks: their description above the genes, from the lowest rank. */
	private JComponent geneRanksView(GeneRankedList inRanks) {
		List<String> ids = new ArrayList<String>(inRanks.getGeneIds());
		ids.sort((a, b) -> Float.compare(inRanks.getRank(a), inRanks.getRank(b)));
		Object[][] rows = new Object[ids.size()][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new Object[]{ids.get(i), inRanks.getRank(ids.get(i))};
		TextPanel info = new TextPanel();
		info.addRow(inRanks.getOpInfo().trim(), 1);
		ComplexedView res = new ComplexedView(this, new int[]{ComplexedView.VERT_SPLIT, 0, 0}, new double[]{0.2, 1, 1});
		res.addView(info, null, "Gene Ranks Info", new int[]{ComplexedView.TOP}, false);
		res.addView(displayOf(new SortableTablePanel(new String[]{"Gene ID", "Rank"}, rows, null, 0, false)), null, "Gene Ranks",
				new int[]{ComplexedView.BOTTOM}, false);
		return viewOf(res);
	}

	private static DisplayPanel displayOf(JComponent inComp) {
		DisplayPanel res = new DisplayPanel();
		res.setLayout(new BorderLayout());
		res.add(inComp);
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
		String title = inData instanceof Solution ? ((Solution)inData).getName() : inData instanceof PreprocGEData
				? ((PreprocGEData)inData).getName() : inData instanceof SimilarityMatrix ? ((SimilarityMatrix)inData).getName()
				: ConstStrs.LOADED_NETWORK_TITLE;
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
		ArrayList<Item> others = new ArrayList<Item>();
		for (String name : md.getSimMatrixNames() == null ? new ArrayList<String>() : md.getSimMatrixNames())
			others.add(new Item(md.getSimMatrix(name), name));
		if (md.getInteractionsMap() != null)
			others.add(new Item(md.getInteractionsMap(), ConstStrs.LOADED_NETWORK_TITLE));
		for (Item item : others) {
			inSession.add(item.data);
			sessionRoot.add(new DefaultMutableTreeNode(item));
		}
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
			panel.setInteractors(new SimpleInteractorSet(clust.getName(), md.getInteractionsMap(), clust.getGeneIds()),
					md.getGeneDB(), sol instanceof NetworkClustSol ? ((NetworkClustSol)sol).getBackNodes(clust.getName()) : null);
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

	/** The folder of the newest file kept under the preferences key, or null. */
	private File lastDir(String inKey) {
		String file = lastFile(inKey);
		return file == null ? null : new File(file).getAbsoluteFile().getParentFile();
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
