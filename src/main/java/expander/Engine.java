package expander;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.GeneList;
import edu.tau.compbio.ds.GeneSetsAttributesContainer;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.ds.TreeNode;
import edu.tau.compbio.events.AlgoOutputEvent;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.interaction.finders.degas.DegasFinder.DegasAlgorithm;
import edu.tau.compbio.interaction.finders.degas.DegasFinder.DysregulationDirection;
import edu.tau.compbio.interaction.mirna.MiRNATargetEnrichment;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.MessageConfirmator;
import edu.tau.compbio.util.OrderedHash;
import edu.tau.compbio.util.OutputUtilities.CompressionType;

import expander.ds.Bicluster;
import expander.ds.BiclusteringSol;
import expander.ds.ChipSeqData;
import expander.ds.ClusteredMatrixSol;
import expander.ds.ClusteringSol;
import expander.ds.DiffExpGroupingSol;
import expander.ds.DiffExpSol;
import expander.ds.GeneSetsData;
import expander.ds.HierarchicalSol;
import expander.ds.MainData;
import expander.ds.NormalizationSol;
import expander.ds.PreprocGEData;
import expander.ds.ProbeCluster;
import expander.ds.PromoterAnalSol;
import expander.ds.Solution;
import expander.ds.SupervisedClustDefs;
import expander.events.FileRequestListener;
import expander.events.GeneSetsContainerDetector;
import expander.io.converters.ClustSolConverter;
import expander.io.converters.EnrichmentSolConverter;
import expander.io.converters.FloatMatrixConverter;
import expander.io.converters.GradientColorMethodConverter;
import expander.io.converters.LargeArrayConverter;
import expander.operations.AmadeusOp;
import expander.operations.BestSeparatorsOp;
import expander.operations.ClickClustOp;
import expander.operations.ClustCleanOp;
import expander.operations.CondFilterOp;
import expander.operations.CondMergeOp;
import expander.operations.CondsReorderOp;
import expander.operations.DegasOp;
import expander.operations.DetectionFilterOp;
import expander.operations.DivideByBaseOp;
import expander.operations.EdgeRDiffExpOp;
import expander.operations.EnrichmentAnalOp;
import expander.operations.ExpanderOp;
import expander.operations.FeatureSelOp;
import expander.operations.FetchChipSequencesOp;
import expander.operations.FilterFromFileOp;
import expander.operations.FlooringOp;
import expander.operations.FoldChangeFilterOp;
import expander.operations.FuncAnalOp;
import expander.operations.GeneSetsOp;
import expander.operations.GseaOp;
import expander.operations.HierarchicalOp;
import expander.operations.ISAOp;
import expander.operations.KMeansClustOp;
import expander.operations.KNNOp;
import expander.operations.LoadBiclustSolOp;
import expander.operations.LoadClustSolOp;
import expander.operations.LocationAnalOp;
import expander.operations.LogDataOp;
import expander.operations.MatisseOp;
import expander.operations.MiRNAAnalOp;
import expander.operations.NonLinearBaselineNormOp;
import expander.operations.OrgChipSeqDataDownloadOp;
import expander.operations.OrgDataDownloadOp;
import expander.operations.PCAOp;
import expander.operations.PathwayAnalOp;
import expander.operations.PreprocCelFilesOp;
import expander.operations.PreprocCelFilesOp.ChipType;
import expander.operations.ProbeMergeByGenesOp;
import expander.operations.PromoterAnalOp;
import expander.operations.QuantileNormOp;
import expander.operations.RanksumOp;
import expander.operations.RowsStandOp;
import expander.operations.SOMClustOp;
import expander.operations.SamOp;
import expander.operations.SambaOp;
import expander.operations.ScatterPlotCalcOp;
import expander.operations.SimilarityClustOp;
import expander.operations.StudyOp;
import expander.operations.SupervisedClustOp;
import expander.operations.TTestOp;
import expander.operations.VariationFilterOp;
import expander.util.ConstStrs;
import expander.util.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.apache.commons.math3.stat.inference.MannWhitneyUTest;

/**
 * Owns the session data (MainData) and runs every job to completion: builds and fills an
 * operation, runs it, applies a preprocessing result to the active study or stores the solution.
 * Failures return false (or a positive int) and leave the reason in getErrMsg().
 */
public class Engine {

	private MainData store;

	/** The study the preprocessing and analysis jobs work on: the last one loaded. */
	private String activeStudyName;

	private AlgoOutputListener algoListener;

	private MessageConfirmator msgMoover;

	/** false: every operation runs on the caller's thread. */
	private boolean guiMode = true;

	private String errMsg = "";

	/** @param inOrgFileName the organisms file; @param inDefaultOrg the default organism name (may be null) */
	public Engine(String inOrgFileName, String inDefaultOrg) {
		store = new MainData(inOrgFileName, inDefaultOrg);
	}

	/** Listener that receives the operations' text output. */
	public void setAlgoListener(AlgoOutputListener inListener) {
		algoListener = inListener;
	}

	/** Answers the operations' confirmation questions and takes their messages. */
	public void setMessageMoover(MessageConfirmator inConfirmator) {
		msgMoover = inConfirmator;
	}

	/** false: run every operation synchronously (batch mode). */
	public void setGuiMode(boolean inGuiMode) {
		guiMode = inGuiMode;
	}

	/** Reason of the last failure. */
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * Loads an expression study and makes it the active study; its missing values are then set to
	 * inMissingValReplacement (policy 0) or estimated from the nearest rows (policy 1, KNNOp).
	 * @param inMissingValsEstPolicy 0 set missing values to a value, 1 KNN estimation
	 * @param inMissingValReplacement the value for policy 0
	 * @return a positive value on failure
	 */
	public int loadStudy(int inDataType, int inDataScale, String inName, String inPubmedId, String inFileName,
			String inConvFileName, String inOrgName, Hashtable inSeriesHash, ParsingConfig inConfig, float inFloorVal,
			boolean inSymAutoFill, int inMissingValsEstPolicy, float inMissingValReplacement, boolean inDetCalls) {
		StringBuffer nameBuf = new StringBuffer();
		if (!store.loadStudy(inDataType, inDataScale, inName, inPubmedId, inFileName, inConvFileName, inOrgName,
				inSeriesHash, inConfig, nameBuf, inFloorVal, inSymAutoFill, inDetCalls)) {
			errMsg = failure(store.getErrMsg(), "Failed loading study from " + inFileName);
			return 1;
		}
		activeStudyName = nameBuf.toString();
		PreprocGEData study = store.getStudy(activeStudyName);
		if (inMissingValsEstPolicy == Constants.MANUAL_MISSING_VAL_ESTIMATION && study.containsMissingVals()
				&& !study.replaceMissingValues(inMissingValReplacement)) {
			errMsg = failure(study.getErrMsg(), "Failed replacing missing values");
			return 1;
		}
		if (inMissingValsEstPolicy == Constants.KNN_MISSING_VAL_ESTIMATION && study.containsMissingVals()
				&& !estimateMissingValsKNN())
			return 1;
		return 0;
	}

	/** Titles of the active study's conditions. */
	public String[] getCondTitles() {
		PreprocGEData study = activeStudy();
		return study == null ? null : study.getConditionTitles();
	}

	/** Merges the active study's probes by gene (ProbeMergeByGenesOp.MergeType ordinal). */
	public boolean mergeProbesByGenes(int inMergeType) {
		ProbeMergeByGenesOp op = new ProbeMergeByGenesOp(store);
		return setStudyInput(op) && setInput(op, ProbeMergeByGenesOp.MERGE_TYPE_INPUT, Integer.valueOf(inMergeType))
				&& runOp(op) && applyPreprocOp(op);
	}

	/** Keeps the active study's probes listed in the file (0 probe IDs, 1 gene IDs, 2 symbols). */
	public boolean filterProbesFromFile(String inFileName, int inIdType) {
		FilterFromFileOp op = new FilterFromFileOp(store);
		return setStudyInput(op) && setInput(op, FilterFromFileOp.FILTER_FILE_NAME, inFileName)
				&& setInput(op, FilterFromFileOp.ID_TYPE_INPUT, Integer.valueOf(inIdType)) && runOp(op) && applyPreprocOp(op);
	}

	/** Keeps the active study's given conditions (the rows of inConds one after the other). */
	public boolean filterConditions(String[][] inConds) {
		ArrayList<String> conds = new ArrayList<String>();
		for (String[] row : inConds) {
			if (row != null) {
				for (String c : row)
					conds.add(c);
			}
		}
		CondFilterOp op = new CondFilterOp(store);
		return setStudyInput(op) && setInput(op, CondFilterOp.COND_SUBSET_INPUT, conds.toArray(new String[conds.size()]))
				&& runOp(op) && applyPreprocOp(op);
	}

	/** Drops the last preprocessing step of the active study (the others are applied again). */
	public boolean undoRecentPreprocOp() {
		PreprocGEData study = activeStudy();
		if (study == null)
			return false;
		ArrayList<Solution> steps = new ArrayList<Solution>(study.getPreprocSols());
		if (steps.isEmpty()) {
			errMsg = "No preprocessing step to undo";
			return false;
		}
		study.resetPreproc();
		for (int i = 0; i < steps.size() - 1; i++) {
			// a step kept without its matrix (save-space mode: quantile normalization) is run again
			if (steps.get(i) instanceof NormalizationSol && ((NormalizationSol)steps.get(i)).getResMatrixCopy() == null) {
				if (!preprocess(new QuantileNormOp(store)))
					return false;
				continue;
			}
			if (!study.applyPreprocOp(steps.get(i))) {
				errMsg = failure(study.getErrMsg(), "Failed applying again " + steps.get(i).getName());
				return false;
			}
		}
		return true;
	}

	/** Writes the active study, as preprocessed, into a file. */
	public boolean writeActiveStudyIntoFile(String inFileName, boolean inWriteSymbolCol) {
		if (activeStudy() == null)
			return false;
		if (!store.writeDataIntoFile(inFileName, activeStudyName, false, inWriteSymbolCol)) {
			errMsg = "Failed writing " + inFileName;
			return false;
		}
		return true;
	}

	/** CLICK clustering of the active study (-1: default homogeneity); the solution key goes to inKeyBuf. */
	public boolean clusterClick(float inExpMeanHom, StringBuffer inKeyBuf) {
		ClickClustOp op = new ClickClustOp(store);
		return setStudyInput(op) && setInput(op, ClickClustOp.EXP_MEAN_HOM_INPUT, Float.valueOf(inExpMeanHom))
				&& runOp(op) && addSolution(op, inKeyBuf);
	}

