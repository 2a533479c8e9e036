package expander;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.math.VecCalc;

import expander.ds.PreprocGEData;
import expander.operations.FoldChangeFilterOp;
import expander.operations.NonLinearBaselineNormOp;
import expander.operations.ProbeMergeByGenesOp.MergeType;
import expander.operations.RowsStandOp;
import expander.util.ConstStrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;

/**
 * Preprocessing through Engine on the active study: each step changes the preprocessed data as its op
 * says, and undo gives back the state before it.
 */
public class PreprocessingTest {

	@Rule
	public Fixtures.Folder tmp = new Fixtures.Folder();

	/** Six probes of three genes (p1, p2: 7157; p3, p4: 672; p5, p6: 60) in four conditions. */
	public static final String[] STUDY = {"ID\tc1\tc2\tc3\tc4", "p1\t1\t2\t4\t8", "p2\t2\t2\t2\t2", "p3\t10\t5\t20\t30",
			"p4\t3\t6\t3\t6", "p5\t4\t1\t16\t2", "p6\t7\t8\t9\t10"};
	public static final String[] CONV = {"p1\t7157", "p2\t7157", "p3\t672", "p4\t672", "p5\t60", "p6\t60"};

	private Engine engine = new Engine("./organisms.txt", null);

	/** Loads the lines (ID, values; with calls after each value if inDetCalls) as the active study. */
	private PreprocGEData load(int inType, boolean inDetCalls, String... inLines) throws Exception {
		ParsingConfig conf = new ParsingConfig();
		conf.firstDataColNum = 2;
		conf.geneSymbolColNum = -1;
		conf.detectionCalls = inDetCalls;
		engine.setMessageMoover(Fixtures.answering(true));
		assertEquals(engine.getErrMsg(), 0, engine.loadStudy(inType, 2, "s", null, tmp.write("s.txt", inLines).getPath(),
				tmp.write("conv.txt", CONV).getPath(), "human", null, conf, Float.NEGATIVE_INFINITY, false, 0, 0, inDetCalls));
		return study();
	}

	private PreprocGEData study() {
		return engine.getMainData().getStudy(engine.getActiveStudyName());
	}

	private float[][] rows() {
		float[][] res = new float[study().sizeProbes()][];
		for (int i = 0; i < res.length; i++)
			res[i] = study().getDataRow(i).clone();
		return res;
	}

	private List<String> probes() {
		return new ArrayList<String>(study().getProbeIds());
	}

