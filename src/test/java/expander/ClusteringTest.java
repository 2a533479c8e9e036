package expander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.expression.util.ParsingConfig;

import expander.ds.ClusteredMatrixSol;
import expander.ds.PreprocGEData;
import expander.ds.ProbeCluster;
import expander.ds.SupervisedClustDefs;
import expander.operations.SimilarityClustOp.SimMeasurement;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Clustering through Engine on a study of three clear groups of 10 probes over 8 conditions, all
 * around 0 (groups.txt; g0_*: rising, g1_*: falling, g2_*: zigzag; noise of sd 0.3) and an
 * outlier nearest to the rising group in distance yet barely correlated with it; the clusters
 * are read back from the saved solutions.
 */
public class ClusteringTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Engine engine = new Engine("./organisms.txt", null);

	/** Loads the groups plus the given extra rows ("ID\tsymbol\tvalues..."). */
	private void load(String... inExtra) throws Exception {
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File("src/test/resources/groups.txt").toPath()));
		lines.addAll(Arrays.asList(inExtra));
		File data = new File(tmp.getRoot(), "groups.txt");
		Files.write(data.toPath(), lines);
		engine.setMessageMoover(Fixtures.answering(true));
		assertEquals(0, engine.loadStudy(1, 2, "groups", null, data.getPath(), null, "human", null, new ParsingConfig(),
				Float.NEGATIVE_INFINITY, false, 0, 0, false));
	}

	/** probe → cluster name of a saved solution (singletons "0"). */
	private HashMap<String, String> saved(StringBuffer inKey) throws Exception {
		File f = new File(tmp.getRoot(), "sol" + inKey);
		assertTrue(engine.saveClustSol(f.getPath(), inKey.toString(), false));
		HashMap<String, String> res = new HashMap<String, String>();
		for (String l : Files.readAllLines(f.toPath()))
			res.put(l.split("\t")[0], l.split("\t")[1]);
		return res;
	}

	/** Each group is one cluster of its own, none a singleton. */
	private static void assertGroups(HashMap<String, String> inClusts) {
		for (int i = 0; i < 30; i++) {
			String c = inClusts.get("g" + i / 10 + "_" + i % 10);
			assertEquals(inClusts.get("g" + i / 10 + "_0"), c);
			assertFalse("0".equals(c));
		}
		assertEquals(3, Arrays.asList("g0_0", "g1_0", "g2_0").stream().map(inClusts::get).distinct().count());
	}

	/** K-means with K 3 recovers the groups; K 0 is refused with a message. */
	@Test
	public void kMeans() throws Exception {
		load();
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.clusterKMeans(3, key));
		assertGroups(saved(key));
		assertFalse(engine.clusterKMeans(0, new StringBuffer()));
		assertEquals("The number of clusters (K) must be between 1 and the number of probes (31)", engine.getErrMsg());
	}

	/** SOM on a 3 x 1 grid recovers the groups. */
	@Test
	public void som() throws Exception {
		load();
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.clusterSOM(3, 1, 20000, key));
		assertGroups(saved(key));
	}

	/**
	 * The tree joins the twin (g1_3 scaled and shifted: distance 0) first, its Newick export
	 * holds every probe once, the conditions tree too, and the cut at distance 0.5 gives the groups.
	 */
	@Test
	public void hierarchicalTreeExportAndCut() throws Exception {
		List<String> lines = Files.readAllLines(new File("src/test/resources/groups.txt").toPath());
		StringBuilder twin = new StringBuilder("twin\t");
		for (String v : Arrays.asList(lines.get(14).split("\t")).subList(2, 10))
			twin.append('\t').append(2 * Float.parseFloat(v) + 1);
		load(twin.toString());
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.clusterHierarchical(true, true, 2, key));
		File tree = new File(tmp.getRoot(), "probes.nwk");
		assertTrue(engine.exportTree(key.toString(), 1, tree.getPath()));
		String text = Files.readString(tree.toPath()).trim();
		assertTrue(text, text.matches("[(][^;]*[)];"));
		assertTrue(text, text.contains("(g1_3:0.000000,twin:0.000000)") || text.contains("(twin:0.000000,g1_3:0.000000)"));
		for (int i = 0; i < 30; i++)
			assertEquals(1, text.split("g" + i / 10 + "_" + i % 10 + ":", -1).length - 1);
		assertEquals(31, text.length() - text.replace(",", "").length());
		assertTrue(engine.exportTree(key.toString(), 0, tree.getPath()));
		assertEquals(7, Files.readString(tree.toPath()).split(",").length - 1);

		StringBuffer cutKey = new StringBuffer();
		assertTrue(engine.partitionTree(key.toString(), 0.5f, cutKey));
		HashMap<String, String> cut = saved(cutKey);
		assertGroups(cut);
		assertEquals(cut.get("g1_0"), cut.get("twin"));
		key = new StringBuffer();
		assertTrue(engine.clusterHierarchical(false, true, 0, key));
		assertFalse(engine.partitionTree(key.toString(), 0.5f, new StringBuffer()));
		assertTrue(engine.getErrMsg(), engine.getErrMsg().endsWith(" has no probes tree of a loaded study"));
	}

	/** The 10 probes most similar to g2_4 are its group; anti-correlation finds the opposite one. */
	@Test
	public void similarityGrouping() throws Exception {
		load();
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.clusterBySimilarity("g2_4", SimMeasurement.PEARSON_CORRELATION, false, 10, Float.NaN, key));
		HashMap<String, String> clusts = saved(key);
		for (int i = 0; i < 30; i++)
			assertEquals(i / 10 == 2 ? "Cluster_1" : "0", clusts.get("g" + i / 10 + "_" + i % 10));
		key = new StringBuffer();
		assertTrue(engine.clusterBySimilarity("g0_0", SimMeasurement.PEARSON_CORRELATION, true, Integer.MAX_VALUE, -0.9f, key));
		clusts = saved(key);
		for (int i = 0; i < 30; i++)
			assertEquals(i / 10 == 1 ? "Cluster_1" : "0", clusts.get("g" + i / 10 + "_" + i % 10));
	}

	/** A rule (up in c1, down in c8, steady in c4) picks the falling group; a rule no probe meets is refused. */
	@Test
	public void ruleBasedGrouping() throws Exception {
		load();
		SupervisedClustDefs falling = new SupervisedClustDefs();
		falling.name = "falling";
		falling.upVal = 2;
		falling.downVal = -1;
		falling.upConds.add("c1");
		falling.downConds.add("c8");
		falling.steadyConds.add("c4");
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.clusterByRules("My rules", new ArrayList<SupervisedClustDefs>(Arrays.asList(falling)), 0, key));
		HashMap<String, String> clusts = saved(key);
		assertEquals(10, clusts.size());
		for (int i = 0; i < 10; i++)
			assertEquals("falling", clusts.get("g1_" + i));
		falling.upVal = 100;
		assertFalse(engine.clusterByRules("None", new ArrayList<SupervisedClustDefs>(Arrays.asList(falling)), 0, new StringBuffer()));
		assertEquals("No clusters were detected", engine.getErrMsg());
	}

	/** Cleaning a K-means solution detaches the planted outlier and nothing else. */
	@Test
	public void clusterCleaning() throws Exception {
		load();
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.clusterKMeans(3, key));
		HashMap<String, String> clusts = saved(key);
		assertEquals(clusts.get("g0_0"), clusts.get("outlier"));
		StringBuffer cleanKey = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.cleanClustSol(key.toString(), 0.8f, cleanKey));
		HashMap<String, String> cleaned = saved(cleanKey);
		assertEquals("0", cleaned.get("outlier"));
		clusts.remove("outlier");
		cleaned.remove("outlier");
		assertEquals(clusts, cleaned);
		saved(key);
		// the cleaned solution is a new one: the outlier stays a member of the original only
		assertEquals(1, Files.readAllLines(new File(tmp.getRoot(), "sol" + key).toPath()).stream().filter(l -> l.startsWith("outlier\t")).count());
	}

	/** A clustering solution file loads: a probe under "0" and a cluster is in the cluster, one twice under "0" a singleton once. */
	@Test
	public void loadClustSol() throws Exception {
		load();
		File f = new File(tmp.getRoot(), "clusters.txt");
		Files.write(f.toPath(), Arrays.asList("g0_0\t0", "g0_0\tA", "g0_1\t0", "g0_1\t0", "g1_0\tA"));
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.loadClustSol(f.getPath(), null, key));
		saved(key);
		assertEquals(Arrays.asList("g0_1\t0", "g0_0\tA", "g1_0\tA"), Files.readAllLines(new File(tmp.getRoot(), "sol" + key).toPath()));
	}

	/** A probe added after a cluster's info was computed counts in the info and the saved IDs. */
	@Test
	public void clusterInfoFollowsAddedProbes() throws Exception {
		load();
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		ProbeCluster clust = new ProbeCluster("c", study);
		clust.addProbe(study.getProbeData(0));
		clust.updateInternalInfo();
		clust.addProbe(study.getProbeData(10));
		clust.updateInternalInfo();
		assertEquals((study.getDataRow(0)[0] + study.getDataRow(10)[0]) / 2, clust.getMeanPattern()[0], 1e-6f);
		assertTrue(clust.refreshTransientComps());
		assertEquals(2, clust.size());
	}

	/** The clustered data matrix holds the study's clusterings, and needs one. */
	@Test
	public void clusteredMatrix() throws Exception {
		load();
		assertFalse(engine.clusteredMatrix(new StringBuffer()));
		assertEquals("Active data sheet contains no clustering solutions", engine.getErrMsg());
		StringBuffer kMeans = new StringBuffer(), key = new StringBuffer();
		assertTrue(engine.clusterKMeans(3, kMeans));
		assertTrue(engine.clusteredMatrix(key));
		ClusteredMatrixSol sol = (ClusteredMatrixSol)engine.getMainData().getSolution(key.toString());
		assertEquals(Arrays.asList(engine.getMainData().getSolution(kMeans.toString())), sol.getClustSols());
		assertEquals(31, sol.getMatrix().sizeProbes());
	}
}