	/** Writes a clustering solution (probe IDs, or gene sets). */
	public boolean saveClustSol(String inFileName, String inSolKey, boolean inAsGeneSets) {
		ClusteringSol sol = clusteringSol(inSolKey);
		if (sol == null)
			return false;
		if (!sol.writeToFile(inFileName, inAsGeneSets)) {
			errMsg = "Failed writing " + inFileName;
			return false;
		}
		return true;
	}

	/**
	 * Writes a clustering solution as a probe-by-probe 0/1 co-membership matrix, tab-delimited:
	 * a header line of the probe IDs (after an empty corner cell), then one line per probe, its ID
	 * and a 1 for each probe of its cluster (itself included; a singleton has only its own 1).
	 * Probes follow the order of the clustered study.
	 */
	public boolean saveClustSolAsBinMatrix(String inFileName, String inSolKey) {
		ClusteringSol sol = clusteringSol(inSolKey);
		if (sol == null)
			return false;
		PreprocGEData study = store.getStudy(sol.getStudyID());
		if (study == null) {
			errMsg = "The study of " + sol.getName() + " is not loaded";
			return false;
		}
		AbstractList<String> probes = study.getProbeIds();
		Map<String, String> clusts = sol.getClustMap();
		try (FileWriter out = new FileWriter(inFileName)) {
			StringBuilder line = new StringBuilder();
			for (String p : probes)
				line.append('\t').append(p);
			out.write(line.append('\n').toString());
			for (String p : probes) {
				line = new StringBuilder(p);
				String c = clusts.get(p);
				for (String q : probes)
					line.append(p.equals(q) || (c != null && c.equals(clusts.get(q))) ? "\t1" : "\t0");
				out.write(line.append('\n').toString());
			}
			return true;
		}
		catch (IOException e) {
			errMsg = "Failed writing " + inFileName + ": " + e.getMessage();
			return false;
		}
	}

	/** Downloads and unpacks the organism's data into ./organisms/&lt;org&gt;/ (OrgDataDownloadOp). */
	public boolean downloadOrgData(String inOrgName) {
		OrgDataDownloadOp op = new OrgDataDownloadOp(store);
		return setInput(op, OrgDataDownloadOp.ORG_NAME_INPUT, inOrgName) && runOp(op);
	}

	// ---- main window: session and study ----

	/** The session data. */
	public MainData getMainData() {
		return store;
	}

	/** Name of the study the jobs work on (null before one is loaded). */
	public String getActiveStudyName() {
		return activeStudyName;
	}

	/** Makes the named study of the session the one the jobs work on. */
	public boolean setActiveStudy(String inName) {
		if (!store.hasStudy(inName)) {
			errMsg = "No study named " + inName;
			return false;
		}
		activeStudyName = inName;
		return true;
	}

	/** Starts an empty session for the organism of ./organisms.txt (null: none). */
	public void newSession(String inOrgName, String inSessionName) {
		store = new MainData(ConstStrs.location + "organisms.txt", inOrgName);
		store.setSessionName(inSessionName);
		activeStudyName = null;
	}

	/** Estimates the missing values of the active study from its nearest rows (KNNOp), in place. */
	private boolean estimateMissingValsKNN() {
		KNNOp op = new KNNOp(store);
		return setStudyInput(op) && runOp(op);
	}

	/**
	 * Writes a study's data as loaded, its missing values estimated, into a file, from which the
	 * study is then read again when its session is opened.
	 */
	public boolean saveStudyWithEstimatedValues(String inStudyName, String inFileName) {
		if (!store.writeDataIntoFile(inFileName, inStudyName, true, true)) {
			errMsg = "No study named " + inStudyName;
			return false;
		}
		store.getStudy(inStudyName).setMissingValsInStudyFile(false);
		return true;
	}

	/** Writes the session (XStream): gzip-compressed for ".gz", zipped for ".zip", plain XML otherwise. */
	public boolean saveSession(String inFileName) {
		try (OutputStream out = sessionOut(inFileName)) {
			sessionXStream(null).toXML(store, out);
		}
		catch (Exception e) {
			e.printStackTrace();
			errMsg = "Failed saving the session into " + inFileName + ": " + e;
			return false;
		}
		store.setModified(false);
		return true;
	}

	/**
	 * Reads a session written by saveSession and makes it this engine's session; its last study
	 * becomes the active one. Moved files are asked of inFileDetector, the gene sets behind old
	 * enrichment results of inSetsDetector.
	 */
	public boolean openSession(String inFileName, FileRequestListener inFileDetector,
			GeneSetsContainerDetector inSetsDetector) {
		MainData md;
		try (InputStream in = sessionIn(inFileName)) {
			md = (MainData)sessionXStream(inSetsDetector).fromXML(in);
		}
		catch (Exception e) {
			e.printStackTrace();
			errMsg = "Failed reading the session from " + inFileName + ": " + e;
			return false;
		}
		md.setFileRequestListenr(inFileDetector);
		if (!md.refreshTransientComps()) {
			errMsg = failure(md.getErrMsg(), "Failed restoring the session from " + inFileName);
			return false;
		}
		store = md;
		activeStudyName = null;
		for (Object data : md.getSessionDataList()) {
			if (data instanceof PreprocGEData)
				activeStudyName = ((PreprocGEData)data).getName();
		}
		return true;
	}

	private static XStream sessionXStream(GeneSetsContainerDetector inSetsDetector) {
		XStream xs = new XStream(new DomDriver());
		xs.allowTypesByWildcard(new String[]{"expander.**", "edu.tau.compbio.**"});
		// sorted maps of strings, kept without their comparator, which Java 17 keeps from XStream's reflection
		xs.registerConverter(new MapConverter(xs.getMapper(), TreeMap.class));
		xs.registerConverter(new LargeArrayConverter());
		xs.registerConverter(new FloatMatrixConverter());
		xs.registerConverter(new GradientColorMethodConverter());
		xs.registerConverter(new ClustSolConverter(xs.getConverterLookup()));
		xs.registerConverter(new EnrichmentSolConverter(xs.getConverterLookup(), inSetsDetector));
		return xs;
	}

