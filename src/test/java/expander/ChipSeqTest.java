/*
 * Tests the ChIP-seq and CEL-file jobs of Engine against a local HTTP server of genome files.
 * Before each test, start copies the chromosome 8 and 17 sequences and the annotation tables into
 * a temporary root, serves them on a free port and gives a fresh Engine an organisms file pointed
 * at that port. After each test, stop shuts the server and removes what the jobs wrote under
 * organisms/human. Most tests call loadPeaks first, which downloads the annotation and loads the
 * peak file, and some also add the generated study and its CLICK clusters before running the job
 * under test.
 */
package expander;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import edu.tau.compbio.ds.ChipSeqPeakData;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.OutputUtilities;

import expander.ds.ChipSeqData;
import expander.ds.ClusteringSol;
import expander.ds.EnrichmentSol;
import expander.ds.PreprocGEData;
import expander.operations.GeneSetsOp;
import expander.operations.PreprocCelFilesOp.ChipType;
import expander.util.Constants;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.OrgDataServer;

/**
 * The ChIP-seq jobs on the stand-in server's small hg19 genome and a peak file near six
 * genes, and the CEL-file preprocessing of a tiny chip, through Engine.
 */
public class ChipSeqTest {

	/**
	 * Root of the served files, relative to the working directory.
	 */
	private static final String GENOMES = "stubs/orgdata/genomes/";
	private static final String ENSEMBL = "pub/release-75/fasta/homo_sapiens/dna/";
	private static final String REF = "organisms/human/refGenome/hg19/";
	private static final String PEAKS = "src/test/resources/peaks.bed";
	/** Entrez IDs of the genes near the planted peaks: TP53, BRCA1, MYC, EGFR, PTEN, KRAS. */
	private static final List<String> TARGETS = Arrays.asList("7157", "672", "4609", "1956", "5728", "3845");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	/**
	 * Whether organisms/human existed before the test, which decides how much stop deletes.
	 */
	private boolean hadHuman;
	private Engine engine;

	/** The stand-in server's hg19 genome data, the sequences of chromosomes 8 and 17 only (so the download is short), in the folder. */
	public static File genomeData(File inDir) throws Exception {
		File seqDir = new File(inDir, "genomes/" + ENSEMBL);
		seqDir.mkdirs();
		ArrayList<String> sums = new ArrayList<String>();
		// Field 2 of each space-separated CHECKSUMS line is the file name; only the lines of
		// chromosome 8 or 17 files are kept, and only those files are copied.
		for (String line : Files.readAllLines(new File(GENOMES + ENSEMBL + "CHECKSUMS").toPath())) {
			String file = line.split(" ")[2];
			if (file.matches(".*\\.chromosome\\.(8|17)\\.fa\\.gz")) {
				sums.add(line);
				Files.copy(new File(GENOMES + ENSEMBL + file).toPath(), new File(seqDir, file).toPath());
			}
		}
		// The trimmed CHECKSUMS lists exactly the copied files.
		Files.write(new File(seqDir, "CHECKSUMS").toPath(), sums);
		File annot = new File(inDir, "genomes/goldenPath/hg19/database");
		annot.mkdirs();
		for (File f : new File(GENOMES + "goldenPath/hg19/database").listFiles())
			Files.copy(f.toPath(), new File(annot, f.getName()).toPath());
		// The folder becomes the server's root.
		return inDir;
	}

	/** Writes the organism's 25 genes in 6 conditions: the six targets and GAPDH and ACTB rise, the others fall or swing. */
	public static File writeStudy(File inFile) throws Exception {
		String[] genes = {"7157", "672", "4609", "1956", "5728", "3845", "2597", "60", "1", "2", "9", "10", "12", "13", "14", "15", "16",
				"18", "19", "25", "28", "324", "675", "5290", "7422"};
		float[][] pats = {{1, 2, 3, 4, 5, 6}, {6, 5, 4, 3, 2, 1}, {3, 5, 1, 5, 1, 3}};
		StringBuilder text = new StringBuilder("ID\tSymbol\tc1\tc2\tc3\tc4\tc5\tc6\n");
		Random rnd = new Random(16);
		for (int i = 0; i < genes.length; i++) {
			text.append(genes[i]).append("\t-");
			// The pattern depends on position: genes 0 to 7 rise, 8 to 16 fall and 17 to 24 swing,
			// so index 8, ID "1", falls.
			for (float v : pats[i < 8 ? 0 : i < 17 ? 1 : 2])
				text.append('\t').append(String.format("%.3f", v + 0.2 * rnd.nextGaussian()));
			text.append('\n');
		}
		Files.write(inFile.toPath(), text.toString().getBytes("UTF-8"));
		return inFile;
	}

