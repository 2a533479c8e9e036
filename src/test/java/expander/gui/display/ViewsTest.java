/*
 * Builds each display panel directly, as the main window builds them, on a study and solutions
 * assembled in the test, then checks what the panels show and which events they fire. A
 * temporary-folder rule supplies the input files. loadStudy and cluster build the shared six-probe
 * study and its two-cluster solution. A cluster-selection event feeds a SingleGroupPanel, which is
 * given its matrix first and its interactors after. The last test points CytoscapeViewManager at a
 * local server through the expander.cyRestUrl system property, then reads back the networks and
 * node colours the server received.
 */
package expander.gui.display;

import static expander.gui.GuiDriver.all;
import static expander.gui.GuiDriver.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.gui.display.MultiChartPanel;
import edu.tau.compbio.gui.display.PatternDisplayer;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TFBSPanel;
import edu.tau.compbio.interaction.SimpleInteractorSet;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.OutputUtilities.CompressionType;

import expander.Fixtures;
import expander.ds.ChipSeqData;
import expander.ds.ClusteringSol;
import expander.ds.FuncAnalSol;
import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.ds.ProbeCluster;
import expander.ds.SimpleIOStorage;
import expander.events.ClusterSelectedEvent;
import expander.events.SetSelectedEvent;
import expander.util.ConstStrs;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractButton;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.junit.Rule;
import org.junit.Test;

import standin.CytoscapeServer;

/**
 * The views of a loaded study, of a clustering, of an enrichment and of ChIP-seq peaks, and the Cytoscape view of a
 * group's interactions (stand-in Cytoscape server), built as the main window builds them.
 */
public class ViewsTest {

	/**
	 * Gives each test a fresh folder. write creates a file there from the given lines and returns
	 * it.
	 */
	@Rule
	public Fixtures.Folder tmp = new Fixtures.Folder();

	/** Log2 ratios (type 0, scale 1: colour range -3.2..3.2); p1-p3 go up, p4-p6 down. */
	private PreprocGEData loadStudy(MainData inStore) throws Exception {
		// The largest absolute value, 3.2 (p1 in c1 and c4, p6 in c4), is what the views report as
		// the top expression value.
		File data = tmp.write("study.txt", "ID\tSymbol\tc1\tc2\tc3\tc4", "p1\tTP53\t3.2\t1\t-1\t-3.2", "p2\tMDM2\t3\t1.2\t-1.1\t-3",
				"p3\tBRCA1\t2.8\t0.9\t-0.8\t-3", "p4\tBRCA2\t-3\t-1\t1\t3", "p5\tATM\t-3.1\t-1.2\t1.2\t2.9", "p6\tCHEK2\t-2.9\t-0.9\t0.9\t3.2");
		// Maps each probe to one gene id, so clusters and networks can be matched by gene.
		File conv = tmp.write("conv.txt", "p1\t7157", "p2\t4193", "p3\t672", "p4\t675", "p5\t472", "p6\t11200");
		StringBuffer name = new StringBuffer();
		assertTrue(inStore.loadStudy(0, 1, "views", null, data.getPath(), conv.getPath(), "human", null, null, name,
				Float.NEGATIVE_INFINITY, false, false));
		return inStore.getStudy(name.toString());
	}

	/** Clusters "Up" (p1-p3) and "Down" (p4-p6), built as ClustOp builds them. */
	private static ClusteringSol cluster(PreprocGEData inStudy) {
		SimpleIOStorage input = new SimpleIOStorage();
		input.setParamVal("study name", inStudy.getName());
		ClusteringSol sol = new ClusteringSol("Two groups", "manual", null, input);
		for (String name : new String[] {"Up", "Down"}) {
			ProbeCluster clust = new ProbeCluster(name, inStudy);
			// Up takes study rows 0-2 (p1-p3) and Down takes rows 3-5 (p4-p6), so Up is cluster 0
			// and Down is cluster 1 of the solution.
			for (int i = 0; i < 3; i++)
				clust.addProbe(inStudy.getProbeData(name.equals("Up") ? i : i + 3));
			// Each cluster is finalised before it is added, and the solution is finalised once all
			// clusters are in.
			clust.updateInternalInfo();
			sol.addCluster(clust);
		}
		sol.updateInternalInfo();
		sol.setKey("Key1");
		return sol;
	}

