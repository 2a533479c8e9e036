/*
 * Exercises Engine jobs the way the batch modes and the download dialog call them. It covers
 * loading, merging probes by gene, gene filtering and writing; CLICK clustering over sliding
 * windows of conditions, with an undo between windows; organism data download; and the messages
 * left when a job is refused. Batch runs through ExpanderBatchMode.main are checked against the
 * output of the same steps run directly on an engine. Jobs report success as a boolean (loadStudy
 * as 0), and getErrMsg gives the reason for a failure.
 */
package expander;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.expression.util.ParsingConfig;

import expander.operations.ProbeMergeByGenesOp.MergeType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;

/**
 * The jobs reached through Engine, called as ExpanderBatchMode (modes 0-2) and the download
 * dialog call them.
 */
public class EngineTest {

	/**
	 * Fixtures.Folder supplies the write and newFolder helpers used below.
	 */
	@Rule
	public Fixtures.Folder tmp = new Fixtures.Folder();

	/** Load, merge probes by gene (mean), keep the listed genes, write. */
	@Test
	public void loadMergeFilterSave() throws Exception {
		// Four probes over three conditions; p2 has no value in c3.
		File data = tmp.write("s1.txt", "ID\tc1\tc2\tc3", "p1\t1\t2\t3", "p2\t3\t4\tNA", "p3\t10\t10\t10", "p4\t7\t8\t9");
		// p1 and p2 both map to gene 7157, so merging combines them.
		File conv = tmp.write("conv.txt", "p1\t7157", "p2\t7157", "p3\t672", "p4\t60");
		// Keeps 7157 and 60; gene 672 (p3) is dropped.
		File filter = tmp.write("filter.txt", "7157", "60");
		File res = new File(tmp.getRoot(), "s1.txt_res");
		Engine engine = new Engine("./organisms.txt", null);
		engine.setMessageMoover(Fixtures.answering(true));
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.firstDataColNum = 2;
		// Data starts at column 2, and no column is read as a symbol.
		parseConf.geneSymbolColNum = -1;
		assertEquals(0, engine.loadStudy(1, 2, "fMRI data 0", null, data.getPath(), conv.getPath(), "human", null, parseConf,
				Float.NEGATIVE_INFINITY, false, 0, 0, false));
		// For 7157, the average of (1, 2, 3) and (3, 4, 0) is (2, 3, 1.5).
		assertTrue(engine.mergeProbesByGenes(MergeType.AVERAGE_CUR.ordinal()));
		assertTrue(engine.filterProbesFromFile(filter.getPath(), 0));
		// The written header gains a Symbol column with empty values.
		assertTrue(engine.writeActiveStudyIntoFile(res.getPath(), true));
		// the missing value counts as 0 (policy 0, value 0)
		assertEquals(Arrays.asList("ID\tSymbol\tc1\tc2\tc3", "7157\t\t2.0\t3.0\t1.5", "60\t\t7.0\t8.0\t9.0"),
				Files.readAllLines(res.toPath()));
		// batch mode 1: a file that fails to load gets no result; s1 and s2 swap contents in a second folder, so
		// whatever the listing order, one folder lists the bad file after the good one
		List<String> good = Files.readAllLines(data.toPath()), bad = Arrays.asList("ID\tc1\tc2\tc3", "p1\t1\t2\t3", "p4\tx1\t8\t9");
		for (int g = 1; g <= 2; g++) {
			File dir = tmp.newFolder("batch" + g);
			Files.write(new File(dir, "s1.txt").toPath(), g == 1 ? good : bad);
			Files.write(new File(dir, "s2.txt").toPath(), g == 1 ? bad : good);
			// Each result is named after its input plus "_res", and must equal the file written
			// directly above.
			ExpanderBatchMode.main(new String[]{"1", dir.getPath() + "/", "s", filter.getPath(), conv.getPath(), "_res"});
			assertEquals(Files.readAllLines(res.toPath()), Files.readAllLines(new File(dir, "s" + g + ".txt_res").toPath()));
			assertFalse("result of the file that failed to load", new File(dir, "s" + (3 - g) + ".txt_res").exists());
		}
	}

