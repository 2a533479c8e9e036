/*
 * Drives the main window's ChIP-seq menu and its CEL-file loading end to end. Before each test, a
 * local HTTP server starts and serves genome data that ChipSeqTest.genomeData builds in a
 * temporary folder, and a fresh GUI starts with its preferences file deleted. The ChIP-seq test is
 * one ordered chain. Loading peaks creates the "peaks" solution, and the sequence fetch, the
 * distribution, the enrichment and the intersection jobs all read it, so the steps cannot be
 * reordered or split into separate tests. After each test the server stops and the downloaded
 * human genome is deleted.
 */
package expander.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.util.OutputUtilities;

import expander.ChipSeqTest;
import expander.ds.ChipSeqData;
import expander.ds.EnrichmentSol;
import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.ds.Solution;
import expander.gui.dialog.ChipSeqDistribDlg;
import expander.gui.dialog.ChipSeqEnrchAnalDlg;
import expander.gui.dialog.ChipSeqIntersectionGroupingDlg;
import expander.gui.dialog.FetchChipSeqSequencesDlg;
import expander.gui.dialog.LoadCelFilesDlg;
import expander.gui.dialog.LoadChipSeqDlg;
import expander.gui.dialog.LoadFilePanel;
import expander.gui.display.ChipSeqView;
import expander.gui.display.DataSetView;
import expander.gui.display.EnrichmentView;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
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
public class ChipSeqGUITest extends GuiDriver {

	/**
	 * Deleted before every start so each dialog opens with its default values; the field lookups
	 * by default text such as "-5000" and "300" depend on that.
	 */
	private static final String PREFS = "target/chipseq-gui-test.prefs";

	/**
	 * Gives each test fresh folders for the served organism data, the fetched sequences and the
	 * copied CEL files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	/**
	 * Recorded before the test so that stop deletes only what the test downloaded: just refGenome
	 * if organisms/human was already there, otherwise the whole folder.
	 */
	private boolean hadHuman;

	@Before
	public void start() throws Exception {
		hadHuman = new File("organisms/human").exists();
		// The server must be running before the peaks are loaded, because answering the download
		// question fetches the genome from it.
		server = OrgDataServer.start(OrgDataServer.DEF_PORT, ChipSeqTest.genomeData(tmp.newFolder("orgdata")));
		new File(PREFS).delete();
		gui = startGui(PREFS);
	}

	@After
	public void stop() throws Exception {
		server.stop(0);
		OutputUtilities.deleteDir(new File(hadHuman ? "organisms/human/refGenome" : "organisms/human"));
	}

