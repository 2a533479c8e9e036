/*
 * Drives the main window's Differential Expression menu. Two planted studies are written before
 * each test: log2 values, and counts used only for edgeR. Each job loads one study, selects
 * conditions 0-7 (c1-c8) against 8-15 (t1-t8), and runs. It then checks through
 * assertPlantedGroupsShown that the study is cut to the ten planted genes and that the up and down
 * groups match DiffExpTest.UP and DOWN. Conditions are chosen through dialogs opened by "Select"
 * buttons and are confirmed one group at a time.
 */
package expander.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.gui.dialog.GroupingDlg;

import expander.DiffExpTest;
import expander.ds.DiffExpGroupingSol;
import expander.gui.dialog.ConditionsSelDlg;
import expander.gui.dialog.DiffExpDlg;
import expander.gui.dialog.EdgeRDiffExpDlg;
import expander.gui.dialog.LoadStudyDlg;
import expander.gui.dialog.RanksumTestDlg;
import expander.gui.dialog.SamDlg;
import expander.gui.dialog.TTestDlg;
import expander.gui.display.ClustSolView;
import expander.gui.display.DataSetView;
import expander.gui.display.SingleDiffExpGroupPanel;
import expander.util.ConstStrs;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the main window's "Differential Expression" menu on the planted study of DiffExpTest
 * (conditions c1-c8, then t1-t8): each job filters the study to the planted genes and opens their
 * up and down groups.
 */
public class DiffExpGUITest extends GuiDriver {

	/**
	 * Both files are rewritten before every test, so each run starts from the same planted values.
	 */
	private static final String LOG2 = "target/diffexp-log2.txt", COUNTS = "target/diffexp-counts.txt";

	@Before
	public void start() throws Exception {
		new File("target/diffexp-gui.prefs").delete();
		gui = startGui("target/diffexp-gui.prefs");
		DiffExpTest.writePlanted(new File(LOG2), false, 2);
		// The counts file is the input for the edgeR job only.
		DiffExpTest.writePlanted(new File(COUNTS), true, 0);
		newSession(null);
	}

	/** The t-test, rank-sum and edgeR dialogs, each on a newly loaded study (edgeR on the counts). */
	@Test
	public void twoGroupTests() throws Exception {
		// Each entry pairs a menu item with its input file; dlgs holds the matching dialog type at
		// the same index.
		String[][] jobs = {{"T-Test...", LOG2}, {"Rank-Sum Test...", LOG2}, {"NB (edgeR)...", COUNTS}};
		Class<?>[] dlgs = {TTestDlg.class, RanksumTestDlg.class, EdgeRDiffExpDlg.class};
		for (int i = 0; i < jobs.length; i++) {
			// A new study is loaded for each job, because a finished job leaves the active study
			// cut to ten probes.
			loadStudy(jobs[i][1]);
			clickMenu("Differential Expression", jobs[i][0]);
			Class<?> type = dlgs[i];
			// The dialog type is copied to a local that never changes, so the lambda can use it.
			DiffExpDlg dlg = (DiffExpDlg)waitFor(() -> top(type));
			selectGroups(dlg);
			// the t-test: a changed first group that is cancelled keeps the group of the last OK
			if (i == 0) {
				// The first "Select" button belongs to the first group.
				press(all(dlg, AbstractButton.class).stream().filter(b -> "Select".equals(b.getText())).findFirst().get());
				ConditionsSelDlg sel = waitFor(() -> showing(ConditionsSelDlg.class));
				SwingUtilities.invokeAndWait(() -> find(sel, JList.class, null).setSelectionInterval(0, 3));
				// Conditions 0-3 are selected and then cancelled, so the first group must still be
				// c1-c8.
				press(find(sel, AbstractButton.class, "Cancel"));
				waitFor(() -> !sel.isShowing());
				assertEquals(Arrays.asList("c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8"), Arrays.asList(((TTestDlg)dlg).getFirstGroupConds()));
			}
			press(find(dlg, AbstractButton.class, "OK"));
			// Only edgeR, an R job, asks the package-install question.
			if (dlg instanceof EdgeRDiffExpDlg)
				answerInstallQuestion();
			assertPlantedGroupsShown();
			// the t-test's results table in the study's view, with the p-values found (near 1e-9)
			if (i == 0) {
				JTable table = call(() -> find(tab(view(DataSetView.class), "Differential Expression Filter results"), JTable.class, null));
				for (int r = 0; r < table.getRowCount(); r++) {
					// The p-value is in the table's last column; every planted gene must have p
					// between 0 and 1e-6.
					double p = (Double)table.getValueAt(r, table.getColumnCount() - 1);
					assertTrue(table.getValueAt(r, 0) + ": " + p, p > 0 && p < 1e-6);
				}
			}
		}
	}

