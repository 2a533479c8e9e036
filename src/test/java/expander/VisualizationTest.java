/*
 * Checks PCA, scatter plots, gene search and genes of interest through Engine on a synthetic study
 * written to a per-test folder. Each test builds a fresh engine with the study loaded. Operations
 * that produce a solution write its key into a StringBuffer, and the test reads the solution back
 * from the main data. Gene lookups fill a caller's set with probe IDs and return false, with a
 * message, when nothing matches.
 */
package expander;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.expression.util.ParsingConfig;

import expander.ds.PCATransform;
import expander.ds.PreprocGEData;
import expander.ds.ScatterPlotSol;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PCA, scatter plots, gene search and genes of interest through Engine on a study of two planted groups: p1-p20 (genes 101-120, symbols
 * S1-S20) up in c1-c4, p21-p40 up in c5-c8.
 */
public class VisualizationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes the planted study (log2 values about 8) and its conversion file into the folder. */
	public static File[] writeStudy(File inDir) throws Exception {
		inDir.mkdirs();
		// A fixed seed keeps the noise, and so every expected sign, the same on each run.
		Random rnd = new Random(3);
		List<String> rows = new ArrayList<String>(), conv = new ArrayList<String>();
		rows.add("ID\tSymbol\tc1\tc2\tc3\tc4\tc5\tc6\tc7\tc8");
		for (int i = 1; i <= 40; i++) {
			StringBuilder row = new StringBuilder("p" + i + "\tS" + i);
			for (int c = 0; c < 8; c++)
				row.append('\t').append((float)(8 + ((i <= 20) == (c < 4) ? 2 : 0) + 0.3 * rnd.nextGaussian()));
			rows.add(row.toString());
			// Probe p<i> maps to gene 100+i, so p3 is gene 103 and p25 is gene 125.
			conv.add("p" + i + "\t" + (100 + i));
		}
		File study = new File(inDir, "groups.txt"), convFile = new File(inDir, "groups_conv.txt");
		Files.write(study.toPath(), rows);
		Files.write(convFile.toPath(), conv);
		return new File[]{study, convFile};
	}

	private Engine engine() throws Exception {
		File[] files = writeStudy(tmp.getRoot());
		Engine res = new Engine("./organisms.txt", null);
		// 0 means the study and its conversion file loaded.
		assertEquals(0, res.loadStudy(1, 1, "groups", null, files[0].getPath(), files[1].getPath(), "human", null,
				new ParsingConfig(), Float.NEGATIVE_INFINITY, false, 0, 0, false));
		return res;
	}

	/**
	 * Only signs are compared, because a principal component's direction may come out flipped
	 * either way.
	 */
	private static float sign(float inVal) {
		return Math.signum(inVal);
	}

	/** The first component separates the planted probe groups (on conditions: c1-c4 from c5-c8). */
	@Test
	public void pcaSeparatesPlantedGroups() throws Exception {
		Engine engine = engine();
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.pca(false, key));
		PCATransform pca = (PCATransform)engine.getMainData().getSolution(key.toString());
		// Points are named by probe in file order, so index 39 is p40.
		assertEquals("p40", pca.getPointNames()[39]);
		float[] pc1 = pca.getPoints()[0];
		for (int i = 0; i < 40; i++)
			assertEquals("p" + (i + 1), sign(pc1[0]) * (i < 20 ? 1 : -1), sign(pc1[i]), 0);
		key = new StringBuffer();
		// With true the points are conditions, so c1-c4 must share a sign opposite to c5-c8.
		assertTrue(engine.pca(true, key));
		pca = (PCATransform)engine.getMainData().getSolution(key.toString());
		assertEquals("c8", pca.getPointNames()[7]);
		pc1 = pca.getPoints()[0];
		for (int c = 0; c < 8; c++)
			assertEquals(sign(pc1[0]) * (c < 4 ? 1 : -1), sign(pc1[c]), 0);
	}

	/** The points are the two conditions' values (log2 data, kept as they are), or their M and A. */
	@Test
	public void scatterPlotOfTwoConditions() throws Exception {
		Engine engine = engine();
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		// Columns 0 and 5 are conditions c1 and c6, the pair plotted below.
		float[] x = study.getDataColumn(0), y = study.getDataColumn(5);
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.scatterPlot("c1", "c6", false, key));
		ScatterPlotSol sol = (ScatterPlotSol)engine.getMainData().getSolution(key.toString());
		assertArrayEquals(x, sol.getPoints()[0], 0);
		assertArrayEquals(y, sol.getPoints()[1], 0);
		assertFalse(sol.isLogged());
		key = new StringBuffer();
		assertTrue(engine.scatterPlot("c1", "c6", true, key));
		float[][] ma = ((ScatterPlotSol)engine.getMainData().getSolution(key.toString())).getPoints();
		for (int i = 0; i < 40; i++) {
			// In the MA plot, point 0 is the mean A = (x + y) / 2 and point 1 is the difference M
			// = y - x.
			assertEquals((x[i] + y[i]) / 2, ma[0][i], 1e-5);
			assertEquals(y[i] - x[i], ma[1][i], 1e-5);
		}
		// Computing M and A must not change the study's own columns.
		assertArrayEquals("the study keeps its values", x, study.getDataColumn(0), 0);
	}

	/** The probes of the listed genes, by gene ID, symbol or probe ID; a list of no known gene is refused. */
	@Test
	public void searchFindsExactlyTheListedGenes() throws Exception {
		Engine engine = engine();
		Set<String> probes = new HashSet<String>();
		// Type 0 searches by gene ID: 103 gives p3 and 125 gives p25, while 999 is not in the
		// study and is skipped.
		assertTrue(engine.findGenes(Arrays.asList("103", "125", "999"), 0, probes));
		assertEquals(new HashSet<String>(Arrays.asList("p3", "p25")), probes);
		probes.clear();
		// Type 1 searches by symbol.
		assertTrue(engine.findGenes(Arrays.asList("S7", "S40"), 1, probes));
		assertEquals(new HashSet<String>(Arrays.asList("p7", "p40")), probes);
		probes.clear();
		// Type 2 searches by probe ID.
		assertTrue(engine.findGenes(Arrays.asList("p2"), 2, probes));
		assertEquals(new HashSet<String>(Arrays.asList("p2")), probes);
		// Symbols searched as gene IDs match nothing, so the call fails. The message counts the 2
		// genes listed.
		assertFalse(engine.findGenes(Arrays.asList("S7", "S40"), 0, new HashSet<String>()));
		assertEquals("None of the 2 genes listed is in the data", engine.getErrMsg());
	}

	/** Genes of interest (by ID or symbol) survive a probe filter that drops them; a list of no known gene, or of none in the data, is refused. */
	@Test
	public void genesOfInterestSurviveFilters() throws Exception {
		Engine engine = engine();
		Set<String> probes = new HashSet<String>();
		// Unknown entries such as "nope" are skipped as long as one gene is found.
		assertTrue(engine.setGenesOfInterest(Arrays.asList("103", "nope"), 0, probes));
		assertEquals(new HashSet<String>(Arrays.asList("p3")), probes);
		// The set is not cleared, so S3 and S25 add p3 and p25 to it.
		assertTrue(engine.setGenesOfInterest(Arrays.asList("S3", "S25"), 1, probes));
		// A gene unknown anywhere in the session gets the "known in the session" message.
		assertFalse(engine.setGenesOfInterest(Arrays.asList("nope"), 0, new HashSet<String>()));
		assertEquals("None of the 1 genes listed is known in the session", engine.getErrMsg());
		// nor is a gene known in the session (its gene groups) but in no study
		File sets = new File(tmp.getRoot(), "sets.txt");
		Files.write(sets.toPath(), Arrays.asList("6164\tribosome"));
		// Gene 6164 becomes known through the gene sets, but the study holds only genes 101-140.
		// It gets the "in the data" message instead.
		assertEquals(0, engine.loadGeneSetsData("sets", sets.getPath(), null, "human", "\t", new StringBuffer()));
		assertFalse(engine.setGenesOfInterest(Arrays.asList("6164"), 0, new HashSet<String>()));
		assertEquals("None of the 1 genes listed is in the data", engine.getErrMsg());
		File filter = new File(tmp.getRoot(), "keep.txt");
		Files.write(filter.toPath(), Arrays.asList("p1", "p2"));
		// The filter file keeps only p1 and p2, yet the genes of interest p3 and p25 stay, placed
		// after the kept probes.
		assertTrue(engine.getErrMsg(), engine.filterProbesFromFile(filter.getPath(), 0));
		PreprocGEData study = engine.getMainData().getStudy(engine.getActiveStudyName());
		assertEquals(Arrays.asList("p1", "p2", "p3", "p25"), new ArrayList<String>(study.getProbeIds()));
		// and in a session saved and opened again
		File session = new File(tmp.getRoot(), "session.zip");
		// Saving and opening into a new engine must keep the study and its gene mapping, so gene
		// 102 still finds p2.
		assertTrue(engine.saveSession(session.getPath()));
		Engine opened = new Engine("./organisms.txt", null);
		assertTrue(opened.getErrMsg(), opened.openSession(session.getPath(), null, null));
		probes.clear();
		assertTrue(opened.getErrMsg(), opened.setGenesOfInterest(Arrays.asList("102"), 0, probes));
		assertEquals(new HashSet<String>(Arrays.asList("p2")), probes);
	}
}