	/** The data set view colours the study's cells by value and marks probes. */
	@Test
	public void dataSetViewShowsStudyMatrix() throws Exception {
		PreprocGEData study = loadStudy(new MainData("./organisms.txt", "human"));
		DataSetView view = new DataSetView(null, study, true, 0, null);
		// The view holds several matrix viewers, and the first non-empty one is the raw study
		// matrix.
		SimpleMatrixDataViewer raw = all(view, SimpleMatrixDataViewer.class).stream().filter(m -> !m.isEmpty()).findFirst().get();
		// Row 1, column 1 is p2 in c2, which holds 1.2. Cell (0,0) holds the top value 3.2 and is
		// pure red, and cell (0,3) holds -3.2 and is pure green. The value 1.2 falls between them,
		// with red but no green.
		assertEquals(1.2f, raw.getCellValue(1, 1), 0f);
		assertEquals(Color.RED, raw.getCellColor(0, 0));
		assertEquals(Color.GREEN, raw.getCellColor(0, 3));
		Color mid = raw.getCellColor(1, 1);
		assertTrue(mid.getRed() > 0 && mid.getRed() < 255 && mid.getGreen() == 0);
		assertEquals(3.2f, view.getMatrixTopGEVal(), 0f);
		// highlight returns how many of the given ids match probes. "nope" matches none, so the
		// count is 1.
		assertEquals(1, view.highlight(new HashSet<String>(Arrays.asList("p2", "nope"))));
	}

	/** Without box plots the raw matrix still shows the detection calls, P fraction first (p1: P, P, A). */
	@Test
	public void dataSetViewWithoutBoxPlotsShowsDetectionCalls() throws Exception {
		MainData store = new MainData("./organisms.txt", "human");
		ParsingConfig conf = new ParsingConfig();
		// Each value column is followed by its call column, as the header "c1 call" shows.
		conf.detectionCalls = true;
		File data = tmp.write("calls.txt", "ID\tSymbol\tc1\tc1 call\tc2\tc2 call\tc3\tc3 call", "p1\tTP53\t1\tP\t2\tP\t3\tA",
				"p2\tMDM2\t5\tA\t5\tA\t6\tP");
		StringBuffer name = new StringBuffer();
		assertTrue(store.loadStudy(1, 2, "calls", null, data.getPath(), null, "human", null, conf, name, Float.NEGATIVE_INFINITY, false, true));
		DataSetView view = new DataSetView(null, store.getStudy(name.toString()), false, 0, null);
		SimpleMatrixDataViewer raw = all(view, SimpleMatrixDataViewer.class).stream().filter(m -> !m.isEmpty()).findFirst().get();
		// The tolerance is needed because 2/3 is not exact in float.
		assertEquals(2 / 3f, raw.getCellValue(0, 0), 1e-6f);
	}

	/** Promoters read from files: one without a sequence in the sequence file is still shown. */
	@Test
	public void promoterFrameReadsPromotersFromFiles() throws Exception {
		File sites = tmp.write("sites.txt", "7157\tELK1\t-100\t-90\t+", "672\tELK1\t-50\t-40\t-");
		File seqs = tmp.write("seqs.txt", "7157\t-200\tACGTACGTAC");
		PromoterViewFrame frame = new PromoterViewFrame("proms", new Vector<String>(Arrays.asList(sites.getPath())),
				new Vector<String>(Arrays.asList(seqs.getPath())), -200, 0, new File(ConstStrs.location).toURI().toURL());
		try {
			// The height is a fixed 20 plus 30 per promoter. Both 7157 and 672 count, though only
			// 7157 has a sequence.
			assertEquals(20 + 2 * 30, find(frame, TFBSPanel.class, null).getPreferredSize().height);
		}
		finally {
			// Disposing in finally closes the window even when the assertion fails.
			frame.dispose();
		}
	}

