/*
 * Tests that drive the main window end to end through its menus. They cover sessions and reopening
 * them after a restart, loading studies and other data, preprocessing with undo, CLICK,
 * biclustering, network modules, visualization with search, group enrichment, and saving data,
 * solutions and images. Each test starts a fresh window after deleting the preferences file, so
 * settings written by an earlier test never leak in; only the tests that restart the window
 * themselves see settings carried over. Input files are written under target or taken from
 * src/test/resources. Each step clicks a menu item, fills the dialog on the event thread, presses
 * OK and polls for the view, message or solution it should produce.
 */
package expander.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.gui.display.BoxPlotPanel;
import edu.tau.compbio.gui.display.SimilarityMatrixViewer;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.XYScatterPlot;
import edu.tau.compbio.util.OrderedHash;
import edu.tau.compbio.util.OutputUtilities;

import expander.BiclusteringTest;
import expander.Fixtures;
import expander.PreprocessingTest;
import expander.VisualizationTest;
import expander.ds.ClusteringSol;
import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.PCATransform;
import expander.ds.PreprocGEData;
import expander.ds.ProbeCluster;
import expander.ds.ScatterPlotSol;
import expander.ds.Solution;
import expander.gui.dialog.AdvLoadStudyDlg;
import expander.gui.dialog.BicTableFilterDlg;
import expander.gui.dialog.ConditionsMergeDlg;
import expander.gui.dialog.ConditionsSelDlg;
import expander.gui.dialog.DegasDlg;
import expander.gui.dialog.DivByBaseColDlg;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.dialog.FilterDetectionDlg;
import expander.gui.dialog.FilterFoldDlg;
import expander.gui.dialog.FilterVarDlg;
import expander.gui.dialog.FlooringDlg;
import expander.gui.dialog.FuncAnalDlg;
import expander.gui.dialog.LoadAuxDataDlg;
import expander.gui.dialog.LoadFilePanel;
import expander.gui.dialog.LoadGeneRanksDlg;
import expander.gui.dialog.LoadGeneSetsDlg;
import expander.gui.dialog.LoadProbesFilterDlg;
import expander.gui.dialog.LoadSimDataDlg;
import expander.gui.dialog.LoadSolDlg;
import expander.gui.dialog.LoadStudyDlg;
import expander.gui.dialog.LocationAnalDlg;
import expander.gui.dialog.MatisseDlg;
import expander.gui.dialog.MultiTabDlg;
import expander.gui.dialog.NonLinearBaselineNormDlg;
import expander.gui.dialog.OrgDataDownloadDlg;
import expander.gui.dialog.PathwayAnalDlg;
import expander.gui.dialog.RadioOptionsDlg;
import expander.gui.dialog.ReorderDlg;
import expander.gui.dialog.SambaInputDlg;
import expander.gui.dialog.SaveAllDlg;
import expander.gui.dialog.SaveAsImgDlg;
import expander.gui.dialog.SaveClustSolDlg;
import expander.gui.dialog.SaveFileDlg;
import expander.gui.dialog.ScatterPlotDlg;
import expander.gui.display.ClustSolView;
import expander.gui.display.ComplexedView;
import expander.gui.display.DataSetView;
import expander.gui.display.EnrichmentView;
import expander.gui.display.LocationAnalView;
import expander.gui.display.NetworkClustSolView;
import expander.gui.display.NetworkView;
import expander.gui.display.PCAView;
import expander.gui.display.PathwayEnrichmentView;
import expander.gui.display.ScatterPlotView;
import expander.gui.display.SimilarityView;
import expander.gui.display.SingleGroupPanel;
import expander.gui.display.SingleSetPanel;
import expander.gui.display.StatusLineCtrl;
import expander.util.ConstStrs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

import standin.CytoscapeServer;

/**
 * Drives the main window as a user would, through its menus and dialogs (under Xvfb in CI):
 * sessions, study loading, CLICK and the display preferences.
 */
public class MainGUITest extends GuiDriver {

	private static final String RES = "src/test/resources/";
	private static final String PREFS = "target/gui-test.prefs";
	/**
	 * The study that loadStudy and several tests load, always with CONV as its conversion file.
	 */
	private static final String STUDY = RES + "patterns.txt";
	private static final String CONV = RES + "patterns_conv.txt";

	@Before
	public void start() throws Exception {
		// Deleting the preferences before each start gives every test the default settings, which
		// displayPreferencesAreKeptAcrossRestarts relies on to see only its own changes.
		new File(PREFS).delete();
		gui = startGui(PREFS);
	}

	@Test
	public void newSessionForHuman() throws Exception {
		newSession("My analysis");
		assertEquals("human", gui.getEngine().getMainData().getOrgInfo().getName());
		assertEquals("My analysis", gui.getEngine().getMainData().getSessionName());
		assertTrue(gui.getTitle().endsWith("My analysis"));
		// An empty dialog stack shows the session dialog closed after OK.
		assertNull(gui.getTopStackDlg());
	}

	@Test
	public void loadsStudyWithConversionFileAndKnnEstimation() throws Exception {
		newSession("Load");
		LoadStudyDlg dlg = openLoadStudyDlg(STUDY, CONV);
		press(find(dlg, AbstractButton.class, "Estimate missing values with KNN"));
		press(find(dlg, AbstractButton.class, "Advanced"));
		// The advanced dialog is looked for among all showing windows, not on the window's dialog
		// stack.
		AdvLoadStudyDlg adv = waitFor(() -> showing(AdvLoadStudyDlg.class));
		press(find(adv, AbstractButton.class, "Preview"));
		press(find(adv, AbstractButton.class, "OK"));
		// The study dialog's OK is pressed only once the advanced dialog is no longer displayable,
		// that is, disposed.
		waitFor(() -> !adv.isDisplayable());
		press(find(dlg, AbstractButton.class, "OK"));
		DataSetView view = waitFor(() -> view(DataSetView.class));

		PreprocGEData study = study();
		// 36 probes are loaded; the probe at index 11 has no gene ID in the conversion file.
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
		newSession("Refuse");
		LoadStudyDlg dlg = openLoadStudyDlg("target/no_such_study.txt", CONV);
		press(find(dlg, AbstractButton.class, "OK"));
		assertTrue(dismissMessage().contains("no_such_study.txt  - file was not found"));
		// The same dialog is still on top after the refusal, and no study became active.
		assertSame(dlg, gui.getTopStackDlg());
		assertNull(gui.getEngine().getActiveStudyName());
		press(find(dlg, AbstractButton.class, "Cancel"));
		waitFor(() -> gui.getTopStackDlg() == null);
		// a session file that is not a session
		clickMenu("File", "Open Session...");
		// A plain data file is offered as a session file; the failure message names its absolute
		// path.
		approveFile(STUDY);
		String msg = dismissMessage();
		assertTrue(msg, msg.startsWith("Failed reading the session from " + new File(STUDY).getAbsolutePath()));
	}

	@Test
	public void clickClustersOpenTheirPanels() throws Exception {
		newSession("Clusters");
		loadStudy();
		ClustSolView view = clusterClick();
		// CLICK's solution is the only one of the study, hence index 0.
		ClusteringSol sol = (ClusteringSol)sols().get(0);
		assertEquals(3, sol.countSets());
		// The view first shows the panel of cluster 0; selecting cluster 2 must put the solution's
		// own third cluster object into the panel (assertSame, not just an equal cluster).
		assertSame(sol.getClust(0), find(view, SingleGroupPanel.class, null).getClust());
		SwingUtilities.invokeAndWait(() -> view.setSelectedCluster(2));
		assertSame(sol.getClust(2), find(view, SingleGroupPanel.class, null).getClust());
	}

	@Test
	public void sessionIsSavedAndOpenedAgainAfterRestart() throws Exception {
		String file = "target/gui-test-session.zip";
		// The old file is deleted so the wait below sees a file written by this run.
		new File(file).delete();
		newSession("Saved");
		loadStudy();
		clusterClick();
		clickMenu("File", "Save Session...");
		approveFile(file);
		// p3's missing value, set to 40 at load, is kept in a data file the session reads
		approveFile("target/gui-test-estimated.txt");
		// The save is awaited until the zip has content and the session is no longer marked as
		// modified.
		waitFor(() -> new File(file).length() > 0 && !gui.getEngine().getMainData().isModified());

		clickMenu("File", "Exit");
		// Exit disposes the window; a fresh window with the same preferences then reopens the
		// session from the zip.
		waitFor(() -> !gui.isDisplayable());
		gui = startGui(PREFS);
		clickMenu("File", "Open Session...");
		approveFile(file);
		assertNotNull(waitFor(() -> view(DataSetView.class)));
		MainData md = gui.getEngine().getMainData();
		assertEquals("Saved", md.getSessionName());
		PreprocGEData data = study();
		assertEquals(36, data.sizeProbes());
		assertEquals(40f, data.getDataRow(2)[6], 0f);
		assertEquals("1001", data.getGeneId(0));
		// The restored CLICK solution is opened by selecting its node in the session tree and
		// using Show Selected Data.
		selectInTree("CLICK");
		clickMenu("File", "Show Selected Data");
		ClustSolView view = waitFor(() -> view(ClustSolView.class));
		assertEquals(3, ((ClusteringSol)sols().get(0)).countSets());
		assertNotNull(find(view, SingleGroupPanel.class, null));
	}