	/** CLICK on each window of 6 of 8 conditions, shift 2; the clusters follow the groups. */
	@Test
	public void clickOnSlidingWindow() throws Exception {
		// Rising, falling and alternating profiles; 0.3 Gaussian noise is added to each value.
		float[][] pats = {{1, 2, 3, 4, 5, 6, 7, 8}, {8, 7, 6, 5, 4, 3, 2, 1}, {1, 6, 1, 6, 1, 6, 1, 6}};
		String[] lines = new String[31];
		lines[0] = "ID\tDesc\tt1\tt2\tt3\tt4\tt5\tt6\tt7\tt8";
		Random rnd = new Random(1);
		for (int i = 0; i < 30; i++) {
			StringBuilder l = new StringBuilder("g" + i / 10 + "_" + i % 10 + "\t-");
			for (float v : pats[i / 10])
				l.append('\t').append(v + 0.3 * rnd.nextGaussian());
			lines[i + 1] = l.toString();
		}
		File data = tmp.write("win.txt", lines);
		String resDir = tmp.newFolder("res").getPath();
		int winLen = 6, winShift = 2;
		Engine engine = new Engine("./organisms.txt", null);
		engine.setAlgoListener(e -> { });
		engine.setMessageMoover(Fixtures.answering(true));
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.geneSymbolColNum = -1;
		assertEquals(0, engine.loadStudy(1, 2, "fMRI data for win clust", null, data.getPath(), null, "human", null, parseConf,
				Float.NEGATIVE_INFINITY, false, 0, 0, false));
		String[] cols = engine.getCondTitles();
		// With 8 columns, a length of 6 and a shift of 2, the windows start at 0 and 2 (cols 1-6
		// and 3-8); a start of 4 would end at column 10.
		for (int i = 0; i + winLen - 1 < cols.length; i += winShift) {
			String[][] filter = new String[1][winLen];
			for (int s = 0; s < winLen; s++)
				filter[0][s] = cols[i + s];
			// Narrows the study to the window; the undo below restores all 8 columns, so every
			// window is cut from the whole study.
			assertTrue(engine.filterConditions(filter));
			assertEquals(winLen, engine.getCondTitles().length);
			StringBuffer key = new StringBuffer();
			assertTrue(engine.getErrMsg(), engine.clusterClick(-1.0f, key));
			String resFilePath = resDir + "/" + "run" + "_cols" + (i + 1) + "to" + (i + winLen);
			assertTrue(engine.saveClustSol(resFilePath, key.toString(), false));
			assertTrue(engine.saveClustSolAsBinMatrix(resFilePath + ".sim", key.toString()));
			assertTrue(engine.undoRecentPreprocOp());
			assertArrayEquals(cols, engine.getCondTitles());
		}
		assertEquals(Arrays.asList("run_cols1to6", "run_cols1to6.sim", "run_cols3to8", "run_cols3to8.sim"),
				Arrays.asList(new File(resDir).list()).stream().sorted().toList());
		for (String win : new String[]{"run_cols1to6", "run_cols3to8"}) {
			HashMap<String, String> clust = new HashMap<String, String>();
			for (String l : Files.readAllLines(new File(resDir, win).toPath()))
				clust.put(l.split("\t")[0], l.split("\t")[1]);
			for (int i = 0; i < 30; i++) {
				assertEquals(clust.get("g" + i / 10 + "_0"), clust.get("g" + i / 10 + "_" + i % 10));
				assertNotEquals("0", clust.get("g" + i / 10 + "_" + i % 10));
			}
			assertEquals(3, clust.values().stream().distinct().count());
			List<String> sim = Files.readAllLines(new File(resDir, win + ".sim").toPath());
			// A header plus one row per probe: 30 rows.
			assertEquals(31, sim.size());
			// row g0_0: 1 for its group, 0 for the others
			assertEquals("g0_0" + "\t1".repeat(10) + "\t0".repeat(20), sim.get(1));
		}
		// batch mode 2: the first window (t1-t4 made flat) fails to cluster; the next is still cut from the whole study
		for (int i = 1; i < lines.length; i++)
			lines[i] = lines[i].replaceFirst("\t-(\t[^\t]+){4}", "\t-\t1\t1\t1\t1");
		File flatRes = tmp.newFolder("flatRes");
		// A window of 4 with a shift of 4 gives t1-t4, which cannot be clustered, and t5-t8, which
		// is the only result written.
		ExpanderBatchMode.main(new String[]{"2", tmp.write("flat.txt", lines).getPath(), "4", "4", flatRes.getPath(), "run"});
		assertEquals(Arrays.asList("run_cols5to8", "run_cols5to8.sim"), Arrays.asList(flatRes.list()).stream().sorted().toList());
	}

