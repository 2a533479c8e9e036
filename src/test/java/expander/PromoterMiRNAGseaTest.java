/*
 * Runs four group analyses through Engine on the human organism data and checks the solutions they
 * store. Each enrichment test first gets an engine holding the gene sets "sets" from withSets. It
 * then runs one analysis, which writes the new solution's key into a StringBuffer, and reads that
 * solution back from the engine's main data by the key. The tests read result 0 as set "motif", 1
 * as "targets" and 2 as "other". A failed run returns false and leaves its reason in getErrMsg.
 * The GSEA test instead writes its own study, sets and ranked list into a per-test temporary
 * folder.
 */
package expander;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.ds.GseaItem;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.EnrichmentSol;
import expander.ds.GseaSol;
import expander.ds.PromoterAnalSol;
import expander.operations.GeneSetsOp;
import expander.operations.GseaOp;
import expander.util.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Group analyses II through Engine (PRIMA, FAME, Amadeus, GSEA) on the human data as the download brings it:
 * the promoters of set "motif" carry ELK1's site ACCGGAAGTG, hsa-miR-34a-5p targets set
 * "targets"; GSEA of a study whose set "top" is high in the controls.
 */
public class PromoterMiRNAGseaTest {

	private static final String ORG = "./organisms/human/";
	/**
	 * The fingerprints file name carries the same -1000 to 200 range that the full-range runs pass
	 * in.
	 */
	private static final String FPS = ORG + "TF_fingerprints/vertebrates_-1000_200.txt";
	private static final String PWMS = "./pwmFiles/vertebrates.pwm";
	private static final String SEQS = ORG + "promoters/human_-1000_200.txt";
	/**
	 * The ten gene IDs of set "motif", expected back as exactly the genes with ELK1 hits and, in
	 * the discovery test, the genes of the found word.
	 */
	private static final List<String> MOTIF_SET = Arrays.asList("324", "672", "675", "1956", "3845", "4609", "5290", "5728", "7157", "7422");
	private static final int ALL = GeneSetsOp.BG_ALL_GENES;

	/**
	 * As a class rule it prepares the organism data once, before the first test, and tears it down
	 * after the last.
	 */
	@ClassRule
	public static final ExternalResource ORG_DATA = Fixtures.humanOrgData();

	/**
	 * A fresh folder for each test, deleted when the test ends, so the GSEA files never leak
	 * between runs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An engine whose session holds the gene sets "sets" (motif, targets, other). */
	private static Engine withSets() {
		Engine engine = new Engine("./organisms.txt", null);
		// The analyses refer to the sets by the name "sets". The key buffer passed here is thrown
		// away because no test reads the sets solution itself.
		assertTrue(engine.getMainData().loadGeneSets("sets", "src/test/resources/groupSets.txt", null, "human", "\t", new StringBuffer()));
		return engine;
	}

	/**
	 * Assumes the key names an EnrichmentSol; any other solution type makes the cast throw.
	 */
	private static List<EnrichmentResult> results(Engine inEngine, StringBuffer inKey) {
		return ((EnrichmentSol)inEngine.getMainData().getSolution(inKey.toString())).getEnrichments();
	}

	/** ELK1's sites are enriched in set "motif" alone; the result keeps the sites and the sequences file. */
	@Test
	public void promoterAnalysis() {
		Engine engine = withSets();
		StringBuffer key = new StringBuffer();
		// Bonferroni correction at 0.01 over the full -1000 to 200 range. getErrMsg is the
		// assertion message, so a failed run reports the engine's reason.
		assertTrue(engine.getErrMsg(), engine.promoterAnal("sets", false, 0.01f, Constants.BONFERONI, ALL, null, FPS, PWMS, SEQS,
				-1000, 200, false, null, key));
		List<EnrichmentResult> res = results(engine, key);
		assertEquals("ELK1", res.get(0).getCategories().get(0));
		assertTrue(res.get(0).getPValue("ELK1") < 1e-4);
		assertEquals(new HashSet<String>(MOTIF_SET), res.get(0).getGeneIds("ELK1"));
		assertFalse(res.get(1).isEnriched("ELK1") || res.get(2).isEnriched("ELK1"));
		PromoterAnalSol sol = (PromoterAnalSol)engine.getMainData().getSolution(key.toString());
		// Gene 7157 has a single ELK1 hit starting at -40, inside the promoter window.
		assertArrayEquals(new int[]{-40}, sol.getHitsStartPoints("7157", "ELK1"));
		// Length 10 matches the ten-letter site ACCGGAAGTG.
		assertEquals(10, sol.getPWMLength("ELK1"));
		assertEquals(SEQS, sol.getSeqsFilePath());
	}