	/** SAM with the two groups defined in its grouping dialog. */
	@Test
	public void sam() throws Exception {
		loadStudy(LOG2);
		clickMenu("Differential Expression", "SAM...");
		SamDlg dlg = waitFor(() -> top(SamDlg.class));
		press(find(dlg, AbstractButton.class, "Select Groups"));
		GroupingDlg grouping = waitFor(() -> showing(GroupingDlg.class));
		for (int g = 0; g < 2; g++) {
			// Group g takes list rows 8g to 8g+7: rows 0-7 are c1-c8 and rows 8-15 are t1-t8.
			int first = 8 * g;
			SwingUtilities.invokeAndWait(() -> {
				// The name field is found by its empty text, which is why each pass waits below
				// for an empty field again.
				find(grouping, JTextField.class, "").setText(first == 0 ? "control" : "treated");
				find(grouping, JList.class, null).setSelectionInterval(first, first + 7);
			});
			press(find(grouping, AbstractButton.class, "Add Group >>"));
			waitFor(() -> find(grouping, JTextField.class, "") != null);
		}
		// The labels of this dialog's buttons are padded with spaces and are matched exactly.
		press(find(grouping, AbstractButton.class, "  OK  "));
		waitFor(() -> !grouping.isDisplayable());
		// a group added in the reopened dialog and cancelled is not run
		press(find(dlg, AbstractButton.class, "Select Groups"));
		GroupingDlg again = waitFor(() -> showing(GroupingDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			find(again, JTextField.class, "").setText("extra");
			find(again, JList.class, null).setSelectionInterval(0, 3);
		});
		press(find(again, AbstractButton.class, "Add Group >>"));
		waitFor(() -> find(again, JTextField.class, "") != null);
		press(find(again, AbstractButton.class, "  Cancel  "));
		waitFor(() -> !again.isDisplayable());
		// The cancelled "extra" group must not survive; only control and treated remain.
		assertEquals(Arrays.asList("control", "treated"), dlg.getCondGroups().getOrderedKeys());
		press(find(dlg, AbstractButton.class, "OK"));
		answerInstallQuestion();
		assertPlantedGroupsShown();
	}

	/** The ten best separators of the two groups. */
	@Test
	public void bestSeparators() throws Exception {
		loadStudy(LOG2);
		clickMenu("Differential Expression", "Best Separators...");
		DiffExpDlg dlg = waitFor(() -> top(DiffExpDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			List<JList> lists = all(dlg, JList.class);
			lists.get(0).setSelectionInterval(0, 7);
			lists.get(1).setSelectionInterval(8, 15);
		});
		press(find(dlg, AbstractButton.class, "OK"));
		// Done once no dialog is open and the study has been cut to the ten best separators.
		waitFor(() -> gui.getTopStackDlg() == null && studyProbes().size() == 10);
		TreeSet<String> planted = new TreeSet<String>(DiffExpTest.UP);
		planted.addAll(DiffExpTest.DOWN);
		assertEquals(planted, studyProbes());
	}

	/** An empty group or a p-value above 1 is refused with a message, and the dialog stays open. */
	@Test
	public void refusals() throws Exception {
		loadStudy(LOG2);
		clickMenu("Differential Expression", "T-Test...");
		TTestDlg dlg = waitFor(() -> top(TTestDlg.class));
		// OK with no groups selected must be refused.
		press(find(dlg, AbstractButton.class, "OK"));
		assertEquals("First condition group is empty", dismissMessage());
		selectGroups(dlg);
		// The threshold field is found by its default, 0.05, and set above 1.
		SwingUtilities.invokeAndWait(() -> find(dlg, JTextField.class, "0.05").setText("1.5"));
		press(find(dlg, AbstractButton.class, "OK"));
		assertEquals("Threshold p-Value must be between 0 and 1", dismissMessage());
		assertEquals(dlg, gui.getTopStackDlg());
		press(find(dlg, AbstractButton.class, "Cancel"));
		waitFor(() -> gui.getTopStackDlg() == null);

		clickMenu("Differential Expression", "Best Separators...");
		DiffExpDlg best = waitFor(() -> top(DiffExpDlg.class));
		// Only the first group is filled.
		SwingUtilities.invokeAndWait(() -> all(best, JList.class).get(0).setSelectionInterval(0, 7));
		press(find(best, AbstractButton.class, "OK"));
		assertEquals("Second condition group is empty", dismissMessage());
		// The refused job leaves all 100 probes in the study.
		assertEquals(100, studyProbes().size());
	}

