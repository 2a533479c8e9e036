/*
 * Drives each dialog of the Clustering menu on a study loaded before every test from groups.txt as
 * relative intensities. That study has 30 probes, g0_0 to g2_9, plus the probe "outlier". Each
 * test clicks a menu item, first submits one invalid value and checks the refusal, then submits a
 * valid value. It reads the result back with newest, which scans the active study's solutions from
 * the end. assertGroups is the shared check: every probe of a group lands with its group's first
 * probe, and the three groups get three distinct clusters.
 */
package expander.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;

import expander.ds.ClusteredMatrixSol;
import expander.ds.ClusteringSol;
import expander.ds.HierarchicalSol;
import expander.ds.PreprocGEData;
import expander.ds.Solution;
import expander.gui.dialog.ClusterCleanDlg;
import expander.gui.dialog.ComboDlg;
import expander.gui.dialog.LoadStudyDlg;
import expander.gui.dialog.PartitionTreeDlg;
import expander.gui.dialog.RadioOptionsDlg;
import expander.gui.dialog.SOMClustDlg;
import expander.gui.dialog.SimilarityClustDlg;
import expander.gui.dialog.SupervisedClustDefsDlg;
import expander.gui.dialog.SupervisedClustDlg;
import expander.gui.dialog.TreeExportDlg;
import expander.gui.display.ClustSolView;
import expander.gui.display.ClusteredMatrixView;
import expander.gui.display.DataSetView;
import expander.gui.display.SingleGroupPanel;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Clustering and the tree export driven through the main window's Clustering menu, on the study of
 * three clear groups (g0_* rising, g1_* falling, g2_* zigzag) and a planted outlier; each dialog
 * first refuses one harmless mistake with a message.
 */
public class ClusteringMenusTest extends GuiDriver {

	private static final String PREFS = "target/clust-gui-test.prefs";

	@Before
	public void start() throws Exception {
		// A fresh preferences file makes every dialog open with its default values.
		new File(PREFS).delete();
		gui = startGui(PREFS);
		newSession(null);
		LoadStudyDlg load = openLoadStudyDlg("src/test/resources/groups.txt", null);
		SwingUtilities.invokeAndWait(() -> {
			// The data type combo is found by its content rather than its position, and set to its
			// first entry, "Relative Intensities".
			for (JComboBox c : all(load, JComboBox.class))
				if (c.getItemCount() > 0 && "Relative Intensities".equals(c.getItemAt(0)))
					c.setSelectedIndex(0);
		});
		press(find(load, AbstractButton.class, "OK"));
		// no conversion file: the study's genes are its probe IDs
		reply("OK");
		waitFor(() -> view(DataSetView.class));
	}

	/** K-means with K 3 (after K 0) recovers the groups; cleaning (after 1.5) detaches the outlier. */
	@Test
	public void kMeansThenCleaning() throws Exception {
		clickMenu("Clustering", "K-Means...");
		ComboDlg kDlg = waitFor(() -> top(ComboDlg.class));
		// K 0 is refused first; the dialog stays open, so the same instance is reused with K 3.
		SwingUtilities.invokeAndWait(() -> find(kDlg, JComboBox.class, null).setSelectedItem("0"));
		press(find(kDlg, AbstractButton.class, "OK"));
		assertEquals("Number of clusters must be a positive integer.", dismissMessage());
		SwingUtilities.invokeAndWait(() -> find(kDlg, JComboBox.class, null).setSelectedItem("3"));
		press(find(kDlg, AbstractButton.class, "OK"));
		ClustSolView view = waitFor(() -> view(ClustSolView.class));
		Map<String, String> clusts = newest(ClusteringSol.class).getClustMap();
		assertGroups(clusts);
		// With K 3, the outlier falls into g0's cluster, and the cleaning step below has to detach
		// it.
		assertEquals(clusts.get("g0_0"), clusts.get("outlier"));
		assertNotNull(find(view, SingleGroupPanel.class, null));

		clickMenu("Clustering", "Clean Clustering Solution...");
		ClusterCleanDlg cleanDlg = waitFor(() -> top(ClusterCleanDlg.class));
		// 1.5 is out of range for a correlation and is refused.
		type(cleanDlg, 0, "1.5");
		press(find(cleanDlg, AbstractButton.class, "OK"));
		assertTrue(dismissMessage().startsWith("Invalid input value in field  Minimal correlation with center"));
		type(cleanDlg, 0, "0.8");
		press(find(cleanDlg, AbstractButton.class, "OK"));
		// Waits by name because the cleaned solution appears later than the click; before that,
		// newest still returns the K-means result.
		waitFor(() -> newest(ClusteringSol.class).getName().endsWith(" - cleaned by 0.8"));
		ClusteringSol cleaned = newest(ClusteringSol.class);
		assertEquals(1, cleaned.getNumOfSingletons());
		assertTrue(cleaned.getSingletons().containsID("outlier"));
		// Cleaning must remove only the outlier and leave the three groups whole.
		assertGroups(cleaned.getClustMap());
	}