	/** The hits range and the coding regions decide the targets; a reversed range or a missing file stops the job. */
	@Test
	public void promoterAnalysisRange() {
		Engine engine = withSets();
		StringBuffer key = new StringBuffer();
		// Hits are limited to -1000..-500, so the -40 hit of gene 7157 falls outside. Even with no
		// correction, ELK1 is then not enriched.
		assertTrue(engine.promoterAnal("sets", false, 0.01f, Constants.NO_CORRECTION, ALL, null, FPS, PWMS, SEQS, -1000, -500, false, null, key));
		assertFalse(results(engine, key).get(0).isEnriched("ELK1"));
		PromoterAnalSol sol = (PromoterAnalSol)engine.getMainData().getSolution(key.toString());
		assertNull(sol.getHitsStartPoints("7157", "ELK1"));
		// The flag after the range is now true, and the key is a fresh buffer so only this run's
		// key is read. Gene 6147 loses its hit while 6136 keeps one at -517.
		assertTrue(engine.promoterAnal("sets", false, 0.01f, Constants.NO_CORRECTION, ALL, null, FPS, PWMS, SEQS, -1000, 200, true, null, key = new StringBuffer()));
		sol = (PromoterAnalSol)engine.getMainData().getSolution(key.toString());
		assertNull(sol.getHitsStartPoints("6147", "ELK1"));
		assertArrayEquals(new int[]{-517}, sol.getHitsStartPoints("6136", "ELK1"));
		// A start after the end is refused before any scanning, with the range quoted in the
		// message.
		assertFalse(engine.promoterAnal("sets", false, 0.01f, Constants.NO_CORRECTION, ALL, null, FPS, PWMS, SEQS, 200, -1000, false, null, key));
		assertEquals("Illegal hits range: 200 to -1000", engine.getErrMsg());
		// The "x" suffix names a missing fingerprints file; the message must name that file.
		assertFalse(engine.promoterAnal("sets", false, 0.01f, Constants.NO_CORRECTION, ALL, null, FPS + "x", PWMS, SEQS, -1000, 200, false, null, key));
		assertTrue(engine.getErrMsg(), engine.getErrMsg().contains("vertebrates_-1000_200.txtx"));
		// An unknown gene sets name is refused with the name in the message.
		assertFalse(engine.promoterAnal("none", false, 0.01f, Constants.NO_CORRECTION, ALL, null, FPS, PWMS, SEQS, -1000, 200, false, null, key));
		assertEquals("No gene sets named none", engine.getErrMsg());
	}

	/** hsa-miR-34a-5p's targets are over-represented in set "targets" alone, not under-represented; too few iterations are refused. */
	@Test
	public void miRNAAnalysis() {
		Engine engine = withSets();
		StringBuffer key = new StringBuffer();
		// FDR correction at 0.05 with 1000 bootstraps, the value refused below 100 further down
		// when it is 50.
		assertTrue(engine.getErrMsg(), engine.miRNAAnal("sets", false, 0.05f, Constants.FDR_CORRECTION, ALL, null, 0, true, 1000, 3, key));
		List<EnrichmentResult> res = results(engine, key);
		// Set "targets" reports exactly one category, the miRNA, with all ten of its genes.
		assertEquals(Arrays.asList("hsa-miR-34a-5p"), res.get(1).getCategories());
		assertEquals(10, res.get(1).getGeneIds("hsa-miR-34a-5p").size());
		assertTrue(res.get(1).getRawPValue("hsa-miR-34a-5p") < 0.002);
		assertFalse(res.get(0).isEnriched("hsa-miR-34a-5p") || res.get(2).isEnriched("hsa-miR-34a-5p"));
		// With the two arguments after the background switched to 1 and false, set "targets" shows
		// no enrichment for the miRNA.
		assertTrue(engine.miRNAAnal("sets", false, 0.05f, Constants.NO_CORRECTION, ALL, null, 1, false, 1000, 3, key = new StringBuffer()));
		assertFalse(results(engine, key).get(1).isEnriched("hsa-miR-34a-5p"));
		// 50 bootstraps are refused with a message quoting the parameter and the value.
		assertFalse(engine.miRNAAnal("sets", false, 0.05f, Constants.NO_CORRECTION, ALL, null, 0, true, 50, 3, key));
		assertEquals("miRNA Enrich.: invalid value for \"Bootstraps\": 50", engine.getErrMsg());
	}

	/** The Amadeus stand-in finds a word of ELK1's site in set "motif", at its genes; a reversed range is refused. */
	@Test
	public void motifDiscovery() {
		Engine engine = withSets();
		StringBuffer key = new StringBuffer();
		String motifs = "./AmadeusPBM_v1.0/data/TFs/vertebrates.pwm";
		// The 8 is the word length, which is why the found motif must be 8 letters long.
		assertTrue(engine.getErrMsg(), engine.amadeusAnal("sets", false, 0.05f, ALL, null, motifs, SEQS, -1000, 200, 8, key));
		List<EnrichmentResult> res = results(engine, key);
		String motif = res.get(0).getCategories().get(0);
		assertEquals(8, motif.length());
		// The word may come from either strand: CACTTCCGGT is the reverse complement of
		// ACCGGAAGTG.
		assertTrue(motif, "ACCGGAAGTG".contains(motif) || "CACTTCCGGT".contains(motif));
		assertTrue(res.get(0).getPValue(motif) < 0.05);
		assertEquals(new HashSet<String>(MOTIF_SET), res.get(0).getGeneIds(motif));
		// The other two sets get no motifs at all.
		assertEquals(0, res.get(1).sizeCategories() + res.get(2).sizeCategories());
		assertFalse(engine.amadeusAnal("sets", false, 0.05f, ALL, null, motifs, SEQS, 200, -1000, 8, key));
		// This analysis words its reversed-range message differently from promoter analysis, so
		// the exact text is checked.
		assertEquals("illegal analysis range: 200 - -1000", engine.getErrMsg());
	}