	private static OutputStream sessionOut(String inFileName) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(inFileName));
		if (inFileName.endsWith(".gz"))
			return new GZIPOutputStream(out);
		if (inFileName.endsWith(".zip")) {
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("session.xml"));
			return zip;
		}
		return out;
	}

	private static InputStream sessionIn(String inFileName) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(inFileName));
		if (inFileName.endsWith(".gz"))
			return new GZIPInputStream(in);
		if (inFileName.endsWith(".zip")) {
			ZipInputStream zip = new ZipInputStream(in);
			zip.getNextEntry();
			return zip;
		}
		return in;
	}

	// ---- data loading and saving ----

	/** Loads an expression file as auxiliary data, shown beside the clusterings of the studies it shares probes with. */
	public boolean loadAuxData(String inName, int inDataType, int inDataScale, String inFileName) {
		if (!store.loadAuxilaryData(inName, inDataType, inDataScale, inFileName)) {
			errMsg = failure(store.getErrMsg(), "Failed loading auxiliary data from " + inFileName);
			return false;
		}
		return true;
	}

	/** Loads a gene ranks file (gene ID, rank a line) as a solution; its key goes to inKeyBuf. */
	public boolean loadGeneRanks(String inName, String inFileName, String inOrgName, StringBuffer inKeyBuf) {
		if (!store.loadRankedGenesData(inName, inFileName, inOrgName, inKeyBuf)) {
			errMsg = failure(store.getErrMsg(), "Failed loading gene ranks from " + inFileName);
			return false;
		}
		return true;
	}

	/** Loads a similarity matrix under the name (MainData.getSimMatrix). */
	public boolean loadSimilarityMatrix(String inName, String inOrgName, String inFileName, CompressionType inCompression) {
		if (!store.loadSimilarityMatrix(inName, inOrgName, inFileName, inCompression)) {
			errMsg = failure(store.getErrMsg(), "Failed loading similarity data from " + inFileName);
			return false;
		}
		return true;
	}

	/** The compression of a file by its name, as a session's network is read again: .zip, .gz, else none. */
	public static CompressionType compressionOf(String inFileName) {
		return inFileName.endsWith(".zip") ? CompressionType.ZIP : inFileName.endsWith(".gz") ? CompressionType.GZIP
				: CompressionType.UNCOMPRESSED;
	}

	/**
	 * Loads a clustering of the active study saved by saveClustSol (LoadClustSolOp); the comments
	 * (may be null) join its description. The key of the solution goes to inKeyBuf.
	 */
	public boolean loadClustSol(String inFileName, String inComments, StringBuffer inKeyBuf) {
		LoadClustSolOp op = new LoadClustSolOp(store);
		return setStudyInput(op) && setInput(op, LoadClustSolOp.FILE_NAME_INPUT, inFileName)
				&& (inComments == null || setInput(op, StudyOp.COMMENTS, inComments)) && runOp(op) && addSolution(op, inKeyBuf);
	}

	// ---- preprocessing ----

	/** The active study's values below inFloorVal become inFloorVal (FlooringOp). */
	public boolean floorData(float inFloorVal) {
		return preprocess(new FlooringOp(store), FlooringOp.FLOOR_VAL_INPUT, Float.valueOf(inFloorVal));
	}

	/** The active study's values in log scale, base 2 (LogDataOp). */
	public boolean logData() {
		return preprocess(new LogDataOp(store));
	}

	/**
	 * Keeps the probes that change by inFold in at least inMinConds conditions against the base
	 * (a condition title, FoldChangeFilterOp.MIN_VAL or FoldChangeFilterOp.CDNA_REF).
	 */
	public boolean filterByFoldChange(float inFold, int inMinConds, String inBaseCond) {
		return preprocess(new FoldChangeFilterOp(store), FoldChangeFilterOp.FOLD_INPUT, Float.valueOf(inFold),
				FoldChangeFilterOp.MIN_NUM_OF_DIFFERENCIAL_INPUT, Integer.valueOf(inMinConds), FoldChangeFilterOp.BASE_COND_INPUT,
				inBaseCond);
	}

	/** Keeps the inNumOfProbes probes of highest variation (VariationFilterOp). */
	public boolean filterByVariation(int inNumOfProbes) {
		return preprocess(new VariationFilterOp(store), VariationFilterOp.NUM_OF_PROBES_INPUT, Integer.valueOf(inNumOfProbes));
	}

	/** Keeps the probes with a 'Present' call in at least inMinPCalls conditions (DetectionFilterOp). */
	public boolean filterByDetectionCalls(int inMinPCalls) {
		PreprocGEData study = activeStudy();
		if (study == null)
			return false;
		if (!study.isDetectionCallInStudyFile()) {
			errMsg = ConstStrs.DETECTION_CALLS_HAVE_NOT_BEEN_LOADED;
			return false;
		}
		// merged probes have no raw rows, so no detection calls
		if (study.areProbesMerged()) {
			errMsg = "Merged probes have no detection calls";
			return false;
		}
		// the op reads the calls' fractions of the probes as they are now
		if (study.isPreprocessed())
			study.updateDetectionCallsPercents();
		return preprocess(new DetectionFilterOp(store), DetectionFilterOp.MIN_NUM_OF_P_CALLS, Integer.valueOf(inMinPCalls));
	}

	/** Replaces the conditions by one, their mean, titled inNewTitle (CondMergeOp). */
	public boolean mergeConditions(String[] inConds, String inNewTitle) {
		return preprocess(new CondMergeOp(store), CondMergeOp.CONDS_TO_MERGE_INPUT, inConds, CondMergeOp.NEW_COND_TITLE_INPUT,
				inNewTitle);
	}

	/** Puts the active study's conditions in the given order (CondsReorderOp). */
	public boolean reorderConditions(AbstractList<String> inNewOrder) {
		return preprocess(new CondsReorderOp(store), CondsReorderOp.COND_ORDER_INPUT, inNewOrder);
	}

	/** Divides the conditions of row i of inConds by base condition i (DivideByBaseOp). */
	public boolean divideByBase(String[] inBaseConds, String[][] inConds) {
		return preprocess(new DivideByBaseOp(store), DivideByBaseOp.BASE_CONDS_INPUT, inBaseConds,
				DivideByBaseOp.CONDS_TO_DIVIDE_INPUT, inConds);
	}

	/** Quantile normalization of the active study's conditions (QuantileNormOp). */
	public boolean quantileNormalize() {
		return absoluteData() && preprocess(new QuantileNormOp(store));
	}

	/**
	 * Non-linear normalization of the conditions against a baseline condition (or
	 * NonLinearBaselineNormOp.MEAN_VAL_AS_BASELINE), fitted on all (0) or rank-invariant (1) probes.
	 */
	public boolean normalizeNonLinearBaseline(String inBaselineArr, int inUsedProbes) {
		return absoluteData() && preprocess(new NonLinearBaselineNormOp(store), NonLinearBaselineNormOp.BASELINE_ARR_INPUT,
				inBaselineArr, NonLinearBaselineNormOp.USED_PROBES_INPUT, Integer.valueOf(inUsedProbes));
	}

	/** Standardizes each probe (RowsStandOp.MEAN_0_STD_1 or FIXED_NORM). */
	public boolean standardizeRows(int inType) {
		return preprocess(new RowsStandOp(store), RowsStandOp.STAND_TYPE, Integer.valueOf(inType));
	}

	/** Runs a preprocessing op on the active study with the inputs (name, value, ...) and applies its result. */
	private boolean preprocess(StudyOp inOp, Object... inInputs) {
		if (!setStudyInput(inOp))
			return false;
		for (int i = 0; i < inInputs.length; i += 2) {
			if (!setInput(inOp, (String)inInputs[i], inInputs[i + 1]))
				return false;
		}
		return runOp(inOp) && applyPreprocOp(inOp);
	}

	/** False (errMsg set) if the active study holds relative values, which the normalizations do not take. */
	private boolean absoluteData() {
		PreprocGEData study = activeStudy();
		if (study != null && study.getExpDataType() == Constants.RELATIVE_VALS_DATA)
			errMsg = ConstStrs.CANNOT_APPLY_NORM_ON_RELATIVE_DATA;
		return study != null && study.getExpDataType() != Constants.RELATIVE_VALS_DATA;
	}

	// ---- clustering ----

	/** K-means of the active study into inK clusters (KMeansClustOp); the solution key goes to inKeyBuf. */
	public boolean clusterKMeans(int inK, StringBuffer inKeyBuf) {
		KMeansClustOp op = new KMeansClustOp(store);
		return setStudyInput(op) && setInput(op, KMeansClustOp.CLUST_NUM_INPUT, Integer.valueOf(inK)) && runOp(op)
				&& addSolution(op, inKeyBuf);
	}

	/** SOM of the active study on an inWidth x inHeight grid (SOMClustOp); the solution key goes to inKeyBuf. */
	public boolean clusterSOM(int inWidth, int inHeight, int inIterations, StringBuffer inKeyBuf) {
		SOMClustOp op = new SOMClustOp(store);
		return setStudyInput(op) && setInput(op, SOMClustOp.SOMK_INPUT, Integer.valueOf(inWidth))
				&& setInput(op, SOMClustOp.SOML_INPUT, Integer.valueOf(inHeight))
				&& setInput(op, SOMClustOp.ITERATIONS_INPUT, Integer.valueOf(inIterations)) && runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * Hierarchical clustering of the active study's probes and/or conditions (HierarchicalOp,
	 * linkage 0 complete, 1 single, 2 average); the solution key goes to inKeyBuf.
	 */
	public boolean clusterHierarchical(boolean inProbes, boolean inConds, int inLinkage, StringBuffer inKeyBuf) {
		PreprocGEData study = activeStudy();
		if (study == null)
			return false;
		HierarchicalOp op = new HierarchicalOp(store);
		op.setOperateOnProbes(inProbes);
		op.setOperateOnConditions(inConds);
		return setInput(op, HierarchicalOp.MATRIX_INPUT, study) && setInput(op, HierarchicalOp.LINKAGE_INPUT, Integer.valueOf(inLinkage))
				&& setInput(op, StudyOp.STUDY_NAME, activeStudyName) && runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * Cuts the probes tree of a hierarchical solution at a distance (1 - Pearson correlation):
	 * each subtree joined at or below it is a cluster, a probe left alone (or out of the tree) is
	 * a singleton. The clustering's key goes to inKeyBuf.
	 */
	public boolean partitionTree(String inSolKey, float inDistThresh, StringBuffer inKeyBuf) {
		HierarchicalSol hier = hierarchicalSol(inSolKey);
		if (hier == null)
			return false;
		PreprocGEData study = store.getStudy(hier.getStudyID());
		if (hier.getProbesHierTree() == null || study == null) {
			errMsg = hier.getName() + " has no probes tree of a loaded study";
			return false;
		}
		ArrayList<ArrayList<Integer>> parts = new ArrayList<ArrayList<Integer>>();
		cutTree(hier.getProbesHierTree(), inDistThresh, parts);
		ArrayList<String> info = new ArrayList<String>();
		info.add("Distance threshold:\t" + inDistThresh);
		ClusteringSol sol = new ClusteringSol(hier.getName() + " cut at " + inDistThresh, "Hierarchical", info, hier.getOpInput());
		boolean[] clustered = new boolean[study.sizeProbes()];
		for (ArrayList<Integer> part : parts) {
			if (part.size() < 2)
				continue;
			ProbeCluster clust = new ProbeCluster("Cluster_" + (sol.getSize() + 1), study);
			for (int i : part) {
				clust.addProbe(study.getProbeData(i));
				clustered[i] = true;
			}
			clust.updateInternalInfo();
			sol.addCluster(clust);
		}
		if (sol.getSize() == 0) {
			errMsg = "No clusters at distance " + inDistThresh + ": every probe stands alone";
			return false;
		}
		for (int i = 0; i < clustered.length; i++)
			if (!clustered[i])
				sol.addSingleton(study.getProbeData(i));
		sol.updateInternalInfo();
		store.addSolution(sol, inKeyBuf);
		return true;
	}

	/**
	 * Writes the probes (inElemType 1) or conditions (0) tree of a hierarchical solution in Newick
	 * format: leaves named by probe ID or condition title, branch lengths in distance.
	 */
	public boolean exportTree(String inSolKey, int inElemType, String inFileName) {
		HierarchicalSol hier = hierarchicalSol(inSolKey);
		if (hier == null)
			return false;
		TreeNode tree = inElemType == 1 ? hier.getProbesHierTree() : hier.getCondsHierTree();
		if (tree == null) {
			errMsg = hier.getName() + " has no " + (inElemType == 1 ? "probes" : "conditions") + " tree";
			return false;
		}
		MatrixData matrix = (MatrixData)hier.getOpInput().getVal(HierarchicalOp.MATRIX_INPUT);
		StringBuilder text = new StringBuilder();
		newick(tree, -1f, inElemType == 1 ? matrix.getProbeIds().toArray(new String[0]) : matrix.getConditionTitles(), text);
		try (FileWriter out = new FileWriter(inFileName)) {
			out.write(text.append(";\n").toString());
			return true;
		}
		catch (IOException e) {
			errMsg = "Failed writing " + inFileName + ": " + e.getMessage();
			return false;
		}
	}

	/**
	 * Groups the active study's probes most similar (or, with inAnti, least similar) to a
	 * reference probe (SimilarityClustOp), up to inMaxSize probes (Integer.MAX_VALUE: no cap) or
	 * down to a similarity threshold (NaN: none); the solution key goes to inKeyBuf.
	 */
	public boolean clusterBySimilarity(String inRefProbe, SimilarityClustOp.SimMeasurement inSimType, boolean inAnti,
			int inMaxSize, float inThresh, StringBuffer inKeyBuf) {
		SimilarityClustOp op = new SimilarityClustOp(store);
		return setStudyInput(op) && setInput(op, SimilarityClustOp.REF_PROBE_INPUT, inRefProbe)
				&& setInput(op, SimilarityClustOp.SIM_TYPE_INPUT, inSimType)
				&& setInput(op, SimilarityClustOp.ANTI_CORRELATION_INPUT, Boolean.valueOf(inAnti))
				&& (inMaxSize == Integer.MAX_VALUE || setInput(op, SimilarityClustOp.CLUST_SIZE_INPUT, Integer.valueOf(inMaxSize)))
				&& (Float.isNaN(inThresh) || setInput(op, SimilarityClustOp.SIM_THRESH_INPUT, Float.valueOf(inThresh)))
				&& runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * Rule-based grouping of the active study (SupervisedClustOp): one group per definition,
	 * groups of fewer than inMinSize probes dropped (0: the op's default); the key goes to inKeyBuf.
	 */
	public boolean clusterByRules(String inSolName, AbstractList<SupervisedClustDefs> inDefs, int inMinSize, StringBuffer inKeyBuf) {
		SupervisedClustOp op = new SupervisedClustOp(store);
		return setStudyInput(op) && setInput(op, SupervisedClustOp.SOL_NAME_INPUT, inSolName)
				&& setInput(op, SupervisedClustOp.CLUST_DEFS_INPUT, inDefs)
				&& (inMinSize == 0 || setInput(op, SupervisedClustOp.MIN_CLUST_SIZE_INPUT, Integer.valueOf(inMinSize)))
				&& runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * Cleans a clustering solution (ClustCleanOp): probes correlating less than inMinCorr with
	 * their cluster's mean become singletons; the new solution's key goes to inKeyBuf.
	 */
	public boolean cleanClustSol(String inSolKey, float inMinCorr, StringBuffer inKeyBuf) {
		ClusteringSol sol = clusteringSol(inSolKey);
		if (sol == null)
			return false;
		ClustCleanOp op = new ClustCleanOp(store, sol);
		return setInput(op, StudyOp.STUDY_NAME, sol.getStudyID())
				&& setInput(op, ClustCleanOp.EXP_MIN_CEN_COR_INPUT, Float.valueOf(inMinCorr)) && runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * The active study's matrix with its clustering solutions (ClusteredMatrixSol), refused when it
	 * has none; the key goes to inKeyBuf.
	 */
	public boolean clusteredMatrix(StringBuffer inKeyBuf) {
		PreprocGEData study = activeStudy();
		if (study == null)
			return false;
		ArrayList<Solution> clustSols = new ArrayList<Solution>();
		List<Solution> sols = store.getAllStudySols(activeStudyName);
		if (sols != null)
			for (Solution s : sols)
				if (s instanceof ClusteringSol)
					clustSols.add(s);
		if (clustSols.isEmpty()) {
			errMsg = ConstStrs.NO_CLUSTERS_SOLS;
			return false;
		}
		ClusteredMatrixSol sol = new ClusteredMatrixSol(ConstStrs.CLUSTERED_EXP_MATRIX + " " + study.getInd(), study);
		sol.setClustSols(clustSols);
		store.addSolution(sol, inKeyBuf);
		return true;
	}

	// ---- network modules ----

	/** Loads the interaction network (SIF) that the network-module jobs use. */
	public boolean loadInteractionsMap(String inFileName, CompressionType inCompression, String inSource) {
		if (!store.loadInteractionsMap(inFileName, inCompression, inSource)) {
			errMsg = failure(store.getErrMsg(), "Failed loading interactions from " + inFileName);
			return false;
		}
		return true;
	}

	/** Makes the active study's probe IDs its gene IDs (rows are genes, named as in the network). */
	public boolean setGeneIdsToProbeIds() {
		PreprocGEData study = activeStudy();
		if (study == null)
			return false;
		study.setGeneIdsToProbeIds();
		return true;
	}

	/** MATISSE modules of the active study on the loaded network (front nodes 0 = filtered data, 1 = file). */
	public boolean clusterMatisse(float inBeta, int inMaxModuleSize, int inMinModuleSize, int inFrontNodesSource,
			String inFrontNodesFile, StringBuffer inKeyBuf) {
		MatisseOp op = new MatisseOp(store);
		return setStudyInput(op) && setInput(op, MatisseOp.BETA_PARAM_INPUT, Float.valueOf(inBeta))
				&& setInput(op, MatisseOp.MAX_MODULE_SIZE_INPUT, Integer.valueOf(inMaxModuleSize))
				&& setInput(op, MatisseOp.MIN_MODULE_SIZE_INPUT, Integer.valueOf(inMinModuleSize))
				&& setInput(op, MatisseOp.FRONT_NODES_SOURCE_INPUT, Integer.valueOf(inFrontNodesSource))
				&& (inFrontNodesFile == null || setInput(op, MatisseOp.FRONT_NODES_FILE_PATH_INPUT, inFrontNodesFile))
				&& runOp(op) && addSolution(op, inKeyBuf);
	}

	/** DEGAS modules dysregulated in the active study's cases against its controls, on the loaded network. */
	public boolean clusterDegas(String[] inCases, String[] inControls, float inDysregSigThresh, float inDysregRatio,
			DegasAlgorithm inAlgorithm, DysregulationDirection inDirection, int inMaxModules, int inMinTestedK,
			int inMaxTestedK, int inTestedKStep, int inLParam, StringBuffer inKeyBuf) {
		DegasOp op = new DegasOp(store);
		return setStudyInput(op) && setInput(op, DegasOp.CASES, inCases) && setInput(op, DegasOp.CONTROLS, inControls)
				&& setInput(op, DegasOp.DYSREG_SIG_THRESH, Float.valueOf(inDysregSigThresh))
				&& setInput(op, DegasOp.DYSREG_RATIO, Float.valueOf(inDysregRatio))
				&& setInput(op, DegasOp.OPT_ALG, inAlgorithm) && setInput(op, DegasOp.DISREG_DIRECTION, inDirection)
				&& setInput(op, DegasOp.MAX_MODULES, Integer.valueOf(inMaxModules))
				&& setInput(op, DegasOp.MIN_TESTED_K, Integer.valueOf(inMinTestedK))
				&& setInput(op, DegasOp.MAX_TESTED_K, Integer.valueOf(inMaxTestedK))
				&& setInput(op, DegasOp.TESTED_K_STEP, Integer.valueOf(inTestedKStep))
				&& setInput(op, DegasOp.L_PARAM, Integer.valueOf(inLParam)) && runOp(op) && addSolution(op, inKeyBuf);
	}

	// ---- biclustering ----

	/** SAMBA biclustering of the active study with SambaInputDlg's values; the solution key goes to inKeyBuf. */
	public boolean biclusterSamba(String inOptFilesLoc, boolean inCoverAllVars, float inOverlapFactor, int inRespGenesToHash,
			int inMaxHashMB, int inMaxHash, int inMinHash, StringBuffer inKeyBuf) {
		SambaOp op = new SambaOp(store);
		return setStudyInput(op) && setInput(op, SambaOp.INPUT_COPT_FILES_LOC, inOptFilesLoc)
				&& setInput(op, SambaOp.INPUT_FOCUS_ALL_VARS, Boolean.valueOf(inCoverAllVars))
				&& setInput(op, SambaOp.INPUT_OVERLAP_PRIOPR_FACTOR, Float.valueOf(inOverlapFactor))
				&& setInput(op, SambaOp.INPUT_RESPONDING_GENES_TO_HASH, Integer.valueOf(inRespGenesToHash))
				&& setInput(op, SambaOp.INPUT_MAX_HASH_MB, Integer.valueOf(inMaxHashMB))
				&& setInput(op, SambaOp.INPUT_MAX_HASH, Integer.valueOf(inMaxHash))
				&& setInput(op, SambaOp.INPUT_MIN_HASH, Integer.valueOf(inMinHash)) && runOp(op) && addSolution(op, inKeyBuf);
	}

	/** ISA biclustering of the active study, in R; the solution key goes to inKeyBuf. */
	public boolean biclusterIsa(StringBuffer inKeyBuf) {
		ISAOp op = new ISAOp(store);
		return setStudyInput(op) && runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * Indices of the biclusters within the bounds (BicTableFilterDlg's) and, when classes or TFs
	 * are given (BicTableFilterAdvDlg's), enriched with at least one of them; they go to inIndsBuf.
	 */
	public boolean filterBiclusters(String inSolKey, float inMinScore, float inMaxScore, int inMinProbes, int inMaxProbes,
			int inMinConds, int inMaxConds, GeneSetsAttributesContainer inClasses, Object[] inClassNames,
			GeneSetsAttributesContainer inTFs, Object[] inTFNames, ArrayList<Integer> inIndsBuf) {
		Solution sol = store.getSolution(inSolKey);
		if (!(sol instanceof BiclusteringSol)) {
			errMsg = "No biclustering solution with key " + inSolKey;
			return false;
		}
		BiclusteringSol bics = (BiclusteringSol)sol;
		for (int i = 0; i < bics.getSize(); i++) {
			Bicluster b = bics.getBic(i);
			if (b.getScore() >= inMinScore && b.getScore() <= inMaxScore && b.sizeProbes() >= inMinProbes
					&& b.sizeProbes() <= inMaxProbes && b.sizeConds() >= inMinConds && b.sizeConds() <= inMaxConds
					&& hasAtt(inClasses, inClassNames, b) && hasAtt(inTFs, inTFNames, b))
				inIndsBuf.add(i);
		}
		return true;
	}

	/** Loads a biclustering saved with saveBiclustSol onto the active study; the solution key goes to inKeyBuf. */
	public boolean loadBiclustSol(String inFileName, String inComments, StringBuffer inKeyBuf) {
		LoadBiclustSolOp op = new LoadBiclustSolOp(store);
		return setStudyInput(op) && setInput(op, LoadBiclustSolOp.FILE_NAME_INPUT, inFileName)
				&& (inComments == null || setInput(op, StudyOp.COMMENTS, inComments)) && runOp(op) && addSolution(op, inKeyBuf);
	}

	/** Writes a biclustering solution ([Bick] names and scores, [Bicd] members). */
	public boolean saveBiclustSol(String inFileName, String inSolKey) {
		Solution sol = store.getSolution(inSolKey);
		if (!(sol instanceof BiclusteringSol)) {
			errMsg = "No biclustering solution with key " + inSolKey;
			return false;
		}
		if (!((BiclusteringSol)sol).writeToFile(inFileName)) {
			errMsg = "Failed writing " + inFileName;
			return false;
		}
		return true;
	}

	/** True without selected names, else whether the bicluster has one of them in the container. */
	private static boolean hasAtt(GeneSetsAttributesContainer inAtts, Object[] inNames, Bicluster inBic) {
		if (inAtts == null || inNames == null || inNames.length == 0)
			return true;
		for (Object name : inNames)
			if (inAtts.getSetAtts(inBic.getName()).contains(name))
				return true;
		return false;
	}

	// ---- differential expression ----

	/*
	 * The jobs below compare groups of the active study's conditions (inGroups: one row of
	 * condition titles a group, in order; "up" means higher in the second group than in the first).
	 * inDirection: 0 either way, 1 up, 2 down. inNumOfSurvivers: at most that many probes, the
	 * best first (Integer.MAX_VALUE: no such cap). inSigValsPerc / inSigGEThresh: keep only probes
	 * with at least that percent of values at or above the threshold in some group (0: off).
	 * inMinFC: keep only probes with at least this fold change either way (0 or 1: off). The
	 * result (a DiffExpSol; best separators: a FeatureSelSol) filters the active study to the
	 * probes found, as a preprocessing step; a DiffExpSol's up and down groups are stored as a
	 * DiffExpGroupingSol, whose key goes to inKeyBuf.
	 */

	/** Two-group t-test; p-values at most inThreshPVal after the correction (TTestOp.*_MTC). */
	public boolean diffExpTTest(String[][] inGroups, int inDirection, float inThreshPVal, int inMtc, int inNumOfSurvivers,
			int inSigValsPerc, float inSigGEThresh, float inMinFC, StringBuffer inKeyBuf) {
		TTestOp op = new TTestOp(store);
		return setDiffExpInput(op, inGroups, inDirection, inNumOfSurvivers, inSigValsPerc, inSigGEThresh, inMinFC)
				&& setInput(op, TTestOp.THRESH_PVAL_INPUT, Float.valueOf(inThreshPVal))
				&& setInput(op, TTestOp.MTC_INPUT, Integer.valueOf(inMtc)) && runOp(op) && applyDiffExp(op, inKeyBuf);
	}

	/** Two-group Wilcoxon rank-sum (Mann-Whitney) test; arguments as for the t-test (RanksumOp.*_MTC). */
	public boolean diffExpRanksum(String[][] inGroups, int inDirection, float inThreshPVal, int inMtc, int inNumOfSurvivers,
			int inSigValsPerc, float inSigGEThresh, float inMinFC, StringBuffer inKeyBuf) {
		RanksumOp op = new RanksumOp(store);
		return setDiffExpInput(op, inGroups, inDirection, inNumOfSurvivers, inSigValsPerc, inSigGEThresh, inMinFC)
				&& setInput(op, RanksumOp.THRESH_PVAL_INPUT, Float.valueOf(inThreshPVal))
				&& setInput(op, RanksumOp.MTC_INPUT, Integer.valueOf(inMtc)) && runOp(op) && applyDiffExp(op, inKeyBuf);
	}

	/**
	 * SAM (R package samr) over two or more groups, keeping probes of q-value at most inFdr.
	 * @param inRLoc the R program (null: the op's default)
	 */
	public boolean diffExpSam(String inRLoc, String[][] inGroups, int inDirection, float inFdr, int inNumOfSurvivers,
			int inSigValsPerc, float inSigGEThresh, float inMinFC, StringBuffer inKeyBuf) {
		SamOp op = new SamOp(store, inRLoc);
		return setDiffExpInput(op, inGroups, inDirection, inNumOfSurvivers, inSigValsPerc, inSigGEThresh, inMinFC)
				&& setInput(op, SamOp.EST_FDR_INPUT, Float.valueOf(inFdr)) && runOp(op) && applyDiffExp(op, inKeyBuf);
	}

	/**
	 * edgeR exact negative-binomial test of RNA-seq counts between two groups, keeping probes of
	 * FDR at most inFdr (either direction).
	 * @param inRLoc the R program (null: the op's default)
	 * @param inDispType 0 tag-wise, 1 common, 2 Poisson (no dispersion)
	 * @param inPriorN weight of the common dispersion in the tag-wise ones
	 */
	public boolean diffExpEdgeR(String inRLoc, int inDispType, int inPriorN, String[][] inGroups, float inFdr,
			int inNumOfSurvivers, int inSigValsPerc, float inSigGEThresh, float inMinFC, StringBuffer inKeyBuf) {
		EdgeRDiffExpOp op = new EdgeRDiffExpOp(store, inRLoc, inDispType, inPriorN);
		return setDiffExpInput(op, inGroups, FeatureSelOp.DIFFERENTIAL_EXP, inNumOfSurvivers, inSigValsPerc, inSigGEThresh,
				inMinFC) && setInput(op, EdgeRDiffExpOp.EST_FDR_INPUT, Float.valueOf(inFdr)) && runOp(op)
				&& applyDiffExp(op, inKeyBuf);
	}

	/** The inNumOfSurvivers probes whose values correlate best with the split of two groups. */
	public boolean diffExpBestSeparators(String[][] inGroups, int inDirection, int inNumOfSurvivers, int inSigValsPerc,
			float inSigGEThresh, StringBuffer inKeyBuf) {
		BestSeparatorsOp op = new BestSeparatorsOp(store);
		return setDiffExpInput(op, inGroups, inDirection, inNumOfSurvivers, inSigValsPerc, inSigGEThresh, 0)
				&& runOp(op) && applyDiffExp(op, inKeyBuf);
	}

	private boolean applyDiffExp(FeatureSelOp inOp, StringBuffer inKeyBuf) {
		if (!applyPreprocOp(inOp))
			return false;
		if (inOp.getSolution() instanceof DiffExpSol) {
			DiffExpSol sol = (DiffExpSol)inOp.getSolution();
			PreprocGEData study = activeStudy();
			int num = store.getSerialNumberGenerator(study.getUniqueID() + sol.getName()).getNextNumber();
			store.addSolution(new DiffExpGroupingSol(sol.getName() + " " + study.getInd() + "." + num, sol, study), inKeyBuf);
		}
		return true;
	}

	private boolean setDiffExpInput(FeatureSelOp inOp, String[][] inGroups, int inDirection, int inNumOfSurvivers,
			int inSigValsPerc, float inSigGEThresh, float inMinFC) {
		OrderedHash<String, String[]> groups = new OrderedHash<String, String[]>();
		for (int i = 0; i < inGroups.length; i++) {
			if (inGroups[i] == null || inGroups[i].length == 0) {
				errMsg = "Condition group " + (i + 1) + " is empty";
				return false;
			}
			groups.put(Integer.toString(i + 1), inGroups[i]);
		}
		return setStudyInput(inOp) && setInput(inOp, FeatureSelOp.COND_GROUPS_INPUT, groups)
				&& setInput(inOp, FeatureSelOp.DIRECTION_INPUT, Integer.valueOf(inDirection))
				&& (inNumOfSurvivers == Integer.MAX_VALUE || setInput(inOp, FeatureSelOp.EXP_NUM_OF_SURVIVERS_INPUT, Integer.valueOf(inNumOfSurvivers)))
				&& setInput(inOp, FeatureSelOp.REQUIRED_PERC_OF_SIG_VALS, Integer.valueOf(inSigValsPerc))
				&& setInput(inOp, FeatureSelOp.SIG_GE_THRESH, Float.valueOf(inSigGEThresh))
				&& setInput(inOp, FeatureSelOp.MIN_FC, Float.valueOf(inMinFC));
	}

	// ---- group analyses I ----

	/**
	 * Loads a gene-sets file (gene ID, set name[, symbol] a line) as a solution; its key goes to inKeyBuf.
	 * @return a positive value on failure
	 */
	public int loadGeneSetsData(String inName, String inFileName, String inConvFilePath, String inOrgName,
			String inDelimiter, StringBuffer inKeyBuf) {
		if (!store.loadGeneSets(inName, inFileName, inConvFilePath, inOrgName, inDelimiter, inKeyBuf)) {
			errMsg = failure(store.getErrMsg(), "Failed loading gene sets from " + inFileName);
			return 1;
		}
		return 0;
	}

	/** The stored solution with the given key (null if none). */
	public Solution getSolution(String inSolKey) {
		return store.getSolution(inSolKey);
	}

	/**
	 * GO enrichment (TANGO) of the named gene-sets solution, from the organism's GO folder
	 * (./organisms/&lt;org&gt;/GO/); inBootstraps 0: no resampling. The key of the result goes to inKeyBuf.
	 * @param inBgSetSelection 0 file, 1 the study's raw data, 2 its filtered data, 3 all the organism's genes
	 */
	public boolean funcAnal(String inSetsSolName, boolean inIncludeBackNodes, float inThreshPVal, Boolean[] inAnnotSubTypes,
			int inMaxClassSize, int inBootstraps, int inBgSetSelection, String inBgFilePath, StringBuffer inKeyBuf) {
		FuncAnalOp op = new FuncAnalOp(store);
		return orgDataDir() != null && setGeneSetsInput(op, inSetsSolName, inIncludeBackNodes, inThreshPVal, inBgSetSelection, inBgFilePath)
				&& setInput(op, FuncAnalOp.FILES_LOC_INPUT, orgDataDir() + "GO")
				&& setInput(op, FuncAnalOp.MAX_CLASS_SIZE_INPUT, Integer.valueOf(inMaxClassSize))
				&& setInput(op, FuncAnalOp.ANNOT_SUB_TYPES_INPUT, inAnnotSubTypes)
				&& (inBootstraps == 0 || setInput(op, FuncAnalOp.BOOTSTRAPS_INPUT, Integer.valueOf(inBootstraps)))
				&& runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * Chromosome / arm / band enrichment (inLocTypes, in that order) of the named gene-sets solution,
	 * from the organism's gene data. The key of the result goes to inKeyBuf.
	 * @param inMTC a Constants correction code (NO_CORRECTION, BONFERONI, FDR_CORRECTION)
	 */
	public boolean locationAnal(String inSetsSolName, boolean inIncludeBackNodes, float inThreshPVal, int inMTC,
			Boolean[] inLocTypes, int inMinOverlap, boolean inIgnoreGeneClusts, boolean inFilterRedundant,
			int inBgSetSelection, String inBgFilePath, StringBuffer inKeyBuf) {
		LocationAnalOp op = new LocationAnalOp(store);
		if (orgDataDir() == null)
			return false;
		if (store.getGeneDB() == null) {
			errMsg = "No gene data of the organism: please download the organism data";
			return false;
		}
		return setGeneSetsInput(op, inSetsSolName, inIncludeBackNodes, inThreshPVal, inBgSetSelection, inBgFilePath)
				&& setInput(op, LocationAnalOp.MULT_TESTS_CORRECTION_INPUT, MultipleTestingCorrection.values()[inMTC])
				&& setInput(op, LocationAnalOp.LOC_TYPES_INPUT, inLocTypes)
				&& setInput(op, LocationAnalOp.MIN_SET_LOC_OVELAP, Integer.valueOf(inMinOverlap))
				&& setInput(op, LocationAnalOp.IGNORE_GENE_CLUSTS_INPUT, Boolean.valueOf(inIgnoreGeneClusts))
				&& setInput(op, LocationAnalOp.FILTER_REDUNDANT_INPUT, Boolean.valueOf(inFilterRedundant))
				&& runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * Pathway enrichment of the named gene-sets solution: inAnalType Constants.KEGG_ANAL_SOL reads
	 * ./organisms/&lt;org&gt;/kegg/pathways.tab (titles in ./map_title.tab), Constants.WIKI_ANAL_SOL
	 * ./organisms/&lt;org&gt;/wikipathways/pathways.tab (titles beside it). The key of the result goes to inKeyBuf.
	 */
	public boolean pathwayAnal(String inSetsSolName, boolean inIncludeBackNodes, int inAnalType, float inThreshPVal,
			int inMTC, int inMinOverlap, int inBgSetSelection, String inBgFilePath, StringBuffer inKeyBuf) {
		PathwayAnalOp op = new PathwayAnalOp(store, inAnalType);
		return orgDataDir() != null && setGeneSetsInput(op, inSetsSolName, inIncludeBackNodes, inThreshPVal, inBgSetSelection, inBgFilePath)
				&& setInput(op, PathwayAnalOp.MULT_TESTS_CORRECTION_INPUT, MultipleTestingCorrection.values()[inMTC])
				&& setInput(op, PathwayAnalOp.MIN_SET_PATH_OVELAP_INPUT, Integer.valueOf(inMinOverlap))
				&& setInput(op, PathwayAnalOp.PATHWAY_FILE_PATH_INPUT, orgDataDir()
						+ (inAnalType == Constants.WIKI_ANAL_SOL ? "wikipathways" : "kegg") + "/pathways.tab")
				&& runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * Enrichment of the named gene-sets solution in the categories of a file (.gmt, or a table of
	 * gene ID and category). The key of the result goes to inKeyBuf.
	 */
	public boolean enrichmentAnal(String inSetsSolName, boolean inIncludeBackNodes, String inCatFilePath, float inThreshPVal,
			int inMTC, int inMinOverlap, int inBgSetSelection, String inBgFilePath, StringBuffer inKeyBuf) {
		EnrichmentAnalOp op = new EnrichmentAnalOp(store);
		return setGeneSetsInput(op, inSetsSolName, inIncludeBackNodes, inThreshPVal, inBgSetSelection, inBgFilePath)
				&& setInput(op, EnrichmentAnalOp.CATEGORIES_FILE_PATH_INPUT, inCatFilePath)
				&& setInput(op, EnrichmentAnalOp.MULT_TESTS_CORRECTION_INPUT, MultipleTestingCorrection.values()[inMTC])
				&& setInput(op, EnrichmentAnalOp.MIN_SET_CAT_OVELAP, Integer.valueOf(inMinOverlap))
				&& runOp(op) && addSolution(op, inKeyBuf);
	}

	/** The session organism's data folder (./organisms/&lt;org&gt;/), or null (errMsg set). */
	private String orgDataDir() {
		if (store.getOrgInfo() == null) {
			errMsg = "No organism is selected";
			return null;
		}
		return "./organisms/" + store.getOrgInfo().getName() + "/";
	}

	/**
	 * Gives a group analysis the named gene-sets solution (with its study, if it has one), the
	 * background and the threshold.
	 */
	private boolean setGeneSetsInput(GeneSetsOp inOp, String inSetsSolName, boolean inIncludeBackNodes,
			float inThreshPVal, int inBgSetSelection, String inBgFilePath) {
		Solution sets = null;
		ArrayList<String> studies = new ArrayList<String>(Arrays.asList(store.getStudyNames()));
		studies.add(0, null);
		for (String study : studies) {
			List<Solution> sols = store.getAllStudySols(study);
			for (int i = 0; sets == null && sols != null && i < sols.size(); i++) {
				if (sols.get(i) instanceof GeneSetsContainer && sols.get(i).getName().equals(inSetsSolName))
					sets = sols.get(i);
			}
		}
		if (sets == null) {
			errMsg = "No gene sets named " + inSetsSolName;
			return false;
		}
		String study = sets.getStudyID();
		return (study == null || store.getStudy(study) == null || setInput(inOp, GeneSetsOp.STUDY_NAME, study))
				&& setInput(inOp, GeneSetsOp.GENE_SETS_SOLUTION, sets)
				&& setInput(inOp, GeneSetsOp.INCLUDE_BACK_NODES_INPUT, Boolean.valueOf(inIncludeBackNodes))
				&& setInput(inOp, GeneSetsOp.THRESH_PVAL_INPUT, Float.valueOf(inThreshPVal))
				&& setInput(inOp, GeneSetsOp.BG_SET_SELECTION_INPUT, Integer.valueOf(inBgSetSelection))
				&& setInput(inOp, GeneSetsOp.BG_SET_FILE_LOC_INPUT, inBgFilePath);
	}

	// ---- group analyses II ----

	/**
	 * TF binding-site enrichment (PRIMA) of the named gene sets: the hits of the PWMs of inPWMFile
	 * held in the fingerprint file, from inHitsFrom to inHitsTo around the TSS; the result keeps the
	 * promoter sequences file for the promoter view. inCorrection: a Constants code.
	 */
	public boolean promoterAnal(String inSetsName, boolean inIncludeBackNodes, float inThreshPVal, int inCorrection,
			int inBgSetSel, String inBgFile, String inFPFile, String inPWMFile, String inSeqFile, int inHitsFrom, int inHitsTo,
			boolean inIgnoreCoding, String inRegionInfoSup, StringBuffer inKeyBuf) {
		PromoterAnalOp op = new PromoterAnalOp(store);
		if (!(setGeneSetsInput(op, inSetsName, inIncludeBackNodes, inThreshPVal, inBgSetSel, inBgFile)
				&& setInput(op, PromoterAnalOp.FPS_FILE_INPUT, inFPFile) && setInput(op, PromoterAnalOp.PWMS_FILE_INPUT, inPWMFile)
				&& setInput(op, PromoterAnalOp.REGION_START_INPUT, Integer.valueOf(inHitsFrom))
				&& setInput(op, PromoterAnalOp.REGION_END_INPUT, Integer.valueOf(inHitsTo))
				&& setInput(op, PromoterAnalOp.MULT_TESTS_CORRECTION_INPUT, MultipleTestingCorrection.values()[inCorrection])
				&& setInput(op, PromoterAnalOp.IGNORE_CODING_REG_INPUT, Boolean.valueOf(inIgnoreCoding))
				&& setInput(op, PromoterAnalOp.REGION_INFO_SUP_INPUT, inRegionInfoSup) && runOp(op) && hasSolution(op)))
			return false;
		((PromoterAnalSol)op.getSolution()).setSeqsFilePath(inSeqFile);
		return addSolution(op, inKeyBuf);
	}

	/**
	 * miRNA target enrichment (FAME) of the named gene sets, over- (0) or under-represented (1),
	 * with inBootstraps random sets; inCorrection: a Constants code.
	 */
	public boolean miRNAAnal(String inSetsName, boolean inIncludeBackNodes, float inThreshPVal, int inCorrection,
			int inBgSetSel, String inBgFile, int inDirection, boolean inUseContextScores, int inBootstraps, int inMinOverlap,
			StringBuffer inKeyBuf) {
		MiRNAAnalOp op = new MiRNAAnalOp(store);
		return setGeneSetsInput(op, inSetsName, inIncludeBackNodes, inThreshPVal, inBgSetSel, inBgFile)
				&& setInput(op, MiRNAAnalOp.MULT_TESTS_CORRECTION_INPUT, MultipleTestingCorrection.values()[inCorrection])
				&& setInput(op, MiRNAAnalOp.DIRECTION_INPUT, MiRNATargetEnrichment.EnrichmentDirection.values()[inDirection])
				&& setInput(op, MiRNAAnalOp.USE_CONTEXT_SCORES_INPUT, Boolean.valueOf(inUseContextScores))
				&& setInput(op, MiRNAAnalOp.BOOTSTRAPS_INPUT, Integer.valueOf(inBootstraps))
				&& setInput(op, MiRNAAnalOp.MIN_OVELAP_INPUT, Integer.valueOf(inMinOverlap)) && runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * Motif discovery (Amadeus, a separate program) in the promoters of the named gene sets: motifs
	 * of inMotifLen bases from inFrom to inTo around the TSS of the sequences of inSeqFile.
	 */
	public boolean amadeusAnal(String inSetsName, boolean inIncludeBackNodes, float inThreshPVal, int inBgSetSel,
			String inBgFile, String inMotifsFile, String inSeqFile, int inFrom, int inTo, int inMotifLen, StringBuffer inKeyBuf) {
		AmadeusOp op = new AmadeusOp(store);
		return setGeneSetsInput(op, inSetsName, inIncludeBackNodes, inThreshPVal, inBgSetSel, inBgFile)
				&& setInput(op, AmadeusOp.MOTIFS_FILE_INPUT, inMotifsFile) && setInput(op, AmadeusOp.SEQS_FILE_INPUT, inSeqFile)
				&& setInput(op, AmadeusOp.START_POS_INPUT, Integer.valueOf(inFrom)) && setInput(op, AmadeusOp.END_POS_INPUT, Integer.valueOf(inTo))
				&& setInput(op, AmadeusOp.SEQ_TYPE_INPUT, Integer.valueOf(AmadeusOp.PROMOTERS))
				&& setInput(op, AmadeusOp.MOTIF_LENGTH_INPUT, Integer.valueOf(inMotifLen)) && runOp(op) && addSolution(op, inKeyBuf);
	}

	/**
	 * GSEA of the named gene sets (null: the sets of inGeneSetsFile, .gmt or, with inReverseOrder,
	 * a gene-sets file) on the genes ranked by inRpType (a GseaOp code): the active study's, with
	 * phenotype labels from inPhenFile (null: the condition series), or those of inRanksFile.
	 */
	public boolean gsea(int inRpType, int inPower, int inNumOfPerms, String inSetsName, String inGeneSetsFile,
			boolean inReverseOrder, String inRanksFile, String inPhenFile, StringBuffer inKeyBuf) {
		GeneSetsContainer sets = inSetsName == null ? null : geneSets(inSetsName);
		if (activeStudy() == null || (inSetsName != null && sets == null))
			return false;
		GseaOp op = new GseaOp(inRpType, inPower, inNumOfPerms, inGeneSetsFile, sets, inRanksFile, inPhenFile, activeStudy(),
				store, inReverseOrder, null);
		return setStudyInput(op) && runOp(op) && addSolution(op, inKeyBuf);
	}

	/** The session's gene sets (or grouping) solution of that name, with or without a study. */
	private GeneSetsContainer geneSets(String inName) {
		ArrayList<String> studies = new ArrayList<String>(Arrays.asList(store.getStudyNames()));
		studies.add(0, null);
		for (String study : studies) {
			Solution sol = store.getSolution(study, inName);
			if (sol instanceof GeneSetsContainer)
				return (GeneSetsContainer)sol;
		}
		errMsg = "No gene sets named " + inName;
		return null;
	}

	// ---- ChIP-seq and CEL files ----

	/**
	 * Loads ChIP-seq peaks (BED or GFF3) of the organism's reference genome, tying each peak to
	 * its nearest genes (MainData.loadChipSeq); the data's key goes to inKeyBuf.
	 * @param inEndType 0: inEndPos from the TSS, 1: from the TTS
	 */
	public boolean loadChipSeq(String inName, String inFileName, String inOrgName, String inRefGenome, int inStartPos, int inEndPos,
			int inEndType, String inEnsemRelease, String inDelimiter, int inTopKclosestGenes, int inLimitDistance, StringBuffer inKeyBuf) {
		if (!store.loadChipSeq(inName, inFileName, inOrgName, inRefGenome, inStartPos, inEndPos, inEndType, inEnsemRelease, inDelimiter,
				inTopKclosestGenes, inLimitDistance, inKeyBuf)) {
			errMsg = failure(store.getErrMsg(), "Failed loading ChIP-seq data from " + inFileName);
			return false;
		}
		return true;
	}

	/**
	 * Downloads a reference genome from the organism-data server into
	 * ./organisms/&lt;org&gt;/refGenome/&lt;genome&gt;/: its sequences as .2bit files (inFetchSeq;
	 * Ensembl release inEnsemRelease, repeats masked with inUseMask), else its annotation tables.
	 */
	public boolean downloadChipSeqData(String inOrgName, String inRefGenome, String inEnsemRelease, boolean inUseMask, boolean inFetchSeq) {
		OrgChipSeqDataDownloadOp op = new OrgChipSeqDataDownloadOp(store, inRefGenome, inEnsemRelease, inUseMask, inFetchSeq);
		return setInput(op, OrgChipSeqDataDownloadOp.ORG_NAME_INPUT, inOrgName) && runOp(op);
	}

	/**
	 * Writes the sequences around the peaks of the (first) ChIP-seq data into FASTA files: all, the
	 * targets (inSeqLength centred on each peak) and the backgrounds (inSeqLength at inBpJump on
	 * each side). The peaks are all, the top inTopNumOfPeaks by score, those scored at least
	 * inMinScore (inUseMinScore) or those with a q-value at most inMaxQval (inUseMaxQval).
	 */
	public boolean fetchChipSeqSequences(String inSeqFile, String inTargetFile, String inBgFile, int inSeqLength, int inBpJump,
			double inMinScore, int inTopNumOfPeaks, boolean inUseMask, boolean inUseMinScore, double inMaxQval, boolean inUseMaxQval) {
		ChipSeqData chipSeq = (ChipSeqData)store.getSolution("no study assoc", 46);
		if (chipSeq == null) {
			errMsg = "No ChIP-seq data has been loaded.";
			return false;
		}
		if (chipSeq.getChrNames() == null) {
			ArrayList<String> chrNames = new ArrayList<String>();
			try (BufferedReader in = new BufferedReader(new FileReader(chipSeq.getRefGenome() + "chromInfo.txt"))) {
				for (String line; (line = in.readLine()) != null;)
					chrNames.add(line.split("\t")[0].substring(3));
			}
			catch (IOException e) {
				errMsg = "Failed reading the chromosomes of the reference genome: " + e.getMessage();
				return false;
			}
			chipSeq.setChrNames(chrNames);
		}
		FetchChipSequencesOp op = new FetchChipSequencesOp(store, inSeqFile, inTargetFile, inBgFile, inSeqLength, inBpJump, inMinScore,
				inTopNumOfPeaks, inUseMask, inUseMinScore, inMaxQval, inUseMaxQval, false);
		return runOp(op);
	}

	/**
	 * Preprocesses the CEL files of a folder with R (PreprocCelFilesOp: RMA, or GC-RMA, with MAS5
	 * detection calls if asked) into inResFile, then loads that file as the active study.
	 * @param inCdfFile, inCdfPackage may be null
	 * @param inRLoc the R program, null for the default
	 */
	public boolean preprocCelFiles(String inCelDir, String inResFile, String inStudyName, String inOrgName, ChipType inChipType,
			String inCdfFile, String inCdfPackage, int inNormMethod, boolean inDetection, String inRLoc) {
		PreprocCelFilesOp op = new PreprocCelFilesOp(store, inRLoc, inDetection);
		if (!setInput(op, PreprocCelFilesOp.DIR_NAME, inCelDir) || !setInput(op, PreprocCelFilesOp.RES_FILE_NAME, inResFile)
				|| !setInput(op, PreprocCelFilesOp.ORG_NAME_INPUT, inOrgName) || !setInput(op, PreprocCelFilesOp.CHIP_TYPE_INPUT, inChipType)
				|| !setInput(op, PreprocCelFilesOp.NORM_TYPE_INPUT, Integer.valueOf(inNormMethod))
				|| (inCdfFile != null && !setInput(op, PreprocCelFilesOp.CDF_FILE_PATH, inCdfFile))
				|| (inCdfPackage != null && !setInput(op, PreprocCelFilesOp.CDF_R_PACKAGE, inCdfPackage)) || !runOp(op))
			return false;
		ParsingConfig conf = new ParsingConfig();
		conf.firstDataColNum = 2;
		conf.geneSymbolColNum = -1;
		conf.detectionCalls = inDetection;
		return loadStudy(Constants.ABS_VALS_DATA, Constants.LOG2_DATA, inStudyName, null, inResFile, null, inOrgName, null, conf,
				Float.NEGATIVE_INFINITY, false, Constants.MANUAL_MISSING_VAL_ESTIMATION, 0, inDetection) == 0;
	}

	/**
	 * The change of expression (inTestCond less inBaseCond, or inTestCond alone when inBaseCond is
	 * null) in the active study of the ChIP-seq data's target genes against the other genes: the
	 * changes fall into inBins bins of equal width; per bin, the share (%) of the targets and of
	 * the other probes in it, and the hypergeometric p-value of that many targets or more in it.
	 * @return {targets %, others %, p-values, bin lower bounds and the top bound, {Mann-Whitney p}}, null on failure
	 */
	public double[][] chipSeqDistrib(String inChipSeqName, String inBaseCond, String inTestCond, int inBins) {
		PreprocGEData study = activeStudy();
		Solution chipSeq = store.getSolution(null, inChipSeqName);
		if (study == null || !(chipSeq instanceof ChipSeqData)) {
			errMsg = study == null ? errMsg : "No ChIP-seq data named " + inChipSeqName;
			return null;
		}
		int test = study.getConditionIndex(inTestCond), base = inBaseCond == null ? -1 : study.getConditionIndex(inBaseCond);
		if (test < 0 || (inBaseCond != null && base < 0)) {
			errMsg = "No condition " + (test < 0 ? inTestCond : inBaseCond) + " in the study";
			return null;
		}
		HashSet<String> targets = new HashSet<String>(((ChipSeqData)chipSeq).getSet(0).getGeneIds());
		ArrayList<Double> inSet = new ArrayList<Double>(), outSet = new ArrayList<Double>();
		for (int i = 0; i < study.sizeProbes(); i++) {
			float[] row = study.getDataRow(i);
			double change = row[test] - (base < 0 ? 0 : row[base]);
			if (!Double.isNaN(change))
				(targets.contains(study.getGeneId(i)) ? inSet : outSet).add(change);
		}
		if (inSet.isEmpty() || outSet.isEmpty()) {
			errMsg = inSet.isEmpty() ? "No probe of the study is a target of " + inChipSeqName : "Every probe of the study is a target";
			return null;
		}
		double min = Collections.min(inSet), max = Collections.max(inSet);
		min = Math.min(min, Collections.min(outSet));
		max = Math.max(max, Collections.max(outSet));
		double[][] res = new double[5][];
		res[0] = new double[inBins];
		res[1] = new double[inBins];
		res[2] = new double[inBins];
		res[3] = new double[inBins + 1];
		for (int b = 0; b <= inBins; b++)
			res[3][b] = min + (max - min) * b / inBins;
		int[][] counts = new int[2][inBins];
		for (int k = 0; k < 2; k++) {
			for (double v : k == 0 ? inSet : outSet)
				counts[k][max > min ? Math.min(inBins - 1, (int)((v - min) / (max - min) * inBins)) : 0]++;
		}
		int n = inSet.size() + outSet.size();
		for (int b = 0; b < inBins; b++) {
			res[0][b] = 100.0 * counts[0][b] / inSet.size();
			res[1][b] = 100.0 * counts[1][b] / outSet.size();
			res[2][b] = new HypergeometricDistribution(n, inSet.size(), counts[0][b] + counts[1][b]).upperCumulativeProbability(counts[0][b]);
		}
		double[] a = inSet.stream().mapToDouble(Double::doubleValue).toArray(), o = outSet.stream().mapToDouble(Double::doubleValue).toArray();
		res[4] = new double[]{new MannWhitneyUTest().mannWhitneyUTest(a, o)};
		return res;
	}

	/**
	 * Enrichment of the groups of the named gene-sets solution for the targets of the ChIP-seq data
	 * (EnrichmentAnalOp, the targets being one category named as the data). The key of the result
	 * goes to inKeyBuf.
	 */
	public boolean chipSeqEnrichment(String inSetsSolName, boolean inIncludeBackNodes, String inChipSeqName, float inThreshPVal,
			int inMTC, int inMinOverlap, int inBgSetSelection, String inBgFilePath, StringBuffer inKeyBuf) {
		Solution chipSeq = store.getSolution(null, inChipSeqName);
		if (!(chipSeq instanceof ChipSeqData)) {
			errMsg = "No ChIP-seq data named " + inChipSeqName;
			return false;
		}
		File cats;
		try {
			cats = File.createTempFile("chipSeqTargets", ".txt");
			try (FileWriter out = new FileWriter(cats)) {
				for (String id : ((ChipSeqData)chipSeq).getSet(0).getGeneIds())
					out.write(id + "\t" + inChipSeqName + "\n");
			}
		}
		catch (IOException e) {
			errMsg = "Failed writing the ChIP-seq targets: " + e.getMessage();
			return false;
		}
		try {
			return enrichmentAnal(inSetsSolName, inIncludeBackNodes, cats.getPath(), inThreshPVal, inMTC, inMinOverlap, inBgSetSelection,
					inBgFilePath, inKeyBuf);
		}
		finally {
			cats.delete();
		}
	}

	/**
	 * A new gene grouping: each group of the grouping inSetsSolName (of the active study, or not
	 * tied to a study) less its genes that are not targets of the ChIP-seq data; groups left
	 * empty are dropped. Its key goes to inKeyBuf.
	 */
	public boolean chipSeqIntersection(String inSetsSolName, String inChipSeqName, StringBuffer inKeyBuf) {
		Solution sets = activeStudyName == null ? null : store.getSolution(activeStudyName, inSetsSolName);
		sets = sets == null ? store.getSolution(null, inSetsSolName) : sets;
		Solution chipSeq = store.getSolution(null, inChipSeqName);
		if (!(sets instanceof GeneSetsContainer) || !(chipSeq instanceof ChipSeqData)) {
			errMsg = "No " + (chipSeq instanceof ChipSeqData ? "gene groups named " + inSetsSolName : "ChIP-seq data named " + inChipSeqName);
			return false;
		}
		GeneSetsContainer groups = (GeneSetsContainer)sets;
		HashSet<String> targets = new HashSet<String>(((ChipSeqData)chipSeq).getSet(0).getGeneIds());
		ArrayList<String> info = new ArrayList<String>();
		info.add("Groups: " + inSetsSolName);
		info.add("ChIP-seq data: " + inChipSeqName);
		GeneSetsData res = new GeneSetsData(inSetsSolName + " & " + inChipSeqName, store.getOrgInfo() == null ? null : store.getOrgInfo().getName(), info);
		for (int i = 0; i < groups.countSets(); i++) {
			GeneSet group = groups.getSet(i);
			SimpleGeneSet set = new SimpleGeneSet(group.getName());
			for (String id : group.getGeneIds()) {
				if (targets.contains(id))
					set.addGene(id, group.getGeneSymbol(id));
			}
			if (set.size() > 0)
				res.addSet(set);
		}
		if (res.countSets() == 0) {
			errMsg = "No gene of " + inSetsSolName + " is a target of " + inChipSeqName;
			return false;
		}
		store.addSolution(res, inKeyBuf);
		return true;
	}

	// ---- visualization and search ----

	/** PCA of the active study's probes (of its conditions if inOnConds); the PCATransform's key goes to inKeyBuf. */
	public boolean pca(boolean inOnConds, StringBuffer inKeyBuf) {
		PCAOp op = new PCAOp(store);
		op.invData(inOnConds);
		return setStudyInput(op) && runOp(op) && addBuiltSolution(op, inKeyBuf);
	}

	/** Scatter plot of two conditions of the active study, or their M vs. A; the solution key goes to inKeyBuf. */
	public boolean scatterPlot(String inXCond, String inYCond, boolean inMVsA, StringBuffer inKeyBuf) {
		ScatterPlotCalcOp op = new ScatterPlotCalcOp(store);
		return setStudyInput(op) && setInput(op, ScatterPlotCalcOp.X_AXIS_COND_INPUT, inXCond)
				&& setInput(op, ScatterPlotCalcOp.Y_AXIS_COND_INPUT, inYCond)
				&& setInput(op, ScatterPlotCalcOp.M_VS_A_INPUT, Boolean.valueOf(inMVsA)) && runOp(op)
				&& addBuiltSolution(op, inKeyBuf);
	}

	/**
	 * The probes of the session's studies whose gene ID (inIdType 0), gene symbol (1) or probe ID
	 * (2) is listed go to inProbesBuf; false if there is none.
	 */
	public boolean findGenes(Collection<String> inIds, int inIdType, Set<String> inProbesBuf) {
		HashSet<String> ids = new HashSet<String>(inIds);
		for (Object data : store.getSessionDataList()) {
			if (!(data instanceof PreprocGEData))
				continue;
			PreprocGEData study = (PreprocGEData)data;
			for (int i = 0; i < study.sizeProbes(); i++) {
				if (ids.contains(inIdType == 0 ? study.getGeneId(i) : inIdType == 1 ? study.getSymbol(i) : study.getProbeId(i)))
					inProbesBuf.add(study.getProbeId(i));
			}
		}
		if (inProbesBuf.isEmpty()) {
			errMsg = "None of the " + ids.size() + " genes listed is in the data";
			return false;
		}
		return true;
	}

	/**
	 * Makes the listed genes (gene IDs 0, symbols 1) known in the session the genes of interest,
	 * whose probes the probe filters keep; their probes in the data go to inProbesBuf. False if
	 * none is known, or none is in the data.
	 */
	public boolean setGenesOfInterest(Collection<String> inIds, int inIdType, Set<String> inProbesBuf) {
		HashSet<String> ids = new HashSet<String>(inIds);
		ArrayList<String> genes = new ArrayList<String>();
		GeneList univ = store.getGeneUniv();
		for (int i = 0; i < univ.size(); i++) {
			GeneData gene = univ.get(i);
			if (ids.contains(inIdType == 0 ? gene.getID() : gene.getSymbol()))
				genes.add(gene.getID());
		}
		if (genes.isEmpty()) {
			errMsg = "None of the " + ids.size() + " genes listed is known in the session";
			return false;
		}
		if (!findGenes(genes, 0, inProbesBuf))
			return false;
		if (store.setVIPGenes(genes) < 0) {
			errMsg = "Failed setting the genes of interest";
			return false;
		}
		return true;
	}

	/** Stores the solution the operation builds anew on each call (PCAOp, ScatterPlotCalcOp); its key goes to inKeyBuf. */
	private boolean addBuiltSolution(ExpanderOp inOp, StringBuffer inKeyBuf) {
		store.addSolution(inOp.getSolution(), inKeyBuf);
		return true;
	}

	private PreprocGEData activeStudy() {
		PreprocGEData res = activeStudyName == null ? null : store.getStudy(activeStudyName);
		if (res == null)
			errMsg = "No study is loaded";
		return res;
	}

	private boolean setStudyInput(StudyOp inOp) {
		return activeStudy() != null && setInput(inOp, StudyOp.STUDY_NAME, activeStudyName);
	}

	private boolean setInput(ExpanderOp inOp, String inName, Object inVal) {
		IOStorage input = inOp.getInputStorage();
		if (!input.setParamVal(inName, inVal)) {
			errMsg = inOp.getName() + ": invalid value for \"" + inName + "\": "
					+ (inVal instanceof Object[] ? Arrays.deepToString((Object[])inVal) : inVal);
			return false;
		}
		return true;
	}

	/**
	 * Runs the operation to completion with the engine's confirmator and output listener: an
	 * operation built with its own thread runs on it (unless not in GUI mode) and is waited for
	 * until its finishing output event. False, with errMsg set, if it failed.
	 */
	private boolean runOp(ExpanderOp inOp) {
		inOp.setMessageMoover(msgMoover);
		if (algoListener != null)
			inOp.registerOutStreamListener(algoListener);
		if (!guiMode)
			inOp.setUseSeperateThread(false);
		final boolean[] started = {false};
		final CountDownLatch finished = new CountDownLatch(1);
		inOp.registerOutStreamListener(new AlgoOutputListener() {
			public void onOutput(AlgoOutputEvent e) {
				if (e.isStarted())
					started[0] = true;
				if (e.isFinished())
					finished.countDown();
			}
		});
		boolean res = inOp.operate();
		if (!res && started[0]) {
			try {
				finished.await();
			}
			catch (InterruptedException e) {
				inOp.processCancelled();
			}
			res = inOp.getErrMsg() == null || inOp.getErrMsg().equals("");
		}
		if (!res)
			errMsg = failure(inOp.getErrMsg(), inOp.getName() + " failed");
		return res;
	}

	/** Applies the operation's preprocessing result to the active study. */
	private boolean applyPreprocOp(ExpanderOp inOp) {
		PreprocGEData study = activeStudy();
		if (study == null || !hasSolution(inOp))
			return false;
		if (!study.applyPreprocOp(inOp.getSolution())) {
			errMsg = failure(study.getErrMsg(), "Failed applying " + inOp.getName());
			return false;
		}
		return true;
	}

	/** Stores the operation's solution; its key goes to inKeyBuf. */
	private boolean addSolution(ExpanderOp inOp, StringBuffer inKeyBuf) {
		if (!hasSolution(inOp))
			return false;
		store.addSolution(inOp.getSolution(), inKeyBuf);
		return true;
	}

	private boolean hasSolution(ExpanderOp inOp) {
		if (inOp.getSolution() == null)
			errMsg = failure(inOp.getErrMsg(), inOp.getName() + " gave no result");
		return inOp.getSolution() != null;
	}

	private ClusteringSol clusteringSol(String inSolKey) {
		Solution sol = store.getSolution(inSolKey);
		if (!(sol instanceof ClusteringSol)) {
			errMsg = "No clustering solution with key " + inSolKey;
			return null;
		}
		return (ClusteringSol)sol;
	}

	/** The clusters of a tree cut at a distance: the leaves of each highest subtree joined within it. */
	private static void cutTree(TreeNode inNode, float inDist, ArrayList<ArrayList<Integer>> inParts) {
		if (inNode.isLeaf() || inNode.getDist() <= inDist) {
			ArrayList<Integer> part = new ArrayList<Integer>();
			treeLeaves(inNode, part);
			inParts.add(part);
		}
		else {
			cutTree(inNode.getLeft(), inDist, inParts);
			cutTree(inNode.getRight(), inDist, inParts);
		}
	}

	private static void treeLeaves(TreeNode inNode, ArrayList<Integer> inRes) {
		if (inNode.isLeaf())
			inRes.add(inNode.getItem());
		else {
			treeLeaves(inNode.getLeft(), inRes);
			treeLeaves(inNode.getRight(), inRes);
		}
	}

	/** Appends the Newick text of a subtree; its branch length is its parent's distance less its own (none for the root). */
	private static void newick(TreeNode inNode, float inParentDist, String[] inNames, StringBuilder inOut) {
		if (inNode.isLeaf()) {
			String name = inNames[inNode.getItem()];
			inOut.append(name.matches("[^\\s()\\[\\]':;,]+") ? name : "'" + name.replace("'", "''") + "'");
		}
		else {
			inOut.append('(');
			newick(inNode.getLeft(), inNode.getDist(), inNames, inOut);
			inOut.append(',');
			newick(inNode.getRight(), inNode.getDist(), inNames, inOut);
			inOut.append(')');
		}
		if (inParentDist >= 0)
			inOut.append(':').append(String.format(Locale.ROOT, "%.6f", inParentDist - inNode.getDist()));
	}

	private HierarchicalSol hierarchicalSol(String inSolKey) {
		Solution sol = store.getSolution(inSolKey);
		if (!(sol instanceof HierarchicalSol)) {
			errMsg = "No hierarchical clustering solution with key " + inSolKey;
			return null;
		}
		return (HierarchicalSol)sol;
	}

	private static String failure(String inMsg, String inDefault) {
		return inMsg == null || inMsg.equals("") ? inDefault : inMsg;
	}
}