	/** SOM on a 3 x 1 grid (after an empty width) recovers the groups. */
	@Test
	public void som() throws Exception {
		clickMenu("Clustering", "SOM...");
		SOMClustDlg dlg = waitFor(() -> top(SOMClustDlg.class));
		// The OK is pressed with the grid width still empty.
		press(find(dlg, AbstractButton.class, "OK"));
		assertEquals("Grid width must be a positive integer", dismissMessage());
		type(dlg, 0, "3");
		// A 3 x 1 grid gives three units, one for each group.
		type(dlg, 1, "1");
		press(find(dlg, AbstractButton.class, "OK"));
		waitFor(() -> view(ClustSolView.class));
		assertGroups(newest(ClusteringSol.class).getClustMap());
	}

	/**
	 * Hierarchical clustering of probes and conditions (average linkage) shows the
	 * matrix in the trees' order; the cut at 0.5 (after -1) gives the groups; the probes tree is
	 * exported as Newick (after a folder that does not exist).
	 */
	@Test
	public void hierarchicalCutAndExport() throws Exception {
		clickMenu("Clustering", "Hierarchical...");
		// Hierarchical clustering asks two radio-option questions in turn, and both take their
		// defaults.
		RadioOptionsDlg elems = waitFor(() -> showing(RadioOptionsDlg.class));
		press(find(elems, AbstractButton.class, "OK"));
		// The second question is recognised as a showing RadioOptionsDlg that is not the first
		// instance.
		press(find(waitFor(() -> showing(RadioOptionsDlg.class) != elems ? showing(RadioOptionsDlg.class) : null), AbstractButton.class, "OK"));
		SimpleMatrixDataViewer matrix = waitFor(() -> view(SimpleMatrixDataViewer.class));
		HierarchicalSol hier = newest(HierarchicalSol.class);
		PreprocGEData study = gui.getEngine().getMainData().getStudy(hier.getStudyID());
		// The matrix must show the study's values in the trees' order: cell (r, c) is row
		// probesOrder[r] at column condsOrder[c].
		assertEquals(study.getDataRow(hier.getProbesOrder()[0])[hier.getCondsOrder()[0]], matrix.getCellValue(0, 0), 0);
		// Row 30 is the last of the 31 probes (30 grouped probes plus the outlier).
		assertEquals(study.getDataRow(hier.getProbesOrder()[30])[hier.getCondsOrder()[7]], matrix.getCellValue(30, 7), 0);

		clickMenu("Clustering", "Partition Tree...");
		PartitionTreeDlg cutDlg = waitFor(() -> top(PartitionTreeDlg.class));
		// A negative distance threshold is refused.
		type(cutDlg, 0, "-1");
		press(find(cutDlg, AbstractButton.class, "OK"));
		assertTrue(dismissMessage().contains("Distance threshold (must be a positive number)"));
		type(cutDlg, 0, "0.5");
		press(find(cutDlg, AbstractButton.class, "OK"));
		waitFor(() -> view(ClustSolView.class));
		ClusteringSol cut = newest(ClusteringSol.class);
		// Cutting at 0.5 must give exactly three clusters, matching the three groups.
		assertEquals(3, cut.countSets());
		assertGroups(cut.getClustMap());

		File tree = new File("target/clust-gui-test.nwk");
		// Deleted first so that the tree.length() wait cannot pass on an earlier run's file.
		tree.delete();
		clickMenu("Clustering", "Export Tree...");
		TreeExportDlg exportDlg = waitFor(() -> top(TreeExportDlg.class));
		// The folder does not exist, so the export is refused with a message.
		SwingUtilities.invokeAndWait(() -> find(exportDlg, JComboBox.class, null).setSelectedItem("target/no_such_dir/tree.nwk"));
		press(find(exportDlg, AbstractButton.class, "OK"));
		assertEquals(" - file was not found in the specified path.", dismissMessage());
		SwingUtilities.invokeAndWait(() -> find(exportDlg, JComboBox.class, null).setSelectedItem(tree.getAbsolutePath()));
		press(find(exportDlg, AbstractButton.class, "OK"));
		waitFor(() -> tree.length() > 0);
		String text = Files.readString(tree.toPath()).trim();
		// The text must be one Newick tree: it opens with "(", has no inner ";", and closes with
		// ");". Leaves carry branch lengths, as "g2_9:" shows.
		assertTrue(text, text.matches("[(][^;]*[)];") && text.contains("g2_9:") && text.contains("outlier:"));
	}