	/**
	 * Writes into the folder the study (g0-g39 in conditions c1-c4 of series "control", t1-t4 of
	 * "treated"; g0-g4 high in the controls), the gene sets ("top": g0-g4, "mixed", "rest") and a
	 * pre-ranked list of the genes (g0 first).
	 */
	public static File[] writeGseaFiles(File inDir) throws Exception {
		// A header of ID, Symbol and eight conditions, then a "#series" row that puts c1-c4 in
		// "control" and t1-t4 in "treated".
		ArrayList<String> study = new ArrayList<String>(Arrays.asList("ID\tSymbol\tc1\tc2\tc3\tc4\tt1\tt2\tt3\tt4",
				"#series\t\tcontrol\tcontrol\tcontrol\tcontrol\ttreated\ttreated\ttreated\ttreated"));
		ArrayList<String> sets = new ArrayList<String>(), ranks = new ArrayList<String>();
		// A fixed seed makes the noise, and so the study, the same on every run.
		Random rnd = new Random(3);
		for (int i = 0; i < 40; i++) {
			StringBuilder line = new StringBuilder("g" + i + "\tS" + i);
			for (int c = 0; c < 8; c++)
				line.append('\t').append(5 + (i < 5 && c < 4 ? 3 : 0) + 0.5 * rnd.nextGaussian());
			study.add(line.toString());
			// "top" holds g0-g4. i % 8 == 7 puts g7, g15, g23, g31 and g39 in "mixed", spread
			// evenly over the list. All other genes go to "rest".
			sets.add("g" + i + "\t" + (i < 5 ? "top" : i % 8 == 7 ? "mixed" : "rest"));
			// Scores fall from 40 for g0 to 1 for g39, so set "top" takes the five highest ranks.
			ranks.add("g" + i + "\t" + (40 - i));
		}
		inDir.mkdirs();
		// The callers rely on this order: study, sets, ranks.
		File[] res = {new File(inDir, "study.txt"), new File(inDir, "sets.txt"), new File(inDir, "ranks.rnk")};
		Files.write(res[0].toPath(), study);
		Files.write(res[1].toPath(), sets);
		Files.write(res[2].toPath(), ranks);
		return res;
	}

	/** Set "top" leads the ranks of the study and of a pre-ranked list; a missing list stops the job. */
	@Test
	public void gsea() throws Exception {
		File[] files = writeGseaFiles(tmp.getRoot());
		File studyFile = files[0], setsFile = files[1], ranksFile = files[2];
		Engine engine = new Engine("./organisms.txt", null);
		// 0 means the study loaded.
		assertEquals(0, engine.loadStudy(1, 2, "gsea", null, studyFile.getPath(), null, "human", null, new ParsingConfig(),
				Float.NEGATIVE_INFINITY, false, 0, 0, false));
		StringBuffer key = new StringBuffer();
		// Both ranking methods are checked: signal-to-noise computed from the study's series, and
		// the ranks read from the file.
		for (int rp : new int[]{GseaOp.SIGNAL_TO_NOISE_RP, GseaOp.FILE_RP}) {
			assertTrue(engine.getErrMsg(), engine.gsea(rp, 1, 1000, null, setsFile.getPath(), true, ranksFile.getPath(), null, key = new StringBuffer()));
			GseaSol sol = (GseaSol)engine.getMainData().getSolution(key.toString());
			// Results are looked up by set name, since their order in the list is not fixed here.
			GseaItem top = sol.getGseaResult().get(sol.getIndOfSet("top")), mixed = sol.getGseaResult().get(sol.getIndOfSet("mixed"));
			assertEquals(5, top.getSize());
			// An enrichment score of exactly 1 needs all five "top" genes at the head of the
			// ranking, so the running sum peaks before any miss.
			assertEquals(1, top.getES(), 1e-9);
			// "mixed", spread evenly through the ranking, must stay far from significant.
			assertTrue(top.getPValue() < 0.01 && mixed.getPValue() > 0.1);
		}
		// A missing ranks file gives only the generic failure message, without the path.
		assertFalse(engine.gsea(GseaOp.FILE_RP, 1, 1000, null, setsFile.getPath(), true, ranksFile.getPath() + "x", null, key));
		assertEquals("Gene Set Enrichment Analysis operation failed", engine.getErrMsg());
	}
}
