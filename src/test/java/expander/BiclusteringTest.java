/*
 * Tests that drive Engine end to end on a generated study with a planted bicluster. plantedStudy
 * writes the data and engineOn loads it into a fresh Engine. Each run stores its result under a
 * key written into a StringBuffer, and saved writes that result to a file and parses it back into
 * sets of members by name. hasPlanted then judges recovery, while filter and saveAndLoad check the
 * table filter and the file round trip.
 */
package expander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.GeneSetsAttributesContainer;
import edu.tau.compbio.expression.util.ParsingConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SAMBA, ISA, the bicluster table filter and loading a saved biclustering through Engine, on a study of 300 probes by 20
 * conditions with a bicluster planted: probes p40..p69 raised by 4 (the noise has sd 1) in conditions c2, c5, c7, c11,
 * c13, c17.
 */
public class BiclusteringTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The probes are filled in by the static block below; condition names count from 0, since the
	 * study's columns run c0 to c19.
	 */
	public static final Set<String> PLANTED_PROBES = new TreeSet<String>(), PLANTED_CONDS = new TreeSet<String>(
			Arrays.asList("c2", "c5", "c7", "c11", "c13", "c17"));

	static {
		// Thirty probes, p40 to p69.
		for (int i = 40; i < 70; i++)
			PLANTED_PROBES.add("p" + i);
	}

	/** Writes the study with the planted bicluster. */
	public static File plantedStudy(File inDir) throws Exception {
		// A fixed seed makes every run write the same values, so the recovery checks give the same
		// result each time.
		Random rnd = new Random(7);
		List<String> lines = new ArrayList<String>();
		StringBuilder head = new StringBuilder("ID\tSymbol");
		for (int j = 0; j < 20; j++)
			head.append("\tc").append(j);
		lines.add(head.toString());
		for (int i = 0; i < 300; i++) {
			StringBuilder l = new StringBuilder("p" + i + "\tS" + i);
			for (int j = 0; j < 20; j++)
				l.append('\t').append((float)(rnd.nextGaussian() + (PLANTED_PROBES.contains("p" + i) && PLANTED_CONDS.contains("c" + j) ? 4 : 0)));
			lines.add(l.toString());
		}
		File f = new File(inDir, "planted.txt");
		Files.write(f.toPath(), lines);
		return f;
	}

	static Engine engineOn(File inStudy) {
		Engine engine = new Engine("./organisms.txt", null);
		engine.setMessageMoover(Fixtures.answering(false));
		ParsingConfig parseConf = new ParsingConfig();
		// loadStudy reports success as 0.
		assertEquals(0, engine.loadStudy(1, 2, "planted", null, inStudy.getPath(), null, "human", null, parseConf,
				Float.NEGATIVE_INFINITY, false, 0, 0, false));
		return engine;
	}

	/** The biclusters of a saved biclustering: name to its probes and conditions, in file order. */
	private LinkedHashMap<String, List<Set<String>>> saved(Engine inEngine, String inKey) throws Exception {
		File f = tmp.newFile();
		assertTrue(inEngine.getErrMsg(), inEngine.saveBiclustSol(f.getPath(), inKey));
		LinkedHashMap<String, List<Set<String>>> res = new LinkedHashMap<String, List<Set<String>>>();
		boolean members = false;
		for (String l : Files.readAllLines(f.toPath())) {
			String[] c = l.split("\t");
			// Lines starting with "[" open a section; only "[Bicd]" holds membership, and each
			// line before it names a bicluster.
			if (l.startsWith("[")) {
				members = l.equals("[Bicd]");
				continue;
			}
			if (!members)
				res.put(c[0], Arrays.asList(new TreeSet<String>(), new TreeSet<String>()));
			else
				res.get(c[0]).get(c[1].equals("1") ? 0 : 1).add(c[2]);
		}
		return res;
	}

	/** A bicluster with the planted conditions and at least 90% of the planted probes, and hardly any other. */
	private static boolean hasPlanted(LinkedHashMap<String, List<Set<String>>> inBics) {
		for (List<Set<String>> b : inBics.values()) {
			Set<String> common = new TreeSet<String>(b.get(0));
			common.retainAll(PLANTED_PROBES);
			// The conditions must match exactly, while the probes need 27 of the 30 planted (90%)
			// and at most 2 others.
			if (b.get(1).equals(PLANTED_CONDS) && common.size() >= 27 && b.get(0).size() - common.size() <= 2)
				return true;
		}
		return false;
	}

	/** SAMBA with SambaInputDlg's defaults finds the planted bicluster; min kernel above max is refused. */
	@Test
	public void samba() throws Exception {
		Engine engine = engineOn(plantedStudy(tmp.getRoot()));
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.biclusterSamba("valsp_3ap", false, 0.1f, 100, 100, 4, 4, key));
		assertTrue(hasPlanted(saved(engine, key.toString())));
		// With 3 and 5 as the last two arguments the run fails with a "cannot be higher" message;
		// an unknown option file name fails too.
		assertFalse(engine.biclusterSamba("valsp_3ap", false, 0.1f, 100, 100, 3, 5, new StringBuffer()));
		assertTrue(engine.getErrMsg(), engine.getErrMsg().contains("cannot be higher"));
		assertFalse(engine.biclusterSamba("no_such_file", false, 0.1f, 100, 100, 4, 4, new StringBuffer()));
		assertTrue(engine.getErrMsg(), engine.getErrMsg().contains("option file"));
	}

	/** ISA in R finds the planted bicluster. */
	@Test
	public void isa() throws Exception {
		Engine engine = engineOn(plantedStudy(tmp.getRoot()));
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.biclusterIsa(key));
		assertTrue(hasPlanted(saved(engine, key.toString())));
	}

	/** The filter keeps the biclusters within its bounds (ends included) and, asked, with a selected class. */
	@Test
	public void filter() throws Exception {
		Engine engine = engineOn(plantedStudy(tmp.getRoot()));
		File f = tmp.newFile("bics.txt");
		Files.write(f.toPath(), Arrays.asList("[Bick]", "A\t10.5", "B\t3.0", "C\t20.0", "[Bicd]", "A\t1\tp1", "A\t1\tp2", "A\t0\tc1",
				"A\t0\tc2", "B\t1\tp3", "B\t0\tc3", "C\t1\tp4", "C\t1\tp5", "C\t1\tp6", "C\t0\tc4", "C\t0\tc5"));
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.loadBiclustSol(f.getPath(), null, key));
		ArrayList<Integer> inds = new ArrayList<Integer>();
		// Trace: A scores 10.5 with 2 probes and 2 conditions, B 3.0 with 1 and 1, C 20.0 with 3
		// and 2; scores 3 to 15 keep A and B (3.0 stays because the ends count) and drop C.
		assertTrue(engine.filterBiclusters(key.toString(), 3, 15, 1, 2, 0, 1000, null, null, null, null, inds));
		assertEquals(Arrays.asList(0, 1), inds);
		inds.clear();
		// Requiring at least 2 probes drops B; exactly 2 conditions keeps A and C.
		assertTrue(engine.filterBiclusters(key.toString(), 0, 1000, 2, 1000, 2, 2, null, null, null, null, inds));
		assertEquals(Arrays.asList(0, 2), inds);
		GeneSetsAttributesContainer classes = new GeneSetsAttributesContainer("GO", ExperimentalDataType.GO_FUNCTION,
				Map.of("A", Set.of("apoptosis"), "C", Set.of("cell cycle", "DNA repair")));
		inds.clear();
		// Only C is in "DNA repair", so only index 2 passes.
		assertTrue(engine.filterBiclusters(key.toString(), 0, 1000, 0, 1000, 0, 1000, classes, new Object[] {"DNA repair"}, null, null, inds));
		assertEquals(Arrays.asList(2), inds);
		assertFalse(engine.filterBiclusters("no such key", 0, 1000, 0, 1000, 0, 1000, null, null, null, null, inds));
	}

	/** A saved biclustering loads back with the same biclusters. */
	@Test
	public void saveAndLoad() throws Exception {
		Engine engine = engineOn(plantedStudy(tmp.getRoot()));
		StringBuffer key = new StringBuffer(), loaded = new StringBuffer();
		// The key and the loaded copy name separate solutions; both are saved again and parsed,
		// and their biclusters must match.
		assertTrue(engine.biclusterSamba("valsp_3ap", true, 0.1f, 100, 100, 4, 4, key));
		File f = tmp.newFile("bics.txt");
		assertTrue(engine.saveBiclustSol(f.getPath(), key.toString()));
		assertTrue(engine.getErrMsg(), engine.loadBiclustSol(f.getPath(), "from SAMBA", loaded));
		assertEquals(saved(engine, key.toString()), saved(engine, loaded.toString()));
		assertFalse(engine.loadBiclustSol(new File(tmp.getRoot(), "none.txt").getPath(), null, loaded));
	}
}