	/** The clustering view draws each cluster's mean pattern; choosing a cluster fires its event. */
	@Test
	public void clustSolViewShowsPatternsAndFiresSelection() throws Exception {
		MainData store = new MainData("./organisms.txt", "human");
		PreprocGEData study = loadStudy(store);
		ClusteringSol sol = cluster(study);
		ClustSolView view = new ClustSolView(null, sol, study, true, true, false);
		MultiChartPanel charts = find(view, MultiChartPanel.class, null);
		// Up's mean per condition: c1 (3.2+3+2.8)/3 = 3, c2 (1+1.2+0.9)/3 = 31/30, c3
		// (-1-1.1-0.8)/3 = -29/30, c4 (-3.2-3-3)/3 = -46/15. The tolerance absorbs float rounding.
		assertArrayEquals(new float[] {3f, 31 / 30f, -29 / 30f, -46 / 15f}, ((PatternDisplayer) charts.getChart(0)).getPatternVals(0), 1e-5f);
		assertArrayEquals(sol.getClust(1).getMeanPattern(), ((PatternDisplayer) charts.getChart(1)).getPatternVals(0), 0f);

		List<SetSelectedEvent> events = new ArrayList<SetSelectedEvent>();
		view.addClustSelectedListener(events::add);
		SortableTablePanel table = find(view, SortableTablePanel.class, null);
		// The table may be sorted, so Down's row is found by its name in column 1 rather than
		// assumed.
		int row = table.getTable().getValueAt(0, 1).equals("Down") ? 0 : 1;
		table.getTable().setRowSelectionInterval(row, row);
		// Selecting the row must fire exactly one event. The event carries Down at index 1, the
		// view as its source and the study's top value 3.2.
		assertEquals(1, events.size());
		ClusterSelectedEvent e = (ClusterSelectedEvent) events.get(0);
		assertSame(sol.getClust(1), e.getClust());
		assertEquals(1, e.getIndex());
		assertSame(view, e.getSource());
		assertEquals(3.2f, e.getMaxGEInStudy(), 0f);
		assertEquals(1, view.getSelectedCluster());

		// the main window's answer: the cluster's panel, its interactions; marks reach it by probe and gene
		SingleGroupPanel panel = new SingleGroupPanel(null, e.getClust(), null, e.getMinGEInStudy(), e.getMaxGEInStudy(),
				e.getMaxGEForMatrixView(), false, false, false, e.getMinGEForMatrixView(), null, 0);
		// The matrix is set before the interactors. Its cell (0,0) is Down's first probe, p4, in
		// c1, which holds -3.
		panel.setClusterMatrix(e.getClust());
		// 675, 472 and 11200 are Down's genes. 7157 belongs to Up, so its edge to 675 leads
		// outside the cluster.
		assertTrue(store.loadInteractionsMap(tmp.write("net.sif", "675\tgl\t472", "472\tpp\t11200", "7157\tpp\t675").getPath(), CompressionType.UNCOMPRESSED, null));
		panel.setInteractors(new SimpleInteractorSet("Down", store.getInteractionsMap(), e.getClust().getGeneIds()), store.getGeneDB(), null);
		view.setSingleClusterPanel(panel);
		assertEquals(-3f, panel.getMatrixViewer().getCellValue(0, 0), 0f);
		// p4 and p6 are Down's probes and p1x matches nothing, so two are marked.
		assertEquals(2, view.highlight(new HashSet<String>(Arrays.asList("p4", "p6", "p1x"))));
	}

