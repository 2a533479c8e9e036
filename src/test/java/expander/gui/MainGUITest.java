package expander.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import edu.tau.compbio.gui.display.SimilarityMatrixViewer;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.util.OutputUtilities;

import expander.ds.ClusteringSol;
import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.ds.ProbeCluster;
import expander.ds.Solution;
import expander.gui.dialog.AdvLoadStudyDlg;
import expander.gui.dialog.ClickClustDlg;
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
import expander.gui.display.DataSetView;
import expander.gui.display.NetworkView;
import expander.gui.display.SimilarityView;
import expander.gui.display.SingleGroupPanel;
import expander.gui.display.SingleSetPanel;
import expander.gui.display.StatusLineCtrl;
import expander.util.ConstStrs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.OrgDataServer;

/**
 * Drives the main window as a user would, through its menus and dialogs (under Xvfb in CI):
 * sessions, study loading, CLICK and the display preferences.
 */
public class MainGUITest {

	private static final String RES = "src/test/resources/";
	private static final String PREFS = "target/gui-test.prefs";
	private static final String STUDY = RES + "patterns.txt";
	private static final String CONV = RES + "patterns_conv.txt";

	private MainGUI gui;

	@Before
	public void start() throws Exception {
		new File("target").mkdirs();
		new File(PREFS).delete();
		gui = startGui();
	}

	@After
	public void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	public void newSessionForHuman() throws Exception {
		newSession("human", "My analysis");
		assertEquals("human", gui.getEngine().getMainData().getOrgInfo().getName());
		assertEquals("My analysis", gui.getEngine().getMainData().getSessionName());
		assertTrue(gui.getTitle().endsWith("My analysis"));
		assertNull(gui.getTopStackDlg());
	}

	@Test
	public void loadsStudyWithConversionFileAndKnnEstimation() throws Exception {
		newSession("human", "Load");
		LoadStudyDlg dlg = openLoadStudyDlg(STUDY, CONV);
		press(find(dlg, AbstractButton.class, "Estimate missing values with KNN"));
		press(find(dlg, AbstractButton.class, "Advanced"));
		AdvLoadStudyDlg adv = waitFor(() -> showing(AdvLoadStudyDlg.class));
		press(find(adv, AbstractButton.class, "Preview"));
		press(find(adv, AbstractButton.class, "OK"));
		waitFor(() -> !adv.isDisplayable());
		press(find(dlg, AbstractButton.class, "OK"));
		DataSetView view = waitFor(() -> view(DataSetView.class));

		PreprocGEData study = gui.getEngine().getMainData().getStudy(gui.getEngine().getActiveStudyName());
		assertEquals(36, study.sizeProbes());
		assertEquals("1001", study.getGeneId(0));
		assertNull(study.getGeneId(11));
		assertFalse(study.containsMissingVals());
		// p3's missing t7 comes from its rising neighbours (about 6), not from the column's mean (about 3)
		assertEquals(6f, study.getDataRow(2)[6], 0.5f);
		SimpleMatrixDataViewer matrix = find(view, SimpleMatrixDataViewer.class, null);
		assertEquals(-0.14f, matrix.getCellValue(0, 0), 1e-6f);
		assertEquals(7.01f, matrix.getCellValue(0, 7), 1e-6f);
	}

	@Test
	public void refusesWhatTheJobsCannotRun() throws Exception {
		// CLICK with no study loaded
		clickMenu("Clustering", "CLICK...");
		assertEquals("No study has been loaded.", dismissMessage());
		assertNull(gui.getTopStackDlg());
		// a data file that does not exist: the dialog says so and stays open
		newSession("human", "Refuse");
		LoadStudyDlg dlg = openLoadStudyDlg("target/no_such_study.txt", CONV);
		press(find(dlg, AbstractButton.class, "OK"));
		assertTrue(dismissMessage().contains("no_such_study.txt  - file was not found"));
		assertSame(dlg, gui.getTopStackDlg());
		assertNull(gui.getEngine().getActiveStudyName());
		press(find(dlg, AbstractButton.class, "Cancel"));
		waitFor(() -> gui.getTopStackDlg() == null);
		// a session file that is not a session
		clickMenu("File", "Open Session...");
		approveFile(STUDY);
		String msg = dismissMessage();
		assertTrue(msg, msg.startsWith("Failed reading the session from " + new File(STUDY).getAbsolutePath()));
	}

