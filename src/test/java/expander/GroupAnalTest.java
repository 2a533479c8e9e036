/*
 * Runs group enrichment analyses on gene sets loaded into a batch-mode Engine, with
 * organisms/human downloaded once for the class by the Fixtures rule. Each test writes a sets file
 * with a "planted" set and the fixed RANDOM set, loads it, and runs one analysis: GO, location,
 * pathway, custom categories, or GO over MATISSE network modules. Every analysis appends the key
 * of its EnrichmentSol to a StringBuffer, and its results list holds one EnrichmentResult per set.
 * Index 0 is the planted set, written first, and index 1 the random set. A temporary directory
 * created before the class and deleted after it holds every file written.
 */
package expander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.OutputUtilities.CompressionType;

import expander.ds.EnrichmentSol;
import expander.ds.NetworkClustSol;
import expander.ds.PathwayEnrichmentSol;
import expander.operations.GeneSetsOp;
import expander.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Group analyses of gene sets through Engine, on the human organism data downloaded from the
 * stand-in server: per job, a set planted in one category reports it, a set of genes picked
 * across the genome reports nothing.
 */
public class GroupAnalTest {

	@ClassRule
	public static final ExternalResource ORG_DATA = Fixtures.humanOrgData();

	/**
	 * Shared by all tests of the class; setsFile names its files by content so that tests with
	 * different planted sets do not overwrite each other.
	 */
	private static File dir;

	/** Set 1 is planted in the category, set 2 ("random") is spread over the genome. */
	private static final String RANDOM = "60 2 28 6122 5230 3201 841 983";

	@BeforeClass
	public static void makeDir() throws Exception {
		dir = Files.createTempDirectory("groupAnal").toFile();
	}

	@AfterClass
	public static void cleanUp() {
		OutputUtilities.deleteDir(dir);
	}

	/**
	 * Returns a path string because the Engine loaders take paths.
	 */
	private static String write(String inName, String... inLines) throws Exception {
		File f = new File(dir, inName);
		Files.write(f.toPath(), Arrays.asList(inLines));
		return f.getPath();
	}

	/** A gene-sets file of the planted set and the random set (gene ID, set name). */
	private static String setsFile(String inPlanted) throws Exception {
		// Planted lines go first, so the planted set is set 1 and result index 0, and the random
		// set follows as set 2 and index 1.
		List<String> lines = new ArrayList<String>();
		for (String g : inPlanted.split(" "))
			lines.add(g + "\tplanted");
		for (String g : RANDOM.split(" "))
			lines.add(g + "\trandom");
		// Named by the planted string's hash, so equal planted strings reuse and overwrite one
		// file.
		return write("sets" + inPlanted.hashCode() + ".txt", lines.toArray(new String[0]));
	}

	/** An engine with the sets loaded (batch mode); the solution's name goes to inName. */
	private static Engine load(String inPlanted, StringBuffer inName) throws Exception {
		Engine engine = new Engine("./organisms.txt", null);
		engine.setGuiMode(false);
		StringBuffer key = new StringBuffer();
		String file = setsFile(inPlanted);
		// 0 means the load succeeded; the path is passed in the name position too, but the name
		// used later is read back from the stored solution.
		assertEquals(0, engine.loadGeneSetsData(file, file, null, "human", "\t", key));
		inName.append(engine.getSolution(key.toString()).getName());
		return engine;
	}

	/**
	 * Casts unchecked, so the key must belong to an enrichment solution, as every analysis key
	 * here does.
	 */
	private static List<EnrichmentResult> results(Engine inEngine, StringBuffer inKey) {
		return ((EnrichmentSol)inEngine.getSolution(inKey.toString())).getEnrichments();
	}