	/** Download from the stand-in server into ./organisms/human/; with the server down it fails. */
	@Test
	public void orgDataDownload() throws Exception {
		// Paths are relative to the working directory.
		File orgDir = new File("organisms/human");
		Fixtures.withOrgDataServer(server -> {
			Engine engine = new Engine("./organisms.txt", null);
			assertTrue(engine.getErrMsg(), engine.downloadOrgData("human"));
			// The downloaded file must match stubs/orgdata/human/allGenes.txt byte for byte.
			assertArrayEquals(Files.readAllBytes(new File("stubs/orgdata/human/allGenes.txt").toPath()),
					Files.readAllBytes(new File(orgDir, "allGenes.txt").toPath()));
			assertTrue(new File(orgDir, "gene_info.gz").isFile() && new File(orgDir, "positions/positions.gz").isFile());
			// No human.zip is left behind after the download.
			assertFalse(new File("organisms/human.zip").exists());
			server.stop(0);
			// With the server stopped, the same download fails, and the message starts with the
			// local URL.
			assertFalse(engine.downloadOrgData("human"));
			assertTrue(engine.getErrMsg(), engine.getErrMsg().startsWith("Failed downloading file from http://localhost:"));
		});
	}

	/** What stops a job: no study, no conversion to genes, a missing filter file, nothing to cluster or undo. */
	@Test
	public void errorPaths() throws Exception {
		Engine engine = new Engine("./organisms.txt", null);
		engine.setGuiMode(false);
		assertFalse(engine.filterProbesFromFile("x", 0));
		assertEquals("No study is loaded", engine.getErrMsg());
		File data = tmp.write("flat.txt", "ID\tc1\tc2\tc3", "p1\t1\t1\t1", "p2\t2\t2\t2", "p3\t3\t3\t3");
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.firstDataColNum = 2;
		// A path that does not exist gives loadStudy result 1.
		assertEquals(1, engine.loadStudy(1, 2, "bad", null, data.getPath() + "_none", null, "human", null, parseConf,
				Float.NEGATIVE_INFINITY, false, 0, 0, false));
		assertEquals(0, engine.loadStudy(1, 2, "flat", null, data.getPath(), null, "human", null, parseConf,
				Float.NEGATIVE_INFINITY, false, 0, 0, false));
		// No conversion file was given, so there are no gene IDs to merge by.
		assertFalse(engine.mergeProbesByGenes(0));
		assertEquals("No gene IDs have been loaded.", engine.getErrMsg());
		assertFalse(engine.filterProbesFromFile(data.getPath() + "_none", 0));
		assertTrue(engine.getErrMsg().endsWith("file was not found in the specified path."));
		// Every row is constant, so no row has a usable profile.
		assertFalse(engine.clusterClick(-1f, new StringBuffer()));
		assertEquals("Too few rows with a usable profile to cluster", engine.getErrMsg());
		// No preprocessing step has run, so there is nothing to undo.
		assertFalse(engine.undoRecentPreprocOp());
		// No solution exists under "Key9".
		assertFalse(engine.saveClustSol(tmp.getRoot() + "/c.txt", "Key9", false));
	}
}