	/** Values below the floor become the floor; undo gives the loaded values back. */
	@Test
	public void flooring() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.floorData(3));
		assertArrayEquals(new float[]{3, 3, 4, 8}, study().getDataRow(0), 0);
		assertArrayEquals(new float[]{4, 3, 16, 3}, study().getDataRow(4), 0);
		assertTrue(engine.undoRecentPreprocOp());
		assertArrayEquals(new float[]{1, 2, 4, 8}, study().getDataRow(0), 0);
		assertFalse(study().isPreprocessed());
	}

	/** Log2 of every value; the study is then in log scale. */
	@Test
	public void logScale() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.logData());
		assertArrayEquals(new float[]{0, 1, 2, 3}, study().getDataRow(0), 1e-6f);
		assertEquals(1, study().getDataScale());
	}

	/** The probes changing 4-fold against c1 in at least one condition (p1: 8/1, p5: 16/4), then in log scale. */
	@Test
	public void foldChangeFilter() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.filterByFoldChange(4, 1, "c1"));
		assertEquals(Arrays.asList("p1", "p5"), probes());
		assertTrue(engine.undoRecentPreprocOp());
		// against the reference value, 1 on original values: 10-fold in 2 conditions only p3 (10, 20, 30)
		assertTrue(engine.getErrMsg(), engine.filterByFoldChange(10, 2, FoldChangeFilterOp.CDNA_REF));
		assertEquals(Arrays.asList("p3"), probes());
		assertTrue(engine.undoRecentPreprocOp());
		// against each row's minimum, in 2 conditions: p1 (4, 8 to 1), p3 (20, 30 to 5), p5 (4, 16 to 1); log2 data by differences
		assertTrue(engine.logData());
		assertTrue(engine.getErrMsg(), engine.filterByFoldChange(4, 2, FoldChangeFilterOp.MIN_VAL));
		assertEquals(Arrays.asList("p1", "p3", "p5"), probes());
	}

	/**
	 * The two probes of highest coefficient of variation, highest first (p5 1.21, p1 0.83, p3
	 * 0.68); in log scale the probe of highest variance (q2: 2, 6, 2, 6), not q1 (about 0).
	 */
	@Test
	public void variationFilter() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.filterByVariation(2));
		assertEquals(Arrays.asList("p5", "p1"), probes());
		assertArrayEquals(new float[]{4, 1, 16, 2}, study().getDataRow(0), 0);
		load(1, false, "ID\tc1\tc2\tc3\tc4", "q1\t1\t1.1\t1\t1.05", "q2\t4\t64\t4\t64");
		assertTrue(engine.logData());
		assertTrue(engine.filterByVariation(1));
		assertEquals(Arrays.asList("q2"), probes());
	}

	/**
	 * Probes with 'P' in at least two conditions, also after a filter has changed the rows; refused after a merge by gene.
	 * The calls' fractions of each condition follow a reorder (c2 first: P 2, M 1, A 1 of 4).
	 */
	@Test
	public void detectionCallsFilter() throws Exception {
		String[] calls = {"ID\tc1\tc1 call\tc2\tc2 call\tc3\tc3 call", "q1\t1\tP\t2\tP\t3\tA", "q2\t5\tA\t5\tA\t6\tP",
				"q3\t1\tP\t9\tM\t1\tP", "q4\t2\tP\t2\tP\t2\tP"};
		load(1, true, calls);
		assertTrue(engine.getErrMsg(), engine.filterByDetectionCalls(2));
		assertEquals(Arrays.asList("q1", "q3", "q4"), probes());
		assertTrue(engine.undoRecentPreprocOp());
		assertTrue(engine.filterByVariation(3));
		assertEquals(Arrays.asList("q3", "q1", "q2"), probes());
		assertTrue(engine.getErrMsg(), engine.filterByDetectionCalls(2));
		assertEquals(Arrays.asList("q3", "q1"), probes());
		load(1, true, "ID\tc1\tc1 call\tc2\tc2 call", "p1\t1\tP\t2\tP", "p2\t5\tA\t5\tP");
		assertTrue(engine.mergeProbesByGenes(MergeType.AVERAGE_CUR.ordinal()));
		assertFalse(engine.filterByDetectionCalls(1));
		assertEquals("Merged probes have no detection calls", engine.getErrMsg());
		load(1, true, calls);
		assertTrue(engine.reorderConditions(new ArrayList<String>(Arrays.asList("c2", "c1", "c3"))));
		study().updateDetectionCallsPercents();
		assertArrayEquals(new float[]{0.5f, 0.25f, 0.25f}, study().getDetCallsCondStat()[0], 1e-6f);
	}

	/** The probes of the genes listed in a file. */
	@Test
	public void filterFromFile() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.filterProbesFromFile(tmp.write("genes.txt", "672", "", "9999").getPath(), 1));
		assertEquals(Arrays.asList("p3", "p4"), probes());
	}

	/** The conditions kept, in the order given. */
	@Test
	public void conditionSubset() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.filterConditions(new String[][]{{"c3", "c1"}}));
		assertArrayEquals(new String[]{"c3", "c1"}, engine.getCondTitles());
		assertArrayEquals(new float[]{4, 1}, study().getDataRow(0), 0);
	}

	/** c2 and c4 become their mean, in c2's place, also listed c4 first (as the dialog lists them by series). */
	@Test
	public void mergeConditions() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.mergeConditions(new String[]{"c2", "c4"}, "c2+c4"));
		assertArrayEquals(new String[]{"c1", "c2+c4", "c3"}, engine.getCondTitles());
		assertArrayEquals(new float[]{10, 17.5f, 20}, study().getDataRow(2), 0);
		assertTrue(engine.undoRecentPreprocOp());
		assertTrue(engine.mergeConditions(new String[]{"c4", "c2"}, "c4+c2"));
		assertArrayEquals(new String[]{"c1", "c4+c2", "c3"}, engine.getCondTitles());
		assertArrayEquals(new float[]{10, 17.5f, 20}, study().getDataRow(2), 0);
	}

	/** The conditions in the new order. */
	@Test
	public void reorderConditions() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.reorderConditions(new ArrayList<String>(Arrays.asList("c4", "c2", "c3", "c1"))));
		assertArrayEquals(new String[]{"c4", "c2", "c3", "c1"}, engine.getCondTitles());
		assertArrayEquals(new float[]{30, 5, 20, 10}, study().getDataRow(2), 0);
	}

	/** c2..c4 divided by c1 (linear data), then, in log scale, c1 minus c4; the data become relative. */
	@Test
	public void divideByBase() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.divideByBase(new String[]{"c1"}, new String[][]{{"c2", "c3", "c4"}}));
		assertArrayEquals(new float[]{10, 0.5f, 2, 3}, study().getDataRow(2), 1e-6f);
		assertEquals(0, study().getExpDataType());
		assertTrue(engine.undoRecentPreprocOp());
		assertTrue(engine.logData());
		assertTrue(engine.divideByBase(new String[]{"c4"}, new String[][]{{"c1"}}));
		assertArrayEquals(new float[]{-3, 1, 2, 3}, study().getDataRow(0), 1e-6f);
	}

	/** Every column gets the same distribution, the mean of the sorted columns; each keeps its order. */
	@Test
	public void quantileNormalization() throws Exception {
		Random rnd = new Random(3);
		String[] lines = new String[51];
		lines[0] = "ID\tc1\tc2\tc3\tc4";
		float[][] orig = new float[50][4];
		for (int i = 0; i < 50; i++) {
			lines[i + 1] = "r" + i;
			for (int j = 0; j < 4; j++) {
				orig[i][j] = (float)Math.exp(rnd.nextGaussian() + j);
				lines[i + 1] += "\t" + orig[i][j];
			}
		}
		load(1, false, lines);
		float[][] sortedOrig = new float[4][];
		for (int j = 0; j < 4; j++) {
			sortedOrig[j] = study().getDataColumn(j);
			Arrays.sort(sortedOrig[j]);
		}
		assertTrue(engine.getErrMsg(), engine.quantileNormalize());
		float[] ref = study().getDataColumn(0);
		Arrays.sort(ref);
		for (int k = 0; k < 50; k++)
			assertEquals((sortedOrig[0][k] + sortedOrig[1][k] + sortedOrig[2][k] + sortedOrig[3][k]) / 4, ref[k], 1e-4f * ref[k]);
		for (int j = 1; j < 4; j++) {
			float[] col = study().getDataColumn(j);
			Arrays.sort(col);
			assertArrayEquals(ref, col, 0);
		}
		for (int i = 0; i < 50; i++)
			for (int j = 0; j < 4; j++)
				assertEquals(Arrays.binarySearch(sortedOrig[j], orig[i][j]), Arrays.binarySearch(ref, study().getDataRow(i)[j]));
	}

	/** Columns that are monotone transforms of c1 are brought onto c1 (or onto the rows' mean). */
	@Test
	public void nonLinearBaselineNormalization() throws Exception {
		Random rnd = new Random(5);
		String[] lines = new String[301];
		lines[0] = "ID\tc1\tc2\tc3";
		for (int i = 0; i < 300; i++) {
			float x = 1 + 99 * rnd.nextFloat();
			lines[i + 1] = "r" + i + "\t" + x + "\t" + (2 * x + 5) + "\t" + (x + 0.004f * x * x);
		}
		load(1, false, lines);
		float[] c1 = study().getDataColumn(0);
		assertTrue(engine.getErrMsg(), engine.normalizeNonLinearBaseline("c1", NonLinearBaselineNormOp.ALL_PROBES));
		assertArrayEquals(c1, study().getDataColumn(0), 0);
		assertArrayEquals(c1, study().getDataColumn(1), 1e-3f);
		for (int i = 0; i < 300; i++)
			assertEquals(c1[i], study().getDataRow(i)[2], 0.5f);
		assertTrue(engine.undoRecentPreprocOp());
		assertTrue(engine.getErrMsg(), engine.normalizeNonLinearBaseline(NonLinearBaselineNormOp.MEAN_VAL_AS_BASELINE,
				NonLinearBaselineNormOp.RANK_INVARIANT_PROBES));
		for (int i = 0; i < 300; i++) {
			float[] row = study().getDataRow(i);
			assertEquals(row[0], row[1], 0.5f);
			assertEquals(row[0], row[2], 0.5f);
		}
	}

	/** Each row to mean 0 and standard deviation 1, or to norm 1; a flat row becomes 0. */
	@Test
	public void standardization() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.standardizeRows(RowsStandOp.MEAN_0_STD_1));
		for (int i = 0; i < 6; i++) {
			float[] row = study().getDataRow(i);
			assertEquals(0, VecCalc.average(row), 1e-6f);
			assertEquals(i == 1 ? 0 : 1, VecCalc.calcStd(row), 1e-6f);
		}
		assertEquals((1 - 3.75f) / 3.0957f, study().getDataRow(0)[0], 1e-4f);
		assertTrue(engine.undoRecentPreprocOp());
		assertTrue(engine.standardizeRows(RowsStandOp.FIXED_NORM));
		assertArrayEquals(new float[]{0.5f, 0.5f, 0.5f, 0.5f}, study().getDataRow(1), 1e-6f);
	}

	/** One row a gene, the mean of its probes. */
	@Test
	public void mergeProbesByGene() throws Exception {
		load(1, false, STUDY);
		assertTrue(engine.getErrMsg(), engine.mergeProbesByGenes(MergeType.AVERAGE_CUR.ordinal()));
		assertEquals(Arrays.asList("7157", "672", "60"), probes());
		assertArrayEquals(new float[]{1.5f, 2, 3, 5}, study().getDataRow(0), 0);
		assertArrayEquals(new float[]{6.5f, 5.5f, 11.5f, 18}, study().getDataRow(1), 0);
	}

	/** Each undo gives back the state before the last step, quantile normalization (kept without its matrix) included. */
	@Test
	public void undoStepByStep() throws Exception {
		load(1, false, STUDY);
		List<float[][]> states = new ArrayList<float[][]>();
		states.add(rows());
		assertTrue(engine.floorData(2));
		states.add(rows());
		assertTrue(engine.quantileNormalize());
		states.add(rows());
		assertTrue(engine.filterByVariation(4));
		states.add(rows());
		assertTrue(engine.logData());
		for (int i = states.size() - 1; i >= 0; i--) {
			assertTrue(engine.getErrMsg(), engine.undoRecentPreprocOp());
			assertArrayEquals(states.get(i), rows());
		}
		assertFalse(engine.undoRecentPreprocOp());
		assertEquals("No preprocessing step to undo", engine.getErrMsg());
	}

	/** What the steps refuse: non-positive values to log, a study without calls or of relative values, bad names, zero divisors. */
	@Test
	public void refusals() throws Exception {
		load(0, false, "ID\tc1\tc2", "p1\t0\t1", "p2\t2\t3");
		assertFalse(engine.logData());
		assertEquals(ConstStrs.LOG_OP_ON_NON_POSITIVE_VALS_ERR_MSG, engine.getErrMsg());
		assertFalse(engine.filterByDetectionCalls(1));
		assertEquals(ConstStrs.DETECTION_CALLS_HAVE_NOT_BEEN_LOADED, engine.getErrMsg());
		assertFalse(engine.quantileNormalize());
		assertEquals(ConstStrs.CANNOT_APPLY_NORM_ON_RELATIVE_DATA, engine.getErrMsg());
		assertFalse(engine.mergeConditions(new String[]{"c1", "c9"}, "m"));
		assertEquals("Cannot find condition c9 in data.", engine.getErrMsg());
		assertFalse(engine.divideByBase(new String[]{"c1"}, new String[][]{{"c2"}}));
		assertEquals("Cannot divide by zero (row=1 col=1)", engine.getErrMsg());
		assertFalse(engine.filterConditions(new String[][]{{}}));
		assertEquals("Conditions Filter: invalid value for \"Remaining conditions\": []", engine.getErrMsg());
		assertFalse(engine.filterByFoldChange(2, 1, "c9"));
		assertFalse(engine.filterByVariation(0));
		assertFalse(study().isPreprocessed());
	}
}