	/** Loading peaks (with a wrong range refused first) and the other ChIP-seq jobs from the ChIP-seq menu. */
	@Test
	public void chipSeqJobs() throws Exception {
		newSession(null);
		clickMenu("ChIP-seq", "Load ChIP-seq Data...");
		LoadChipSeqDlg load = waitFor(() -> top(LoadChipSeqDlg.class));
		// Both fields are kept as references: once their text changes, a lookup by the default
		// text would no longer find them.
		JTextField start = find(load, JTextField.class, "-5000"), end = find(load, JTextField.class, "1000");
		SwingUtilities.invokeAndWait(() -> {
			// Puts the BED path straight into the dialog's combo on the event thread, so no file
			// chooser is needed.
			load.addValsToCombo(new String[]{"src/test/resources/peaks.bed"}, LoadChipSeqDlg.BED_DATA_FILE_FIELD, 1);
			find(load, JTextField.class, "Chip-Seq Data").setText("peaks");
			// A start of 100 after an end of -100 is an invalid range; the dialog must refuse it
			// with a message and stay open.
			start.setText("100");
			end.setText("-100");
		});
		press(find(load, AbstractButton.class, "OK"));
		assertTrue(reply("OK").startsWith("Incorrect interval"));
		// The refusal must leave this same dialog on top of the dialog stack, not close it.
		assertSame(load, gui.getTopStackDlg());
		SwingUtilities.invokeAndWait(() -> {
			start.setText("-200");
			end.setText("100");
		});
		// The -200..100 window is measured around the TTS.
		press(find(load, AbstractButton.class, "TTS"));
		press(find(load, AbstractButton.class, "OK"));
		// The genome is not local yet, and answering Yes downloads it from the test server.
		assertTrue(reply("Yes").contains("is not on this computer yet"));
		ChipSeqView chipView = waitFor(() -> view(ChipSeqView.class));
		MainData md = gui.getEngine().getMainData();
		ChipSeqData chip = (ChipSeqData)md.getSolution(null, "peaks");
		// The peaks resolve to these six gene IDs, in this order.
		assertEquals(Arrays.asList("7157", "672", "4609", "1956", "5728", "3845"), chip.getSet(0).getGeneIds());
		assertNotNull(find(chipView, JTabbedPane.class, null));

		File dir = tmp.newFolder("seqs");
		clickMenu("ChIP-seq", "Fetch Sequences Around Peaks...");
		FetchChipSeqSequencesDlg fetch = waitFor(() -> top(FetchChipSeqSequencesDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			all(fetch, LoadFilePanel.class).get(0).getFileNameCombo().setSelectedItem(dir.getPath());
			// The fields that default to 300 and 500 become 40 and 1000; the 40 shows in the
			// headers below, for example chr8:4390-4430 spans 40 bases.
			find(fetch, JTextField.class, "300").setText("40");
			find(fetch, JTextField.class, "500").setText("1000");
		});
		press(find(fetch, AbstractButton.class, "Peak minimum score: "));
		// The score slider is picked as the one whose maximum is 1000, since the dialog has
		// several sliders.
		SwingUtilities.invokeAndWait(() -> all(fetch, JSlider.class).stream().filter(s -> s.getMaximum() == 1000).findFirst().get().setValue(800));
		press(find(fetch, AbstractButton.class, "OK"));
		// The first answer confirms the disk-space question; the second dismisses the message
		// naming the output folder.
		assertTrue(reply("Yes").contains("available space"));
		assertTrue(reply("OK").startsWith("The sequences are in"));
		List<String> targets = Files.readAllLines(new File(dir, "targetSequences.fa").toPath());
		assertEquals(Arrays.asList(">0_3 chr8:4390-4430", ">0_1 chr17:1030-1070", ">0_2 chr17:1780-1820"),
				Arrays.asList(targets.get(0), targets.get(2), targets.get(4)));

		// The distribution and clustering jobs below need an expression study beside the ChIP-seq
		// data.
		loadStudy();
		clickMenu("ChIP-seq", "Expression Distribution of Targets...");
		ChipSeqDistribDlg distrib = waitFor(() -> top(ChipSeqDistribDlg.class));
		// ChIP-seq data, base condition (c1), test condition
		SwingUtilities.invokeAndWait(() -> all(distrib, JComboBox.class).get(2).setSelectedItem("c6"));
		press(find(distrib, AbstractButton.class, "OK"));
		JDialog chart = waitFor(() -> showingDlg("ChIP-seq GE Distribution"));
		String pLabel = call(() -> all(chart, JLabel.class).stream().filter(l -> l.getText().contains("rank-sum")).findFirst().get().getText());
		// The p-value is the label's last space-separated token, and the targets must differ from
		// the rest with p below 0.01.
		assertTrue(pLabel, Double.parseDouble(pLabel.substring(pLabel.lastIndexOf(' ') + 1)) < 0.01);

		clusterClick();
		// The clustering just made is the study's first solution, and it is used as the groups to
		// test.
		String clustName = sols().get(0).getName();
		clickMenu("ChIP-seq", "Enrichment of Groups for Targets...");
		ChipSeqEnrchAnalDlg enrich = waitFor(() -> top(ChipSeqEnrchAnalDlg.class));
		SwingUtilities.invokeAndWait(() -> all(enrich, JComboBox.class).get(0).setSelectedItem(clustName));
		press(find(enrich, AbstractButton.class, "Original data"));
		press(find(enrich, AbstractButton.class, "OK"));
		waitFor(() -> view(EnrichmentView.class));
		// The enrichment result is added after the clustering, so it is solution 1.
		EnrichmentSol enr = (EnrichmentSol)sols().get(1);
		// Exactly one cluster must come out enriched for the peaks' targets.
		assertTrue(enr.getEnrichments().stream().filter(r -> r.isEnriched("peaks")).count() == 1);
		clickMenu("ChIP-seq", "Intersect Groups with Targets...");
		ChipSeqIntersectionGroupingDlg inter = waitFor(() -> top(ChipSeqIntersectionGroupingDlg.class));
		// The result is named after the group solution the dialog preselected, joined to the
		// ChIP-seq name with " & ".
		String clust = inter.getSelGeneSetSolName();
		press(find(inter, AbstractButton.class, "OK"));
		Solution res = waitFor(() -> md.getSolution(null, clust + " & peaks"));
		// its view, the groups listed
		waitFor(() -> ((JComponent)front()).getClientProperty("view data") == res);
		// Compared as sets: the intersection must hold all six target genes, in any order.
		assertEquals(new HashSet<String>(chip.getSet(0).getGeneIds()), new HashSet<String>(((GeneSetsContainer)res).getSet(0).getGeneIds()));
	}