	@Test
	public void displayPreferencesAreKeptAcrossRestarts() throws Exception {
		clickMenu("Visualization", "Display Preferences...");
		MultiTabDlg dlg = waitFor(() -> top(MultiTabDlg.class));
		AbstractButton common = find(dlg, AbstractButton.class, "Show common scale for all mean patterns");
		// The common scale box starts selected, so pressing it turns it off, and the
		// similarity-matrix box is turned on.
		assertTrue(common.isSelected());
		// press only queues each click, but the queue keeps their order, so both toggles run
		// before OK.
		press(common);
		press(find(dlg, AbstractButton.class, "Show similarity matrix for probes"));
		press(find(dlg, AbstractButton.class, "OK"));
		waitFor(() -> gui.getTopStackDlg() == null);
		clickMenu("File", "Exit");
		waitFor(() -> !gui.isDisplayable());

		gui = startGui(PREFS);
		clickMenu("Visualization", "Display Preferences...");
		MultiTabDlg again = waitFor(() -> top(MultiTabDlg.class));
		assertFalse(find(again, AbstractButton.class, "Show common scale for all mean patterns").isSelected());
		assertTrue(find(again, AbstractButton.class, "Show similarity matrix for probes").isSelected());
		// A setting left untouched keeps its default after the restart.
		assertTrue(find(again, AbstractButton.class, "Display horizontal line for y=0").isSelected());
	}

