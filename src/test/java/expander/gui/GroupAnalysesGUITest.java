/*
 * Runs each group analysis from the Group Analysis menu of a live main window and checks the
 * solution behind the view it opens. Before each test, start() opens a window with its own
 * preferences file, makes a human session and loads the gene sets file under the name "sets". The
 * organism data is set up once for the whole class by the class rule. Each test then clicks a menu
 * item, waits for the dialog on top of the window's stack and presses its buttons on the event
 * thread. It then polls for the view and reads that view's solution from its "view data" client
 * property.
 */
package expander.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TFBSPanel;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.Fixtures;
import expander.PromoterMiRNAGseaTest;
import expander.ds.EnrichmentSol;
import expander.ds.Solution;
import expander.gui.dialog.AmadeusDlg;
import expander.gui.dialog.AutoGroupAnalDlg;
import expander.gui.dialog.EnrichmentSolAssocViewDlg;
import expander.gui.dialog.MiRNAAnalDlg;
import expander.gui.dialog.PromoterAnalDlg;
import expander.gui.dialog.RadioOptionsDlg;
import expander.gui.display.EnrichmentView;
import expander.gui.display.LocationAnalView;
import expander.gui.display.MotifAnalView;
import expander.gui.display.PromoterViewFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The group analyses II and the wizard driven through the main window's menus and dialogs (under
 * Xvfb in CI), on gene sets where set "motif" has ELK1's site in its promoters and hsa-miR-34a-5p
 * targets set "targets", and on a study whose set "top" leads its ranks.
 */
public class GroupAnalysesGUITest extends GuiDriver {

	/**
	 * As a class rule, the resource's before and after steps run once around all the tests of the
	 * class rather than around each test, so every start() finds the human organism data in place.
	 */
	@ClassRule
	public static final ExternalResource ORG_DATA = Fixtures.humanOrgData();

	@Before
	public void start() throws Exception {
		gui = startGui("target/gui-group-test.prefs");
		newSession(null);
		// The groups are loaded straight through the engine rather than through the menus; the
		// name "sets" is the prefix of every solution name the wizard test expects, and a false
		// return fails the setup before any test runs.
		assertTrue(gui.getEngine().getMainData().loadGeneSets("sets", "src/test/resources/groupSets.txt", null, "human", "\t", new StringBuffer()));
	}

	/** A hits range outside the organism's promoter range is refused; then ELK1 for set "motif" (FDR) and its promoters. */
	@Test
	public void promoterAnalysis() throws Exception {
		clickMenu("Group Analysis", "Promoter Analysis (PRIMA)...");
		PromoterAnalDlg dlg = waitFor(() -> top(PromoterAnalDlg.class));
		// The "from" field is found by its default text -1000, so this lookup only works while the
		// dialog still shows its default.
		JTextField from = find(dlg, JTextField.class, "-1000");
		SwingUtilities.invokeAndWait(() -> from.setText("-6000"));
		press(find(dlg, AbstractButton.class, "OK"));
		// -6000 lies below the -5000 bound in the message, so OK is refused and the same dialog
		// stays on top of the stack; that lets the test put -1000 back and press OK again.
		assertEquals("Illegal promoter analysis hits range (expecting a positive size range in the bounds of: -5000 to 5000)", dismissMessage());
		assertSame(dlg, gui.getTopStackDlg());
		SwingUtilities.invokeAndWait(() -> from.setText("-1000"));
		press(find(dlg, AbstractButton.class, "All genes"));
		// The correction combo is identified by its items (three, the third being FDR) rather than
		// by its position among the dialog's combos.
		SwingUtilities.invokeAndWait(() -> all(dlg, JComboBox.class).stream().filter(c -> c.getItemCount() == 3
				&& "FDR".equals(c.getItemAt(2))).findFirst().get().setSelectedItem("FDR"));
		press(find(dlg, AbstractButton.class, "OK"));
		EnrichmentView view = waitFor(() -> view(EnrichmentView.class));
		// The op info text records the settings the run used, so it shows whether the FDR choice
		// reached the analysis.
		EnrichmentSol sol = (EnrichmentSol)view.getClientProperty("view data");
		assertTrue(sol.getOpInfo(), sol.getOpInfo().contains("Multiple testing correction: FDR"));
		List<EnrichmentResult> res = sol.getEnrichments();
		assertEquals("ELK1", res.get(0).getCategories().get(0));
		PromoterViewFrame proms = waitFor(() -> showing(PromoterViewFrame.class));
		// The panel's size is read through call, on the event thread, like every other component
		// read in these tests.
		assertEquals(20 + 10 * 30, call(() -> find(proms, TFBSPanel.class, null).getPreferredSize().height).intValue());
		assertNotNull(find(proms, JLabel.class, "ELK1"));
	}

	/** hsa-miR-34a-5p for set "targets" with the dialog's settings (FDR, 1000 iterations). */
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