	/** A server of the genome data and an engine whose organisms use it. */
	@Before
	public void start() throws Exception {
		hadHuman = new File("organisms/human").exists();
		// Started on port 0; the port actually bound is read back from the server's address.
		server = OrgDataServer.start(0, genomeData(tmp.newFolder("orgdata")));
		File orgs = new File(tmp.getRoot(), "organisms.txt");
		// The shared organisms file is copied with its localhost:18080 addresses rewritten to that
		// port, and the original is left as it was.
		Files.write(orgs.toPath(), new String(Files.readAllBytes(new File("organisms.txt").toPath()), "UTF-8")
				.replace("localhost:18080", "localhost:" + server.getAddress().getPort()).getBytes("UTF-8"));
		engine = new Engine(orgs.getPath(), "human");
		engine.setMessageMoover(Fixtures.answering(false));
	}

	@After
	public void stop() {
		server.stop(0);
		// If organisms/human existed, only its refGenome is removed; otherwise the whole folder
		// the test created is deleted.
		OutputUtilities.deleteDir(new File(hadHuman ? "organisms/human/refGenome" : "organisms/human"));
	}

	/** The peaks load tied to their nearest genes, the targets and their regions. */
	@Test
	public void peaksLoadWithTheirGenesAndRegions() throws Exception {
		ChipSeqData chip = loadPeaks();
		// The genes come in TARGETS order.
		assertEquals(TARGETS, chip.getSet(0).getGeneIds());
		assertEquals("the peak table's symbols", "MYC", chip.getSet(0).getGeneSymbol("4609"));
		// 5'UTR BRCA1, 3'UTR KRAS, exon MYC, intron EGFR, upstream TP53 and PTEN; two peaks without a target
		assertArrayEquals(new int[]{1, 1, 1, 1, 2, 0, 2}, chip.getDistributions());
		List<ChipSeqPeakData> peaks = chip.getChipSeqPeaks().getChipList();
		// The file holds eight peaks, but only 7 hits are counted below, and two records are
		// reported skipped.
		assertEquals(8, peaks.size());
		String session = tmp.getRoot() + "/chip.zip";
		// The session is saved to a zip and opened by a fresh engine that uses the shared
		// organisms file.
		assertTrue(engine.getErrMsg(), engine.saveSession(session));
		Engine reopened = new Engine("./organisms.txt", null);
		assertTrue(reopened.getErrMsg(), reopened.openSession(session, null, null));
		// After reopening, the peak list and the hit count come back empty, while the gene set
		// survives.
		ChipSeqData back = (ChipSeqData)reopened.getMainData().getSolution("no study assoc", 46);
		assertEquals(TARGETS, back.getSet(0).getGeneIds());
		assertEquals(0, back.getChipSeqPeaks().getChipList().size());
		assertEquals(0, back.getTotalHits());
		ChipSeqPeakData tp53 = peaks.get(0), far = peaks.get(6);
		assertEquals(17, tp53.getChrNum());
		assertEquals(Arrays.asList("NM_000546"), tp53.getAssociatedGenesToPeak());
		assertEquals(Arrays.asList(-39), tp53.getDisFromTss());
		// the peak beyond A2M's range is tied to it as intergenic; the one on chromosome 1 has no gene near
		assertEquals(Arrays.asList("NM_000014"), far.getAssociatedGenesToPeak());
		assertEquals(Arrays.asList(6), far.getRegion());
		// The transcript ID maps to gene ID 2.
		assertEquals("2", chip.getMapUcsc2GeneId().get("NM_000014"));
		assertTrue(peaks.get(7).getAssociatedGenesToPeak().isEmpty());
		assertEquals(7, chip.getTotalHits());
		assertTrue(chip.getOpInfo().contains("Number of skipped records: 2"));
	}