	/** Four CEL files and their CDF file become a study of RMA values; an empty folder is refused. */
	@Test
	public void celFilesLoad() throws Exception {
		newSession(null);
		File cel = tmp.newFolder("cel"), empty = tmp.newFolder("empty");
		// The CEL files are copied so that rma.txt is written into the temporary folder and not
		// among the test resources.
		for (File f : new File("src/test/resources/cel").listFiles())
			Files.copy(f.toPath(), new File(cel, f.getName()).toPath());
		loadCel(empty);
		// The first answer declines the install question; the empty folder then makes the external
		// script fail.
		reply("No");
		assertTrue(reply("OK").startsWith("CEL files preprocessing via external script failed."));
		loadCel(cel);
		assertTrue(reply("No").startsWith("Automatically install R required packages"));
		waitFor(() -> view(DataSetView.class));
		PreprocGEData study = study();
		assertEquals("[ctrl1, ctrl2, treat1, treat2]", Arrays.toString(study.getConditionTitles()));
		float[] g1 = study.getDataRow(study.getProbeIndex("g1_at"));
		// For g1_at, the two treat samples must sum more than 3 above the two ctrl samples.
		assertTrue(g1[2] + g1[3] - g1[0] - g1[1] > 3);
	}

	private void loadCel(File inDir) throws Exception {
		clickMenu("Data", "Load CEL Files...");
		LoadCelFilesDlg dlg = waitFor(() -> top(LoadCelFilesDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			// the CEL files' folder, then the result file
			all(dlg, LoadFilePanel.class).get(0).getFileNameCombo().setSelectedItem(inDir.getPath());
			// The result file is placed inside the input folder, so each run's output stays in its
			// temporary folder.
			all(dlg, LoadFilePanel.class).get(1).getFileNameCombo().setSelectedItem(inDir.getPath() + "/rma.txt");
		});
		press(find(dlg, AbstractButton.class, "OK"));
	}

	/** The study of ChipSeqTest.writeStudy. */
	private void loadStudy() throws Exception {
		press(find(openLoadStudyDlg(ChipSeqTest.writeStudy(tmp.newFile("genes.txt")).getPath(), null), AbstractButton.class, "OK"));
		// The study's genes have no IDs, which the dialog reports before loading.
		assertTrue(reply("OK").contains("without associated gene IDs"));
		waitFor(() -> view(DataSetView.class));
	}

	/**
	 * Returns null while no showing dialog has that title, so waitFor keeps polling until the
	 * chart opens.
	 */
	private static JDialog showingDlg(String inTitle) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog && inTitle.equals(((JDialog)w).getTitle()))
				return (JDialog)w;
		}
		return null;
	}
}