	/** The ChIP-seq view's region enrichment on a human genome of 3.2e9 bases, 6 regions of 1000 bases with 60 hits in all. */
	@Test
	public void chipSeqViewShowsRegionEnrichment() throws Exception {
		tmp.write("chromInfo.txt", "chr1\t1600000000\t120000000", "chr2\t1600000000\t90000000");
		// chromInfo.txt lies in the folder given to ChipSeqData. Its two chromosome lengths of
		// 1.6e9 bases sum to the 3.2e9-base genome.
		ChipSeqData chip = new ChipSeqData("peaks", "human", tmp.getRoot() + "/", -200, 100, 1, "75", 9606, 1, null);
		chip.addSet(new SimpleGeneSet("peaks"));
		// There are seven bins. The first six are regions of 1000 bases with 60 hits in all. The
		// last has 40 hits and a region length of zero.
		chip.setDistributions(new int[] {14, 6, 10, 10, 10, 10, 40});
		chip.setGenomicRegionsLength(new int[] {1000, 1000, 1000, 1000, 1000, 1000, 0});
		chip.setUcsc2GeneMap(new TreeMap<String, String>());
		chip.setMapUcsc2Strand(new TreeMap<String, String>());
		ChipSeqView view = new ChipSeqView(null, chip);
		// The bar chart combines two subplots over the same categories. The first labels each
		// region's p-value, and the second gives genome percentages.
		List<CategoryPlot> plots = ((CombinedDomainCategoryPlot) find(find(view, barChart.class, null), ChartPanel.class, null).getChart().getPlot()).getSubplots();
		// hit rate 60/6000: 5'UTR's 14 hits give z = 4/sqrt(9.9), p 0.1018; 3'UTR's 6 give 0.8982; an exon's 10 give 0.5
		CategoryPlot hits = plots.get(0);
		// Labels show at most three significant digits in E notation, so 0.5 prints as 5E-1.
		assertEquals(Arrays.asList("1.02E-1", "8.98E-1", "5E-1"), Arrays.asList(0, 1, 2).stream()
				.map(i -> hits.getRenderer().getItemLabelGenerator(0, i).generateLabel(hits.getDataset(), 0, i)).toList());
		// genome percentages: a length over the regions' 6000 bases plus the genome's 3.2e9
		assertEquals(100 * 1000 / 3200006000.0, plots.get(1).getDataset().getValue(0, 0).doubleValue(), 1e-12);
		assertEquals(100 * 3200000000.0 / 3200006000.0, plots.get(1).getDataset().getValue(0, 6).doubleValue(), 1e-9);
	}

