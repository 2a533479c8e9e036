package expander.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TFBSPanel;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.OutputUtilities;

import expander.Engine;
import expander.ds.EnrichmentSol;
import expander.ds.Solution;
import expander.gui.dialog.AmadeusDlg;
import expander.gui.dialog.AutoGroupAnalDlg;
import expander.gui.dialog.EnrichmentSolAssocViewDlg;
import expander.gui.dialog.MiRNAAnalDlg;
import expander.gui.dialog.NewSessionDlg;
import expander.gui.dialog.PromoterAnalDlg;
import expander.gui.dialog.RadioOptionsDlg;
import expander.gui.display.EnrichmentView;
import expander.gui.display.LocationAnalView;
import expander.gui.display.MotifAnalView;
import expander.gui.display.PromoterViewFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.OrgDataServer;

/**
 * The group analyses II and the wizard driven through the main window's menus and dialogs (under
 * Xvfb in CI), on gene sets where set "motif" has ELK1's site in its promoters and hsa-miR-34a-5p
 * targets set "targets", and on a study whose set "top" leads its ranks.
 */
public class GroupAnalysesGUITest {

	private static final String ORG = "./organisms/human/";
	private static boolean orgExisted;

	private MainGUI gui;

	@BeforeClass
	public static void downloadOrgData() throws Exception {
		orgExisted = new File(ORG).exists();
		HttpServer server = OrgDataServer.start(0, new File("stubs/orgdata"));
		System.setProperty("expander.orgDataUrl", "http://localhost:" + server.getAddress().getPort() + "/ver6/organisms/");
		try {
			assertTrue(new Engine("./organisms.txt", null).downloadOrgData("human"));
		}
		finally {
			server.stop(0);
			System.clearProperty("expander.orgDataUrl");
		}
	}

	@AfterClass
	public static void removeOrgData() {
		if (!orgExisted)
			OutputUtilities.deleteDir(new File(ORG));
	}

	@Before
	public void start() throws Exception {
		new File("target").mkdirs();
		SwingUtilities.invokeAndWait(() -> {
			gui = new MainGUI("target/gui-group-test.prefs");
			gui.setVisible(true);
		});
		clickMenu("File", "New Session...");
		NewSessionDlg dlg = waitFor(() -> top(NewSessionDlg.class));
		SwingUtilities.invokeAndWait(() -> find(dlg, JComboBox.class, null).setSelectedItem(gui.getEngine().getMainData().getOrgInfo("human")));
		press(find(dlg, AbstractButton.class, "OK"));
		waitFor(() -> gui.getTopStackDlg() == null);
		assertTrue(gui.getEngine().getMainData().loadGeneSets("sets", "src/test/resources/groupSets.txt", null, "human", "\t", new StringBuffer()));
	}

	@After
	public void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** E2: a hits range outside the organism's promoter range is refused; then ELK1 for set "motif" and its promoters. */
	@Test
	public void promoterAnalysis() throws Exception {
		clickMenu("Group Analysis", "Promoter Analysis (PRIMA)...");
		PromoterAnalDlg dlg = waitFor(() -> top(PromoterAnalDlg.class));
		JTextField from = find(dlg, JTextField.class, "-1000");
		SwingUtilities.invokeAndWait(() -> from.setText("-6000"));
		press(find(dlg, AbstractButton.class, "OK"));
		assertEquals("Illegal promoter analysis hits range (expecting a positive size range in the bounds of: -5000 to 5000)", dismissMessage());
		assertSame(dlg, gui.getTopStackDlg());
		SwingUtilities.invokeAndWait(() -> from.setText("-1000"));
		press(find(dlg, AbstractButton.class, "All genes"));
		press(find(dlg, AbstractButton.class, "OK"));
		EnrichmentView view = waitFor(() -> view(EnrichmentView.class));
		List<EnrichmentResult> res = ((EnrichmentSol)view.getClientProperty("view data")).getEnrichments();
		assertEquals("ELK1", res.get(0).getCategories().get(0));
		PromoterViewFrame proms = waitFor(() -> showing(PromoterViewFrame.class));
		assertEquals(20 + 10 * 30, call(() -> find(proms, TFBSPanel.class, null).getPreferredSize().height).intValue());
		assertNotNull(find(proms, JLabel.class, "ELK1"));
	}