	@Test
	public void clickClustersOpenTheirPanels() throws Exception {
		newSession("human", "Clusters");
		loadStudy();
		clickMenu("Clustering", "CLICK...");
		ClickClustDlg dlg = waitFor(() -> top(ClickClustDlg.class));
		press(find(dlg, AbstractButton.class, "OK"));
		ClustSolView view = waitFor(() -> view(ClustSolView.class));
		ClusteringSol sol = (ClusteringSol)gui.getEngine().getMainData().getAllStudySols(gui.getEngine().getActiveStudyName()).get(0);
		assertEquals(3, sol.countSets());
		assertSame(sol.getClust(0), find(view, SingleGroupPanel.class, null).getClust());
		SwingUtilities.invokeAndWait(() -> view.setSelectedCluster(2));
		assertSame(sol.getClust(2), find(view, SingleGroupPanel.class, null).getClust());
	}

	@Test
	public void sessionIsSavedAndOpenedAgainAfterRestart() throws Exception {
		String file = "target/gui-test-session.zip";
		new File(file).delete();
		newSession("human", "Saved");
		loadStudy();
		clickMenu("Clustering", "CLICK...");
		press(find(waitFor(() -> top(ClickClustDlg.class)), AbstractButton.class, "OK"));
		waitFor(() -> view(ClustSolView.class));
		clickMenu("File", "Save Session...");
		approveFile(file);
		// p3's missing value, set to 40 at load, is kept in a data file the session reads
		approveFile("target/gui-test-estimated.txt");
		waitFor(() -> new File(file).length() > 0 && !gui.getEngine().getMainData().isModified());

		clickMenu("File", "Exit");
		waitFor(() -> !gui.isDisplayable());
		gui = startGui();
		clickMenu("File", "Open Session...");
		approveFile(file);
		assertNotNull(waitFor(() -> view(DataSetView.class)));
		MainData md = gui.getEngine().getMainData();
		assertEquals("Saved", md.getSessionName());
		PreprocGEData data = md.getStudy(gui.getEngine().getActiveStudyName());
		assertEquals(36, data.sizeProbes());
		assertEquals(40f, data.getDataRow(2)[6], 0f);
		assertEquals("1001", data.getGeneId(0));
		selectInTree("CLICK");
		clickMenu("File", "Show Selected Data");
		ClustSolView view = waitFor(() -> view(ClustSolView.class));
		assertEquals(3, ((ClusteringSol)md.getAllStudySols(gui.getEngine().getActiveStudyName()).get(0)).countSets());
		assertNotNull(find(view, SingleGroupPanel.class, null));
	}

	@Test
	public void displayPreferencesAreKeptAcrossRestarts() throws Exception {
		clickMenu("Visualization", "Display Preferences...");
		MultiTabDlg dlg = waitFor(() -> top(MultiTabDlg.class));
		AbstractButton common = find(dlg, AbstractButton.class, "Show common scale for all mean patterns");
		assertTrue(common.isSelected());
		press(common);
		press(find(dlg, AbstractButton.class, "Show similarity matrix for probes"));
		press(find(dlg, AbstractButton.class, "OK"));
		waitFor(() -> gui.getTopStackDlg() == null);
		clickMenu("File", "Exit");
		waitFor(() -> !gui.isDisplayable());

		gui = startGui();
		clickMenu("Visualization", "Display Preferences...");
		MultiTabDlg again = waitFor(() -> top(MultiTabDlg.class));
		assertFalse(find(again, AbstractButton.class, "Show common scale for all mean patterns").isSelected());
		assertTrue(find(again, AbstractButton.class, "Show similarity matrix for probes").isSelected());
		assertTrue(find(again, AbstractButton.class, "Display horizontal line for y=0").isSelected());
	}

	// ---- data loading and saving (issue 8) ----

