package expander.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.gui.dialog.GroupingDlg;

import expander.DiffExpTest;
import expander.ds.DiffExpGroupingSol;
import expander.ds.PreprocGEData;
import expander.gui.dialog.ConditionsSelDlg;
import expander.gui.dialog.DiffExpDlg;
import expander.gui.dialog.EdgeRDiffExpDlg;
import expander.gui.dialog.LoadStudyDlg;
import expander.gui.dialog.NewSessionDlg;
import expander.gui.dialog.RanksumTestDlg;
import expander.gui.dialog.SamDlg;
import expander.gui.dialog.TTestDlg;
import expander.gui.display.ClustSolView;
import expander.gui.display.DataSetView;
import expander.gui.display.SingleDiffExpGroupPanel;
import expander.util.ConstStrs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * D1-D5 from the main window's "Differential Expression" menu on the planted study of DiffExpTest
 * (conditions c1-c8, then t1-t8): each job filters the study to the planted genes and opens their
 * up and down groups.
 */
public class DiffExpGUITest {

	private static final String LOG2 = "target/diffexp-log2.txt", COUNTS = "target/diffexp-counts.txt";

	private MainGUI gui;

	@Before
	public void start() throws Exception {
		new File("target").mkdirs();
		new File("target/diffexp-gui.prefs").delete();
		DiffExpTest.writePlanted(new File(LOG2), false, 2);
		DiffExpTest.writePlanted(new File(COUNTS), true, 0);
		SwingUtilities.invokeAndWait(() -> {
			gui = new MainGUI("target/diffexp-gui.prefs");
			gui.setVisible(true);
		});
		clickMenu("File", "New Session...");
		NewSessionDlg dlg = waitFor(() -> top(NewSessionDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			JComboBox combo = find(dlg, JComboBox.class, null);
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (combo.getItemAt(i).toString().equals("human"))
					combo.setSelectedIndex(i);
			}
		});
		press(find(dlg, AbstractButton.class, "OK"));
		waitFor(() -> gui.getTopStackDlg() == null);
	}

	@After
	public void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** D1, D2, D4: the two-group dialogs, each on a newly loaded study (D4 on the counts). */
	@Test
	public void twoGroupTests() throws Exception {
		String[][] jobs = {{"T-Test...", LOG2}, {"Rank-Sum Test...", LOG2}, {"NB (edgeR)...", COUNTS}};
		Class<?>[] dlgs = {TTestDlg.class, RanksumTestDlg.class, EdgeRDiffExpDlg.class};
		for (int i = 0; i < jobs.length; i++) {
			loadStudy(jobs[i][1]);
			clickMenu("Differential Expression", jobs[i][0]);
			Class<?> type = dlgs[i];
			DiffExpDlg dlg = (DiffExpDlg)waitFor(() -> top(type));
			selectGroups(dlg);
			press(find(dlg, AbstractButton.class, "OK"));
			if (dlg instanceof EdgeRDiffExpDlg)
				answerInstallQuestion();
			assertPlantedGroupsShown();
			// the t-test's results table in the study's view
			if (i == 0)
				assertNotNull(call(() -> tab(view(DataSetView.class), "Differential Expression Filter results")));
		}
	}

	/** D3: SAM with the two groups defined in its grouping dialog. */
	@Test
	public void sam() throws Exception {
		loadStudy(LOG2);
		clickMenu("Differential Expression", "SAM...");
		SamDlg dlg = waitFor(() -> top(SamDlg.class));
		press(find(dlg, AbstractButton.class, "Select Groups"));
		GroupingDlg grouping = waitFor(() -> showing(GroupingDlg.class));
		for (int g = 0; g < 2; g++) {
			int first = 8 * g;
			SwingUtilities.invokeAndWait(() -> {
				find(grouping, JTextField.class, "").setText(first == 0 ? "control" : "treated");
				find(grouping, JList.class, null).setSelectionInterval(first, first + 7);
			});
			press(find(grouping, AbstractButton.class, "Add Group >>"));
			waitFor(() -> find(grouping, JTextField.class, "") != null);
		}
		press(find(grouping, AbstractButton.class, "  OK  "));
		waitFor(() -> !grouping.isDisplayable());
		press(find(dlg, AbstractButton.class, "OK"));
		answerInstallQuestion();
		assertPlantedGroupsShown();
	}

	/** D5: the ten best separators of the two groups. */
	@Test
	public void bestSeparators() throws Exception {
		loadStudy(LOG2);
		clickMenu("Differential Expression", "Best Separators...");
		DiffExpDlg dlg = waitFor(() -> top(DiffExpDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			List<JList> lists = findAll(dlg, JList.class);
			lists.get(0).setSelectionInterval(0, 7);
			lists.get(1).setSelectionInterval(8, 15);
		});
		press(find(dlg, AbstractButton.class, "OK"));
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
		press(find(dlg, AbstractButton.class, "OK"));
		assertEquals("First condition group is empty", dismissMessage());
		selectGroups(dlg);
		SwingUtilities.invokeAndWait(() -> find(dlg, JTextField.class, "0.05").setText("1.5"));
		press(find(dlg, AbstractButton.class, "OK"));
		assertEquals("Threshold p-Value must be between 0 and 1", dismissMessage());
		assertEquals(dlg, gui.getTopStackDlg());
		press(find(dlg, AbstractButton.class, "Cancel"));
		waitFor(() -> gui.getTopStackDlg() == null);

		clickMenu("Differential Expression", "Best Separators...");
		DiffExpDlg best = waitFor(() -> top(DiffExpDlg.class));
		SwingUtilities.invokeAndWait(() -> findAll(best, JList.class).get(0).setSelectionInterval(0, 7));
		press(find(best, AbstractButton.class, "OK"));
		assertEquals("Second condition group is empty", dismissMessage());
		assertEquals(100, studyProbes().size());
	}

	// ---- driving the window ----

	private void loadStudy(String inFile) throws Exception {
		clickMenu("Data", "Load Expression Data...");
		LoadStudyDlg dlg = waitFor(() -> top(LoadStudyDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			dlg.addValsToCombo(new String[]{inFile}, LoadStudyDlg.RAW_DATA_FILE_FIELD, 1);
			select(dlg, inFile);
			select(dlg, ConstStrs.STUDY_DATA_TYPES[inFile.equals(COUNTS) ? 2 : 1]);
			select(dlg, ConstStrs.STUDY_DATA_SCALES[inFile.equals(COUNTS) ? 2 : 1]);
			find(dlg, AbstractButton.class, "Use probe IDs as gene IDs").doClick();
		});
		String before = gui.getEngine().getActiveStudyName();
		press(find(dlg, AbstractButton.class, "OK"));
		waitFor(() -> gui.getEngine().getActiveStudyName() != before && gui.getTopStackDlg() == null);
	}

	/** Selects the item in the dialog's combo box that offers it. */
	private static void select(Container inDlg, String inItem) {
		for (JComboBox combo : findAll(inDlg, JComboBox.class)) {
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (inItem.equals(combo.getItemAt(i)))
					combo.setSelectedIndex(i);
			}
		}
	}

	/** Group 1: c1-c8, group 2: t1-t8, each chosen in its condition selection dialog. */
	private void selectGroups(DiffExpDlg inDlg) throws Exception {
		for (int g = 0; g < 2; g++) {
			press(findAll(inDlg, AbstractButton.class).stream().filter(b -> "Select".equals(b.getText())).toList().get(g));
			ConditionsSelDlg sel = waitFor(() -> showing(ConditionsSelDlg.class));
			int first = 8 * g;
			SwingUtilities.invokeAndWait(() -> find(sel, JList.class, null).setSelectionInterval(first, first + 7));
			press(find(sel, AbstractButton.class, "OK"));
			waitFor(() -> !sel.isShowing());
		}
	}

	/** The result's groups view opens on its up group, whose panel lists p-values; the study keeps the planted genes. */
	private void assertPlantedGroupsShown() throws Exception {
		ClustSolView view = waitFor(() -> {
			ClustSolView v = view(ClustSolView.class);
			return v != null && gui.getTopStackDlg() == null && find(v, SingleDiffExpGroupPanel.class, null) != null ? v : null;
		});
		List<?> sols = gui.getEngine().getMainData().getAllStudySols(gui.getEngine().getActiveStudyName());
		DiffExpGroupingSol sol = (DiffExpGroupingSol)sols.get(sols.size() - 1);
		assertEquals(DiffExpTest.UP, new TreeSet<Object>(sol.getClust("Up regulated").getProbeIds()));
		assertEquals(DiffExpTest.DOWN, new TreeSet<Object>(sol.getClust("Down regulated").getProbeIds()));
		assertEquals(10, studyProbes().size());
		assertTrue(view.getClientProperty("view data") == sol);
	}

	private TreeSet<String> studyProbes() {
		PreprocGEData study = gui.getEngine().getMainData().getStudy(gui.getEngine().getActiveStudyName());
		return new TreeSet<String>(study.getProbeIds());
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

	/** The R jobs ask whether to install R packages: no. */
	private static void answerInstallQuestion() throws Exception {
		JOptionPane pane = waitFor(() -> find(showing(JDialog.class, JOptionPane.class), JOptionPane.class, null));
		assertTrue(pane.getMessage().toString().contains("Automatically install R required packages"));
		press(find(pane, AbstractButton.class, "No"));
		waitFor(() -> !pane.isShowing());
	}

	/** The message of the message box shown, which is then closed. */
	private static String dismissMessage() throws Exception {
		JOptionPane pane = waitFor(() -> find(showing(JDialog.class, JOptionPane.class), JOptionPane.class, null));
		String msg = pane.getMessage().toString().replaceAll("<[^>]*>", "");
		SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		waitFor(() -> !pane.isShowing());
		return msg;
	}

	private <T> T top(Class<T> inType) {
		JDialog dlg = gui.getTopStackDlg();
		return inType.isInstance(dlg) && dlg.isShowing() ? inType.cast(dlg) : null;
	}

	private static <T> T showing(Class<T> inType) {
		return showing(inType, null);
	}

	/** A window of the type showing (holding a component of the second type, if given). */
	private static <T> T showing(Class<T> inType, Class<?> inContent) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && inType.isInstance(w) && (inContent == null || find(w, inContent, null) != null))
				return inType.cast(w);
		}
		return null;
	}

	/** The open view of the type in the window's tabs (the one selected first). */
	private <T> T view(Class<T> inType) {
		JTabbedPane tabs = find(gui, JTabbedPane.class, null);
		if (inType.isInstance(tabs.getSelectedComponent()))
			return inType.cast(tabs.getSelectedComponent());
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (inType.isInstance(tabs.getComponentAt(i)))
				return inType.cast(tabs.getComponentAt(i));
		}
		return null;
	}

	/** The tab of that title in a tabbed pane under inRoot. */
	private static Component tab(Component inRoot, String inTitle) {
		for (JTabbedPane tabs : findAll(inRoot, JTabbedPane.class)) {
			int i = tabs.indexOfTab(inTitle);
			if (i >= 0)
				return tabs.getComponentAt(i);
		}
		return null;
	}

	/** The first component of the type (with the text, for buttons and fields, if given) under inRoot. */
	private static <T> T find(Component inRoot, Class<T> inType, String inText) {
		for (T c : findAll(inRoot, inType)) {
			if (inText == null || inText.equals(c instanceof AbstractButton ? ((AbstractButton)c).getText()
					: c instanceof JTextField ? ((JTextField)c).getText() : null))
				return c;
		}
		return null;
	}

	private static <T> List<T> findAll(Component inRoot, Class<T> inType) {
		List<T> res = new ArrayList<T>();
		List<Component> todo = new ArrayList<Component>();
		if (inRoot != null)
			todo.add(inRoot);
		while (!todo.isEmpty()) {
			Component c = todo.remove(0);
			if (inType.isInstance(c))
				res.add(inType.cast(c));
			if (c instanceof JMenu)
				todo.add(((JMenu)c).getPopupMenu());
			if (c instanceof Container) {
				for (Component child : ((Container)c).getComponents())
					todo.add(child);
			}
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