	/** The Amadeus stand-in, run through "cmd", finds a word of ELK1's site for set "motif". */
	@Test
	public void motifDiscovery() throws Exception {
		clickMenu("Group Analysis", "Motif Discovery (Amadeus)...");
		AmadeusDlg dlg = waitFor(() -> top(AmadeusDlg.class));
		press(find(dlg, AbstractButton.class, "All genes"));
		press(find(dlg, AbstractButton.class, "OK"));
		MotifAnalView view = waitFor(() -> view(MotifAnalView.class));
		String motif = ((EnrichmentSol)view.getClientProperty("view data")).getEnrichments().get(0).getCategories().get(0);
		// The motif may be reported on either strand, so a word is accepted when it occurs in the
		// site or in its reverse complement (ACCGGAAGTG read backwards and complemented gives
		// CACTTCCGGT).
		assertTrue(motif, "ACCGGAAGTG".contains(motif) || "CACTTCCGGT".contains(motif));
	}

	/** GSEA of a gene sets file on the study's signal to noise ranks: set "top" leads them. */
	@Test
	public void gsea() throws Exception {
		File[] files = PromoterMiRNAGseaTest.writeGseaFiles(new File("target/gui-gsea"));
		// A zero return is taken as a successful load of the study named "ranks" from the written
		// data file; the GSEA job below ranks its genes.
		assertEquals(0, gui.getEngine().loadStudy(1, 2, "ranks", null, files[0].getPath(), null, "human", null, new ParsingConfig(),
				Float.NEGATIVE_INFINITY, false, 0, 0, false));
		clickMenu("Group Analysis", "Gene Set Enrichment Analysis (GSEA)...");
		// The GSEA job asks its questions one at a time through option choosers and message panes;
		// each is awaited by its text and accepted with its default, since the next one only
		// appears after the previous is answered.
		press(find(waitFor(() -> options("Rank the genes by:")), AbstractButton.class, "OK"));
		press(find(waitFor(() -> options("Phenotype classes from:")), AbstractButton.class, "OK"));
		JOptionPane setsPane = waitFor(() -> pane("Gene sets:"));
		// Choosing "A gene sets file..." makes the job open a file chooser next, which approveFile
		// answers with the written sets file.
		SwingUtilities.invokeAndWait(() -> find(setsPane, JComboBox.class, null).setSelectedItem("A gene sets file..."));
		press(find(setsPane, AbstractButton.class, "OK"));
		approveFile(files[1].getPath());
		press(find(waitFor(() -> pane("Exponent (p) of the ranks' weights:")), AbstractButton.class, "OK"));
		press(find(waitFor(() -> pane("Number of permutations:")), AbstractButton.class, "OK"));
		JTable table = waitFor(() -> view(SortableTablePanel.class)).getTable();
		assertEquals(3, table.getRowCount());
		for (int r = 0; r < table.getRowCount(); r++) {
			Object set = table.getValueAt(r, 0), p = table.getValueAt(r, 4);
			// Column 4 holds the value checked for each set: set "top" must be below 0.01, set
			// "mixed" above 0.1, and any other set is not checked.
			assertTrue(set + " " + p, set.equals("top") ? (Double)p < 0.01 : !set.equals("mixed") || (Double)p > 0.1);
		}
	}

	/** The wizard runs the GO, TF binding-site, miRNA and location analyses of its dialogs (defaults) and opens their views. */
	@Test
	public void groupAnalysisWizard() throws Exception {
		clickMenu("Group Analysis", "Group Analysis Wizard...");
		press(find(waitFor(() -> top(AutoGroupAnalDlg.class)), AbstractButton.class, "OK"));
		// Four tabs are taken as the sign that the wizard's runs have finished; the solutions are
		// read only after that.
		waitFor(() -> tabs().getTabCount() == 4);
		// With a null study name the list holds the loaded gene sets first and then the wizard's
		// results in run order, as the asserted names show.
		List<Solution> sols = gui.getEngine().getMainData().getAllStudySols(null);
		ArrayList<String> names = new ArrayList<String>();
		for (Solution sol : sols)
			names.add(sol.getName());
		assertEquals(Arrays.asList("sets", "sets GO Enrich.1", "sets TF Enrich.1", "sets miRNA Enrich.1", "sets Location Enrich.1"), names);
		// Index 2 is the TF result and index 3 the miRNA result, by the order of the names
		// asserted just above.
		assertEquals("ELK1", ((EnrichmentSol)sols.get(2)).getEnrichments().get(0).getCategories().get(0));
		assertTrue(((EnrichmentSol)sols.get(3)).getEnrichments().get(1).isEnriched("hsa-miR-34a-5p"));
		// the wizard's miRNA analysis keeps its Bonferroni correction
		assertTrue(sols.get(3).getOpInfo(), sols.get(3).getOpInfo().contains("MTC type: BONFERRONI_CORRECTION"));
		// the location view's button offers its sets under the view's name
		press((AbstractButton)find(view(LocationAnalView.class), JToolBar.class, null).getComponentAtIndex(0));
		assertEquals("sets Location Enrich.1", find(waitFor(() -> top(EnrichmentSolAssocViewDlg.class)), JComboBox.class, null).getSelectedItem());
	}

	/** The option chooser shown with the text. */
	private static RadioOptionsDlg options(String inText) {
		RadioOptionsDlg res = showing(RadioOptionsDlg.class);
		// Only a showing chooser with a label whose text is exactly inText counts; otherwise null
		// comes back, so waitFor keeps polling until the right chooser of the chain is up.
		return res != null && find(res, JLabel.class, inText) != null ? res : null;
	}
}