	/** The sequences download as .2bit files that the fetch reads back to the genome's bases. */
	@Test
	public void downloadedGenomeIsFetchedAroundPeaks() throws Exception {
		loadPeaks();
		// Started before the download, which asks about disk space and waits for an answer.
		Thread yes = confirmer();
		assertTrue(engine.getErrMsg(), engine.downloadChipSeqData("human", "hg19", "75", false, true));
		// Waits at most a second for the clicker to finish.
		yes.join(1000);
		// Sorted because File.list gives no order.
		assertEquals(Arrays.asList("chr17.2bit", "chr8.2bit"), Arrays.asList(new File(REF + "2bit").list()).stream().sorted().toList());
		File dir = tmp.newFolder("fetched");
		String all = dir + "/all.fa", targets = dir + "/targets.fa", bgs = dir + "/bg.fa";
		// peaks scored 800 or more: TP53, BRCA1 (chromosome 17), MYC (chromosome 8); 40 bases, backgrounds 1000 away
		assertTrue(engine.getErrMsg(), engine.fetchChipSeqSequences(all, targets, bgs, 40, 1000, 800, 10, false, true, 0, false));
		String chr8 = genome("8"), chr17 = genome("17");
		// Headers hold coordinates that count from 0 with the end excluded, matching substring on
		// the chromosome string; MYC's record comes first.
		assertEquals(Arrays.asList(">0_3 chr8:4390-4430", chr8.substring(4390, 4430), ">0_1 chr17:1030-1070",
				chr17.substring(1030, 1070), ">0_2 chr17:1780-1820", chr17.substring(1780, 1820)), Files.readAllLines(new File(targets).toPath()));
		List<String> bg = Files.readAllLines(new File(bgs).toPath());
		// Twelve lines: a header and a sequence for the upstream and the downstream window of each
		// of the three targets.
		assertEquals(12, bg.size());
		// TP53's upstream background lies in the chromosome's leading gap of N
		assertEquals(">1_1 chr17:10-50", bg.get(4));
		assertEquals("N".repeat(40), bg.get(5));
		// TP53's target 1030-1070 is centred on 1050, so its upstream window ends 1000 before that
		// at 50 and its downstream one starts 1000 after it at 2050.
		assertEquals(chr17.substring(2050, 2090), bg.get(bg.indexOf(">2_1 chr17:2050-2090") + 1));
		// 18 lines, that is 9 records: the 3 targets and their 6 backgrounds.
		assertEquals(18, Files.readAllLines(new File(all).toPath()).size());
	}

	/** The targets' change of expression lies in the top bin, enriched there. */
	@Test
	public void targetsExpressionDistribution() throws Exception {
		loadPeaks();
		loadStudy();
		// Five bins of the change from c1 to c6.
		double[][] res = engine.chipSeqDistrib("peaks", "c1", "c6", 5);
		assertNotNull(engine.getErrMsg(), res);
		// All six targets fall in the top bin.
		assertArrayEquals(new double[]{0, 0, 0, 0, 100}, res[0], 1e-9);
		// Of the 25 genes, 19 are not targets, and two of those (IDs 2597 and 60) rise, so 2/19 of
		// them, about 10.5%, sit in the top bin.
		assertEquals(100.0 * 2 / 19, res[1][4], 1e-9);
		// Row 2 is below 1e-3 in the top bin and exactly 1 in the bottom bin, where no target
		// falls.
		assertTrue(res[2][4] < 1e-3 && res[2][0] == 1);
		assertTrue(res[4][0] < 0.01);
	}

