/*
 * Exercises Engine's differential expression filters on a synthetic study written by writePlanted.
 * The generators have fixed seeds, so every run sees the same values. Each test loads the study
 * into a new engine and runs a filter on the two condition groups in GROUPS. assertPlanted then
 * checks that the solution's up and down sets, and the probes left in the active study, are
 * exactly the planted genes. Filters shrink the study, so before running a second filter a test
 * calls undoRecentPreprocOp to restore all 100 genes.
 */
package expander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.expression.util.ParsingConfig;

import expander.ds.DiffExpGroupingSol;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.TreeSet;

import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;
import org.apache.commons.math3.random.Well19937c;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Differential expression through Engine on a study of two groups of 8 conditions (c1-c8, t1-t8) whose genes up0-up4
 * are higher in the second group and dn0-dn4 lower; the other 90 genes (n0-n89) do not differ.
 */
public class DiffExpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Row 0 holds "c1" to "c8" and row 1 "t1" to "t8", the same names and order as the header
	 * written by writePlanted.
	 */
	public static final String[][] GROUPS = new String[2][8];
	static {
		for (int i = 0; i < 8; i++) {
			GROUPS[0][i] = "c" + (i + 1);
			GROUPS[1][i] = "t" + (i + 1);
		}
	}

	/** no cap on the number of probes found */
	private static final int ALL = Integer.MAX_VALUE;

	/**
	 * TreeSets, so comparisons with probe lists ignore order.
	 */
	public static final TreeSet<String> UP = names("up", 5), DOWN = names("dn", 5);

	/**
	 * For example, ("up", 5) gives up0 to up4.
	 */
	private static TreeSet<String> names(String inPrefix, int inCount) {
		TreeSet<String> res = new TreeSet<String>();
		for (int i = 0; i < inCount; i++)
			res.add(inPrefix + i);
		return res;
	}

	/**
	 * Writes the study (ID, symbol, values): log2 values (base 8, sd 0.3, planted change
	 * +-inEffect), or with inCounts RNA-seq counts (negative binomial, dispersion 0.05, planted fold
	 * change 8).
	 */
	public static void writePlanted(File inFile, boolean inCounts, double inEffect) throws Exception {
		// Both generators are seeded with 6: Random drives the means and the Gaussian noise, and
		// Well19937c drives the count sampling.
		Random rnd = new Random(6);
		Well19937c gen = new Well19937c(6);
		ArrayList<String> lines = new ArrayList<String>();
		lines.add("ID\tSymbol\t" + String.join("\t", GROUPS[0]) + "\t" + String.join("\t", GROUPS[1]));
		for (int g = 0; g < 100; g++) {
			// Rows 0-4 are up genes, 5-9 down genes and 10-99 n0-n89; for example, g = 7 gives
			// "dn2" with sign -1.
			String id = g < 5 ? "up" + g : g < 10 ? "dn" + (g - 5) : "n" + (g - 10);
			int sign = g < 5 ? 1 : g < 10 ? -1 : 0;
			// The mean lies between 50 and 449 and is used only for counts.
			double mean = 50 + rnd.nextInt(400);
			StringBuilder l = new StringBuilder(id + "\tS" + id);
			for (int j = 0; j < 16; j++) {
				// Columns 0-7 (the c group) stay at baseline; columns 8-15 (the t group) move by
				// the sign.
				double shift = j < 8 ? 0 : sign;
				if (inCounts) {
					// For example, mean 100 gives 800 in the t columns of an up gene and 12.5 for
					// a down gene.
					double mu = mean * Math.pow(8, shift);
					// A Gamma of shape 20 and scale mu/20 has mean mu and variance mu²/20. A
					// Poisson draw at that rate is therefore negative binomial with dispersion
					// 1/20 = 0.05.
					l.append('\t').append(new PoissonDistribution(gen, new GammaDistribution(gen, 20, mu / 20).sample(),
							PoissonDistribution.DEFAULT_EPSILON, PoissonDistribution.DEFAULT_MAX_ITERATIONS).sample());
				}
				else
					l.append('\t').append(8 + shift * inEffect + 0.3 * rnd.nextGaussian());
			}
			lines.add(l.toString());
		}
		Files.write(inFile.toPath(), lines);
	}

	/** Loads the planted study into a new engine. */
	private Engine load(boolean inCounts, double inEffect) throws Exception {
		File f = tmp.newFile();
		writePlanted(f, inCounts, inEffect);
		Engine engine = new Engine("./organisms.txt", null);
		engine.setMessageMoover(Fixtures.answering(false));
		// The count and log studies are loaded with different first two arguments.
		assertEquals(0, engine.loadStudy(inCounts ? 2 : 1, inCounts ? 2 : 1, "planted", null, f.getPath(), null, "human",
				null, new ParsingConfig(), Float.NEGATIVE_INFINITY, false, 0, 0, false));
		return engine;
	}

	/** The probes the active study keeps after the filter. */
	private static TreeSet<String> kept(Engine inEngine) {
		// Reads the active study, which a filter cuts down to the probes that pass.
		return new TreeSet<String>(inEngine.getMainData().getStudy(inEngine.getActiveStudyName()).getProbeIds());
	}

	/** The up and down groups of the result hold exactly the planted genes; the study keeps only them. */
	private static DiffExpGroupingSol assertPlanted(Engine inEngine, StringBuffer inKey) {
		DiffExpGroupingSol sol = (DiffExpGroupingSol)inEngine.getMainData().getSolution(inKey.toString());
		assertEquals(2, sol.countSets());
		assertEquals(UP, new TreeSet<String>(sol.getClust("Up regulated").getProbeIds()));
		assertEquals(DOWN, new TreeSet<String>(sol.getClust("Down regulated").getProbeIds()));
		TreeSet<String> planted = new TreeSet<String>(UP);
		planted.addAll(DOWN);
		assertEquals(planted, kept(inEngine));
		return sol;
	}

	/** A change of 2 (log2: fold 4) over sd 0.3 with 8+8 samples gives t near 13, p near 1e-9. */
	@Test
	public void tTest() throws Exception {
		Engine engine = load(false, 2);
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.diffExpTTest(GROUPS, 0, 0.05f, 1, ALL, 0, 0, 0, key));
		DiffExpGroupingSol sol = assertPlanted(engine, key);
		for (String g : sol.getScores().keySet()) {
			assertTrue(g, sol.getScores().get(g) < 1e-6);
			float fc = sol.getFCs().get(g);
			// The true fold change is 4; the accepted ranges are 3.2-5 for up genes and 0.2-0.3125
			// for down genes, that is 1/5 to 1/3.2.
			assertTrue(g + " " + fc, UP.contains(g) ? fc > 3.2 && fc < 5 : fc > 0.2 && fc < 0.3125);
		}
	}

	/**
	 * Every planted gene separates the groups fully (U = 0 or 64), p = 0.00078 (normal
	 * approximation); fold change as the t-test's (near 4 or 1/4); "up" keeps only the up genes.
	 */
	@Test
	public void ranksum() throws Exception {
		Engine engine = load(false, 2);
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.diffExpRanksum(GROUPS, 0, 0.05f, 1, ALL, 0, 0, 0, key));
		DiffExpGroupingSol sol = assertPlanted(engine, key);
		for (String g : sol.getScores().keySet()) {
			// With 8 + 8 samples, U has mean 32 and sd sqrt(8·8·17/12) ≈ 9.52. Full separation
			// gives z ≈ 32/9.52 ≈ 3.36 and a two-sided p ≈ 0.00078 for every planted gene.
			assertEquals(7.8e-4, sol.getScores().get(g), 1e-5);
			float fc = sol.getFCs().get(g);
			assertTrue(g + " " + fc, UP.contains(g) ? fc > 3.2 && fc < 5 : fc > 0.2 && fc < 0.3125);
		}
		// Restores the 100-gene study so that the one-sided run starts from all genes.
		assertTrue(engine.undoRecentPreprocOp());
		assertTrue(engine.diffExpRanksum(GROUPS, 1, 0.05f, 1, ALL, 0, 0, 0, key));
		assertEquals(UP, kept(engine));
	}

	/** SAM in R; the planted genes have q-value 0, their fold change is 4 or 1/4. */
	@Test
	public void sam() throws Exception {
		Engine engine = load(false, 2);
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.diffExpSam(null, GROUPS, 0, 0.05f, ALL, 0, 0, 0, key));
		DiffExpGroupingSol sol = assertPlanted(engine, key);
		for (String g : sol.getScores().keySet()) {
			assertEquals(0, sol.getScores().get(g), 1e-9);
			// The log2 fold change must lie within 0.3 of ±2.
			assertEquals(UP.contains(g) ? 2 : -2, Math.log(sol.getFCs().get(g)) / Math.log(2), 0.3);
		}
	}

	/** edgeR in R on counts; the planted 8-fold changes have FDR below 1e-10, log2 fold change near +-3. */
	@Test
	public void edgeR() throws Exception {
		// In count mode the effect argument is not used; the planted fold change is always 8.
		Engine engine = load(true, 0);
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.diffExpEdgeR(null, 0, 0, GROUPS, 0.05f, ALL, 0, 0, 0, key));
		DiffExpGroupingSol sol = assertPlanted(engine, key);
		for (String g : sol.getScores().keySet()) {
			assertTrue(g, sol.getScores().get(g) < 1e-10);
			// log2 8 = 3, so the allowed range is 2.5 to 3.5 in absolute value.
			assertEquals(UP.contains(g) ? 3 : -3, Math.log(sol.getFCs().get(g)) / Math.log(2), 0.5);
		}
	}

	/** The 10 best separators are the planted genes; the study keeps them (no up/down groups). */
	@Test
	public void bestSeparators() throws Exception {
		Engine engine = load(false, 2);
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.diffExpBestSeparators(GROUPS, 0, 10, 0, 0, key));
		TreeSet<String> planted = new TreeSet<String>(UP);
		planted.addAll(DOWN);
		assertEquals(planted, kept(engine));
		// The key stays empty: this job only filters the study and creates no solution.
		assertEquals(0, key.length());
	}

	/**
	 * Direction and corrections: one-sided "up" keeps only the up genes; without correction some
	 * unchanged genes pass p 0.05 while Bonferroni keeps only planted ones. Refused: an empty group,
	 * a p-value above 1, three groups for a two-group test.
	 */
	@Test
	public void rulesAndRefusals() throws Exception {
		Engine engine = load(false, 2);
		StringBuffer key = new StringBuffer();
		assertTrue(engine.diffExpTTest(GROUPS, 1, 0.05f, 1, ALL, 0, 0, 0, key));
		assertEquals(UP, kept(engine));
		assertTrue(engine.undoRecentPreprocOp());
		assertTrue(engine.diffExpRanksum(GROUPS, 0, 0.05f, 0, ALL, 0, 0, 0, key));
		// Without correction, about 90 × 0.05 = 4.5 unchanged genes are expected to pass, on top
		// of the 10 planted ones.
		assertTrue(kept(engine).size() > 10);
		assertTrue(engine.undoRecentPreprocOp());
		// Clears the key so that it holds only what the next call writes.
		key.setLength(0);
		assertTrue(engine.diffExpTTest(GROUPS, 0, 0.05f, 2, ALL, 0, 0, 0, key));
		assertPlanted(engine, key);

		// The second group is empty, and the message numbers groups from 1.
		assertFalse(engine.diffExpTTest(new String[][]{GROUPS[0], {}}, 0, 0.05f, 1, ALL, 0, 0, 0, key));
		assertEquals("Condition group 2 is empty", engine.getErrMsg());
		// An FDR threshold of 1.5 is outside 0 to 1.
		assertFalse(engine.diffExpSam(null, GROUPS, 0, 1.5f, ALL, 0, 0, 0, key));
		assertEquals("Differential Expression Filter: invalid value for \"FDR estimation < \": 1.5", engine.getErrMsg());
		// A third group is refused before any test is run.
		assertFalse(engine.diffExpRanksum(new String[][]{GROUPS[0], GROUPS[1], {"c1"}}, 0, 0.05f, 1, ALL, 0, 0, 0, key));
		assertEquals("Expecting 2 condition groups", engine.getErrMsg());
	}
}