	/** E3: hsa-miR-34a-5p for set "targets" with the dialog's settings (FDR, 1000 iterations). */
	@Test
	public void miRNAAnalysis() throws Exception {
		clickMenu("Group Analysis", "miRNA Analysis (FAME)...");
		MiRNAAnalDlg dlg = waitFor(() -> top(MiRNAAnalDlg.class));
		press(find(dlg, AbstractButton.class, "All genes"));
		press(find(dlg, AbstractButton.class, "OK"));
		EnrichmentView view = waitFor(() -> view(EnrichmentView.class));
		List<EnrichmentResult> res = ((EnrichmentSol)view.getClientProperty("view data")).getEnrichments();
		assertTrue(res.get(1).isEnriched("hsa-miR-34a-5p"));
	}

	/** E7: the Amadeus stand-in, run through "cmd", finds a word of ELK1's site for set "motif". */
	@Test
	public void motifDiscovery() throws Exception {
		clickMenu("Group Analysis", "Motif Discovery (Amadeus)...");
		AmadeusDlg dlg = waitFor(() -> top(AmadeusDlg.class));
		press(find(dlg, AbstractButton.class, "All genes"));
		press(find(dlg, AbstractButton.class, "OK"));
		MotifAnalView view = waitFor(() -> view(MotifAnalView.class));
		String motif = ((EnrichmentSol)view.getClientProperty("view data")).getEnrichments().get(0).getCategories().get(0);
		assertTrue(motif, "ACCGGAAGTG".contains(motif) || "CACTTCCGGT".contains(motif));
	}

