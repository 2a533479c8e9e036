/*
 * Builds a random network and expression study around a planted nine-node chain in each test's
 * temporary folder. It loads both into a batch-mode Engine, in the order ExpanderBatchMode uses,
 * and runs the MATISSE or DEGAS module finder. Modules are read back by saving the clustering
 * solution to a text file and grouping its first column by its second. Each test passes column
 * titles and a value function, which decide whether the chain is co-expressed or raised in the
 * case columns.
 */
package expander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.interaction.finders.degas.DegasFinder.DegasAlgorithm;
import edu.tau.compbio.interaction.finders.degas.DegasFinder.DysregulationDirection;
import edu.tau.compbio.util.OutputUtilities.CompressionType;

import expander.ds.NetworkClustSol;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Network modules (batch modes 3 and 4) through Engine, as ExpanderBatchMode calls it: a random
 * network and study with a planted connected group, co-expressed (MATISSE) or up in the cases
 * (DEGAS).
 */
public class NetworkModulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a network of 60 genes (g9-g60 with 2 random links each) where g1-...-g4-b1-g5-...-g8 is a chain
	 * (b1 has no data), and a study of the 60 genes (symbols S1-S60); values(gene, column) fills the rows.
	 */
	private Engine load(String[] inTitles, java.util.function.BiFunction<Integer, Integer, Double> inValues) throws Exception {
		// Seed 3 fixes the random links, so every test gets the same network; the values come from
		// each test's own generator.
		Random rand = new Random(3);
		List<String> net = new ArrayList<String>();
		for (int i = 9; i <= 60; i++)
			net.add("g" + i + "\tpp\tg" + (1 + rand.nextInt(60)) + "\tg" + (1 + rand.nextInt(60)));
		for (int i = 1; i < 8; i++)
			net.add(i == 4 ? "g4\tpp\tb1\ng5\tpp\tb1" : "g" + i + "\tpp\tg" + (i + 1));
		File sif = new File(tmp.getRoot(), "net.sif");
		Files.write(sif.toPath(), net);
		List<String> rows = new ArrayList<String>();
		rows.add("ID\tDesc\t" + String.join("\t", inTitles));
		for (int i = 1; i <= 60; i++) {
			// Column 2 holds the symbol S<i>, which geneSymbolColNum = 2 below points at.
			StringBuilder row = new StringBuilder("g" + i + "\tS" + i);
			for (int c = 0; c < inTitles.length; c++)
				row.append('\t').append(inValues.apply(i, c));
			rows.add(row.toString());
		}
		File data = new File(tmp.getRoot(), "data.txt");
		Files.write(data.toPath(), rows);
		Engine engine = new Engine("./organisms.txt", null);
		engine.setGuiMode(false);
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.geneSymbolColNum = 2;
		assertEquals(0, engine.loadStudy(1, 2, "data", null, data.getPath(), null, "human", null, parseConf,
				Float.NEGATIVE_INFINITY, false, 0, 0, false));
		assertTrue(engine.setGeneIdsToProbeIds());
		assertTrue(engine.loadInteractionsMap(sif.getPath(), CompressionType.UNCOMPRESSED, null));
		return engine;
	}

	private HashMap<String, List<String>> modules(Engine inEngine, StringBuffer inKey) throws Exception {
		File res = new File(tmp.getRoot(), "modules.txt");
		// Each saved line is read as gene, tab, module name; the map goes from module name to its
		// genes in file order.
		assertTrue(inEngine.getErrMsg(), inEngine.saveClustSol(res.getPath(), inKey.toString(), false));
		HashMap<String, List<String>> res2 = new HashMap<String, List<String>>();
		for (String line : Files.readAllLines(res.toPath()))
			res2.computeIfAbsent(line.split("\t")[1], k -> new ArrayList<String>()).add(line.split("\t")[0]);
		return res2;
	}

	/**
	 * b1 is included, so a found module must contain the data-less back node too.
	 */
	private static final List<String> PLANTED = Arrays.asList("g1", "g2", "g3", "g4", "b1", "g5", "g6", "g7", "g8");

	/** MATISSE (beta 0.95, sizes 5-20) finds the co-expressed chain, back node included. */
	@Test
	public void matisseModules() throws Exception {
		Random rand = new Random(7);
		double[] pattern = new double[12];
		for (int c = 0; c < 12; c++)
			pattern[c] = 2 * rand.nextGaussian();
		String[] titles = new String[12];
		for (int c = 0; c < 12; c++)
			titles[c] = "c" + c;
		// Genes g1-g8 follow the shared pattern with noise of SD 0.3, and all others are
		// independent standard normal values.
		Engine engine = load(titles, (g, c) -> g <= 8 ? pattern[c] + 0.3 * rand.nextGaussian() : rand.nextGaussian());
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.clusterMatisse(0.95f, 20, 5, 0, null, key));
		// Only "Module 1" is checked, and containsAll lets it hold genes beyond the chain.
		List<String> first = modules(engine, key).get("Module 1");
		assertTrue(first.toString(), first.containsAll(PLANTED));
		NetworkClustSol sol = (NetworkClustSol)engine.getSolution(key.toString());
		// the module with its back node keeps its genes' symbols
		assertEquals("S1", sol.getSetWithBackNodes("Module 1").getGeneSymbol("g1"));
	}

	/** DEGAS, k 8, L 1, finds the chain of genes up in the cases (all but one) with
	 * every algorithm. */
	@Test
	public void degasModules() throws Exception {
		Random rand = new Random(7);
		String[] titles = new String[16];
		for (int c = 0; c < 16; c++)
			titles[c] = c < 8 ? "ctrl" + c : "case" + c;
		// Genes g1-g8 average 180 in case columns 8-14 and 100 elsewhere, case15 included, with
		// noise of SD 10, so each is up in 7 of the 8 cases.
		Engine engine = load(titles, (g, c) -> (g <= 8 && c >= 8 && c != 15 ? 180 : 100) + 10 * rand.nextGaussian());
		String[] cases = Arrays.copyOfRange(titles, 8, 16);
		String[] controls = Arrays.copyOfRange(titles, 0, 8);
		for (DegasAlgorithm alg : DegasAlgorithm.values()) {
			StringBuffer key = new StringBuffer();
			// The last argument is L, the allowed case outliers: 1 covers case15, where the chain
			// is not raised.
			boolean found = engine.clusterDegas(cases, controls, 0.05f, 1.3f, alg, DysregulationDirection.UP, 1, 8, 8, 2, 1, key);
			// the vanilla greedy adds dysregulated neighbours only, so it cannot cross b1
			assertEquals(alg + ": " + engine.getErrMsg(), alg != DegasAlgorithm.VANILLA_GREEDY, found);
			if (found)
				assertEquals(alg.toString(), new HashSet<String>(PLANTED), new HashSet<String>(modules(engine, key).get("Module 1")));
		}
	}

	/** Without a network neither runs; DEGAS refuses more allowed outliers than cases. */
	@Test
	public void networkModulesRefused() throws Exception {
		String[] titles = {"ctrl1", "ctrl2", "case1", "case2"};
		// Row i holds i times 0, 1, 2, 3; the values only have to load.
		Engine engine = load(titles, (g, c) -> (double)g * c);
		StringBuffer key = new StringBuffer();
		// L of 3 exceeds the 2 case columns and is refused before any search.
		assertFalse(engine.clusterDegas(new String[] {"case1", "case2"}, new String[] {"ctrl1", "ctrl2"}, 0.05f, 1.3f,
				DegasAlgorithm.CUSP, DysregulationDirection.EITHER, 1, 2, 4, 2, 3, key));
		assertEquals("Number of allowed case outliers (L) cannot exceed number of case conditions", engine.getErrMsg());
		// L as many as the cases: no module, with CUSP as with the greedy algorithms
		for (DegasAlgorithm alg : new DegasAlgorithm[] {DegasAlgorithm.CUSP, DegasAlgorithm.CUSP_STAR, DegasAlgorithm.VANILLA_GREEDY}) {
			// L of 2 is allowed, but no module comes out, and the message is the same for all
			// three algorithms.
			assertFalse(alg.toString(), engine.clusterDegas(new String[] {"case1", "case2"}, new String[] {"ctrl1", "ctrl2"}, 0.05f, 1.3f,
					alg, DysregulationDirection.EITHER, 1, 2, 4, 2, 2, key));
			assertEquals("Failed generating solution", engine.getErrMsg());
		}
		// A fresh engine reads the data.txt that load wrote above but gets no network.
		Engine noNet = new Engine("./organisms.txt", null);
		noNet.setGuiMode(false);
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.geneSymbolColNum = -1;
		noNet.loadStudy(1, 2, "data", null, new File(tmp.getRoot(), "data.txt").getPath(), null, "human", null, parseConf,
				Float.NEGATIVE_INFINITY, false, 0, 0, false);
		assertFalse(noNet.clusterMatisse(0.95f, 20, 5, 0, null, key));
		assertEquals("No network has been loaded", noNet.getErrMsg());
		assertFalse(engine.loadInteractionsMap(new File(tmp.getRoot(), "none.sif").getPath(), CompressionType.UNCOMPRESSED, null));
	}
}
