/*
 * Tests MainData end to end against files under src/test/resources and scratch files under target.
 * Each test builds a fresh MainData from ./organisms.txt and loads studies, gene sets, similarity
 * matrices or networks through its load methods. It then reads the results back through getStudy,
 * getSolution, getSimMatrix and getInteractionsMap. A failed load returns false and leaves the
 * reason in getErrMsg, which several tests check. The last test serialises a loaded session with
 * XStream and calls refreshTransientComps on the copy before querying it.
 */
package expander.ds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.xstream.XStream;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.SimilarityMatrix;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.InteractionType;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.OutputUtilities.CompressionType;

import expander.io.converters.ClustSolConverter;
import expander.io.converters.EnrichmentSolConverter;
import expander.io.converters.FloatMatrixConverter;
import expander.io.converters.GradientColorMethodConverter;
import expander.io.converters.LargeArrayConverter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Loading data into a session through MainData (organisms from ./organisms.txt), writing it back,
 * and saving/restoring the session with XStream.
 */
public class MainDataTest {

	/**
	 * Relative to the working directory, so the tests must run from the project root, where
	 * ./organisms.txt is also read.
	 */
	private static final String RES = "src/test/resources/";

	/**
	 * Loads study.txt with its probe-to-gene conversion file. MainData writes the key it stores
	 * the study under into inName, and getStudy expects that key afterwards.
	 */
	private static MainData loadStudy(StringBuffer inName) {
		MainData md = new MainData("./organisms.txt", "human");
		assertTrue(md.loadStudy(1, 2, "study", null, RES + "study.txt", RES + "study_conv.txt", "human", null, null,
				inName, Float.NEGATIVE_INFINITY, false, false));
		return md;
	}

	/**
	 * Rows are probes and columns are conditions, and blank cells read as NaN. p1 and p2 both
	 * convert to gene 7157, so getProbeIDsForGene returns both, while p4 has no gene id. The
	 * round-trip test calls this only after undoing its filter.
	 */
	private static void assertStudy(PreprocGEData inStudy) {
		assertArrayEquals(new String[]{"ctrl1", "ctrl2", "treat1", "treat2"}, inStudy.getConditionTitles());
		assertEquals(Arrays.asList("p1", "p2", "p3", "p4"), inStudy.getProbeIds());
		assertArrayEquals(new float[]{1.5f, 2f, -0.25f, Float.NaN}, inStudy.getDataRow(0), 0f);
		assertArrayEquals(new float[]{3f, Float.NaN, 4.5f, 5f}, inStudy.getDataRow(1), 0f);
		assertTrue(inStudy.containsMissingVals());
		assertEquals("7157", inStudy.getGeneId(1));
		assertNull(inStudy.getGeneId(3));
		assertEquals("TP53", inStudy.getSymbol(1));
		assertArrayEquals(new String[]{"p1", "p2"}, inStudy.getProbeIDsForGene("7157"));
		assertArrayEquals(new String[]{"ctrl1", "ctrl2"}, inStudy.getConditionsInSeries("control"));
	}

	/**
	 * Writing the study back must reproduce study.txt byte for byte, so any change to
	 * writeDataIntoFile's output format breaks this test. The first study loaded under the name
	 * "study" gets the key "study 1".
	 */
	@Test
	public void loadsStudyAndWritesItBack() throws Exception {
		StringBuffer name = new StringBuffer();
		MainData md = loadStudy(name);
		assertEquals("study 1", name.toString());
		assertStudy(md.getStudy(name.toString()));
		// target may not exist yet, and the write would fail without it.
		new File("target").mkdirs();
		assertTrue(md.writeDataIntoFile("target/study_out.txt", name.toString(), false, true));
		assertEquals(Files.readString(Paths.get(RES + "study.txt")), Files.readString(Paths.get("target/study_out.txt")));
	}

	@Test
	public void studyLoadInfoKeepsParsingSettings() {
		// A config with non-default values must come back unchanged through StudyLoadInfo's
		// toString and parseLoadInfo. A null conversion path must come back as null.
		ParsingConfig conf = new ParsingConfig(" ", 2, 4, 3, 2, -1, new String[]{"call", "flag"}, 2, true);
		StudyLoadInfo info = StudyLoadInfo.parseLoadInfo(new StudyLoadInfo("a.txt", null, "human", 1, 2, conf).toString());
		assertEquals(conf.toString(), info.getParsConf().toString());
		assertNull(info.getConvFilePath());
		// The default config must round trip as well: tab delimiter, no forbidden column-name
		// strings, data from column 3.
		ParsingConfig tab = StudyLoadInfo.parseLoadInfo(new StudyLoadInfo("a.txt", "c.txt", "human", 1, 2, new ParsingConfig()).toString()).getParsConf();
		assertEquals("\t", tab.delimiter);
		assertEquals(0, tab.forbiddenStrsInColNames.length);
		assertEquals(3, tab.firstDataColNum);
	}