	/**
	 * The 10 probes most similar to g2_4 (after an unknown probe); the falling rule
	 * (after a rule without conditions); the matrix coloured by both groupings.
	 */
	@Test
	public void similarityRulesAndMatrix() throws Exception {
		clickMenu("Clustering", "Similarity Grouping...");
		SimilarityClustDlg simDlg = waitFor(() -> top(SimilarityClustDlg.class));
		// The third combo takes the reference probe; "nope" is not a probe ID.
		SwingUtilities.invokeAndWait(() -> all(simDlg, JComboBox.class).get(2).setSelectedItem("nope"));
		type(simDlg, 0, "10");
		press(find(simDlg, AbstractButton.class, "OK"));
		assertTrue(dismissMessage().contains("unidentified probe ID"));
		// The test expects the upper-case ID to be accepted as probe g2_4.
		SwingUtilities.invokeAndWait(() -> all(simDlg, JComboBox.class).get(2).setSelectedItem("G2_4"));
		press(find(simDlg, AbstractButton.class, "OK"));
		waitFor(() -> view(ClustSolView.class));
		ClusteringSol sim = newest(ClusteringSol.class);
		// The 10 nearest to g2_4 are exactly the zigzag group, including g2_4 itself.
		assertEquals(10, sim.getClust(0).size());
		for (int i = 0; i < 10; i++)
			assertTrue(sim.getClust(0).containsProbe("g2_" + i));

		clickMenu("Clustering", "Rule-based Grouping...");
		SupervisedClustDlg rulesDlg = waitFor(() -> top(SupervisedClustDlg.class));
		type(rulesDlg, 0, "My rules");
		// The button is matched by its exact label, trailing spaces included.
		press(find(rulesDlg, AbstractButton.class, "New      "));
		SupervisedClustDefsDlg defsDlg = waitFor(() -> showing(SupervisedClustDefsDlg.class));
		type(defsDlg, 0, "falling");
		press(find(defsDlg, AbstractButton.class, "OK"));
		// A rule with a name but no condition roles is refused.
		assertEquals("No condition was given a role.", dismissMessage());
		type(defsDlg, 1, "2");
		SwingUtilities.invokeAndWait(() -> {
			// Role combos are picked by position; index 0 gets Up, 3 gets Steady and 7 gets Down.
			List<JComboBox> roles = all(defsDlg, JComboBox.class);
			roles.get(0).setSelectedItem("Up");
			roles.get(3).setSelectedItem("Steady");
			roles.get(7).setSelectedItem("Down");
		});
		press(find(defsDlg, AbstractButton.class, "OK"));
		// Waits until the rule dialog is disposed before confirming the outer dialog.
		waitFor(() -> !defsDlg.isDisplayable());
		press(find(rulesDlg, AbstractButton.class, "OK"));
		waitFor(() -> newest(ClusteringSol.class).getName().equals("My rules"));
		ClusteringSol rules = newest(ClusteringSol.class);
		assertEquals("falling", rules.getClust(0).getName());
		assertEquals(10, rules.getClust(0).size());
		for (int i = 0; i < 10; i++)
			assertTrue(rules.getClust(0).containsProbe("g1_" + i));

		clickMenu("Clustering", "Clustered Data Matrix");
		ClusteredMatrixView matrix = waitFor(() -> view(ClusteredMatrixView.class));
		// The clustered matrix combines both groupings made in this test: the similarity one and
		// the rules one.
		assertEquals(2, newest(ClusteredMatrixSol.class).getClustSols().size());
		assertNotNull(find(matrix, SimpleMatrixDataViewer.class, null));
	}

	/** Each group is one cluster of its own. */
	private static void assertGroups(Map<String, String> inClusts) {
		// Integer division gives the group and the remainder gives the member: for i = 23 this
		// compares g2_0 with g2_3.
		for (int i = 0; i < 30; i++)
			assertEquals(inClusts.get("g" + i / 10 + "_0"), inClusts.get("g" + i / 10 + "_" + i % 10));
		// The three groups' first probes must carry three different cluster labels.
		assertEquals(3, new HashSet<String>(List.of(inClusts.get("g0_0"), inClusts.get("g1_0"), inClusts.get("g2_0"))).size());
	}

	/** The newest solution of the type of the active study. */
	private <T> T newest(Class<T> inType) {
		// Scans from the end so the most recently added solution of the type wins; returning null
		// lets waitFor keep polling.
		List<Solution> sols = sols();
		for (int i = sols.size() - 1; i >= 0; i--)
			if (inType.isInstance(sols.get(i)))
				return inType.cast(sols.get(i));
		return null;
	}

	/** Types into the dialog's inIndex-th enabled text field (the combo boxes' left out). */
	private static void type(Container inDlg, int inIndex, String inText) throws Exception {
		// The index counts only enabled fields, and skips the editors of editable combos, whose
		// parent is the combo.
		SwingUtilities.invokeAndWait(() -> all(inDlg, JTextField.class).stream().filter(f -> f.isEnabled() && !(f.getParent() instanceof JComboBox))
				.toList().get(inIndex).setText(inText));
	}
}
