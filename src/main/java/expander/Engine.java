package expander;

import com.thoughtworks.xstream.XStream;

import edu.tau.compbio.events.AlgoOutputEvent;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.util.OutputUtilities.CompressionType;
import edu.tau.compbio.util.MessageConfirmator;

import expander.ds.ClusteringSol;
import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.ds.Solution;
import expander.events.FileRequestListener;
import expander.events.GeneSetsContainerDetector;
import expander.io.converters.ClustSolConverter;
import expander.io.converters.EnrichmentSolConverter;
import expander.io.converters.FloatMatrixConverter;
import expander.io.converters.GradientColorMethodConverter;
import expander.io.converters.LargeArrayConverter;
import expander.operations.ClickClustOp;
import expander.operations.CondFilterOp;
import expander.operations.ExpanderOp;
import expander.operations.FilterFromFileOp;
import expander.operations.KNNOp;
import expander.operations.LoadClustSolOp;
import expander.operations.OrgDataDownloadOp;
import expander.operations.ProbeMergeByGenesOp;
import expander.operations.StudyOp;
import expander.util.ConstStrs;
import expander.util.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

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

	// ---- main window: session and study (issue 7) ----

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
		XStream xs = new XStream();
		xs.allowTypesByWildcard(new String[]{"expander.**", "edu.tau.compbio.**"});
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

	// ---- data loading and saving (issue 8) ----

	/** Loads an expression file as auxiliary data, shown beside the clusterings of the studies it shares probes with. */
	public boolean loadAuxData(String inName, int inDataType, int inDataScale, String inFileName) {
		if (!store.loadAuxilaryData(inName, inDataType, inDataScale, inFileName)) {
			errMsg = failure(store.getErrMsg(), "Failed loading auxiliary data from " + inFileName);
			return false;
		}
		return true;
	}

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

	/** Loads the interaction network (SIF) that the network-module jobs use. */
	public boolean loadInteractionsMap(String inFileName, CompressionType inCompression, String inSource) {
		if (!store.loadInteractionsMap(inFileName, inCompression, inSource)) {
			errMsg = failure(store.getErrMsg(), "Failed loading interactions from " + inFileName);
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

	// ---- preprocessing (issue 9) ----

	// ---- clustering (issue 10) ----

	// ---- network modules (issue 11) ----

	// ---- biclustering (issue 12) ----

	// ---- differential expression (issue 13) ----

	// ---- group analyses I (issue 14) ----

	// ---- group analyses II (issue 15) ----

	// ---- ChIP-seq and CEL files (issue 16) ----

	// ---- visualization and search (issue 17) ----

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
			errMsg = inOp.getName() + ": invalid value for \"" + inName + "\": " + inVal;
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

	private static String failure(String inMsg, String inDefault) {
		return inMsg == null || inMsg.equals("") ? inDefault : inMsg;
	}
}