	/**
	 * The exported line for gene 7157 takes its symbol and both probes from the study passed to
	 * FuncAnalSol. The category's p-value of 0.01 lies under the 0.05 threshold set in input.
	 */
	@Test
	public void enrichmentExportListsTheGenesProbes() throws Exception {
		StringBuffer name = new StringBuffer();
		MainData md = loadStudy(name);
		SimpleIOStorage input = new SimpleIOStorage();
		input.setParamVal("Threshold p-value", 0.05f);
		EnrichmentResult res = new EnrichmentResult();
		res.addEnrichment("apoptosis", 0.01f, 3f, new HashSet<String>(Arrays.asList("7157")));
		ArrayList<EnrichmentResult> list = new ArrayList<EnrichmentResult>(Arrays.asList(res));
		FuncAnalSol sol = new FuncAnalSol("GO", null, input, new String[]{"apoptosis"}, list, md.getStudy(name.toString()));
		assertTrue(sol.exportToFile("target/enrichment.txt"));
		assertTrue(Files.readString(Paths.get("target/enrichment.txt")).contains("Gene_ID=7157\t Gene_Symbol=TP53\t Probe_IDs=[p1, p2]\n"));
	}

	/**
	 * Each bad input must make its loader return false and leave a readable reason in getErrMsg.
	 */
	@Test
	public void badFilesGiveMessages() throws Exception {
		MainData md = new MainData("./organisms.txt", "human");
		StringBuffer name = new StringBuffer();
		assertFalse(md.loadStudy(1, 2, "none", null, "target/no_such_file.txt", null, "human", null, null, name, Float.NEGATIVE_INFINITY, false, false));
		assertTrue(md.getErrMsg(), md.getErrMsg().contains("File not found"));
		new File("target").mkdirs();
		Files.writeString(Paths.get("target/bad_value.txt"), "ID\tSymbol\tc1\np1\tA\t1.0\np2\tB\tx1\n");
		assertFalse(md.loadStudy(1, 2, "bad", null, "target/bad_value.txt", null, "human", null, null, name, Float.NEGATIVE_INFINITY, false, false));
		assertTrue(md.getErrMsg(), md.getErrMsg().contains("\"x1\" in line 3"));
		Files.writeString(Paths.get("target/dup_id.txt"), "ID\tSymbol\tc1\np1\tA\t1.0\np1\tB\t2.0\n");
		assertFalse(md.loadStudy(1, 2, "dup", null, "target/dup_id.txt", null, "human", null, null, name, Float.NEGATIVE_INFINITY, false, false));
		assertTrue(md.getErrMsg(), md.getErrMsg().contains("p1 appears twice"));
		// The data file here is valid, so only the missing conversion file makes this load fail.
		assertFalse(md.loadStudy(1, 2, "conv", null, RES + "study.txt", "target/no_such_conv.txt", "human", null, null, name, Float.NEGATIVE_INFINITY, false, false));
		assertTrue(md.getErrMsg(), md.getErrMsg().contains("conversion file"));
		// The duplicate-id file is reused here as a malformed similarity matrix.
		assertFalse(md.loadSimilarityMatrix("sim", "human", "target/dup_id.txt", CompressionType.UNCOMPRESSED));
		assertFalse(md.loadInteractionsMap("target/no_such.sif", CompressionType.UNCOMPRESSED, null));
		// No study loaded, so the name buffer was never filled.
		assertEquals("", name.toString());
	}