	@Test
	public void auxiliaryDataJoinsTheClusteringView() throws Exception {
		newSession("human", "Aux");
		loadStudy();
		ClustSolView view = clusterClick();
		List<String> lines = new ArrayList<String>(Collections.singletonList("ID\tSymbol\td1\td2"));
		for (int i = 1; i <= 36; i++)
			lines.add("p" + i + "\tA" + i + "\t" + i + "\t" + -i);
		String aux = write("gui-test-aux.txt", lines);
		clickMenu("Data", "Load Auxiliary Data...");
		LoadAuxDataDlg dlg = waitFor(() -> top(LoadAuxDataDlg.class));
		typePath(dlg, aux);
		press(find(dlg, AbstractButton.class, "OK"));
		MainData md = gui.getEngine().getMainData();
		waitFor(() -> md.getAuxilaryDataSets().size() == 1);
		// the clusters' patterns and info on the auxiliary data, and the chosen cluster's matrix there
		String on = " on " + md.getAuxilaryDataSets().get(0).getName(), sol = md.getAllStudySols(gui.getEngine().getActiveStudyName()).get(0).getName();
		waitFor(() -> tabTitles(view).containsAll(Arrays.asList("Mean Patterns of" + sol + on, sol + on, "Matrix of Cluster_1" + on)));
	}

	@Test
	public void geneGroupsAreListedAndOpenTheirGenes() throws Exception {
		newSession("human", "Groups");
		clickMenu("Data", "Load Gene Groups...");
		LoadGeneSetsDlg dlg = waitFor(() -> top(LoadGeneSetsDlg.class));
		typePath(dlg, RES + "sets.txt");
		press(find(dlg, AbstractButton.class, "OK"));
		ComplexedView view = waitFor(() -> view(ComplexedView.class));
		JTable groups = find(view, JTable.class, null);
		assertEquals(Arrays.asList("1 apoptosis 2", "2 repair 2"), call(() -> rows(groups)));
		assertEquals(Arrays.asList("7157 TP53", "672 BRCA1"), call(() -> rows(find(find(view, SingleSetPanel.class, null), JTable.class, null))));
		SwingUtilities.invokeAndWait(() -> groups.setRowSelectionInterval(1, 1));
		assertEquals(Arrays.asList("672 BRCA1", "675 BRCA2"), call(() -> rows(find(find(view, SingleSetPanel.class, null), JTable.class, null))));
	}

	@Test
	public void geneRanksAreListedByRank() throws Exception {
		newSession("human", "Ranks");
		String ranks = write("gui-test-ranks.txt", Arrays.asList("672\t2.5", "7157\t0.5", "675\t1"));
		clickMenu("Data", "Load Gene Ranks...");
		LoadGeneRanksDlg dlg = waitFor(() -> top(LoadGeneRanksDlg.class));
		typePath(dlg, ranks);
		press(find(dlg, AbstractButton.class, "OK"));
		ComplexedView view = waitFor(() -> view(ComplexedView.class));
		assertEquals(Arrays.asList("7157 0.5", "675 1.0", "672 2.5"), call(() -> rows(find(view, JTable.class, null))));
		assertTrue(call(() -> labels(view)).contains("Gene ranks loaded from file: " + ranks));
	}

