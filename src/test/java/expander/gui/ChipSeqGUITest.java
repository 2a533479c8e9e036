package expander.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.util.OutputUtilities;

import expander.ds.ChipSeqData;
import expander.ds.EnrichmentSol;
import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.ds.Solution;
import expander.gui.dialog.ChipSeqDistribDlg;
import expander.gui.dialog.ChipSeqEnrchAnalDlg;
import expander.gui.dialog.ChipSeqIntersectionGroupingDlg;
import expander.gui.dialog.ClickClustDlg;
import expander.gui.dialog.FetchChipSeqSequencesDlg;
import expander.gui.dialog.LoadCelFilesDlg;
import expander.gui.dialog.LoadChipSeqDlg;
import expander.gui.dialog.LoadFilePanel;
import expander.gui.dialog.LoadStudyDlg;
import expander.gui.dialog.NewSessionDlg;
import expander.gui.display.ChipSeqView;
import expander.gui.display.ClustSolView;
import expander.gui.display.DataSetView;
import expander.gui.display.EnrichmentView;
import expander.util.ConstStrs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.OrgDataServer;

/**
 * The ChIP-seq jobs and the CEL files' loading driven through the main window's menus (under
 * Xvfb), against the organism-data server at organisms.txt's address (sequences of chromosomes 8
 * and 17 only, so the download is short).
 */
public class ChipSeqGUITest {

	private static final String GENOMES = "stubs/orgdata/genomes/";
	private static final String ENSEMBL = "pub/release-75/fasta/homo_sapiens/dna/";
	private static final String PREFS = "target/chipseq-gui-test.prefs";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainGUI gui;
	private HttpServer server;
	private boolean hadHuman;