	/**
	 * sets.txt holds two sets, reachable by name ("repair") and by index. The similarity matrix is
	 * square, so its condition titles are the probe ids, and row p3, column 1 holds -0.3. Of
	 * network.sif's four interactions, two are protein-protein and one is genetic lethal.
	 */
	@Test
	public void loadsGeneSetsSimilarityAndNetwork() {
		MainData md = new MainData("./organisms.txt", "human");
		StringBuffer key = new StringBuffer();
		assertTrue(md.loadGeneSets("sets", RES + "sets.txt", null, "human", null, key));
		GeneSetsContainer sets = (GeneSetsContainer) md.getSolution(key.toString());
		assertEquals(2, sets.countSets());
		assertEquals(Arrays.asList("672", "675"), sets.getSet("repair").getGeneIds());
		assertEquals("BRCA2", sets.getSet(1).getGeneSymbol("675"));

		assertTrue(md.loadSimilarityMatrix("sim", "human", RES + "similarity.txt", CompressionType.UNCOMPRESSED));
		SimilarityMatrix sim = md.getSimMatrix("sim");
		assertArrayEquals(new String[]{"p1", "p2", "p3"}, sim.getConditionTitles());
		assertEquals(-0.3f, sim.getFloatValue(sim.getProbeIndex("p3"), 1), 0f);
		assertTrue(sim.containsMissingVals());

		assertTrue(md.loadInteractionsMap(RES + "network.sif", CompressionType.UNCOMPRESSED, null));
		InteractionMap net = md.getInteractionsMap();
		assertEquals(5, net.sizeInteractors());
		assertEquals(4, net.sizeInteractions());
		assertEquals(2, net.sizeInteractions(InteractionType.PROTEIN_PROTEIN));
		assertEquals(1, net.sizeInteractions(InteractionType.GENETIC_LETHAL));
	}

	/** Removing one gene-sets solution keeps the other listed. */
	@Test
	public void removingGeneSetsKeepsTheOthers() {
		MainData md = new MainData("./organisms.txt", "human");
		StringBuffer first = new StringBuffer();
		StringBuffer second = new StringBuffer();
		assertTrue(md.loadGeneSets("sets", RES + "sets.txt", null, "human", null, first));
		assertTrue(md.loadGeneSets("more", RES + "sets.txt", null, "human", null, second));
		assertTrue(md.removeSolution(first.toString()));
		// Both sets come from the same file, so only their keys tell them apart when the first is
		// removed.
		assertEquals(Arrays.asList(md.getSolution(second.toString())), md.getAllStudySols(null));
	}

	/**
	 * The filter keeps p4, p1 and p2 in that order, so after the round trip row 1 holds p1's data
	 * and row 2 (p2) maps to gene 7157. resetPreproc then restores the original four probes, which
	 * assertStudy checks.
	 */
	@Test
	public void sessionSurvivesXStreamRoundTrip() {
		StringBuffer name = new StringBuffer();
		MainData md = loadStudy(name);
		StringBuffer key = new StringBuffer();
		assertTrue(md.loadGeneSets("sets", RES + "sets.txt", null, "human", null, key));
		assertTrue(md.loadSimilarityMatrix("sim", "human", RES + "similarity.txt", CompressionType.UNCOMPRESSED));
		assertTrue(md.loadInteractionsMap(RES + "network.sif", CompressionType.UNCOMPRESSED, null));
		PreprocGEData study = md.getStudy(name.toString());
		assertTrue(study.applyPreprocOp(new FilterSol(5, "filter", null, null, new ArrayList<String>(Arrays.asList("p4", "p1", "p2")))));

		XStream xs = new XStream();
		// XStream refuses to deserialise types outside its allow list, so every package whose
		// classes appear in the session must be allowed here.
		xs.allowTypesByWildcard(new String[]{"expander.**", "edu.tau.compbio.**"});
		// Converters are registered before toXML because this one instance both writes and reads
		// the XML, and the two directions must use the same format.
		xs.registerConverter(new LargeArrayConverter());
		xs.registerConverter(new FloatMatrixConverter());
		xs.registerConverter(new GradientColorMethodConverter());
		xs.registerConverter(new ClustSolConverter(xs.getConverterLookup()));
		xs.registerConverter(new EnrichmentSolConverter(xs.getConverterLookup(), null));
		MainData back = (MainData) xs.fromXML(xs.toXML(md));
		// Parts not carried in the XML must be rebuilt before use. On failure the reason in
		// getErrMsg becomes the assertion message.
		assertTrue(back.getErrMsg(), back.refreshTransientComps());

		PreprocGEData restored = back.getStudy(name.toString());
		assertEquals(Arrays.asList("p4", "p1", "p2"), restored.getProbeIds());
		assertArrayEquals(new float[]{1.5f, 2f, -0.25f, Float.NaN}, restored.getDataRow(1), 0f);
		assertEquals("7157", restored.getGeneId(2));
		assertEquals(1, restored.getPreprocSols().size());
		restored.resetPreproc();
		assertStudy(restored);
		assertEquals(2, ((GeneSetsContainer) back.getSolution(key.toString())).countSets());
		// Organism info must be restored as well, with Entrez first among the gene database URLs.
		assertEquals("Entrez", back.getOrgInfo().getGeneDBURLs().getOrderedKeys().get(0));
		assertEquals(0.8f, back.getSimMatrix("sim").getFloatValue(0, 1), 0f);
		assertEquals(4, back.getInteractionsMap().sizeInteractions());
	}
}