	@Test
	public void similarityDataIsShown() throws Exception {
		newSession("human", "Similarity");
		clickMenu("Data", "Load Similarity Data...");
		LoadSimDataDlg dlg = waitFor(() -> top(LoadSimDataDlg.class));
		typePath(dlg, RES + "similarity.txt");
		press(find(dlg, AbstractButton.class, "OK"));
		SimilarityMatrixViewer viewer = find(waitFor(() -> view(SimilarityView.class)), SimilarityMatrixViewer.class, null);
		Set<String> tips = call(() -> {
			Set<String> res = new HashSet<String>();
			for (int x = 0; x < viewer.getWidth(); x += 3) {
				for (int y = 0; y < viewer.getHeight(); y += 3)
					res.add(viewer.getToolTipText(new MouseEvent(viewer, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
			}
			return res;
		});
		assertTrue(tips.toString(), tips.contains("p1 / p2: 0.8") && tips.contains("p3 / p2: -0.3"));
	}

	@Test
	public void gzippedNetworkIsCounted() throws Exception {
		newSession("human", "Network");
		File gz = new File("target/gui-test-network.sif.gz");
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			Files.copy(new File(RES + "network.sif").toPath(), out);
		}
		clickMenu("Data", "Load Interaction Network...");
		approveFile(gz.getPath());
		NetworkView view = waitFor(() -> view(NetworkView.class));
		List<String> rows = call(() -> labels(view));
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Total nodes: 5", "Total interactions: 4",
				"Protein-Protein interactions: 2", "Protein-DNA interactions: 1", "Synthetic lethal interactions: 1")));
	}

	@Test
	public void savedClusteringLoadsBackWithTheSameClusters() throws Exception {
		newSession("human", "Round trip");
		loadStudy();
		clusterClick();
		String file = new File("target/gui-test-clusters.txt").getAbsolutePath();
		new File(file).delete();
		clickMenu("File", "Save Clustering Solution...");
		SaveClustSolDlg save = waitFor(() -> top(SaveClustSolDlg.class));
		typePath(save, file);
		press(find(save, AbstractButton.class, "OK"));
		waitFor(() -> statusText().endsWith(" saved in " + file));
		clickMenu("Data", "Load Clustering Solution...");
		LoadSolDlg load = waitFor(() -> top(LoadSolDlg.class));
		typePath(load, file);
		press(find(load, AbstractButton.class, "OK"));
		List<Solution> sols = gui.getEngine().getMainData().getAllStudySols(gui.getEngine().getActiveStudyName());
		// the loaded clustering's view comes to the front
		waitFor(() -> sols.size() == 2 && ((JComponent)front()).getClientProperty("view data") == sols.get(1));
		ClusteringSol made = (ClusteringSol)sols.get(0), loaded = (ClusteringSol)sols.get(1);
		assertTrue(front() instanceof ClustSolView);
		assertEquals(3, loaded.countSets());
		for (int i = 0; i < made.countSets(); i++)
			assertEquals(probes(made.getClust(i)), probes(loaded.getClust(i)));
		// as gene sets: the gene IDs of the conversion file
		SwingUtilities.invokeAndWait(() -> ((JTabbedPane)find(gui, JTabbedPane.class, null)).setSelectedIndex(1));
		clickMenu("File", "Save Clustering Solution...");
		SaveClustSolDlg sets = waitFor(() -> top(SaveClustSolDlg.class));
		typePath(sets, file);
		press(find(sets, AbstractButton.class, "Use gene IDs instead of probe IDs)"));
		press(find(sets, AbstractButton.class, "OK"));
		assertTrue(answer("Yes").contains("exists"));
		waitFor(() -> statusText().startsWith(made.getName() + " saved"));
		assertTrue(Files.readAllLines(new File(file).toPath()).get(0).matches("10\\d\\d\t\\S+.*"));
	}

	@Test
	public void dataIsSavedAsPreprocessed() throws Exception {
		newSession("human", "Save data");
		loadStudy();
		String file = new File("target/gui-test-saved.txt").getAbsolutePath();
		new File(file).delete();
		clickMenu("File", "Save Data...");
		SaveFileDlg dlg = waitFor(() -> top(SaveFileDlg.class));
		typePath(dlg, file);
		press(find(dlg, AbstractButton.class, "OK"));
		waitFor(() -> statusText().equals("Data saved in " + file));
		List<String> lines = Files.readAllLines(new File(file).toPath());
		assertEquals("ID\tSymbol\tt1\tt2\tt3\tt4\tt5\tt6\tt7\tt8", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).startsWith("p1\tA1\t-0.14\t0.72"));
		assertEquals(37, lines.size());
	}

	@Test
	public void viewsAreSavedAsImages() throws Exception {
		newSession("human", "Images");
		loadStudy();
		DataSetView view = view(DataSetView.class);
		File dir = new File("target/gui-test-images");
		OutputUtilities.deleteDir(dir);
		clickMenu("File", "Save View As Image...");
		SaveAsImgDlg dlg = waitFor(() -> top(SaveAsImgDlg.class));
		SwingUtilities.invokeAndWait(() -> find(dlg, JComboBox.class, null).setSelectedItem("JPEG"));
		typePath(dlg, dir.getAbsolutePath());
		press(find(dlg, AbstractButton.class, "OK"));
		assertTrue(answer("Yes").contains("does not exist"));
		waitFor(() -> gui.getTopStackDlg() == null);
		for (String name : view.getSubviewNames())
			assertTrue(name, ImageIO.read(new File(dir, name + ".jpg")).getWidth() > 0);
		clickMenu("File", "Save All Tabs...");
		SaveAllDlg all = waitFor(() -> top(SaveAllDlg.class));
		typePath(all, dir.getAbsolutePath());
		press(find(all, AbstractButton.class, "OK"));
		waitFor(() -> gui.getTopStackDlg() == null);
		String tab = gui.getEngine().getActiveStudyName();
		for (String name : view.getSubviewNames())
			assertTrue(name, ImageIO.read(new File(dir, tab + "/" + name + ".png")).getWidth() > 0);
	}

	@Test
	public void organismDataIsDownloaded() throws Exception {
		File orgDir = new File("organisms/human");
		boolean existed = orgDir.exists();
		HttpServer server = OrgDataServer.start(0, new File("stubs/orgdata"));
		System.setProperty("expander.orgDataUrl", "http://localhost:" + server.getAddress().getPort() + "/ver6/organisms/");
		try {
			clickMenu("Data", "Download Organism Data...");
			OrgDataDownloadDlg dlg = waitFor(() -> top(OrgDataDownloadDlg.class));
			SwingUtilities.invokeAndWait(() -> find(dlg, JComboBox.class, null).setSelectedItem("human"));
			for (String ans : new String[]{"No", "Yes"}) {
				press(find(dlg, AbstractButton.class, "OK"));
				if (existed)
					answer("Yes");
				assertTrue(answer(ans).contains("KEGG"));
				// declining the notice keeps the dialog open
				waitFor(() -> ans.equals("Yes") || gui.getTopStackDlg() == dlg);
			}
			waitFor(() -> statusText().startsWith("The data of human are in"));
			assertArrayEquals(Files.readAllBytes(new File("stubs/orgdata/human/allGenes.txt").toPath()),
					Files.readAllBytes(new File(orgDir, "allGenes.txt").toPath()));
		}
		finally {
			server.stop(0);
			System.clearProperty("expander.orgDataUrl");
			if (!existed)
				OutputUtilities.deleteDir(orgDir);
		}
	}

	@Test
	public void refusesDataMistakesWithAMessage() throws Exception {
		newSession("human", "Mistakes");
		// a solution to load or save, or a view to save, needs one
		clickMenu("Data", "Load Clustering Solution...");
		assertEquals("No study has been loaded.", dismissMessage());
		clickMenu("File", "Save Clustering Solution...");
		assertEquals("Show the clustering solution to save first.", dismissMessage());
		clickMenu("File", "Save View As Image...");
		assertEquals("There are currently no open views", dismissMessage());
		// files that are not there, or not named
		clickMenu("Data", "Load Gene Groups...");
		refused(waitFor(() -> top(LoadGeneSetsDlg.class)), "target/no_such_sets.txt", " - file was not found in the specified path.");
		clickMenu("Data", "Load Similarity Data...");
		refused(waitFor(() -> top(LoadSimDataDlg.class)), "target/no_such_sim.txt", " - file was not found in the specified path.");
		clickMenu("Data", "Load Auxiliary Data...");
		refused(waitFor(() -> top(LoadAuxDataDlg.class)), "", "The Data file  field is empty.");
		clickMenu("Data", "Load Gene Ranks...");
		press(find(waitFor(() -> top(LoadGeneRanksDlg.class)), AbstractButton.class, "OK"));
		assertEquals("Error reading file:", dismissMessage().trim());
		clickMenu("Data", "Load Interaction Network...");
		approveFile("target/no_such_network.sif");
		assertTrue(dismissMessage().startsWith("Failed loading interactions from file "));
		loadStudy();
		clickMenu("Data", "Load Clustering Solution...");
		refused(waitFor(() -> top(LoadSolDlg.class)), "target/no_such_clusters.txt", " - file was not found in the specified path.");
		clickMenu("File", "Save Data...");
		refused(waitFor(() -> top(SaveFileDlg.class)), new File("target/no_such_dir/data.txt").getAbsolutePath(),
				"Cannot find directory " + new File("target/no_such_dir").getAbsolutePath() + File.separator);
		clickMenu("File", "Save View As Image...");
		refused(waitFor(() -> top(SaveAsImgDlg.class)), "", "\"Directory Name\"  field is empty.");
		assertEquals(1, gui.getEngine().getMainData().getSessionDataList().size());
	}

	// ---- driving the window ----

	private static MainGUI startGui() throws Exception {
		MainGUI[] res = new MainGUI[1];
		SwingUtilities.invokeAndWait(() -> {
			res[0] = new MainGUI(PREFS);
			res[0].setVisible(true);
		});
		return res[0];
	}

	private void newSession(String inOrg, String inName) throws Exception {
		clickMenu("File", "New Session...");
		NewSessionDlg dlg = waitFor(() -> top(NewSessionDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			JComboBox combo = find(dlg, JComboBox.class, null);
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (combo.getItemAt(i).toString().equals(inOrg))
					combo.setSelectedIndex(i);
			}
			find(dlg, JTextField.class, ConstStrs.DEFAULT_SESSION_NAME).setText(inName);
		});
		press(find(dlg, AbstractButton.class, "OK"));
		waitFor(() -> gui.getTopStackDlg() == null);
	}

	private LoadStudyDlg openLoadStudyDlg(String inFile, String inConv) throws Exception {
		clickMenu("Data", "Load Expression Data...");
		LoadStudyDlg dlg = waitFor(() -> top(LoadStudyDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			dlg.addValsToCombo(new String[]{inFile}, LoadStudyDlg.RAW_DATA_FILE_FIELD, 1);
			dlg.addValsToCombo(new String[]{inConv}, LoadStudyDlg.CONV_FILE_FIELD, 1);
		});
		assertEquals(inFile, dlg.getRawFileName());
		assertEquals(inConv, dlg.getConvFileName());
		return dlg;
	}

	private void loadStudy() throws Exception {
		press(find(openLoadStudyDlg(STUDY, CONV), AbstractButton.class, "OK"));
		waitFor(() -> view(DataSetView.class));
	}

	private void clickMenu(String inMenu, String inItem) throws Exception {
		JMenuItem item = call(() -> {
			for (int i = 0; i < gui.getJMenuBar().getMenuCount(); i++) {
				JMenu menu = gui.getJMenuBar().getMenu(i);
				for (int j = 0; menu.getText().equals(inMenu) && j < menu.getItemCount(); j++) {
					if (menu.getItem(j) != null && menu.getItem(j).getText().equals(inItem))
						return menu.getItem(j);
				}
			}
			return null;
		});
		assertNotNull(inMenu + " > " + inItem, item);
		press(item);
	}

	/** Clicks later on the event thread (a modal dialog it opens must not block the test). */
	private static void press(AbstractButton inButton) {
		assertNotNull(inButton);
		SwingUtilities.invokeLater(inButton::doClick);
	}

	private void selectInTree(String inName) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = find(gui, JTree.class, null);
			for (int i = 0; i < tree.getRowCount(); i++) {
				TreePath path = tree.getPathForRow(i);
				if (((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject().toString().startsWith(inName))
					tree.setSelectionPath(path);
			}
		});
	}

	/** Chooses the file in the file dialog that the window shows. */
	private static void approveFile(String inPath) throws Exception {
		JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && find(w, JFileChooser.class, null) != null)
					return find(w, JFileChooser.class, null);
			}
			return null;
		});
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(new File(inPath).getAbsoluteFile());
			chooser.approveSelection();
		});
		waitFor(() -> !chooser.isShowing());
	}

	private ClustSolView clusterClick() throws Exception {
		clickMenu("Clustering", "CLICK...");
		press(find(waitFor(() -> top(ClickClustDlg.class)), AbstractButton.class, "OK"));
		return waitFor(() -> view(ClustSolView.class));
	}

	/** Types the path into the dialog's (first) file field. */
	private static void typePath(Container inDlg, String inPath) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (JComboBox combo : all(inDlg, JComboBox.class)) {
				if (combo.isEditable()) {
					combo.setSelectedItem(inPath);
					return;
				}
			}
		});
	}

	/** The dialog refuses the path with the message, stays open, and is then cancelled. */
	private void refused(JDialog inDlg, String inPath, String inMsg) throws Exception {
		typePath(inDlg, inPath);
		press(find(inDlg, AbstractButton.class, "OK"));
		assertEquals(inMsg, dismissMessage());
		assertSame(inDlg, gui.getTopStackDlg());
		press(find(inDlg, AbstractButton.class, "Cancel"));
		waitFor(() -> gui.getTopStackDlg() == null);
	}

	private static String write(String inName, List<String> inLines) throws Exception {
		File file = new File("target", inName).getAbsoluteFile();
		Files.write(file.toPath(), inLines);
		return file.getPath();
	}

	private static Set<String> probes(ProbeCluster inClust) {
		Set<String> res = new HashSet<String>();
		for (int i = 0; i < inClust.size(); i++)
			res.add(inClust.getProbeId(i));
		return res;
	}

	private String statusText() {
		return find(gui, StatusLineCtrl.class, null).getText();
	}

	private Component front() {
		return find(gui, JTabbedPane.class, null).getSelectedComponent();
	}

	private static List<String> rows(JTable inTable) {
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < inTable.getRowCount(); i++) {
			StringBuilder row = new StringBuilder();
			for (int j = 0; j < inTable.getColumnCount(); j++)
				row.append(j == 0 ? "" : " ").append(inTable.getValueAt(i, j));
			res.add(row.toString());
		}
		return res;
	}

	private static List<String> labels(Component inRoot) {
		List<String> res = new ArrayList<String>();
		for (JLabel label : all(inRoot, JLabel.class))
			res.add(label.getText().replaceAll("<br>", "\n").replaceAll("<[^>]*>", "").trim());
		return String.join("\n", res).lines().map(String::trim).collect(Collectors.toList());
	}

	private static List<String> tabTitles(Component inRoot) {
		List<String> res = new ArrayList<String>();
		for (JTabbedPane tabs : all(inRoot, JTabbedPane.class)) {
			for (int i = 0; i < tabs.getTabCount(); i++)
				res.add(tabs.getTitleAt(i));
		}
		return res;
	}

	/** Answers the question shown with the button named; the question is returned. */
	private static String answer(String inButton) throws Exception {
		JOptionPane pane = waitFor(MainGUITest::shownPane);
		String msg = pane.getMessage().toString().replaceAll("<[^>]*>", "");
		press(find(pane, AbstractButton.class, inButton));
		waitFor(() -> !pane.isShowing());
		return msg;
	}

	private static JOptionPane shownPane() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog && find(w, JOptionPane.class, null) != null)
				return find(w, JOptionPane.class, null);
		}
		return null;
	}

	/** The message of the message box shown, which is then closed. */
	private static String dismissMessage() throws Exception {
		JOptionPane pane = waitFor(MainGUITest::shownPane);
		String msg = pane.getMessage().toString().replaceAll("<[^>]*>", "");
		SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		return msg;
	}

	private <T> T top(Class<T> inType) {
		JDialog dlg = gui.getTopStackDlg();
		return inType.isInstance(dlg) && dlg.isShowing() ? inType.cast(dlg) : null;
	}

	private static <T> T showing(Class<T> inType) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && inType.isInstance(w))
				return inType.cast(w);
		}
		return null;
	}

	/** The open view of the type in the window's tabs. */
	private <T> T view(Class<T> inType) {
		JTabbedPane tabs = find(gui, JTabbedPane.class, null);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (inType.isInstance(tabs.getComponentAt(i)))
				return inType.cast(tabs.getComponentAt(i));
		}
		return null;
	}

	/** The first component of the type (with the text, for buttons and fields, if given) under inRoot. */
	private static <T> T find(Component inRoot, Class<T> inType, String inText) {
		List<Component> todo = new ArrayList<Component>();
		todo.add(inRoot);
		while (!todo.isEmpty()) {
			Component c = todo.remove(0);
			if (inType.isInstance(c) && (inText == null || inText.equals(c instanceof AbstractButton ? ((AbstractButton)c).getText()
					: c instanceof JTextField ? ((JTextField)c).getText() : null)))
				return inType.cast(c);
			if (c instanceof JMenu)
				todo.add(((JMenu)c).getPopupMenu());
			if (c instanceof Container) {
				for (Component child : ((Container)c).getComponents())
					todo.add(child);
			}
		}
		return null;
	}

	/** All components of the type under inRoot. */
	private static <T> List<T> all(Component inRoot, Class<T> inType) {
		List<T> res = new ArrayList<T>();
		if (inType.isInstance(inRoot))
			res.add(inType.cast(inRoot));
		if (inRoot instanceof Container) {
			for (Component child : ((Container)inRoot).getComponents())
				res.addAll(all(child, inType));
		}
		return res;
	}

	private static <T> T call(Callable<T> inTask) throws Exception {
		Object[] res = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				res[0] = inTask.call();
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T)res[0];
		return t;
	}

	/** Polls (on the event thread) until the value is there, at most 60 seconds. */
	private static <T> T waitFor(Callable<T> inValue) throws Exception {
		for (int i = 0; i < 600; i++) {
			T res = call(inValue);
			if (res != null && !Boolean.FALSE.equals(res))
				return res;
			Thread.sleep(100);
		}
		throw new AssertionError("Timed out waiting");
	}
}