	/** The Preprocessing menu on a study of six probes: each step, one mistake per dialog refused, undo. */
	@Test
	public void preprocessingFromTheMenus() throws Exception {
		// Three files are written: the study with a Symbol column, its conversion file, and a
		// one-gene list used later by the probe file filter.
		File data = new File("target/gui-preproc.txt"), conv = new File("target/gui-preproc_conv.txt"), genes = new File("target/gui-genes.txt");
		List<String> lines = new ArrayList<String>();
		for (String l : PreprocessingTest.STUDY)
			lines.add(l.replaceFirst("\t", "\tSymbol\t"));
		Files.write(data.toPath(), lines);
		Files.write(conv.toPath(), Arrays.asList(PreprocessingTest.CONV));
		Files.write(genes.toPath(), Arrays.asList("672"));
		newSession("Preproc");
		press(find(openLoadStudyDlg(data.getPath(), conv.getPath()), AbstractButton.class, "OK"));
		DataSetView view = waitFor(() -> view(DataSetView.class));
		clickMenu("Preprocessing", "Detection Calls Filter...");
		// This study was loaded without detection calls, so that filter is refused before any
		// dialog opens.
		assertEquals(ConstStrs.DETECTION_CALLS_HAVE_NOT_BEEN_LOADED, dismissMessage());

		FlooringDlg floor = preprocDlg("Flooring...", FlooringDlg.class);
		// The percentile option is chosen; its entry is the field found by its empty text.
		press(find(floor, AbstractButton.class, " Floor percentile:"));
		SwingUtilities.invokeAndWait(() -> find(floor, JTextField.class, "").setText("-"));
		// This looks up an empty field again, which finds the same field only if "-" was not kept
		// in it.
		SwingUtilities.invokeAndWait(() -> find(floor, JTextField.class, "").setText("0"));
		press(find(floor, AbstractButton.class, "OK"));
		// 0 is outside 1 to 100, so OK is refused and the dialog stays open for the corrected
		// value.
		assertEquals("Invalid input value in field  Floor percentile. Expecting an integer between 1 and 100.", dismissMessage());
		SwingUtilities.invokeAndWait(() -> find(floor, JTextField.class, "0").setText("50"));
		press(find(floor, AbstractButton.class, "OK"));
		// the median of the 24 values is 4.5
		assertArrayEquals(new float[]{4.5f, 4.5f, 4.5f, 8}, afterSteps(1).getDataRow(0), 0);
		// Row 0 was 1, 2, 4, 8: every value under the 4.5 floor becomes 4.5 and 8 is kept. The
		// second matrix viewer in the view shows the preprocessed data, so its first cell is 4.5.
		SimpleMatrixDataViewer preprocMatrix = all(view, SimpleMatrixDataViewer.class).get(1);
		assertEquals(4.5f, call(() -> preprocMatrix.getCellValue(0, 0)), 0);
		// Undoing back to zero steps empties the preprocessed matrix and restores the raw row as
		// loaded.
		undo(0);
		assertTrue(call(() -> preprocMatrix.isEmpty()));
		assertArrayEquals(new float[]{1, 2, 4, 8}, study().getDataRow(0), 0);

		FilterFoldDlg fold = preprocDlg("Fold Change Filter...", FilterFoldDlg.class);
		// The fold field is found by its default 2 and cleared; an empty value is refused as not a
		// number above 1.
		SwingUtilities.invokeAndWait(() -> find(fold, JTextField.class, "2").setText(""));
		press(find(fold, AbstractButton.class, "OK"));
		assertEquals("Invalid input value in field 'expected fold change' - expecting a number > 1", dismissMessage());
		SwingUtilities.invokeAndWait(() -> find(fold, JTextField.class, "").setText("4"));
		press(find(fold, AbstractButton.class, "OK"));
		// With fold 4 only p1 and p5 remain, in their original order.
		assertEquals(Arrays.asList("p1", "p5"), afterSteps(1).getProbeIds());
		assertFalse(call(() -> preprocMatrix.isEmpty()));
		undo(0);

		FilterVarDlg var = preprocDlg("Variation Filter...", FilterVarDlg.class);
		SwingUtilities.invokeAndWait(() -> find(var, JTextField.class, "600").setText("7"));
		press(find(var, AbstractButton.class, "OK"));
		// Seven probes are asked for while the study has six, so OK is refused.
		assertEquals("Unexpected input value: The size of filtered dataset cannot exceed the total number of probes.", dismissMessage());
		SwingUtilities.invokeAndWait(() -> find(var, JTextField.class, "7").setText("2"));
		press(find(var, AbstractButton.class, "OK"));
		// The variation filter keeps two probes and lists p5 before p1, unlike the order the fold
		// filter gave.
		assertEquals(Arrays.asList("p5", "p1"), afterSteps(1).getProbeIds());
		undo(0);

		LoadProbesFilterDlg file = preprocDlg("Filter Probes from File...", LoadProbesFilterDlg.class);
		SwingUtilities.invokeAndWait(() -> file.setSelectedFile(new File("target/no_such_genes.txt").getAbsolutePath()));
		press(find(file, AbstractButton.class, "OK"));
		// A path that does not exist is refused while the dialog stays open for another path.
		assertEquals(" - file was not found in the specified path.", dismissMessage());
		SwingUtilities.invokeAndWait(() -> file.setSelectedFile(genes.getAbsolutePath()));
		// Matching by Gene ID, the file's single ID 672 keeps p3 and p4, the two probes the
		// conversion file maps to it.
		press(find(file, AbstractButton.class, "Gene ID"));
		press(find(file, AbstractButton.class, "OK"));
		assertEquals(Arrays.asList("p3", "p4"), afterSteps(1).getProbeIds());
		undo(0);

		ConditionsSelDlg sel = preprocDlg("Select Conditions...", ConditionsSelDlg.class);
		press(find(sel, AbstractButton.class, "Select All"));
		press(find(sel, AbstractButton.class, "OK"));
		assertEquals("Conditions Filter: invalid value for \"Remaining conditions\": []", dismissMessage());
		// The dialog is opened again from the menu before conditions 0 and 2 are selected; that
		// keeps c1 and c3.
		sel = preprocDlg("Select Conditions...", ConditionsSelDlg.class);
		selectConds(sel, 0, 2);
		press(find(sel, AbstractButton.class, "OK"));
		assertArrayEquals(new String[]{"c1", "c3"}, afterSteps(1).getConditionTitles());
		undo(0);

		ConditionsMergeDlg merge = preprocDlg("Merge Conditions...", ConditionsMergeDlg.class);
		// A single condition is too few to merge.
		selectConds(merge, 1);
		press(find(merge, AbstractButton.class, "OK"));
		assertEquals("Please select at lease two conditions for merge.", dismissMessage());
		selectConds(merge, 1, 3);
		// The empty field takes the title of the merged condition.
		SwingUtilities.invokeAndWait(() -> find(merge, JTextField.class, "").setText("c2+c4"));
		press(find(merge, AbstractButton.class, "OK"));
		// Row 2 is 10, 5, 20, 30 for c1 to c4: c2+c4 becomes the mean (5 + 30) / 2 = 17.5, and c1
		// and c3 keep 10 and 20.
		assertArrayEquals(new float[]{10, 17.5f, 20}, afterSteps(1).getDataRow(2), 0);
		// The merged condition takes the place of c2, and c4's column is removed.
		assertArrayEquals(new String[]{"c1", "c2+c4", "c3"}, study().getConditionTitles());
		undo(0);

		ReorderDlg reorder = preprocDlg("Reorder Conditions...", ReorderDlg.class);
		press(find(reorder, AbstractButton.class, "OK"));
		// OK while the new list is still empty is refused.
		assertEquals("New list must contain all elements", dismissMessage());
		for (String c : new String[]{"c4", "c2", "c3", "c1"}) {
			SwingUtilities.invokeAndWait(() -> find(reorder, JList.class, null).setSelectedValue(c, false));
			// press queues its click, so the next setSelectedValue runs only after the previous
			// move on the event thread; each >> then moves the right condition, giving the order
			// c4, c2, c3, c1.
			press(find(reorder, AbstractButton.class, "  >>  "));
		}
		press(find(reorder, AbstractButton.class, "OK"));
		assertArrayEquals(new String[]{"c4", "c2", "c3", "c1"}, afterSteps(1).getConditionTitles());
		undo(0);

		DivByBaseColDlg div = preprocDlg("Divide by Base Condition...", DivByBaseColDlg.class);
		press(find(div, AbstractButton.class, "OK"));
		assertEquals("No conditions have been selected.", dismissMessage());
		selectConds(div, 1, 2, 3);
		press(find(div, AbstractButton.class, "OK"));
		// Row 2 is 10, 5, 20, 30: with c1 as the base and the other three selected, they become
		// 5/10, 20/10 and 30/10, while c1 keeps its 10.
		assertArrayEquals(new float[]{10, 0.5f, 2, 3}, afterSteps(1).getDataRow(2), 1e-6f);
		undo(0);

		clickMenu("Preprocessing", "Standardization...");
		// Standardization asks through a radio chooser, where "A fixed norm" is chosen.
		press(find(waitFor(() -> showing(RadioOptionsDlg.class)), AbstractButton.class, "A fixed norm"));
		press(find(showing(RadioOptionsDlg.class), AbstractButton.class, "OK"));
		// Row 1 ends as four equal values of 0.5, which is a Euclidean length of 1 (0.25 × 4 = 1).
		assertArrayEquals(new float[]{0.5f, 0.5f, 0.5f, 0.5f}, afterSteps(1).getDataRow(1), 1e-6f);
		undo(0);

		clickMenu("Preprocessing", "Merge Probes by Gene...");
		press(find(waitFor(() -> showing(RadioOptionsDlg.class)), AbstractButton.class, "OK"));
		// Merging by gene is not undone: the next three steps build on it, and the probe list
		// becomes the gene IDs.
		assertEquals(Arrays.asList("7157", "672", "60"), afterSteps(1).getProbeIds());
		assertArrayEquals(new float[]{1.5f, 2, 3, 5}, study().getDataRow(0), 0);

		clickMenu("Preprocessing", "Quantile Normalization");
		// Two steps now: the merge and quantile normalization. Afterwards every column, sorted,
		// must equal column 0 sorted.
		float[] ref = afterSteps(2).getDataColumn(0);
		Arrays.sort(ref);
		for (int j = 1; j < 4; j++) {
			float[] col = study().getDataColumn(j);
			Arrays.sort(col);
			assertArrayEquals(ref, col, 1e-6f);
		}
		clickMenu("Preprocessing", "Log Scale");
		// The data scale must then be 1, the value that the auxiliary-data test below names Log2.
		assertEquals(1, afterSteps(3).getDataScale());
		press(find(preprocDlg("Non-linear Baseline Normalization...", NonLinearBaselineNormDlg.class), AbstractButton.class, "OK"));
		afterSteps(4);
		// Four undos take the steps from four down to zero, each awaited before the next; row 0 is
		// then back to 1, 2, 4, 8.
		for (int n = 3; n >= 0; n--)
			undo(n);
		assertArrayEquals(new float[]{1, 2, 4, 8}, study().getDataRow(0), 0);
		assertTrue(call(() -> preprocMatrix.isEmpty()));

		// divide by base on a study of two series (c1, c2 and c3, c4): each series' base is its own first condition
		lines.add(1, "#series\t\ts1\ts1\ts2\ts2");
		// The #series line goes right after the header, putting c1 and c2 in series s1 and c3 and
		// c4 in s2.
		File series = new File("target/gui-preproc-series.txt");
		Files.write(series.toPath(), lines);
		clickMenu("Data", "Load Expression Data...");
		LoadStudyDlg load = waitFor(() -> top(LoadStudyDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			load.addValsToCombo(new String[]{series.getPath()}, LoadStudyDlg.RAW_DATA_FILE_FIELD, 1);
			load.addValsToCombo(new String[]{conv.getPath()}, LoadStudyDlg.CONV_FILE_FIELD, 1);
			// The combos already hold this test's earlier files, so every combo whose first item
			// is one of the new paths is set to it explicitly; the assertion below checks that
			// both were taken.
			for (JComboBox c : all(load, JComboBox.class)) {
				if (c.getItemCount() > 0 && Arrays.asList(series.getPath(), conv.getPath()).contains(c.getItemAt(0)))
					c.setSelectedIndex(0);
			}
		});
		assertEquals(Arrays.asList(series.getPath(), conv.getPath()), Arrays.asList(load.getRawFileName(), load.getConvFileName()));
		press(find(load, AbstractButton.class, "OK"));
		// The newly loaded study becomes the active one; the wait holds until it reports two
		// series.
		waitFor(() -> study() != null && study().getConditionSeries().length == 2);
		DivByBaseColDlg bySeries = preprocDlg("Divide by Base Condition...", DivByBaseColDlg.class);
		// Each series' first condition is its default base: c1 for s1 and c3 for s2.
		assertEquals(Arrays.asList("c1", "c3"), Arrays.asList(bySeries.getBaseConds()).subList(0, 2));
		press(find(bySeries, AbstractButton.class, "s1"));
		press(find(bySeries, AbstractButton.class, "s2"));
		press(find(bySeries, AbstractButton.class, "OK"));
		// Row 2 is 10, 5, 20, 30: s1 divides by c1, so 10 becomes 1 and 5 becomes 0.5; s2 divides
		// by c3, so 20 becomes 1 and 30 becomes 1.5.
		assertArrayEquals(new float[]{1, 0.5f, 1, 1.5f}, afterSteps(1).getDataRow(2), 1e-6f);
	}

	/** The detection-calls filter, then a condition subset, on a study loaded with detection calls (a value, then its call P, M or A, per condition). */
	@Test
	public void detectionCallsFilterFromTheMenu() throws Exception {
		File data = new File("target/gui-calls.txt");
		// Each condition has a value column followed by its call column. The P counts are: q1 two,
		// q2 one, q3 two (M does not count), q4 three. A minimum of 2 then keeps q1, q3 and q4.
		Files.write(data.toPath(), Arrays.asList("ID\tSymbol\tc1\tc1 call\tc2\tc2 call\tc3\tc3 call", "q1\ta\t1\tP\t2\tP\t3\tA",
				"q2\tb\t5\tA\t5\tA\t6\tP", "q3\tc\t1\tP\t9\tM\t1\tP", "q4\td\t2\tP\t2\tP\t2\tP"));
		newSession("Calls");
		LoadStudyDlg load = openLoadStudyDlg(data.getPath(), CONV);
		press(find(load, AbstractButton.class, "File contains detection calls (A, M, P flags)     "));
		press(find(load, AbstractButton.class, "OK"));
		DataSetView view = waitFor(() -> view(DataSetView.class));
		FilterDetectionDlg det = preprocDlg("Detection Calls Filter...", FilterDetectionDlg.class);
		// The field is found by its default 1; 4 present calls cannot be met with three
		// conditions.
		SwingUtilities.invokeAndWait(() -> find(det, JTextField.class, "1").setText("4"));
		press(find(det, AbstractButton.class, "OK"));
		assertEquals("Unexpected input value: the number of 'Present' calls cannot exceed the total number of conditions.",
				dismissMessage());
		SwingUtilities.invokeAndWait(() -> find(det, JTextField.class, "4").setText("2"));
		press(find(det, AbstractButton.class, "OK"));
		assertEquals(Arrays.asList("q1", "q3", "q4"), afterSteps(1).getProbeIds());
		// then a condition subset: the view shows the calls of the conditions kept (c3: 2 of 3 'P')
		ConditionsSelDlg sel = preprocDlg("Select Conditions...", ConditionsSelDlg.class);
		selectConds(sel, 0, 2);
		press(find(sel, AbstractButton.class, "OK"));
		assertArrayEquals(new String[]{"c1", "c3"}, afterSteps(2).getConditionTitles());
		// The view's second table lists the calls per condition. For c3, row 1, the kept q1, q3
		// and q4 have A, P, P, which is 2 of 3, or 66.67.
		JTable calls = call(() -> all(view, SortableTablePanel.class).get(1).getTable());
		assertEquals(2, (int)call(() -> calls.getRowCount()));
		assertEquals(Arrays.asList("c3", 66.67f), call(() -> Arrays.asList(calls.getValueAt(1, 0), calls.getValueAt(1, 1))));
	}