	// ---- driving the window ----

	private void loadStudy(String inFile) throws Exception {
		clickMenu("Data", "Load Expression Data...");
		LoadStudyDlg dlg = waitFor(() -> top(LoadStudyDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			// The path is added to the file combo and then selected through select.
			dlg.addValsToCombo(new String[]{inFile}, LoadStudyDlg.RAW_DATA_FILE_FIELD, 1);
			select(dlg, inFile);
			// The counts file takes entry 2 of the data types and scales; the log2 file takes
			// entry 1.
			select(dlg, ConstStrs.STUDY_DATA_TYPES[inFile.equals(COUNTS) ? 2 : 1]);
			select(dlg, ConstStrs.STUDY_DATA_SCALES[inFile.equals(COUNTS) ? 2 : 1]);
			find(dlg, AbstractButton.class, "Use probe IDs as gene IDs").doClick();
		});
		// The active study's name before loading; the wait below ends once it changes and no
		// dialog is open.
		String before = gui.getEngine().getActiveStudyName();
		press(find(dlg, AbstractButton.class, "OK"));
		waitFor(() -> gui.getEngine().getActiveStudyName() != before && gui.getTopStackDlg() == null);
	}

	/** Selects the item in the dialog's combo box that offers it. */
	private static void select(Container inDlg, String inItem) {
		// Selects the item in every combo that lists it.
		for (JComboBox combo : all(inDlg, JComboBox.class)) {
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (inItem.equals(combo.getItemAt(i)))
					combo.setSelectedIndex(i);
			}
		}
	}

	/** Group 1: c1-c8, group 2: t1-t8, each chosen in its condition selection dialog. */
	private void selectGroups(DiffExpDlg inDlg) throws Exception {
		for (int g = 0; g < 2; g++) {
			press(all(inDlg, AbstractButton.class).stream().filter(b -> "Select".equals(b.getText())).toList().get(g));
			ConditionsSelDlg sel = waitFor(() -> showing(ConditionsSelDlg.class));
			int first = 8 * g;
			SwingUtilities.invokeAndWait(() -> find(sel, JList.class, null).setSelectionInterval(first, first + 7));
			press(find(sel, AbstractButton.class, "OK"));
			waitFor(() -> !sel.isShowing());
		}
	}

	/** The result's groups view opens on its up group, whose panel lists p-values; the study keeps the planted genes. */
	private void assertPlantedGroupsShown() throws Exception {
		// All three must hold at once: the groups view is shown, no dialog is open, and its group
		// panel exists.
		ClustSolView view = waitFor(() -> {
			ClustSolView v = view(ClustSolView.class);
			return v != null && gui.getTopStackDlg() == null && find(v, SingleDiffExpGroupPanel.class, null) != null ? v : null;
		});
		List<?> sols = sols();
		// The job's result is the last solution added.
		DiffExpGroupingSol sol = (DiffExpGroupingSol)sols.get(sols.size() - 1);
		assertEquals(DiffExpTest.UP, new TreeSet<Object>(sol.getClust("Up regulated").getProbeIds()));
		assertEquals(DiffExpTest.DOWN, new TreeSet<Object>(sol.getClust("Down regulated").getProbeIds()));
		assertEquals(10, studyProbes().size());
		// The view must show this very solution object.
		assertTrue(view.getClientProperty("view data") == sol);
	}

	private TreeSet<String> studyProbes() {
		return new TreeSet<String>(study().getProbeIds());
	}

	/** The R jobs ask whether to install R packages: no. */
	private static void answerInstallQuestion() throws Exception {
		assertTrue(reply("No").contains("Automatically install R required packages"));
	}

	/** The tab of that title in a tabbed pane under inRoot. */
	private static Component tab(Component inRoot, String inTitle) {
		for (JTabbedPane tabs : all(inRoot, JTabbedPane.class)) {
			int i = tabs.indexOfTab(inTitle);
			if (i >= 0)
				return tabs.getComponentAt(i);
		}
		return null;
	}
}