	@Before
	public void start() throws Exception {
		hadHuman = new File("organisms/human").exists();
		File data = tmp.newFolder("orgdata");
		File seqDir = new File(data, "genomes/" + ENSEMBL);
		seqDir.mkdirs();
		ArrayList<String> sums = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(GENOMES + ENSEMBL + "CHECKSUMS").toPath())) {
			String file = line.split(" ")[2];
			if (file.matches(".*\\.dna\\.chromosome\\.(8|17)\\.fa\\.gz")) {
				sums.add(line);
				Files.copy(new File(GENOMES + ENSEMBL + file).toPath(), new File(seqDir, file).toPath());
			}
		}
		Files.write(new File(seqDir, "CHECKSUMS").toPath(), sums);
		File annot = new File(data, "genomes/goldenPath/hg19/database");
		annot.mkdirs();
		for (File f : new File(GENOMES + "goldenPath/hg19/database").listFiles())
			Files.copy(f.toPath(), new File(annot, f.getName()).toPath());
		server = OrgDataServer.start(OrgDataServer.DEF_PORT, data);
		new File(PREFS).delete();
		SwingUtilities.invokeAndWait(() -> {
			gui = new MainGUI(PREFS);
			gui.setVisible(true);
		});
	}

	@After
	public void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		server.stop(0);
		OutputUtilities.deleteDir(new File(hadHuman ? "organisms/human/refGenome" : "organisms/human"));
	}

	/** S1 (with a wrong range refused first), S2, S3, S4, S5 and S6 from the ChIP-seq menu. */
	@Test
	public void chipSeqJobs() throws Exception {
		newSession();
		clickMenu("ChIP-seq", "Load ChIP-seq Data...");
		LoadChipSeqDlg load = waitFor(() -> top(LoadChipSeqDlg.class));
		JTextField start = find(load, JTextField.class, "-5000"), end = find(load, JTextField.class, "1000");
		SwingUtilities.invokeAndWait(() -> {
			load.addValsToCombo(new String[]{"src/test/resources/peaks.bed"}, LoadChipSeqDlg.BED_DATA_FILE_FIELD, 1);
			find(load, JTextField.class, "Chip-Seq Data").setText("peaks");
			start.setText("100");
			end.setText("-100");
		});
		press(find(load, AbstractButton.class, "OK"));
		assertTrue(reply("OK").startsWith("Incorrect interval"));
		assertSame(load, gui.getTopStackDlg());
		SwingUtilities.invokeAndWait(() -> {
			start.setText("-200");
			end.setText("100");
		});
		press(find(load, AbstractButton.class, "TTS"));
		press(find(load, AbstractButton.class, "OK"));
		assertTrue(reply("Yes").contains("is not on this computer yet"));
		ChipSeqView chipView = waitFor(() -> view(ChipSeqView.class));
		MainData md = gui.getEngine().getMainData();
		ChipSeqData chip = (ChipSeqData)md.getSolution(null, "peaks");
		assertEquals(Arrays.asList("7157", "672", "4609", "1956", "5728", "3845"), chip.getSet(0).getGeneIds());
		assertNotNull(find(chipView, JTabbedPane.class, null));

		File dir = tmp.newFolder("seqs");
		clickMenu("ChIP-seq", "Fetch Sequences Around Peaks...");
		FetchChipSeqSequencesDlg fetch = waitFor(() -> top(FetchChipSeqSequencesDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			all(fetch, LoadFilePanel.class).get(0).getFileNameCombo().setSelectedItem(dir.getPath());
			find(fetch, JTextField.class, "300").setText("40");
			find(fetch, JTextField.class, "500").setText("1000");
		});
		press(find(fetch, AbstractButton.class, "Peak minimum score: "));
		SwingUtilities.invokeAndWait(() -> find(fetch, JSlider.class, null, s -> s.getMaximum() == 1000).setValue(800));
		press(find(fetch, AbstractButton.class, "OK"));
		assertTrue(reply("Yes").contains("available space"));
		assertTrue(reply("OK").startsWith("The sequences are in"));
		List<String> targets = Files.readAllLines(new File(dir, "targetSequences.fa").toPath());
		assertEquals(Arrays.asList(">0_3 chr8:4390-4430", ">0_1 chr17:1030-1070", ">0_2 chr17:1780-1820"),
				Arrays.asList(targets.get(0), targets.get(2), targets.get(4)));

		loadStudy();
		clickMenu("ChIP-seq", "Expression Distribution of Targets...");
		ChipSeqDistribDlg distrib = waitFor(() -> top(ChipSeqDistribDlg.class));
		// ChIP-seq data, base condition (c1), test condition
		SwingUtilities.invokeAndWait(() -> all(distrib, JComboBox.class).get(2).setSelectedItem("c6"));
		press(find(distrib, AbstractButton.class, "OK"));
		JDialog chart = waitFor(() -> showingDlg("ChIP-seq GE Distribution"));
		String pLabel = call(() -> find(chart, JLabel.class, null, l -> l.getText().contains("rank-sum")).getText());
		assertTrue(pLabel, Double.parseDouble(pLabel.substring(pLabel.lastIndexOf(' ') + 1)) < 0.01);

		clickMenu("Clustering", "CLICK...");
		press(find(waitFor(() -> top(ClickClustDlg.class)), AbstractButton.class, "OK"));
		waitFor(() -> view(ClustSolView.class));
		String clustName = md.getAllStudySols(gui.getEngine().getActiveStudyName()).get(0).getName();
		clickMenu("ChIP-seq", "Enrichment of Groups for Targets...");
		ChipSeqEnrchAnalDlg enrich = waitFor(() -> top(ChipSeqEnrchAnalDlg.class));
		SwingUtilities.invokeAndWait(() -> all(enrich, JComboBox.class).get(0).setSelectedItem(clustName));
		press(find(enrich, AbstractButton.class, "Original data"));
		press(find(enrich, AbstractButton.class, "OK"));
		waitFor(() -> view(EnrichmentView.class));
		EnrichmentSol enr = (EnrichmentSol)md.getAllStudySols(gui.getEngine().getActiveStudyName()).get(1);
		assertTrue(enr.getEnrichments().stream().filter(r -> r.isEnriched("peaks")).count() == 1);
		clickMenu("ChIP-seq", "Intersect Groups with Targets...");
		ChipSeqIntersectionGroupingDlg inter = waitFor(() -> top(ChipSeqIntersectionGroupingDlg.class));
		String clust = inter.getSelGeneSetSolName();
		press(find(inter, AbstractButton.class, "OK"));
		Solution res = waitFor(() -> md.getSolution(null, clust + " & peaks"));
		// its view, the groups listed
		waitFor(() -> ((JComponent)find(gui, JTabbedPane.class, null).getSelectedComponent()).getClientProperty("view data") == res);
		assertEquals(new HashSet<String>(chip.getSet(0).getGeneIds()), new HashSet<String>(((GeneSetsContainer)res).getSet(0).getGeneIds()));
	}

	/** G4: four CEL files and their CDF file become a study of RMA values; an empty folder is refused. */
	@Test
	public void celFilesLoad() throws Exception {
		newSession();
		File cel = tmp.newFolder("cel"), empty = tmp.newFolder("empty");
		for (File f : new File("src/test/resources/cel").listFiles())
			Files.copy(f.toPath(), new File(cel, f.getName()).toPath());
		loadCel(empty);
		reply("No");
		assertTrue(reply("OK").startsWith("CEL files preprocessing via external script failed."));
		loadCel(cel);
		assertTrue(reply("No").startsWith("Automatically install R required packages"));
		waitFor(() -> view(DataSetView.class));
		PreprocGEData study = gui.getEngine().getMainData().getStudy(gui.getEngine().getActiveStudyName());
		assertEquals("[ctrl1, ctrl2, treat1, treat2]", Arrays.toString(study.getConditionTitles()));
		float[] g1 = study.getDataRow(study.getProbeIndex("g1_at"));
		assertTrue(g1[2] + g1[3] - g1[0] - g1[1] > 3);
	}

	private void loadCel(File inDir) throws Exception {
		clickMenu("Data", "Load CEL Files...");
		LoadCelFilesDlg dlg = waitFor(() -> top(LoadCelFilesDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			// the CEL files' folder, then the result file
			all(dlg, LoadFilePanel.class).get(0).getFileNameCombo().setSelectedItem(inDir.getPath());
			all(dlg, LoadFilePanel.class).get(1).getFileNameCombo().setSelectedItem(inDir.getPath() + "/rma.txt");
		});
		press(find(dlg, AbstractButton.class, "OK"));
	}

	// ---- driving the window (as MainGUITest does) ----

	private void newSession() throws Exception {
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

	/** The 25 genes of the human data in 6 conditions: the six targets, GAPDH and ACTB rise, the others fall or swing. */
	private void loadStudy() throws Exception {
		String[] genes = {"7157", "672", "4609", "1956", "5728", "3845", "2597", "60", "1", "2", "9", "10", "12", "13", "14", "15", "16",
				"18", "19", "25", "28", "324", "675", "5290", "7422"};
		float[][] pats = {{1, 2, 3, 4, 5, 6}, {6, 5, 4, 3, 2, 1}, {3, 5, 1, 5, 1, 3}};
		StringBuilder text = new StringBuilder("ID\tSymbol\tc1\tc2\tc3\tc4\tc5\tc6\n");
		Random rnd = new Random(16);
		for (int i = 0; i < genes.length; i++) {
			text.append(genes[i]).append("\t-");
			for (float v : pats[i < 8 ? 0 : i < 17 ? 1 : 2])
				text.append('\t').append(String.format("%.3f", v + 0.2 * rnd.nextGaussian()));
			text.append('\n');
		}
		File f = tmp.newFile("genes.txt");
		Files.write(f.toPath(), text.toString().getBytes("UTF-8"));
		clickMenu("Data", "Load Expression Data...");
		LoadStudyDlg dlg = waitFor(() -> top(LoadStudyDlg.class));
		SwingUtilities.invokeAndWait(() -> dlg.addValsToCombo(new String[]{f.getPath()}, LoadStudyDlg.RAW_DATA_FILE_FIELD, 1));
		press(find(dlg, AbstractButton.class, "OK"));
		assertTrue(reply("OK").contains("without associated gene IDs"));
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

	private static void press(AbstractButton inButton) {
		assertNotNull(inButton);
		SwingUtilities.invokeLater(inButton::doClick);
	}

	/** The message of the message box shown, answered with the button named. */
	private static String reply(String inButton) throws Exception {
		JOptionPane pane = waitFor(ChipSeqGUITest::showingPane);
		String msg = pane.getMessage().toString().replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
		assertNotNull(msg, find(pane, AbstractButton.class, inButton));
		press(find(pane, AbstractButton.class, inButton));
		waitFor(() -> !pane.isShowing());
		return msg;
	}

	private static JOptionPane showingPane() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog && find(w, JOptionPane.class, null) != null)
				return find(w, JOptionPane.class, null);
		}
		return null;
	}

	private <T> T top(Class<T> inType) {
		JDialog dlg = gui.getTopStackDlg();
		return inType.isInstance(dlg) && dlg.isShowing() ? inType.cast(dlg) : null;
	}

	private static JDialog showingDlg(String inTitle) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog && inTitle.equals(((JDialog)w).getTitle()))
				return (JDialog)w;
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

	private static <T> T find(Component inRoot, Class<T> inType, String inText) {
		return find(inRoot, inType, inText, c -> true);
	}

	/** The first component of the type (with the text, for buttons and fields, if given) that passes the test. */
	private static <T> T find(Component inRoot, Class<T> inType, String inText, java.util.function.Predicate<T> inTest) {
		for (T c : all(inRoot, inType)) {
			Component comp = (Component)c;
			if ((inText == null || inText.equals(comp instanceof AbstractButton ? ((AbstractButton)comp).getText()
					: comp instanceof JTextField ? ((JTextField)comp).getText() : null)) && inTest.test(c))
				return c;
		}
		return null;
	}

	private static <T> List<T> all(Component inRoot, Class<T> inType) {
		List<T> res = new ArrayList<T>();
		List<Component> todo = new ArrayList<Component>();
		todo.add(inRoot);
		while (!todo.isEmpty()) {
			Component c = todo.remove(0);
			if (inType.isInstance(c))
				res.add(inType.cast(c));
			if (c instanceof JMenu)
				todo.add(((JMenu)c).getPopupMenu());
			if (c instanceof Container)
				todo.addAll(Arrays.asList(((Container)c).getComponents()));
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

	private static <T> T waitFor(Callable<T> inValue) throws Exception {
		for (int i = 0; i < 600; i++) {
			T res = call(inValue);
			if (res != null && !Boolean.FALSE.equals(res))
				return res;
			Thread.sleep(100);
		}
		JOptionPane pane = call(ChipSeqGUITest::showingPane);
		throw new AssertionError("Timed out waiting" + (pane == null ? "" : ": " + pane.getMessage()));
	}
}
