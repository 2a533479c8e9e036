package expander.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;

import expander.ds.ClusteringSol;
import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.gui.dialog.AdvLoadStudyDlg;
import expander.gui.dialog.ClickClustDlg;
import expander.gui.dialog.LoadStudyDlg;
import expander.gui.dialog.MultiTabDlg;
import expander.gui.dialog.NewSessionDlg;
import expander.gui.display.ClustSolView;
import expander.gui.display.DataSetView;
import expander.gui.display.SingleGroupPanel;
import expander.util.ConstStrs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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

	/** The message of the message box shown, which is then closed. */
	private static String dismissMessage() throws Exception {
		JOptionPane pane = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && find(w, JOptionPane.class, null) != null)
					return find(w, JOptionPane.class, null);
			}
			return null;
		});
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