	/** Of the CLICK clusters of the study, the one of the rising genes (six targets of eight) is enriched for the targets. */
	@Test
	public void groupsEnrichedForTargets() throws Exception {
		ClusteringSol clust = clustersWithPeaks();
		StringBuffer resKey = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.chipSeqEnrichment(clust.getName(), false, "peaks", 0.05f, Constants.FDR_CORRECTION, 2,
				GeneSetsOp.BG_FROM_STUDY_RAW, null, resKey));
		List<EnrichmentResult> res = ((EnrichmentSol)engine.getMainData().getSolution(resKey.toString())).getEnrichments();
		for (int i = 0; i < clust.countSets(); i++) {
			// TP53's ID marks the cluster of the rising genes.
			boolean rising = clust.getSet(i).getGeneIds().contains("7157");
			assertEquals(rising, res.get(i).isEnriched("peaks"));
			// Only the rising cluster must reach a p-value below 0.001.
			assertTrue(!rising || res.get(i).getPValue("peaks") < 0.001);
		}
	}

	/** The group of the targets (CLICK cluster of the rising genes) keeps only them. */
	@Test
	public void groupsIntersectedWithTargets() throws Exception {
		String clust = clustersWithPeaks().getName();
		StringBuffer resKey = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.chipSeqIntersection(clust, "peaks", resKey));
		GeneSetsContainer res = (GeneSetsContainer)engine.getMainData().getSolution(resKey.toString());
		// The result is named after both inputs, and only the one cluster holding targets yields a
		// set.
		assertEquals(clust + " & peaks", res.getName());
		assertEquals(1, res.countSets());
		assertEquals(new java.util.HashSet<String>(TARGETS), new java.util.HashSet<String>(res.getSet(0).getGeneIds()));
	}

	/** Four CEL files of a tiny chip, its CDF file beside them, become a study of RMA (or GC-RMA) values (and detection calls). */
	@Test
	public void celFilesBecomeRmaStudy() throws Exception {
		File cel = tmp.newFolder("cel");
		// Copied so that the result file written beside them stays out of the resources.
		for (File f : new File("src/test/resources/cel").listFiles())
			Files.copy(f.toPath(), new File(cel, f.getName()).toPath());
		String res = cel + "/rma.txt";
		// 0 RMA, 1 GC-RMA
		for (int norm = 0; norm < 2; norm++) {
			// norm selects the method; false here asks for no detection calls.
			assertTrue(engine.getErrMsg(), engine.preprocCelFiles(cel.getPath(), res, "tiny" + norm, "human", ChipType._3PRIME_GE_CHIP, null, null, norm, false, null));
			// Studies are looked up by name prefix, since the session numbers them.
			PreprocGEData study = study("tiny" + norm);
			assertArrayEquals(new String[]{"ctrl1", "ctrl2", "treat1", "treat2"}, study.getConditionTitles());
			assertEquals(30, study.sizeProbes());
			// g1-g5 are planted eight times higher in the treated samples (the others go down a little
			// with the quantile normalization)
			for (int i = 0; i < 30; i++) {
				float[] v = study.getDataRow(i);
				// Mean of the treated pair minus mean of the controls.
				float change = (v[2] + v[3] - v[0] - v[1]) / 2;
				assertTrue(study.getProbeId(i) + " " + change, study.getProbeId(i).matches("g[1-5]_at") ? change > 1.5 : change < 0.5);
			}
			// The same files again, this time asking for detection calls, under a new name.
			assertTrue(engine.getErrMsg(), engine.preprocCelFiles(cel.getPath(), res, "calls" + norm, "human", ChipType._3PRIME_GE_CHIP, null, null, norm, true, null));
			// Four conditions again; each detection row has one letter per condition.
			PreprocGEData calls = study("calls" + norm);
			assertEquals(4, calls.sizeConditions());
			// the last four probe sets are absent (their PM as low as their MM)
			assertArrayEquals(new char[]{'A', 'A', 'A', 'A'}, calls.getDetectionRow(calls.getProbeIndex("g30_at")));
			assertArrayEquals(new char[]{'P', 'P', 'P', 'P'}, calls.getDetectionRow(calls.getProbeIndex("g1_at")));
		}
	}

	/** What stops a job: no reference genome data, no ChIP-seq data, an empty CEL folder, unknown names. */
	@Test
	public void errorPaths() throws Exception {
		StringBuffer key = new StringBuffer();
		// Before any download the gene positions are missing, so loading fails.
		assertFalse(engine.loadChipSeq("peaks", PEAKS, "human", "hg19", -200, 100, 1, "75", null, 1, 1000000, key));
		assertTrue(engine.getErrMsg(), engine.getErrMsg().contains("Failed reading the gene positions of the reference genome"));
		// Fetching with no peaks loaded fails too.
		assertFalse(engine.fetchChipSeqSequences("a", "t", "b", 40, 100, 0, 10, false, false, 0, false));
		assertEquals("No ChIP-seq data has been loaded.", engine.getErrMsg());
		// Only hg19 files are served, so hg38 fails at the download.
		assertFalse(engine.downloadChipSeqData("human", "hg38", "75", false, false));
		assertTrue(engine.getErrMsg(), engine.getErrMsg().startsWith("Failed downloading file from http://localhost:"));
		String empty = tmp.newFolder("empty").getPath();
		assertFalse(engine.preprocCelFiles(empty, empty + "/res.txt", "none", "human", ChipType._3PRIME_GE_CHIP, null, null, 0, false, null));
		assertTrue(engine.getErrMsg(), engine.getErrMsg().startsWith("CEL files preprocessing via external script failed."));
		assertFalse(engine.preprocCelFiles(empty, empty + "/res.txt", "none", "fly", ChipType.WHOLE_TRANSCRIPT_GE_CHIP, null, null, 0, false, null));
		assertEquals("This operation is not supported for Whole Transcript chips of fly", engine.getErrMsg());
		// The failed jobs left no study named "none".
		assertNull(study("none"));
		loadPeaks();
		assertFalse(engine.chipSeqIntersection("no such groups", "peaks", key));
		assertEquals("No gene groups named no such groups", engine.getErrMsg());
		// chipSeqDistrib signals failure with null when no study is loaded.
		assertNull(engine.chipSeqDistrib("peaks", "c1", "c6", 5));
		assertEquals("No study is loaded", engine.getErrMsg());
	}

	/** Downloads the genome's annotation and loads the peaks (range 200 before the TSS to 100 after the TTS). */
	private ChipSeqData loadPeaks() {
		// The annotation must be downloaded first, since loadChipSeq reads gene positions from it.
		assertTrue(engine.getErrMsg(), engine.downloadChipSeqData("human", "hg19", "75", false, false));
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.loadChipSeq("peaks", PEAKS, "human", "hg19", -200, 100, 1, "75", null, 1, 1000000, key));
		return (ChipSeqData)engine.getMainData().getSolution(key.toString());
	}

	/** The CLICK clusters of the study, the peaks loaded. */
	private ClusteringSol clustersWithPeaks() throws Exception {
		loadPeaks();
		loadStudy();
		StringBuffer key = new StringBuffer();
		assertTrue(engine.getErrMsg(), engine.clusterClick(-1, key));
		return (ClusteringSol)engine.getMainData().getSolution(key.toString());
	}

	/** The study of writeStudy. */
	private void loadStudy() throws Exception {
		assertEquals(engine.getErrMsg(), 0, engine.loadStudy(1, 1, "genes", null, writeStudy(tmp.newFile("study.txt")).getPath(), null, "human",
				null, new ParsingConfig(), Float.NEGATIVE_INFINITY, false, 0, 0, false));
	}

	/** The study loaded under the name (numbered by the session), null if none. */
	private PreprocGEData study(String inName) {
		for (String name : engine.getMainData().getStudyNames()) {
			// Requiring the name plus a space keeps "calls0" from matching a study named "calls01
			// ...".
			if (name.startsWith(inName + " "))
				return engine.getMainData().getStudy(name);
		}
		return null;
	}

	/** The bases of a chromosome of the stand-in genome. */
	private static String genome(String inChr) throws Exception {
		StringBuilder res = new StringBuilder();
		// Reads the gzipped FASTA of the chromosome the server's copy came from.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(
				GENOMES + ENSEMBL + "Homo_sapiens.GRCh37.75.dna.chromosome." + inChr + ".fa.gz"))))) {
			for (String line; (line = in.readLine()) != null;) {
				// Header lines are dropped and the rest joined, so string index i is base i of the
				// chromosome, counting from 0.
				if (!line.startsWith(">"))
					res.append(line);
			}
		}
		return res.toString();
	}

	/** Answers "Yes" to the disk-space question the sequence download asks. */
	private static Thread confirmer() {
		Thread res = new Thread(() -> {
			// Polls every 100 ms, up to 600 times, which is about a minute.
			for (int i = 0; i < 600; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						for (JButton b : buttons((JDialog)w)) {
							if (b.getText().equals("Yes")) {
								// The click runs on the event thread, and the poller stops after
								// the first Yes.
								SwingUtilities.invokeLater(b::doClick);
								return;
							}
						}
					}
				}
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException e) {
					// An interruption ends the polling.
					return;
				}
			}
		});
		// A daemon thread, so a dialog that never appears cannot keep the JVM alive.
		res.setDaemon(true);
		res.start();
		return res;
	}

	private static List<JButton> buttons(java.awt.Container inRoot) {
		ArrayList<JButton> res = new ArrayList<JButton>();
		for (java.awt.Component c : inRoot.getComponents()) {
			if (c instanceof JButton)
				res.add((JButton)c);
			// Checked separately because a JButton is also a Container; every nested component is
			// searched.
			if (c instanceof java.awt.Container)
				res.addAll(buttons((java.awt.Container)c));
		}
		return res;
	}
}