	/** The dialog the Preprocessing menu's item opens. */
	private <T> T preprocDlg(String inItem, Class<T> inType) throws Exception {
		clickMenu("Preprocessing", inItem);
		return waitFor(() -> top(inType));
	}

	/** The active study once the job has finished with inSteps preprocessing steps. */
	private PreprocGEData afterSteps(int inSteps) throws Exception {
		// A job counts as finished when the cursor is back to default and the number of steps
		// matches, so the study is never read while a job is still running.
		return waitFor(() -> gui.getCursor().getType() == Cursor.DEFAULT_CURSOR && study().getPreprocSols().size() == inSteps
				? study() : null);
	}

	private void undo(int inSteps) throws Exception {
		// Each undo removes one step; the caller passes the count expected after it.
		clickMenu("Preprocessing", "Undo Last Preprocessing Step");
		afterSteps(inSteps);
	}

	/** Selects the conditions of the indices in the dialog's (first) list. */
	private static void selectConds(Container inDlg, int... inInds) throws Exception {
		// setSelectedIndices replaces the whole selection, so the list ends with exactly the given
		// indices selected.
		SwingUtilities.invokeAndWait(() -> find(inDlg, JList.class, null).setSelectedIndices(inInds));
	}

	/** SAMBA and ISA find the planted bicluster; the table filter; save and load; harmless mistakes refused. */
	@Test
	public void biclusteringFromTheMenus() throws Exception {
		// The study holds the bicluster planted by BiclusteringTest, whose probes and conditions
		// plantedIn checks against.
		File study = BiclusteringTest.plantedStudy(new File("target"));
		newSession("Bics");
		press(find(openLoadStudyDlg(study.getPath(), CONV), AbstractButton.class, "OK"));
		waitFor(() -> view(DataSetView.class));
		// on a fresh start (no biclustering file yet) the loading dialog opens too
		clickMenu("Biclustering", "Load Biclustering...");
		// The dialog is cancelled at once; only its appearing is checked.
		press(find(waitFor(() -> top(LoadSolDlg.class)), AbstractButton.class, "Cancel"));
		clickMenu("Biclustering", "SAMBA...");
		SambaInputDlg samba = waitFor(() -> top(SambaInputDlg.class));
		press(find(samba, AbstractButton.class, "Use default parameters"));
		// After the default parameters are taken, the kernel field, found by its value 4, gets
		// text that is not a number, so OK is refused and the dialog stays.
		SwingUtilities.invokeAndWait(() -> find(samba, JTextField.class, "4").setText("four"));
		press(find(samba, AbstractButton.class, "OK"));
		assertEquals("Hashing kernel size must be between 1 and 7", dismissMessage());
		assertSame(samba, gui.getTopStackDlg());
		SwingUtilities.invokeAndWait(() -> find(samba, JTextField.class, "four").setText("4"));
		press(find(samba, AbstractButton.class, "OK"));
		// The SAMBA result opens in a tab whose title starts with "SAMBA".
		SortableTablePanel table = waitFor(() -> bicTable("SAMBA"));
		assertTrue(plantedIn(table));

		// ISA runs straight from the menu with no dialog.
		clickMenu("Biclustering", "ISA");
		assertTrue(plantedIn(waitFor(() -> bicTable("ISA"))));

		clickMenu("Biclustering", "Filter Bicluster Table...");
		BicTableFilterDlg filter = waitFor(() -> top(BicTableFilterDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			// A minimum of 20 above a maximum of 10 is refused; setting the maximum back to 1000
			// lets OK pass.
			find(filter, JTextField.class, "0").setText("20");
			find(filter, JTextField.class, "1000").setText("10");
		});
		press(find(filter, AbstractButton.class, "OK"));
		assertTrue(dismissMessage().startsWith("Invalid input value in field  \"Maximal probe number\""));
		SwingUtilities.invokeAndWait(() -> find(filter, JTextField.class, "10").setText("1000"));
		press(find(filter, AbstractButton.class, "OK"));
		waitFor(() -> gui.getTopStackDlg() == null);
		JTable rows = call(() -> bicTable("ISA").getTable());
		assertTrue(rows.getRowCount() > 0);
		for (int i = 0; i < rows.getRowCount(); i++)
			assertTrue((Integer)rows.getModel().getValueAt(i, 2) >= 20);
		assertTrue(plantedIn(bicTable("ISA")));

		String file = "target/gui-test-bics.txt";
		new File(file).delete();
		// The SAMBA tab is brought to the front before saving, and the reloaded table is later
		// compared with SAMBA's table.
		selectTab("SAMBA");
		clickMenu("Biclustering", "Save Biclustering...");
		approveFile(file);
		waitFor(() -> new File(file).length() > 0);
		clickMenu("Biclustering", "Load Biclustering...");
		LoadSolDlg load = waitFor(() -> top(LoadSolDlg.class));
		SwingUtilities.invokeAndWait(() -> load.setSelectedFile(new File(file).getAbsolutePath()));
		press(find(load, AbstractButton.class, "OK"));
		SortableTablePanel loaded = waitFor(() -> bicTable("Imported Biclust"));
		// The first four columns of every row must match, in the same order.
		assertEquals(call(() -> rowsOf(table)), call(() -> rowsOf(loaded)));
	}