	/** An enrichment view of the clusters, and a cluster's network sent to Cytoscape, coloured; refused when Cytoscape is down. */
	@Test
	public void enrichmentViewAndCytoscapeView() throws Exception {
		MainData store = new MainData("./organisms.txt", "human");
		PreprocGEData study = loadStudy(store);
		ClusteringSol sol = cluster(study);
		ArrayList<EnrichmentResult> enrichments = new ArrayList<EnrichmentResult>();
		enrichments.add(new EnrichmentResult());
		// DNA repair (0.001) and apoptosis (0.02) pass the 0.05 threshold, while noise (0.3) does
		// not. Down's only category, noise at 0.4, also fails.
		enrichments.get(0).addEnrichment("DNA repair", 0.001f, 5f, new HashSet<String>(Arrays.asList("7157", "672")));
		enrichments.get(0).addEnrichment("apoptosis", 0.02f, 3f, new HashSet<String>(Arrays.asList("4193", "7157")));
		enrichments.get(0).addEnrichment("noise", 0.3f, 1f, new HashSet<String>(Arrays.asList("4193")));
		enrichments.add(new EnrichmentResult());
		enrichments.get(1).addEnrichment("noise", 0.4f, 1f, new HashSet<String>(Arrays.asList("675")));
		SimpleIOStorage input = new SimpleIOStorage();
		input.setParamVal("Threshold p-value", 0.05f);
		FuncAnalSol enrSol = new FuncAnalSol("GO of Two groups", null, input, new String[] {"DNA repair", "apoptosis", "noise"}, enrichments, sol);
		EnrichmentView enrView = new EnrichmentView(null, enrSol, null, true, true);
		// The same name is passed later to viewInteractionsInCytoscape to colour the nodes by
		// enrichment.
		enrView.setName("GO enrichment");
		// Only Up has a category under the threshold, so only Up gets a view. The table lists Up's
		// two passing categories.
		assertArrayEquals(new String[] {"Up"}, enrView.getEnrichmentViewTitles());
		assertEquals(2, find(enrView, SortableTablePanel.class, null).getTable().getRowCount());
		// Each category keeps one colour across the whole view and its per-cluster views.
		assertEquals(enrView.getColorTable().get("DNA repair"), enrView.getViewByTitle("Up").getColTable().get("DNA repair"));
		// Down has nothing significant, so it gets no panel.
		assertEquals(null, enrView.createSingleSetPanel(1, 3));

		// Port 0 lets the system pick a free port, which getPort reads back. The property points
		// CytoscapeViewManager at that server.
		CytoscapeServer cytoscape = new CytoscapeServer(0);
		System.setProperty("expander.cyRestUrl", "http://localhost:" + cytoscape.getPort() + "/v1");
		try {
			// A line may list several targets, so the first line gives two pp edges, 7157-4193 and
			// 7157-672. Edges touching 675 or 472 leave Up, whose genes are 7157, 4193 and 672.
			assertTrue(store.loadInteractionsMap(tmp.write("net.sif", "7157\tpp\t4193\t672", "672\tpd\t7157", "4193\tpp\t675", "675\tgl\t472").getPath(),
					CompressionType.UNCOMPRESSED, null));
			ProbeCluster up = sol.getClust(0);
			SingleGroupPanel panel = new SingleGroupPanel(null, up, null, -3.2f, 3.2f, 3.2f, false, false, false, -3.2f, null, 0);
			panel.setClusterMatrix(up);
			CytoscapeViewManager manager = new CytoscapeViewManager();
			assertTrue(manager.getCanRun());
			// The button calls this hook. With no condition and no enrichment title, the network
			// gets the "Expression" style.
			panel.setCyViewInit(src -> assertTrue(manager.viewInteractionsInCytoscape(src, null, null)));
			panel.setInteractors(new SimpleInteractorSet(up.getName(), store.getInteractionsMap(), up.getGeneIds()), store.getGeneDB(), null);
			panel.addTab("GO", enrView.createSingleSetPanel(0, 3));
			// The button is found by its tooltip, as the window offers it.
			all(panel, AbstractButton.class).stream().filter(b -> "View interactions in Cytoscape".equals(b.getToolTipText())).findFirst().get().doClick();

			// Each view call posts a new network, so the later calls read networks 1, 2 and 3.
			CytoscapeServer.Net net = cytoscape.getNetworks().get(0);
			assertEquals("Up", net.name);
			// Nodes come in the cluster's probe order, p1-p3, and only edges between them are
			// sent.
			assertEquals(Arrays.asList("7157", "4193", "672"), net.nodes);
			List<String> edges = new ArrayList<String>();
			for (String[] edge : net.edges)
				edges.add(String.join(" ", edge));
			assertEquals(Arrays.asList("7157 4193 pp", "7157 672 pp", "672 7157 pd"), edges);
			assertEquals("Expression", net.style);

			// by enrichment: each gene takes its most significant category's colour
			assertTrue(manager.viewInteractionsInCytoscape(panel, null, "GO enrichment"));
			Map<String, String> colors = cytoscape.getNodeFillColors(cytoscape.getNetworks().get(1).suid);
			// getRGB includes the alpha byte, which substring(2) drops. This leaves the #rrggbb
			// form the server reports.
			String repair = "#" + Integer.toHexString(((Color) enrView.getColorTable().get("DNA repair")).getRGB()).substring(2);
			String apoptosis = "#" + Integer.toHexString(((Color) enrView.getColorTable().get("apoptosis")).getRGB()).substring(2);
			// 7157 is in DNA repair (0.001) and apoptosis (0.02), so it takes DNA repair's colour.
			// 4193 is in apoptosis and noise (0.3), so apoptosis wins. 672 is only in DNA repair.
			assertEquals(repair, colors.get("7157"));
			assertEquals(repair, colors.get("672"));
			assertEquals(apoptosis, colors.get("4193"));

			// by expression in a condition: up in c1 (reddish), down in c4 (greenish)
			assertTrue(manager.viewInteractionsInCytoscape(panel, "c1", null));
			// 4193 is p2, at 3 in c1 and -3 in c4, near the two ends of the -3.2..3.2 range.
			Color c1 = Color.decode(cytoscape.getNodeFillColors(cytoscape.getNetworks().get(2).suid).get("4193"));
			assertTrue(c1.getRed() > 100 && c1.getGreen() == 0);
			assertTrue(manager.viewInteractionsInCytoscape(panel, "c4", null));
			Color c4 = Color.decode(cytoscape.getNodeFillColors(cytoscape.getNetworks().get(3).suid).get("4193"));
			assertTrue(c4.getGreen() > 100 && c4.getRed() == 0);

			cytoscape.stop();
			// With the server stopped, the connection is refused. The call returns false and puts
			// the reason in getErrMsg.
			assertFalse(manager.viewInteractionsInCytoscape(panel, null, null));
			assertTrue(manager.getErrMsg(), manager.getErrMsg().contains("refused"));
		}
		finally {
			// Stopping the server and clearing the property here keeps later tests from reaching
			// it, even when an assertion above fails.
			cytoscape.stop();
			System.clearProperty("expander.cyRestUrl");
		}
	}
}