	/** E8: GSEA of a gene sets file on the study's signal to noise ranks: set "top" leads them. */
	@Test
	public void gsea() throws Exception {
		StringBuilder study = new StringBuilder("ID\tSymbol\tc1\tc2\tc3\tc4\tt1\tt2\tt3\tt4\n#series\t");
		study.append("\tcontrol".repeat(4)).append("\ttreated".repeat(4)).append('\n');
		StringBuilder sets = new StringBuilder();
		Random rnd = new Random(3);
		for (int i = 0; i < 40; i++) {
			study.append("g" + i + "\tS" + i);
			for (int c = 0; c < 8; c++)
				study.append('\t').append(5 + (i < 5 && c < 4 ? 3 : 0) + 0.5 * rnd.nextGaussian());
			study.append('\n');
			sets.append("g" + i + "\t" + (i < 5 ? "top" : i % 8 == 7 ? "mixed" : "rest") + "\n");
		}
		File studyFile = new File("target/gsea-study.txt"), setsFile = new File("target/gsea-sets.txt");
		Files.writeString(studyFile.toPath(), study);
		Files.writeString(setsFile.toPath(), sets);
		assertEquals(0, gui.getEngine().loadStudy(1, 2, "ranks", null, studyFile.getPath(), null, "human", null, new ParsingConfig(),
				Float.NEGATIVE_INFINITY, false, 0, 0, false));
		clickMenu("Group Analysis", "Gene Set Enrichment Analysis (GSEA)...");
		press(find(waitFor(() -> options("Rank the genes by:")), AbstractButton.class, "OK"));
		press(find(waitFor(() -> options("Phenotype classes from:")), AbstractButton.class, "OK"));
		JOptionPane setsPane = waitFor(() -> pane("Gene sets:"));
		SwingUtilities.invokeAndWait(() -> find(setsPane, JComboBox.class, null).setSelectedItem("A gene sets file..."));
		press(find(setsPane, AbstractButton.class, "OK"));
		JFileChooser chooser = waitFor(() -> find(showing(JDialog.class), JFileChooser.class, null));
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(setsFile.getAbsoluteFile());
			chooser.approveSelection();
		});
		press(find(waitFor(() -> pane("Exponent (p) of the ranks' weights:")), AbstractButton.class, "OK"));
		press(find(waitFor(() -> pane("Number of permutations:")), AbstractButton.class, "OK"));
		JTable table = waitFor(() -> view(SortableTablePanel.class)).getTable();
		assertEquals(3, table.getRowCount());
		for (int r = 0; r < table.getRowCount(); r++) {
			Object set = table.getValueAt(r, 0), p = table.getValueAt(r, 4);
			assertTrue(set + " " + p, set.equals("top") ? (Double)p < 0.01 : !set.equals("mixed") || (Double)p > 0.1);
		}
	}

	/** E9: the wizard runs the GO, TF binding-site, miRNA and location analyses of its dialogs (defaults) and opens their views. */
	@Test
	public void groupAnalysisWizard() throws Exception {
		clickMenu("Group Analysis", "Group Analysis Wizard...");
		press(find(waitFor(() -> top(AutoGroupAnalDlg.class)), AbstractButton.class, "OK"));
		JTabbedPane tabs = find(gui, JTabbedPane.class, null);
		waitFor(() -> tabs.getTabCount() == 4);
		List<Solution> sols = gui.getEngine().getMainData().getAllStudySols(null);
		ArrayList<String> names = new ArrayList<String>();
		for (Solution sol : sols)
			names.add(sol.getName());
		assertEquals(Arrays.asList("sets", "sets GO Enrich.1", "sets TF Enrich.1", "sets miRNA Enrich.1", "sets Location Enrich.1"), names);
		assertEquals("ELK1", ((EnrichmentSol)sols.get(2)).getEnrichments().get(0).getCategories().get(0));
		assertTrue(((EnrichmentSol)sols.get(3)).getEnrichments().get(1).isEnriched("hsa-miR-34a-5p"));
		// the location view's button offers its sets under the view's name
		press((AbstractButton)find(view(LocationAnalView.class), JToolBar.class, null).getComponentAtIndex(0));
		assertEquals("sets Location Enrich.1", find(waitFor(() -> top(EnrichmentSolAssocViewDlg.class)), JComboBox.class, null).getSelectedItem());
	}

	// ---- driving the window (as MainGUITest does) ----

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

	private static void press(AbstractButton inButton) {
		assertNotNull(inButton);
		SwingUtilities.invokeLater(inButton::doClick);
	}

	/** The message of the message box shown, which is then closed. */
	private static String dismissMessage() throws Exception {
		JOptionPane pane = waitFor(() -> pane(null));
		String msg = pane.getMessage().toString().replaceAll("<[^>]*>", "");
		SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		return msg;
	}

	/** The option pane shown (with the message, if given). */
	private static JOptionPane pane(String inMsg) {
		for (Window w : Window.getWindows()) {
			JOptionPane p = w.isShowing() && w instanceof JDialog ? find(w, JOptionPane.class, null) : null;
			if (p != null && (inMsg == null || inMsg.equals(p.getMessage())))
				return p;
		}
		return null;
	}

	/** The option chooser shown with the text. */
	private static RadioOptionsDlg options(String inText) {
		RadioOptionsDlg res = showing(RadioOptionsDlg.class);
		return res != null && find(res, JLabel.class, inText) != null ? res : null;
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

	private <T> T view(Class<T> inType) {
		JTabbedPane tabs = find(gui, JTabbedPane.class, null);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (inType.isInstance(tabs.getComponentAt(i)))
				return inType.cast(tabs.getComponentAt(i));
		}
		return null;
	}

	/** The first component of the type (with the text, for buttons, labels and fields, if given) under inRoot. */
	private static <T> T find(Component inRoot, Class<T> inType, String inText) {
		List<Component> todo = new ArrayList<Component>();
		if (inRoot != null)
			todo.add(inRoot);
		while (!todo.isEmpty()) {
			Component c = todo.remove(0);
			String text = c instanceof AbstractButton ? ((AbstractButton)c).getText() : c instanceof JTextField ? ((JTextField)c).getText()
					: c instanceof JLabel ? ((JLabel)c).getText() : null;
			if (inType.isInstance(c) && (inText == null || inText.equals(text)))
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