	/** The bicluster table shown in the tab whose title starts so. */
	private SortableTablePanel bicTable(String inTitle) {
		JTabbedPane tabs = tabs();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Bicluster tabs hold a split pane whose top component is the table; other tabs with a
			// matching title are skipped.
			if (tabs.getTitleAt(i).startsWith(inTitle) && tabs.getComponentAt(i) instanceof JSplitPane)
				return (SortableTablePanel)((JSplitPane)tabs.getComponentAt(i)).getTopComponent();
		}
		return null;
	}

	private void selectTab(String inTitle) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTabbedPane tabs = tabs();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				// Every matching tab is selected in turn, so the last match ends up in front.
				if (tabs.getTitleAt(i).startsWith(inTitle))
					tabs.setSelectedIndex(i);
			}
		});
	}

	private static List<String> rowsOf(SortableTablePanel inTable) {
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < inTable.getTable().getModel().getRowCount(); i++) {
			StringBuilder row = new StringBuilder();
			// Only the first four model columns are compared.
			for (int c = 0; c < 4; c++)
				row.append(inTable.getTable().getModel().getValueAt(i, c)).append('\t');
			res.add(row.toString());
		}
		return res;
	}

	/** Whether a row of the table opens a bicluster with the planted conditions and most of the planted probes. */
	private boolean plantedIn(SortableTablePanel inTable) throws Exception {
		int rows = call(() -> inTable.getTable().getRowCount());
		for (int i = 0; i < rows; i++) {
			int row = i;
			// Selecting a row makes the view show that bicluster; the wait holds until the panel's
			// cluster carries the name in the row's first cell.
			SwingUtilities.invokeAndWait(() -> inTable.getTable().setRowSelectionInterval(row, row));
			ProbeCluster bic = waitFor(() -> {
				SingleGroupPanel p = find(SwingUtilities.getAncestorOfClass(JSplitPane.class, inTable), SingleGroupPanel.class, null);
				return p == null || !p.getClust().getName().equals(inTable.getTable().getValueAt(row, 0)) ? null : p.getClust();
			});
			Set<String> probes = new TreeSet<String>(bic.getProbeIds());
			probes.retainAll(BiclusteringTest.PLANTED_PROBES);
			// A row matches when its bicluster has exactly the planted conditions, at least 27 of
			// the planted probes and at most 2 other probes.
			if (new TreeSet<String>(Arrays.asList(bic.getConditionTitles())).equals(BiclusteringTest.PLANTED_CONDS) && probes.size() >= 27
					&& bic.sizeProbes() - probes.size() <= 2)
				return true;
		}
		return false;
	}

	// ---- Networks ----

	/**
	 * MATISSE and DEGAS from the Networks menu on a study and network made with a
	 * co-expressed chain (g1-g4, back node b1, g5-g8) and a chain up in the cases (g21-g25, b2,
	 * g26-g30); the modules open in their view, with their interactions, and go to Cytoscape.
	 */
	@Test
	public void networkModulesOpenWithTheirInteractions() throws Exception {
		// files[0] is the study and files[1] the network.
		String[] files = writeNetworkData();
		newSession("Networks");
		press(find(openLoadStudyDlg(files[0], null), AbstractButton.class, "OK"));
		// the study has no conversion file: its IDs are the gene IDs
		reply("OK");
		waitFor(() -> view(DataSetView.class));
		MainData md = gui.getEngine().getMainData();
		String study = gui.getEngine().getActiveStudyName();

		clickMenu("Networks", "MATISSE...");
		MatisseDlg matisse = waitFor(() -> top(MatisseDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			// The network file goes into the dialog's combo, and module sizes are limited to 5 to
			// 20, which the nine-node chain fits.
			matisse.addValsToCombo(new String[]{files[1]}, MatisseDlg.NETWORK_FILE_INPUT, 1);
			matisse.setMinModuleSize(5);
			matisse.setMaxModuleSize(20);
		});
		press(find(matisse, AbstractButton.class, "OK"));
		NetworkClustSolView view = waitFor(() -> view(NetworkClustSolView.class));
		NetworkClustSol sol = (NetworkClustSol)md.getAllStudySols(study).get(0);
		// both chains are co-expressed (the second in the cases)
		List<HashSet<String>> modules = new ArrayList<HashSet<String>>();
		for (int i = 0; i < sol.countSets(); i++)
			modules.add(new HashSet<String>(sol.getSetWithBackNodes(sol.getSet(i).getName()).getGeneIds()));
		List<String> planted = Arrays.asList("g1", "g2", "g3", "g4", "b1", "g5", "g6", "g7", "g8");
		assertTrue(modules.toString(), modules.stream().anyMatch(m -> m.containsAll(planted)));
		SingleGroupPanel panel = waitFor(() -> find(view, SingleGroupPanel.class, null));
		// The view's first panel shows the interactors of module 0.
		assertEquals(modules.get(0), new HashSet<String>(panel.getInteractors().getGeneIds()));

		// The receiving server is built with port 0 and asked for the port it uses; the system
		// property points the export at it and is cleared in the finally block.
		CytoscapeServer cytoscape = new CytoscapeServer(0);
		System.setProperty("expander.cyRestUrl", "http://localhost:" + cytoscape.getPort() + "/v1");
		try {
			press(call(() -> all(panel, AbstractButton.class).stream()
					.filter(b -> "View interactions in Cytoscape".equals(b.getToolTipText())).findFirst().get()));
			JOptionPane colouring = waitFor(() -> pane(null));
			// Index 2 of the colouring choice is taken; the comment below reads it as the second
			// condition.
			SwingUtilities.invokeAndWait(() -> find(colouring, JComboBox.class, null).setSelectedIndex(2));
			reply("OK");
			CytoscapeServer.Net net = waitFor(() -> cytoscape.getNetworks().isEmpty() ? null : cytoscape.getNetworks().get(0));
			assertEquals("Module 1", net.name);
			assertEquals(modules.get(0), new HashSet<String>(net.nodes));
			// coloured by the second condition as the matrix shows it (standardized): every node with data
			Set<String> withData = new HashSet<String>(modules.get(0));
			// Back nodes have no data row, so they get no fill colour.
			withData.removeIf(g -> g.startsWith("b"));
			assertEquals(withData, waitFor(() -> cytoscape.getNodeFillColors(net.suid).isEmpty() ? null : cytoscape.getNodeFillColors(net.suid).keySet()));
		}
		finally {
			cytoscape.stop();
			System.clearProperty("expander.cyRestUrl");
		}

		clickMenu("Networks", "DEGAS...");
		DegasDlg degas = waitFor(() -> top(DegasDlg.class));
		List<AbstractButton> selects = call(() -> all(degas, AbstractButton.class));
		// Only the "Select" buttons are kept: the first chooses the control series and the second
		// the case series, each through a conditions dialog.
		selects.removeIf(b -> !"Select".equals(b.getText()));
		for (int i = 0; i < 2; i++) {
			press(selects.get(i));
			ConditionsSelDlg conds = waitFor(() -> showing(ConditionsSelDlg.class));
			press(find(conds, AbstractButton.class, i == 0 ? "control" : "case"));
			press(find(conds, AbstractButton.class, "OK"));
			waitFor(() -> !conds.isShowing());
		}
		press(find(degas, AbstractButton.class, "OK"));
		// DEGAS adds the study's second solution.
		waitFor(() -> md.getAllStudySols(study).size() == 2);
		NetworkClustSol dysreg = (NetworkClustSol)md.getAllStudySols(study).get(1);
		assertEquals(1, dysreg.countSets());
		// Only the chain raised in the cases comes out: g21 to g30 together with back node b2.
		assertEquals(new HashSet<String>(Arrays.asList("g21", "g22", "g23", "g24", "g25", "b2", "g26", "g27", "g28", "g29", "g30")),
				new HashSet<String>(dysreg.getSetWithBackNodes("Module 1").getGeneIds()));
		// The DEGAS view must come to the front, as the third tab.
		waitFor(() -> tabs().getSelectedComponent() instanceof NetworkClustSolView && tabs().getTabCount() == 3);
	}

	/**
	 * 80 genes in 8 control and 8 case conditions (a #series row), g1-g8 following one pattern,
	 * g21-g30 doubled in the cases; a network of the two chains and random links of g41-g80.
	 */
	private static String[] writeNetworkData() throws Exception {
		File dir = new File("target/gui-network");
		dir.mkdirs();
		// The fixed seed 5 keeps the data and the random links the same on every run.
		Random rand = new Random(5);
		List<String> net = new ArrayList<String>();
		// Each of g41 to g80 gets a line linking it to two random genes among g1 to g80.
		for (int i = 41; i <= 80; i++)
			net.add("g" + i + "\tpp\tg" + (1 + rand.nextInt(80)) + "\tg" + (1 + rand.nextInt(80)));
		// For i from 1 to 7 and from 21 to 29, gi links to gi+1. At i = 4 and i = 25 the link goes
		// through a back node instead: i / 20 + 1 is 1 for 4 and 2 for 25, giving g4-b1-g5 and
		// g25-b2-g26. The "\n" puts both of those links in one list entry.
		for (int i = 1; i < 30; i++) {
			if (i == 4 || i == 25)
				net.add("g" + i + "\tpp\tb" + (i / 20 + 1) + "\ng" + (i + 1) + "\tpp\tb" + (i / 20 + 1));
			else if (i < 8 || i > 20)
				net.add("g" + i + "\tpp\tg" + (i + 1));
		}
		double[] pattern = new double[16];
		List<String> rows = new ArrayList<String>();
		StringBuilder head = new StringBuilder("ID\tDesc"), series = new StringBuilder("#series\t");
		// There are 16 conditions, ctrl1 to ctrl8 in series control and case1 to case8 in series
		// case; pattern draws one Gaussian value per condition.
		for (int c = 0; c < 16; c++) {
			pattern[c] = rand.nextGaussian();
			head.append(c < 8 ? "\tctrl" + (c + 1) : "\tcase" + (c - 7));
			series.append(c < 8 ? "\tcontrol" : "\tcase");
		}
		rows.add(head.toString());
		rows.add(series.toString());
		for (int g = 1; g <= 80; g++) {
			StringBuilder row = new StringBuilder("g" + g + "\tG" + g);
			// g1 to g8 follow 200 + 60 × pattern with small noise (sd 8), so they vary together.
			// g21 to g30 sit at 400 instead of 200 in the cases. Every other gene is 200 with
			// noise of sd 20.
			for (int c = 0; c < 16; c++)
				row.append('\t').append(g <= 8 ? 200 + 60 * pattern[c] + 8 * rand.nextGaussian()
						: (g > 20 && g <= 30 && c >= 8 ? 400 : 200) + 20 * rand.nextGaussian());
			rows.add(row.toString());
		}
		File study = new File(dir, "study.txt"), sif = new File(dir, "net.sif");
		Files.write(study.toPath(), rows);
		Files.write(sif.toPath(), net);
		return new String[]{study.getPath(), sif.getPath()};
	}

	// ---- Visualization and search ----

	/**
	 * Visualization and search from the menus on a study of two planted groups (VisualizationTest): box plots of the
	 * data's quartiles, PCA coloured by CLICK's clusters, M vs. A, a gene search and genes of
	 * interest marking exactly the listed genes, files of no known gene reported, and the genes of
	 * interest kept by a probe filter.
	 */
	@Test
	public void visualizationAndSearch() throws Exception {
		// files[0] is the study and files[1] its conversion file.
		File[] files = VisualizationTest.writeStudy(new File("target/gui-vis"));
		newSession("Vis");
		press(find(openLoadStudyDlg(files[0].getPath(), files[1].getPath()), AbstractButton.class, "OK"));
		DataSetView data = waitFor(() -> view(DataSetView.class));
		PreprocGEData study = study();
		// the raw box plot of c2 (values shown in log2) lies on the 1st, 10th/11th, ... 40th of its values
		BoxPlotPanel box = call(() -> all(data, BoxPlotPanel.class).stream().filter(b -> b.getName().startsWith("Raw")).findFirst().get());
		// The tooltip at this point must describe c2, as the pattern below requires.
		String tip = call(() -> box.getToolTipText(new MouseEvent(box, MouseEvent.MOUSE_MOVED, 0, 0, 71 + box.getColumnWidth(), 50, 0, false)));
		Matcher m = Pattern.compile("c2: min (.+), lower quartile (.+), median (.+), upper quartile (.+), max (.+)").matcher(tip);
		assertTrue(tip, m.matches());
		float[] c2 = study.getDataColumn(1);
		Arrays.sort(c2);
		// With 40 values the ranks 1, 10, 20, 30 and 40 are checked. Each shown value, turned back
		// with 2^v, must lie between the value at that rank and the next one (index capped at 39),
		// within 0.01%.
		int[] ranks = {1, 10, 20, 30, 40};
		for (int i = 0; i < 5; i++) {
			float v = (float)Math.pow(2, Float.parseFloat(m.group(new int[]{1, 2, 3, 4, 5}[i])));
			assertTrue(tip, v >= c2[ranks[i] - 1] * 0.9999f && v <= c2[Math.min(ranks[i], 39)] * 1.0001f);
		}

		// PCA: the first component separates the groups; the points take the colours of CLICK's clusters
		ClustSolView clusters = clusterClick();
		clickMenu("Visualization", "PCA on Probes");
		PCAView pcaView = waitFor(() -> view(PCAView.class));
		MainData md = gui.getEngine().getMainData();
		List<Solution> sols = md.getAllStudySols(study.getName());
		// The PCA solution comes second, after CLICK; points[0] holds the first component, whose
		// sign must differ between probes 1–20 and 21–40.
		float[] pc1 = ((PCATransform)sols.get(1)).getPoints()[0];
		for (int i = 0; i < 40; i++)
			assertEquals(Math.signum(pc1[0]) * (i < 20 ? 1 : -1), Math.signum(pc1[i]), 0);
		XYScatterPlot pcaPlot = call(() -> find(pcaView, XYScatterPlot.class, null));
		// Index 1 of the colouring combo colours the points by the clustering.
		SwingUtilities.invokeAndWait(() -> find(pcaView, JComboBox.class, null).setSelectedIndex(1));
		OrderedHash<String, String> clusts = ((ClusteringSol)sols.get(0)).getClustMap();
		for (int i = 0; i < 40; i++) {
			for (int j = 0; j < 40; j++) {
				String ci = clusts.get("p" + (i + 1)), cj = clusts.get("p" + (j + 1));
				// Two points share a colour exactly when their probes are in the same cluster; a
				// probe with no cluster (null) shares its colour only with itself.
				assertEquals(ci != null && ci.equals(cj) || i == j, pcaPlot.getPointColor(i).equals(pcaPlot.getPointColor(j)));
			}
		}

		// M vs. A of c1 and c5 (original values: log2, as the plot of two conditions)
		clickMenu("Visualization", "Scatter Plot...");
		ScatterPlotDlg scatter = waitFor(() -> top(ScatterPlotDlg.class));
		// The second combo picks c5 as the other condition, while the first keeps c1.
		SwingUtilities.invokeAndWait(() -> all(scatter, JComboBox.class).get(1).setSelectedItem("c5"));
		press(find(scatter, AbstractButton.class, "M Vs. A plot"));
		press(find(scatter, AbstractButton.class, "OK"));
		ScatterPlotView scatterView = waitFor(() -> view(ScatterPlotView.class));
		float[][] ma = ((ScatterPlotSol)md.getAllStudySols(study.getName()).get(2)).getPoints();
		float[] x = study.getDataColumn(0), y = study.getDataColumn(4);
		for (int i = 0; i < 40; i++) {
			// A is the mean of log2 x and log2 y, and M is log2 y − log2 x; for example x = 2 and
			// y = 8 give A = (1 + 3) / 2 = 2 and M = 3 − 1 = 2.
			assertEquals((Math.log(x[i]) + Math.log(y[i])) / Math.log(2) / 2, ma[0][i], 1e-5);
			assertEquals((Math.log(y[i]) - Math.log(x[i])) / Math.log(2), ma[1][i], 1e-5);
		}

		// gene search and genes of interest: exactly the listed genes are marked, in red and in magenta
		File listed = new File("target/gui-vis/listed.txt"), unknown = new File("target/gui-vis/unknown.txt");
		// listed holds two genes of the data and 999, which is not; unknown holds 999 alone.
		Files.write(listed.toPath(), Arrays.asList("103", "125", "999"));
		Files.write(unknown.toPath(), Arrays.asList("999"));
		for (String[] job : new String[][]{{"Search Genes from File...", "None of the 1 genes listed is in the data"},
				{"Genes of Interest...", "None of the 1 genes listed is known in the session"}}) {
			// Each job runs first with the unknown-only file, which is refused with the job's
			// message, and then with listed.
			for (File f : new File[]{unknown, listed}) {
				clickMenu("Search", job[0]);
				JDialog dlg = waitFor(() -> top(JDialog.class));
				SwingUtilities.invokeAndWait(() -> find(dlg, LoadFilePanel.class, null).setSelectedPath(f.getAbsolutePath()));
				press(find(dlg, AbstractButton.class, "OK"));
				if (f == unknown)
					assertEquals(job[1], dismissMessage());
			}
			// Search marks in red and genes of interest in magenta.
			Color mark = job[1].contains("known") ? Color.MAGENTA : Color.RED;
			// Points 2 and 24 are p3 and p25, the probes of the two listed genes.
			waitFor(() -> mark.equals(pcaPlot.getPointColor(2)) && mark.equals(scatterView.getPointColor(24)));
			for (int i = 0; i < 40; i++) {
				boolean listedGene = i == 2 || i == 24;
				assertEquals(listedGene, mark.equals(pcaPlot.getPointColor(i)));
				assertEquals(listedGene, mark.equals(scatterView.getPointColor(i)));
			}
			// and so does the chosen cluster's probe list (whose ID column holds the gene IDs)
			JTable list = call(() -> find(find(clusters, SingleGroupPanel.class, null), SortableTablePanel.class, null).getTable());
			List<String> marked = new ArrayList<String>(), expected = new ArrayList<String>();
			SwingUtilities.invokeAndWait(() -> {
				for (int r = 0; r < list.getRowCount(); r++) {
					String id = list.getValueAt(r, 0).toString();
					// A probe row counts as marked when the renderer of column 1 gives it the mark
					// colour.
					if (mark.equals(list.prepareRenderer(list.getCellRenderer(r, 1), r, 1).getForeground()))
						marked.add(id);
					if (id.equals("p3") || id.equals("p25"))
						expected.add(id);
				}
			});
			// The chosen cluster must hold p3 or p25, or the comparison below would pass with
			// nothing to compare.
			assertFalse(expected.isEmpty());
			assertEquals(expected, marked);
		}
		// the genes of interest survive a filter that keeps p1 and p2
		File keep = new File("target/gui-vis/keep.txt");
		Files.write(keep.toPath(), Arrays.asList("p1", "p2"));
		LoadProbesFilterDlg filter = preprocDlg("Filter Probes from File...", LoadProbesFilterDlg.class);
		SwingUtilities.invokeAndWait(() -> filter.setSelectedFile(keep.getAbsolutePath()));
		press(find(filter, AbstractButton.class, "OK"));
		// The filter keeps p1 and p2, and the genes of interest p3 and p25 stay as well.
		assertEquals(Arrays.asList("p1", "p2", "p3", "p25"), afterSteps(1).getProbeIds());
	}

	// ---- Group analyses ----

	/**
	 * GO, location, KEGG, WikiPathways and custom-category enrichment from the Group
	 * Analysis menu on loaded gene groups, each planted in one category, with a group spread over
	 * the genome; a background file that does not exist is refused.
	 */
	@Test
	public void groupAnalysesFromTheMenus() throws Exception {
		// The body runs while the organism data server is up, so the download below can succeed.
		Fixtures.withOrgDataServer(server -> {
			newSession("Groups");
			assertTrue(gui.getEngine().downloadOrgData("human"));
			File dir = new File("target/gui-groups");
			dir.mkdirs();
			// Each set is written as gene–tab–set lines; "random" mixes in genes of other sets and
			// must get no category, which enriched checks.
			String[][] sets = {{"repair", "472 545 7515 142 4292 4436 2067 7507"}, {"hoxa", "3198 3199 3200 3202 3204 3206"},
					{"cycle", "983 1017 1019 1021 890 891 595 898"}, {"ribosome", "6122 6124 6125 6128 6129 6130"},
					{"random", "60 2 28 6122 5230 3201 841 983"}};
			List<String> lines = new ArrayList<String>();
			for (String[] set : sets) {
				for (String g : set[1].split(" "))
					lines.add(g + "\t" + set[0]);
			}
			File groups = new File(dir, "groups.txt"), gmt = new File(dir, "cats.gmt");
			Files.write(groups.toPath(), lines);
			// A two-category GMT file, in which the ribosome group is expected to hit MY_SET
			// alone.
			Files.write(gmt.toPath(), Arrays.asList("MY_SET\tplanted\tRPL3\tRPL4\tRPL5\tRPL6\tRPL7\tRPL7A\tRPL9",
					"OTHER\tother\tTP53\tBRCA1\tACTB\tGAPDH\tMYC"));
			assertEquals(0, gui.getEngine().loadGeneSetsData("groups", groups.getPath(), null, "human", "\t", new StringBuffer()));

			clickMenu("Group Analysis", "GO Enrichment (TANGO)...");
			FuncAnalDlg go = waitFor(() -> top(FuncAnalDlg.class));
			// With "From file" chosen and a background file that does not exist, OK is refused;
			// "All genes" then lets the run go ahead.
			SwingUtilities.invokeAndWait(() -> go.addValsToCombo(new String[]{dir + "/none.txt"}, EnrichmentAnalDlg.BG_SET_FILE_FIELD, 1));
			press(find(go, AbstractButton.class, "From file "));
			press(find(go, AbstractButton.class, "OK"));
			assertEquals("Background file was not found", dismissMessage());
			press(find(go, AbstractButton.class, "All genes"));
			press(find(go, AbstractButton.class, "OK"));
			// Each analysis adds one tab, so the expected view count goes from 1 to 5 in order.
			assertTrue(enriched(EnrichmentView.class, 1).get("repair").contains("DNA repair"));

			clickMenu("Group Analysis", "Location Enrichment...");
			press(find(waitFor(() -> top(LocationAnalDlg.class)), AbstractButton.class, "OK"));
			assertEquals(Set.of("7p15.2"), enriched(LocationAnalView.class, 2).get("hoxa"));

			clickMenu("Group Analysis", "KEGG Pathway Enrichment...");
			press(find(waitFor(() -> top(PathwayAnalDlg.class)), AbstractButton.class, "OK"));
			assertTrue(enriched(PathwayEnrichmentView.class, 3).get("cycle").contains("Cell cycle"));
			clickMenu("Group Analysis", "WikiPathways Enrichment...");
			press(find(waitFor(() -> top(PathwayAnalDlg.class)), AbstractButton.class, "OK"));
			assertTrue(enriched(PathwayEnrichmentView.class, 4).get("cycle").contains("Cell cycle"));

			clickMenu("Group Analysis", "Custom Category Enrichment...");
			// Custom categories first ask for the GMT file through a file chooser and only then
			// show the analysis dialog.
			approveFile(gmt.getPath());
			press(find(waitFor(() -> top(EnrichmentAnalDlg.class)), AbstractButton.class, "OK"));
			assertEquals(Set.of("MY_SET"), enriched(EnrichmentView.class, 5).get("ribosome"));
		});
	}

	/**
	 * The categories of each set in the table of the enrichment view of the type once the window
	 * shows that many views; the random group must have none.
	 */
	private Map<String, Set<String>> enriched(Class<? extends EnrichmentView> inType, int inViews) throws Exception {
		JTabbedPane tabs = tabs();
		// The wait holds until the tab count equals inViews and the front view is of the type, so
		// an earlier view of the same type is never read.
		EnrichmentView view = waitFor(() -> tabs.getTabCount() == inViews && inType.isInstance(tabs.getSelectedComponent())
				? (EnrichmentView)tabs.getSelectedComponent() : null);
		Map<String, Set<String>> res = call(() -> {
			Map<String, Set<String>> cats = new HashMap<String, Set<String>>();
			JTable table = find(view, SortableTablePanel.class, null).getTable();
			for (int i = 0; i < table.getRowCount(); i++)
				cats.computeIfAbsent((String)table.getValueAt(i, 0), k -> new HashSet<String>()).add((String)table.getValueAt(i, 1));
			return cats;
		});
		assertFalse(res.toString(), res.containsKey("random"));
		return res;
	}

	// ---- data loading and saving ----

	@Test
	public void auxiliaryDataJoinsTheClusteringView() throws Exception {
		newSession("Aux");
		loadStudy();
		ClustSolView view = clusterClick();
		List<String> lines = new ArrayList<String>(Collections.singletonList("ID\tSymbol\td1\td2"));
		// The rows p1 to p36 match the study's probes, with d1 = i and d2 = −i.
		for (int i = 1; i <= 36; i++)
			lines.add("p" + i + "\tA" + i + "\t" + i + "\t" + -i);
		String aux = write("gui-test-aux.txt", lines);
		clickMenu("Data", "Load Auxiliary Data...");
		LoadAuxDataDlg dlg = waitFor(() -> top(LoadAuxDataDlg.class));
		typePath(dlg, aux);
		press(find(dlg, AbstractButton.class, "OK"));
		MainData md = gui.getEngine().getMainData();
		waitFor(() -> md.getAuxilaryDataSets().size() == 1);
		assertEquals("the scale chosen (Log2)", 1, md.getAuxilaryDataSets().get(0).getDataScale());
		// the clusters' patterns and info on the auxiliary data, and the chosen cluster's matrix there
		String on = " on " + md.getAuxilaryDataSets().get(0).getName(), sol = sols().get(0).getName();
		// Tab titles are collected from every tabbed pane inside the view; the first expected
		// title has no space between "Mean Patterns of" and the solution name.
		waitFor(() -> tabTitles(view).containsAll(Arrays.asList("Mean Patterns of" + sol + on, sol + on, "Matrix of Cluster_1" + on)));
	}

	@Test
	public void geneGroupsAreListedAndOpenTheirGenes() throws Exception {
		newSession("Groups");
		clickMenu("Data", "Load Gene Groups...");
		LoadGeneSetsDlg dlg = waitFor(() -> top(LoadGeneSetsDlg.class));
		typePath(dlg, RES + "sets.txt");
		press(find(dlg, AbstractButton.class, "OK"));
		ComplexedView view = waitFor(() -> view(ComplexedView.class));
		JTable groups = find(view, JTable.class, null);
		// rows joins each row's cells with spaces; the first group's genes are shown without any
		// row being selected.
		assertEquals(Arrays.asList("1 apoptosis 2", "2 repair 2"), call(() -> rows(groups)));
		assertEquals(Arrays.asList("7157 TP53", "672 BRCA1"), call(() -> rows(find(find(view, SingleSetPanel.class, null), JTable.class, null))));
		// Selecting row 1 switches the gene panel to the second group's genes.
		SwingUtilities.invokeAndWait(() -> groups.setRowSelectionInterval(1, 1));
		assertEquals(Arrays.asList("672 BRCA1", "675 BRCA2"), call(() -> rows(find(find(view, SingleSetPanel.class, null), JTable.class, null))));
	}

	/** Gene groups from a file of gene IDs alone: the groups show the symbols of the organism's data. */
	@Test
	public void geneGroupsOfIdsShowTheOrganismsSymbols() throws Exception {
		Fixtures.withOrgDataServer(server -> {
			newSession("Ids");
			assertTrue(gui.getEngine().downloadOrgData("human"));
			clickMenu("Data", "Load Gene Groups...");
			LoadGeneSetsDlg dlg = waitFor(() -> top(LoadGeneSetsDlg.class));
			typePath(dlg, write("gui-test-ids.txt", Arrays.asList("7157\tp53", "672\tp53")));
			press(find(dlg, AbstractButton.class, "OK"));
			ComplexedView view = waitFor(() -> view(ComplexedView.class));
			// The file holds only IDs and a group name, so the symbols shown come from the
			// downloaded organism data.
			assertEquals(Arrays.asList("7157 TP53", "672 BRCA1"), call(() -> rows(find(find(view, SingleSetPanel.class, null), JTable.class, null))));
		});
	}

	@Test
	public void geneRanksAreListedByRank() throws Exception {
		newSession("Ranks");
		String ranks = write("gui-test-ranks.txt", Arrays.asList("672\t2.5", "7157\t0.5", "675\t1"));
		clickMenu("Data", "Load Gene Ranks...");
		LoadGeneRanksDlg dlg = waitFor(() -> top(LoadGeneRanksDlg.class));
		typePath(dlg, ranks);
		press(find(dlg, AbstractButton.class, "OK"));
		ComplexedView view = waitFor(() -> view(ComplexedView.class));
		// Genes are listed by ascending rank, 0.5, 1.0, 2.5, whatever their order in the file.
		assertEquals(Arrays.asList("7157 0.5", "675 1.0", "672 2.5"), call(() -> rows(find(view, JTable.class, null))));
		assertTrue(call(() -> labels(view)).contains("Gene ranks loaded from file: " + ranks));
	}

	@Test
	public void similarityDataIsShown() throws Exception {
		newSession("Similarity");
		clickMenu("Data", "Load Similarity Data...");
		LoadSimDataDlg dlg = waitFor(() -> top(LoadSimDataDlg.class));
		typePath(dlg, RES + "similarity.txt");
		press(find(dlg, AbstractButton.class, "OK"));
		SimilarityMatrixViewer viewer = find(waitFor(() -> view(SimilarityView.class)), SimilarityMatrixViewer.class, null);
		Set<String> tips = call(() -> {
			Set<String> res = new HashSet<String>();
			// The viewer is sampled every 3 pixels to collect its tooltips, so the test needs no
			// cell coordinates.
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
		newSession("Network");
		File gz = new File("target/gui-test-network.sif.gz");
		// The resource network is compressed into a .gz file, which the loader must read by that
		// name.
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
		newSession("Round trip");
		loadStudy();
		clusterClick();
		String file = new File("target/gui-test-clusters.txt").getAbsolutePath();
		new File(file).delete();
		clickMenu("File", "Save Clustering Solution...");
		SaveClustSolDlg save = waitFor(() -> top(SaveClustSolDlg.class));
		typePath(save, file);
		press(find(save, AbstractButton.class, "OK"));
		// The save is awaited through the status line, which ends with the saved path.
		waitFor(() -> statusText().endsWith(" saved in " + file));
		clickMenu("Data", "Load Clustering Solution...");
		LoadSolDlg load = waitFor(() -> top(LoadSolDlg.class));
		typePath(load, file);
		press(find(load, AbstractButton.class, "OK"));
		List<Solution> sols = sols();
		// the loaded clustering's view comes to the front
		waitFor(() -> sols.size() == 2 && ((JComponent)front()).getClientProperty("view data") == sols.get(1));
		ClusteringSol made = (ClusteringSol)sols.get(0), loaded = (ClusteringSol)sols.get(1);
		assertTrue(front() instanceof ClustSolView);
		assertEquals(3, loaded.countSets());
		for (int i = 0; i < made.countSets(); i++)
			assertEquals(probes(made.getClust(i)), probes(loaded.getClust(i)));
		// as gene sets: the gene IDs of the conversion file
		SwingUtilities.invokeAndWait(() -> tabs().setSelectedIndex(1));
		clickMenu("File", "Save Clustering Solution...");
		SaveClustSolDlg sets = waitFor(() -> top(SaveClustSolDlg.class));
		typePath(sets, file);
		press(find(sets, AbstractButton.class, "Use gene IDs instead of probe IDs)"));
		press(find(sets, AbstractButton.class, "OK"));
		// The file exists from the first save, so the overwrite question is answered Yes.
		assertTrue(reply("Yes").contains("exists"));
		waitFor(() -> statusText().startsWith(made.getName() + " saved"));
		// The first line must start with a four-digit ID from 1000 to 1099 followed by a tab and a
		// non-blank field: gene IDs rather than probe IDs.
		assertTrue(Files.readAllLines(new File(file).toPath()).get(0).matches("10\\d\\d\t\\S+.*"));
	}

	@Test
	public void dataIsSavedAsPreprocessed() throws Exception {
		newSession("Save data");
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
		// The saved values match the ones the loaded matrix showed, written unchanged.
		assertTrue(lines.get(1), lines.get(1).startsWith("p1\tA1\t-0.14\t0.72"));
		// A header plus one line for each of the 36 probes.
		assertEquals(37, lines.size());
	}

	@Test
	public void viewsAreSavedAsImages() throws Exception {
		newSession("Images");
		loadStudy();
		DataSetView view = view(DataSetView.class);
		File dir = new File("target/gui-test-images");
		OutputUtilities.deleteDir(dir);
		clickMenu("File", "Save View As Image...");
		SaveAsImgDlg dlg = waitFor(() -> top(SaveAsImgDlg.class));
		SwingUtilities.invokeAndWait(() -> find(dlg, JComboBox.class, null).setSelectedItem("JPEG"));
		typePath(dlg, dir.getAbsolutePath());
		press(find(dlg, AbstractButton.class, "OK"));
		// The directory does not exist, and answering Yes lets the save go ahead into it.
		assertTrue(reply("Yes").contains("does not exist"));
		waitFor(() -> gui.getTopStackDlg() == null);
		// One JPEG per subview of the data view, named after the subview.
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
		// Whether the human data already existed decides whether an extra question comes before
		// the notice.
		boolean existed = orgDir.exists();
		Fixtures.withOrgDataServer(server -> {
			clickMenu("Data", "Download Organism Data...");
			OrgDataDownloadDlg dlg = waitFor(() -> top(OrgDataDownloadDlg.class));
			SwingUtilities.invokeAndWait(() -> find(dlg, JComboBox.class, null).setSelectedItem("human"));
			// The notice is declined first, which keeps the dialog open; then OK is pressed again
			// and the notice accepted.
			for (String ans : new String[]{"No", "Yes"}) {
				press(find(dlg, AbstractButton.class, "OK"));
				if (existed)
					reply("Yes");
				assertTrue(reply(ans).contains("KEGG"));
				// declining the notice keeps the dialog open
				waitFor(() -> ans.equals("Yes") || gui.getTopStackDlg() == dlg);
			}
			waitFor(() -> statusText().startsWith("The data of human are in"));
			// The downloaded file must equal the served stub file byte for byte.
			assertArrayEquals(Files.readAllBytes(new File("stubs/orgdata/human/allGenes.txt").toPath()),
					Files.readAllBytes(new File(orgDir, "allGenes.txt").toPath()));
		});
	}

	@Test
	public void refusesDataMistakesWithAMessage() throws Exception {
		newSession("Mistakes");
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
		clusterClick();
		clickMenu("File", "Save Clustering Solution...");
		refused(waitFor(() -> top(SaveClustSolDlg.class)), "", "Please enter a file name.");
		clickMenu("File", "Save View As Image...");
		refused(waitFor(() -> top(SaveAsImgDlg.class)), "", "\"Directory Name\"  field is empty.");
		// After all the refusals the session holds only the one study that was loaded.
		assertEquals(1, gui.getEngine().getMainData().getSessionDataList().size());
	}

	// ---- driving the window ----

	private void loadStudy() throws Exception {
		press(find(openLoadStudyDlg(STUDY, CONV), AbstractButton.class, "OK"));
		waitFor(() -> view(DataSetView.class));
	}

	private void selectInTree(String inName) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = find(gui, JTree.class, null);
			for (int i = 0; i < tree.getRowCount(); i++) {
				TreePath path = tree.getPathForRow(i);
				// Every matching row is selected in turn, so the last match is the one left
				// selected.
				if (((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject().toString().startsWith(inName))
					tree.setSelectionPath(path);
			}
		});
	}

	/** Types the path into the dialog's (first) file field. */
	private static void typePath(Container inDlg, String inPath) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (JComboBox combo : all(inDlg, JComboBox.class)) {
				// The first editable combo is taken as the file field; if there is none, nothing
				// is typed.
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
		// An absolute path is returned, so dialogs and status or label checks all see the same
		// string.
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
		// Labels may hold HTML with <br>. Breaks become newlines and other tags are dropped; every
		// resulting line is trimmed and listed on its own, so callers can match single lines.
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
}