	/** Batch mode 5 writes the sets' GO enrichments; with too few arguments it prints its usage. */
	@Test
	public void tangoBatch() throws Exception {
		String sets = setsFile("472 545 7515 142 4292 4436 2067 7507");
		// The background copies every line of organisms/human/allGenes.txt, so all genes of the
		// downloaded data form the background.
		String bg = write("bg.txt", Files.readAllLines(new File("organisms/human/allGenes.txt").toPath()).toArray(new String[0]));
		String res = dir + "/tango.txt";
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			ExpanderBatchMode.main(new String[]{"5", "human", sets, bg, "1000", "3000", "0.05", res});
			// Four arguments are too few for mode 5, so this call prints the usage checked below
			// instead of running.
			ExpanderBatchMode.main(new String[]{"5", "human", sets, bg});
		}
		finally {
			System.setOut(old);
		}
		// Each output line starts with the set's number: set 1 must have a DNA repair line, and
		// the random set 2 must have no line at all.
		List<String> lines = Files.readAllLines(new File(res).toPath());
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("1\tDNA repair\t")));
		assertFalse(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("2\t")));
		assertTrue(out.toString(), out.toString().contains("Tango batch mode requires the following parameters:"
				+ System.lineSeparator() + "Organism name (as it appears in the file organisms.txt)"));
	}

	/** GO enrichment against all genes; a class over the size bound is not reported. */
	@Test
	public void goEnrichment() throws Exception {
		StringBuffer name = new StringBuffer();
		Engine engine = load("472 545 7515 142 4292 4436 2067 7507", name);
		StringBuffer key = new StringBuffer();
		// 3000 is the class-size bound that is lowered to 10 further down; null means no
		// background file is given.
		assertTrue(engine.getErrMsg(), engine.funcAnal(name.toString(), false, 0.05f, new Boolean[]{true, false, false}, 3000, 1000, 3, null, key));
		List<EnrichmentResult> res = results(engine, key);
		assertTrue(res.get(0).getCategories().toString(), res.get(0).isEnriched("DNA repair"));
		// The raw p-value is held to a much tighter bound than the corrected one, which is higher
		// after correction.
		assertTrue(res.get(0).getPValue("DNA repair") < 0.01 && res.get(0).getRawPValue("DNA repair") < 1e-6);
		// Index 1 is the RANDOM set, which must have no enriched category.
		assertEquals(0, res.get(1).sizeCategories());
		// the enrichment comes back with a saved session
		String session = dir + "/go.zip";
		// Saving and reopening in a fresh Engine checks that the enrichment solution comes back
		// from the session under the same key.
		assertTrue(engine.getErrMsg(), engine.saveSession(session));
		Engine reopened = new Engine("./organisms.txt", null);
		assertTrue(reopened.getErrMsg(), reopened.openSession(session, null, null));
		assertTrue(results(reopened, key).get(0).isEnriched("DNA repair"));
		// DNA repair holds 12 genes: with the bound at 10 only its smaller sub-classes are tested
		key = new StringBuffer();
		assertTrue(engine.funcAnal(name.toString(), false, 0.05f, new Boolean[]{true, false, false}, 10, 0, 3, null, key));
		assertFalse(results(engine, key).get(0).isEnriched("DNA repair"));
		assertTrue(results(engine, key).get(0).isEnriched("nucleotide-excision repair"));
	}

	/**
	 * GO enrichment of network modules: MATISSE finds a co-expressed chain of DNA repair genes through XPA
	 * (7507), which has no expression data; XPA counts in the module's enrichment only with its
	 * back nodes.
	 */
	@Test
	public void goEnrichmentOfNetworkModules() throws Exception {
		List<String> genes = new ArrayList<String>();
		// subList(1, 153) skips the first line and takes the next 152; the gene ID is the first
		// tab-separated field.
		for (String line : Files.readAllLines(new File("organisms/human/allGenes.txt").toPath()).subList(1, 153))
			genes.add(line.split("\t")[0]);
		List<String> chain = Arrays.asList("472", "545", "7515", "142", "7507", "4292", "4436", "2067", "5888");
		// 7507 gets no expression row but stays in the chain's links, so it can join a module only
		// as a back node.
		genes.remove("7507");
		// A fixed seed makes the network and values the same on every run, so MATISSE finds the
		// same modules.
		Random rand = new Random(3);
		List<String> net = new ArrayList<String>(), rows = new ArrayList<String>();
		for (String g : genes) {
			if (!chain.contains(g))
				net.add(g + "\tpp\t" + genes.get(rand.nextInt(genes.size())) + "\t" + genes.get(rand.nextInt(genes.size())));
		}
		// Consecutive chain genes are linked, so 472 reaches 5888 only through 7507.
		for (int i = 1; i < chain.size(); i++)
			net.add(chain.get(i - 1) + "\tpp\t" + chain.get(i));
		// One shared random profile over 12 conditions: chain genes follow it with noise of SD
		// 0.3, while all other genes are plain standard normal noise, so only the chain is
		// co-expressed.
		double[] pattern = new double[12];
		for (int c = 0; c < 12; c++)
			pattern[c] = 2 * rand.nextGaussian();
		rows.add("ID\tDesc\tc1\tc2\tc3\tc4\tc5\tc6\tc7\tc8\tc9\tc10\tc11\tc12");
		for (String g : genes) {
			StringBuilder row = new StringBuilder(g + "\t-");
			for (int c = 0; c < 12; c++)
				row.append('\t').append(chain.contains(g) ? pattern[c] + 0.3 * rand.nextGaussian() : rand.nextGaussian());
			rows.add(row.toString());
		}
		Engine engine = new Engine("./organisms.txt", null);
		engine.setGuiMode(false);
		ParsingConfig parseConf = new ParsingConfig();
		// Column 2 of the rows holds only "-", so no column is set for gene symbols.
		parseConf.geneSymbolColNum = -1;
		assertEquals(0, engine.loadStudy(1, 2, "data", null, write("net_data.txt", rows.toArray(new String[0])), null, "human", null,
				parseConf, Float.NEGATIVE_INFINITY, false, 0, 0, false));
		assertTrue(engine.setGeneIdsToProbeIds());
		assertTrue(engine.loadInteractionsMap(write("net.sif", net.toArray(new String[0])), CompressionType.UNCOMPRESSED, null));
		StringBuffer modules = new StringBuffer();
		// Beta 0.95 and module sizes 20 down to 5, as the MATISSE test in NetworkModulesTest uses
		// them.
		assertTrue(engine.getErrMsg(), engine.clusterMatisse(0.95f, 20, 5, 0, null, modules));
		NetworkClustSol sol = (NetworkClustSol)engine.getSolution(modules.toString());
		int module = 0;
		// Module order is not fixed, so the loop looks for the module holding 472; it has no bound
		// and relies on such a module existing.
		while (!sol.getSet(module).getGeneIds().contains("472"))
			module++;
		assertTrue(sol.getBackNodes(sol.getSet(module).getName()).contains("7507"));
		// The same module is analysed without and with its back nodes; DNA repair is enriched both
		// times, but 7507 is among its genes only in the second run.
		for (boolean backNodes : new boolean[]{false, true}) {
			StringBuffer key = new StringBuffer();
			assertTrue(engine.getErrMsg(), engine.funcAnal(sol.getName(), backNodes, 0.05f, new Boolean[]{true, false, false}, 3000, 1000,
					GeneSetsOp.BG_FROM_STUDY_RAW, null, key));
			EnrichmentResult res = results(engine, key).get(module);
			assertTrue(res.getCategories().toString(), res.isEnriched("DNA repair"));
			assertEquals(backNodes, res.getGeneIds("DNA repair").contains("7507"));
		}
	}

	/** Location enrichment; redundant wider locations filtered; known gene clusters ignored on request. */
	@Test
	public void locationEnrichment() throws Exception {
		StringBuffer name = new StringBuffer();
		Engine engine = load("3198 3199 3200 3202 3204 3206", name);
		StringBuffer key = new StringBuffer();
		Boolean[] all = {true, true, true};
		// The seventh argument, false here, is the only one changed in the second call below.
		assertTrue(engine.getErrMsg(), engine.locationAnal(name.toString(), false, 0.05f, Constants.FDR_CORRECTION, all, 2, false, true, 3, null, key));
		List<EnrichmentResult> res = results(engine, key);
		// Only 7p15.2 is left: wider locations that also hold the set are filtered as redundant.
		assertEquals(Arrays.asList("7p15.2"), res.get(0).getCategories());
		assertEquals(0, res.get(1).sizeCategories());
		key = new StringBuffer();
		// With the seventh argument true, the planted set has no enriched location left.
		assertTrue(engine.locationAnal(name.toString(), false, 0.05f, Constants.FDR_CORRECTION, all, 2, true, true, 3, null, key));
		assertEquals(0, results(engine, key).get(0).sizeCategories());
	}

	/** KEGG and WikiPathways enrichment; the view's map IDs come with the titles. */
	@Test
	public void pathwayEnrichment() throws Exception {
		StringBuffer name = new StringBuffer();
		Engine engine = load("983 1017 1019 1021 890 891 595 898", name);
		// The same planted set against both pathway sources; each must report Cell cycle and map
		// it to its own ID in the solution's title-to-ID map.
		for (int type : new int[]{Constants.KEGG_ANAL_SOL, Constants.WIKI_ANAL_SOL}) {
			StringBuffer key = new StringBuffer();
			assertTrue(engine.getErrMsg(), engine.pathwayAnal(name.toString(), false, type, 0.05f, Constants.BONFERONI, 2, 3, null, key));
			List<EnrichmentResult> res = results(engine, key);
			assertTrue(res.get(0).getCategories().toString(), res.get(0).isEnriched("Cell cycle"));
			assertEquals(0, res.get(1).sizeCategories());
			assertEquals(type == Constants.KEGG_ANAL_SOL ? "hsa04110" : "WP179",
					((PathwayEnrichmentSol)engine.getSolution(key.toString())).getPathwayName2ID().get("Cell cycle"));
		}
	}

	/**
	 * Custom categories from a .gmt file (genes by symbol) and from a two-column table (by ID);
	 * against all 152 genes of the organism the planted set is enriched (6/6) / (7/152) in MY_SET.
	 */
	@Test
	public void customEnrichment() throws Exception {
		StringBuffer name = new StringBuffer();
		Engine engine = load("6122 6124 6125 6128 6129 6130", name);
		// Each .gmt line is the category name, a description, then gene symbols; the table has one
		// gene ID and its category per line.
		String gmt = write("cats.gmt", "MY_SET\tplanted\tRPL3\tRPL4\tRPL5\tRPL6\tRPL7\tRPL7A\tRPL9",
				"OTHER\tother\tTP53\tBRCA1\tACTB\tGAPDH\tMYC");
		String table = write("cats.txt", "6122\tMY_SET", "6124\tMY_SET", "6125\tMY_SET", "6128\tMY_SET", "6129\tMY_SET",
				"6130\tMY_SET", "6133\tMY_SET", "7157\tOTHER", "672\tOTHER", "60\tOTHER", "2597\tOTHER", "4609\tOTHER");
		// Both category formats must give identical results for the same planted set.
		for (String cats : new String[]{gmt, table}) {
			StringBuffer key = new StringBuffer();
			assertTrue(engine.getErrMsg(), engine.enrichmentAnal(name.toString(), false, cats, 0.05f, Constants.FDR_CORRECTION, 2, 3, null, key));
			List<EnrichmentResult> res = results(engine, key);
			assertEquals(Arrays.asList("MY_SET"), res.get(0).getCategories());
			assertEquals(6, res.get(0).getGeneIds("MY_SET").size());
			// 152 / 7 is about 21.714; the 1e-4 tolerance holds only if exactly the 152 genes form
			// the background.
			assertEquals(152 / 7.0, res.get(0).getEnrichmentFactor("MY_SET"), 1e-4);
			assertEquals(0, res.get(1).sizeCategories());
		}
	}

	/** What stops an analysis: a missing background or category file, unknown sets, no GO data for the organism. */
	@Test
	public void errorPaths() throws Exception {
		StringBuffer name = new StringBuffer();
		Engine engine = load("6122 6124", name);
		StringBuffer key = new StringBuffer();
		Boolean[] go = {true, true, true};
		// A background file is named but does not exist, and the error message quotes its path.
		assertFalse(engine.funcAnal(name.toString(), false, 0.05f, go, 3000, 0, 0, dir + "/none.txt", key));
		assertEquals("Failed reading background set from file " + dir + "/none.txt", engine.getErrMsg());
		assertFalse(engine.enrichmentAnal(name.toString(), false, dir + "/none.gmt", 0.05f, 0, 2, 3, null, key));
		assertEquals(dir + "/none.gmt - file was not found in the specified path.", engine.getErrMsg());
		assertFalse(engine.funcAnal("no such sets", false, 0.05f, go, 3000, 0, 3, null, key));
		assertEquals("No gene sets named no such sets", engine.getErrMsg());
		String file = setsFile("1 2");
		// Loading sets for mouse succeeds; the missing mouse GO directory is found only when
		// funcAnal runs.
		assertEquals(0, engine.loadGeneSetsData("mouse sets", file, null, "mouse", "\t", key));
		assertFalse(engine.funcAnal("mouse sets", false, 0.05f, go, 3000, 0, 1, null, new StringBuffer()));
		assertTrue(engine.getErrMsg(), engine.getErrMsg().endsWith("cannot find path ./organisms/mouse/GO"));
	}
}
