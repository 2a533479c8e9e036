/*
 * Wraps a raw expression study (MatrixDataStudy) and lays preprocessing results over it: a private
 * value matrix plus optional probe and condition ID arrays. Whenever one of these is null, the
 * matching accessor falls back to the raw data. applyPreprocOp dispatches normalization, merge and
 * filter solutions, records each successful one, updates scale and type, and notifies listeners;
 * resetPreproc drops the overlay again. Probes and conditions created by merges live in the
 * fictive lists, which are consulted before the raw data. Detection-call statistics are recomputed
 * on demand from the raw calls. After a session reload, refreshTransientComps relocates the files,
 * reparses them with the last parsing config and rebuilds the transient lookup map.
 */
package expander.ds;

import edu.tau.compbio.ds.AttributeMatrix;
import edu.tau.compbio.ds.CondData;
import edu.tau.compbio.ds.CondList;
import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.GeneList;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.GeneToProbesMap;
import edu.tau.compbio.ds.MatrixDataStudy;
import edu.tau.compbio.ds.MatrixDataWithDetection;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.ProbeList;
import edu.tau.compbio.ds.PropAttMatrix;
import edu.tau.compbio.ds.Series;
import edu.tau.compbio.events.GEDataChangeListener;
import edu.tau.compbio.events.GEDataChangedEvent;
import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.expression.ds.MeasurementAnnotationSupplier;
import edu.tau.compbio.expression.exceptions.IncompatibleElementException;
import edu.tau.compbio.expression.exceptions.IndexOutOfRangeException;
import edu.tau.compbio.expression.exceptions.InputMissmatchException;
import edu.tau.compbio.expression.util.ExpressionFileReader;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.util.OrderedHash;

import expander.events.FileRequestListener;
import expander.util.ConstStrs;
import expander.util.Constants;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Besides being the data view, the object serves as a gene-set container holding exactly one set
 * (itself) and as its own measurement annotation supplier.
 */
public class PreprocGEData
 implements MatrixDataWithDetection, MeasurementAnnotationSupplier,
            SessionData, GeneSetsContainer
 ,GeneToProbesMap
{
	/**
	 * The copy constructor stores this same reference, so copies share one raw study and differ
	 * only in their overlays.
	 */
	private MatrixDataStudy rawData;
	private String name = null;
	/**
	 * Transient, so after a reload refreshTransientComps pushes this list back into the raw data
	 * before reparsing.
	 */
	private transient GeneList geneUniv;
	/**
	 * Probes of these genes are appended to the survivors of every probe filter applied
	 * afterwards.
	 */
	private transient GeneList vipGenes;
	private boolean missingValsInStudyFile = false;
	private FloatMatrix preprocData = null; // the data after pre-processing, [probe][cond]
	private transient AttributeMatrix detCallsProbeStat = null;
	private transient float[][] detCallsCondStat = null;
	/**
	 * Non-null arrays define the current rows and columns, both their order and their count; null
	 * means the raw IDs and raw order are used.
	 */
	private String[] preprocDataProbeIDs, preprocDataCondIDs;  // the pre-processed data probes and conds ids
	/**
	 * Kept in application order; refreshTransientComps scans it to re-derive dataScale and
	 * dataType after a reload.
	 */
	private ArrayList<Solution> preprocOps = new ArrayList<>();  // list of OpSols objects
	/**
	 * Maps each entry of preprocDataProbeIDs to its row. When null, getProbeIndex uses the raw
	 * index instead; being transient, it is rebuilt from the ID array on refresh.
	 */
	private transient Hashtable<String, Integer> probeIdToRowMap = null;

	/**
	 * Set only on failure paths and never cleared, so it holds the message of the latest failure.
	 */
	private String errMsg = "";
	/**
	 * Reused by refreshTransientComps so that a reparse uses the same layout as the first load.
	 */
	private ParsingConfig lastConfig;
	/**
	 * Appended to the raw study name by getName when no explicit name is set.
	 */
	private int ind = 1;
	/**
	 * -1 marks an unknown scale; refreshTransientComps fills it from the raw data when it is still
	 * negative.
	 */
	private int dataScale = -1;
	private int dataType = -1;


	/**
	 * Conditions and probes created by merge solutions, looked up by ID before the raw data is
	 * consulted.
	 */
	private CondList fictiveConds = new CondList();
	private ProbeList fictiveProbes = new ProbeList();

	/**
	 * used to detect file location
	 * in case of file moving/renaming (relative to directory tree)
	 */
	private transient FileRequestListener fileDetector;
	/**
	 * True once a condition merge was applied or copied; together with mergedProbes it decides
	 * isDataMerged.
	 */
	private boolean mergeConditions = false;
	private boolean mergedProbes = false;
	private boolean conditionsReordered = false;
	/**
	 * Survives serialization, so refreshTransientComps can redo the raw-level ID replacement after
	 * reparsing.
	 */
	private boolean geneIDsAreProbeIds = false;

	/** used to notify data changes to all subscribed listeners */
	private transient ArrayList<GEDataChangeListener> dataChangeListeners = null;
	/**
	 * While false, fireDataChanged returns without notifying anyone.
	 */
	private boolean reportChanges = true;
	/**
	 * Number of probes the latest probe filter added for VIP genes beyond the filter's own
	 * survivors.
	 */
	private int vipAdditionCounter = 0;
	private PropAttMatrix condAttMatrix;
	private transient boolean informDataChanges;


	/** CTOR-1 */
	public PreprocGEData(	int inType, int inScale, String inName, 
			String inOrgName, String inPubmedID, String inFileName, 
			String inConvFileName, GeneList inGeneUniv,
			boolean inDetCalls)
	{
		// The raw study is created here, while type and scale are mirrored into this overlay so
		// that the getters answer before any data is loaded.
		rawData = new MatrixDataStudy(inType, inScale, inName, inOrgName,
				inPubmedID, inFileName, inConvFileName, inGeneUniv, inDetCalls);
		dataScale = inScale;
		dataType= inType;
		this.geneUniv = inGeneUniv;
	}

	/**
	 * Leaves dataScale and dataType at -1 until refreshTransientComps derives them.
	 */
	private PreprocGEData(MatrixDataStudy inRawData) {
		rawData = inRawData;
	}

	/** A copy/clone constructor, no Settings info
	 * copies also operations on data and results
	 */
	public PreprocGEData(PreprocGEData inData, int inInd) {
		// Data is read through inData's accessors, so the copy captures the source's current view
		// rather than its raw state.
		rawData = inData.getRawData(); // is kept dynamically.
		this.dataScale = inData.getDataScale();
		this.dataType = inData.getExpDataType();
		ind = inInd;

		int i;

		// Probe IDs are copied when the count differs from the raw data or the source keeps its
		// own ID list. Otherwise IDs and indices in this copy are read from the raw data.
		int sizeProbes = inData.sizeProbes();
		// Example: raw data has 1000 probes and the source shows 800, so the 800 IDs are copied
		// and the row map is built. If the counts match and the source has no ID list, both stay
		// null.
		if (sizeProbes != rawData.sizeProbes() || inData.isDataFiltered(1)) {
			preprocDataProbeIDs = new String[sizeProbes];
			probeIdToRowMap = new Hashtable<>();
			for (i=0; i<sizeProbes; i++) {
				preprocDataProbeIDs[i] = inData.getProbeId(i);
				probeIdToRowMap.put(preprocDataProbeIDs[i], new Integer(i));
			}
		}

		int sizeConditions = inData.sizeConditions();
		this.conditionsReordered = inData.conditionsReordered;
		// Conditions get no lookup map; getConditionIndex scans the title array instead.
		if (sizeConditions != rawData.sizeConditions() || inData.isDataFiltered(2)) {
			preprocDataCondIDs = new String[sizeConditions];
			for (i=0; i<sizeConditions; i++) {
				preprocDataCondIDs[i] = inData.getConditionTitle(i);
			}
		}
		// The fictive lists are copied, and each merge flag is set only when its copied list is
		// non-empty.
		if (inData.isDataMerged()) {
			this.fictiveConds = (CondList)(Object)inData.getFictiveConds().getCopy();
			this.mergeConditions = this.fictiveConds.size() > 0;
			this.fictiveProbes = (ProbeList)(Object)inData.getFictiveProbes().getCopy();
			this.mergedProbes = this.fictiveProbes.size() > 0;
		}

		// ArrayList.clone is shallow: the list is new, but the Solution objects are shared with
		// the source.
		preprocOps = (ArrayList<Solution>)inData.getPreprocSols().clone();
		// preprocData is always built here, so the copy's later reads and writes go to its own
		// matrix rather than the shared raw one. A row mismatch prints the error and keeps the
		// rows added so far.
		preprocData = new FloatMatrix();
		try {
			for (i=0; i<sizeProbes; i++) {
				preprocData.addRow(inData.getDataRow(i));
			}
		}
		catch (InputMissmatchException ime) {
			ime.printStackTrace();
		}
	}

	/**
	 * Distinct genes of the current probes, in first-seen row order; probes without gene info are
	 * skipped, and the contains check keeps one entry per gene even when several probes map to it.
	 */
	public GeneList getGeneList() {
		GeneList res = new GeneList();
		int numOfProbes = sizeProbes();

		for (int i=0; i<numOfProbes; i++) {
			GeneData gene_i = getProbeData(i).getGeneInfo();
			if (gene_i != null && !res.contains(gene_i)) {
				try {
					res.add(gene_i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/** loads the conversion file (if any) and parses the study file
	 * according to the given parsing configuration (default one if null)
	 */
	public boolean loadData(ParsingConfig inConfig) {
		// The conversion file is loaded before the study file is parsed; a null or empty name
		// skips that step.
		try {
			String convFileName = rawData.getConvFileName();
			if (convFileName != null && !convFileName.equals("") && !loadConvFile(convFileName)) {
				errMsg = "Failed loading conversion file " + convFileName;
				return false;
			}
			ExpressionFileReader reader = new ExpressionFileReader();
			ParsingConfig parsConf = inConfig;
			// A null config falls back to a default ParsingConfig, which is also what lastConfig
			// records.
			if (parsConf == null)
				parsConf = new ParsingConfig();
			reader.addMissingValIndicators(ConstStrs.MISSING_VAL_INDICATORS);
			reader.updateParser(parsConf.delimiter, parsConf.headerRowNum, parsConf.firstDataRowNum,
					parsConf.firstDataColNum, parsConf.geneIdColNum, parsConf.geneSymbolColNum,
					parsConf.forbiddenStrsInColNames, parsConf.compression, parsConf.detectionCalls);
			String dataFileName = rawData.getStudyFileName();
			boolean previewOnly = false;
			// The reader fills rawData directly; previewOnly false requests a full parse.
			reader.parseData(dataFileName, rawData, previewOnly);
			// The file code is stored even if parsing failed; refreshTransientComps compares it
			// with the code from a later reparse to detect changed content.
			rawData.setStudyFileCode(reader.getFileCode());
			lastConfig = parsConf;
			if (!reader.getSuccess()) {
				errMsg = "Error reading file:  " + dataFileName + "\n" + reader.getErrMessage();
				return false;
			}
			// The percentages matrix is given the parsed probe list only when the config says the
			// file contains detection calls.
			if (parsConf.detectionCalls) {
				rawData.getDetectionCallsPercentagesMatrix().setProbes(rawData.getStudyProbes());
			}
			// containsMissingVals checks preprocData first; at load time the overlay is normally
			// null, so the raw study is what gets checked.
			missingValsInStudyFile = containsMissingVals();
			return true;
		}
		catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	/** When re-loading a session, files may violate directory
	 * tree (file name, location), and this method will search
	 * for the files in case its not in expected location.
	 */
	public boolean refreshTransientComps () {
		// Files are relocated and reparsed only when the raw study's transient parts are gone;
		// otherwise only the overlay's own transient state is rebuilt below.
		if (!rawData.areTransientCompsAlive()) {
			// Codes are captured before the refresh and compared after the reparse; a previous
			// code of 0 disables the comparison.
			int prevFileCode = rawData.getStudyFileCode();
			int prevConvFileCode = rawData.getConvFileCode();
			rawData.refreshTransientComps();
			// Series assignments are read before reloading and re-applied after it, since the
			// reparse rebuilds the raw conditions.
			Hashtable sers = rawData.getAllSeries();
			rawData.setGeneUniv(geneUniv);
			String dataFilePath = rawData.getStudyFileName();
			File studyFile = new File(dataFilePath);
			// fileDetector must have been set via setFileDetector when the file may be missing. It
			// is asked for a new path until one exists; a null answer aborts with false.
			while (!studyFile.exists()) {
				String fileName = studyFile.getName();
				String fileLoc = studyFile.getParent();
				dataFilePath = fileDetector.getPathOf(fileName, fileLoc);
				if (dataFilePath == null)
					return false;
				studyFile = new File(dataFilePath);
			}
			rawData.setStudyFileName(dataFilePath);
			String convFilePath = rawData.getConvFileName();
			if (convFilePath != null && !convFilePath.equals("")) {
				File convFile = new File(convFilePath);
				// The conversion file is searched the same way, retrying until the returned path
				// exists or the detector returns null.
				while (true){
					if (new File(convFilePath).exists()) {
						rawData.setConvFileName(convFilePath);
						break;
					}
					else {
						String fileName = convFile.getName();
						String fileLoc = convFile.getParent();
						convFilePath = fileDetector.getPathOf(fileName, fileLoc);
						if (convFilePath == null) {
							return false;
						}
					}
				}
			}
			// If lastConfig is null, loadData uses the default parsing config.
			if (!loadData(lastConfig))
				return false;
			// Re-applies the probe-ID-as-gene-ID mapping to the freshly parsed raw data.
			if (geneIDsAreProbeIds) {
				setGeneIdsToProbeIds();
			}
			if (sers != null) {
				assignConditionsSeries(sers);
			}
			int curFileCode = rawData.getStudyFileCode();
			// Example: a stored code of 0 means nothing was recorded, so any new code passes; a
			// non-zero stored code that differs fails the refresh.
			if (curFileCode != prevFileCode && prevFileCode != 0) {
				errMsg="Content missmatch in expression data file: " + dataFilePath;
				return false;
			}
			int curConvFileCode = rawData.getConvFileCode();
			if (curConvFileCode != prevConvFileCode && prevConvFileCode != 0) {
				errMsg = "Content missmatch in conversion file: " + convFilePath;
				return false;
			}
		}
		// The transient row map is rebuilt from the serialized ID array.
		if (preprocDataProbeIDs != null) {
			probeIdToRowMap = new Hashtable<>();
			for (int i=0; i<preprocDataProbeIDs.length; i++) {
				probeIdToRowMap.put(preprocDataProbeIDs[i], new Integer(i));
			}
		}
		// Guards sessions in which these lists deserialized as null.
		if (fictiveConds == null) {
			fictiveConds = new CondList();
		}
		if (fictiveProbes == null) {
			fictiveProbes = new ProbeList();
		}
		fictiveConds.refreshTransientComps();
		fictiveProbes.refreshTransientComps();
		// Example: the raw scale is original values but a LOG_DATA_SOL was applied, so the derived
		// scale becomes LOG2_DATA.
		if (dataScale < 0) {
			dataScale = rawData.getDataScale();
			if (dataScale == Constants.ORIGINAL_VALS_DATA) {
				// the data used to be regarded as in non-log scale, but went
				// through a log transformation => now should be log scale
				Iterator iter = preprocOps.iterator();
				while (iter.hasNext()) {
					Solution sol = (Solution)iter.next(); 
					if (sol.getType() == Constants.LOG_DATA_SOL)
						dataScale = Constants.LOG2_DATA;
				}
			}
		}
		// The type is always re-read from the raw data, then promoted to relative values if any
		// divide-by-base solution is on record.
		dataType= rawData.getExpDataType();
		if (dataType != Constants.RELATIVE_VALS_DATA) {
			Iterator iter = preprocOps.iterator();
			while (iter.hasNext()) {
				Solution sol = (Solution)iter.next();
				if (sol.getType() == Constants.DIVIDE_BY_BASE_SOL)
					dataType = Constants.RELATIVE_VALS_DATA;
			}
		}
		return true;
	}

	/**
	 * Fraction of the current conditions whose call equals callType. Example: calls P,P,A,M with
	 * 'P' gives 2/4 = 0.5. Returns -1 when the file has no calls, and NaN for zero conditions.
	 */
	public float getDetectionCallPercent(String probeId, char callType) {
		if (!isDetectionCallInStudyFile()) {
			return -1;
		} else {
			char[] probe_i = getDetectionRow(probeId);
			int numOfConds = sizeConditions();
			int counter = 0;

			for (int j = 0; j < numOfConds; j++) {
				if (probe_i[j] == callType) {
					counter++;
				}
			}

			return (float) counter / numOfConds;
		}
	}

	/** called by reCalcDetectionCallsPercents to accumulate the counts of a probe in a layer*/
	public float[] calcDetCallsStat(String probeId) {
		char[] probe_i = getDetectionRow(probeId);
		int numOfConds = sizeConditions();
		int Acount = 0;
		int Mcount = 0;
		int Pcount = 0;

		for (int cond = 0; cond < numOfConds; cond++) {
			if (probe_i[cond] == 'P') {
				Pcount++;
				detCallsCondStat[cond][0] += 1;
			} else if (probe_i[cond] == 'M') {
				Mcount++;
				detCallsCondStat[cond][1] += 1;
			} else if (probe_i[cond] == 'A') {
				Acount++;
				detCallsCondStat[cond][2] += 1;
			}
		}
		float[] percentages = new float[3];
		percentages[0] = (float) Pcount / numOfConds;
		percentages[1] = (float) Mcount / numOfConds;
		percentages[2] = (float) Acount / numOfConds;

		return percentages;
	}

	/** calculate the percentages for the detection calls, per probe and per condition */
	public void reCalcDetectionCallsPercents() {
		int probeCount = sizeProbes();
		int condsCount = sizeConditions();
		initializeDetCallsProbeStat();
		initializeDetCallsCondStat(condsCount);

		for (int j = 0; j < probeCount; j++) {
			// IDs are taken from detCallsProbeStat, which was built from getStudyProbes, so row j
			// of the matrix and the computed row refer to the same probe.
			String probeIdj = detCallsProbeStat.getProbeId(j);
			float[] percentages = calcDetCallsStat(probeIdj);
			detCallsProbeStat.setAttributesForSingleProbe(j, percentages);
		}

		for (int cond_i = 0; cond_i < condsCount; cond_i++) {
			detCallsCondStat[cond_i][0] = detCallsCondStat[cond_i][0]/(float)probeCount;
			detCallsCondStat[cond_i][1] = detCallsCondStat[cond_i][1]/(float)probeCount;
			detCallsCondStat[cond_i][2] = detCallsCondStat[cond_i][2]/(float)probeCount;
		}
	}
	
	/** initialize detection calls matrix */
	public void initializeDetCallsProbeStat() {
		// The attribute column order matches the indices of the array returned by
		// calcDetCallsStat.
		String[] attDetNames = new String[]{"P","M","A"};
		detCallsProbeStat = new AttributeMatrix("Detection calls percentage",getStudyProbes(),attDetNames,ExperimentalDataType.DETECTION_CALLS);
	}

	/** returns the detection calls percentages matching the current probes and conds,
	 * recalculating them when needed. Returns null when conditions were merged.
	 * */
	public AttributeMatrix updateDetectionCallsPercents() {
		// The raw conditions in raw order and the raw probe count mean the raw matrix is returned.
		// Probes are compared by count only, not by ID.
		int condsCount =  sizeConditions(); 
		
		// Unprocessed conditions: with an equal probe count the raw matrix applies; otherwise a
		// cached matrix of the right size is reused, or the statistics are recomputed.
		if (!isConditionsPreprocessed()) {
			if (this.rawData.sizeProbes() == sizeProbes()) {
				return  this.rawData.getDetectionCallsPercentagesMatrix();
			} else {
				if(detCallsProbeStat!=null) {
					if (detCallsProbeStat.sizeProbes() == sizeProbes()) {
						return detCallsProbeStat;
						// no data changed - data from previous matrix is OK.
					} else {
						detCallsProbeStat.clear();
					}
				}
				reCalcDetectionCallsPercents();
				return detCallsProbeStat;
			}
		} else {
			// With processed conditions, merged ones yield null, and anything else is recomputed
			// on every call.
			if (mergeConditions) {
				// can't use percentages stat for merged subcond
				return null;
			} else {
				if(detCallsProbeStat!=null) {
					detCallsProbeStat.clear();
				}
				reCalcDetectionCallsPercents();
				return detCallsProbeStat; 
			}
		}
	}


	/**
	 * Called only after an operation succeeded, so the recorded list and the derived scale and
	 * type reflect applied operations only.
	 */
	private void addPreprocOpSol(Solution inOpSol) {
		preprocOps.add(inOpSol);
		int solType = inOpSol.getType();
		if (solType == Constants.LOG_DATA_SOL) {
			dataScale = Constants.LOG2_DATA;
		} else if (solType == Constants.DIVIDE_BY_BASE_SOL) {
			dataType = Constants.RELATIVE_VALS_DATA;
		}
	}

	/**
	 * Returns to the raw view: the overlay arrays, matrix and map are dropped, scale and type are
	 * re-read from the raw data, the fictive lists are emptied and the detection statistics are
	 * discarded.
	 */
	public void resetPreproc() {
		preprocDataProbeIDs = null;
		preprocDataCondIDs = null;
		probeIdToRowMap = null;
		preprocOps.clear();
		preprocData = null;
		dataScale = rawData.getDataScale();
		dataType = rawData.getExpDataType();
		fictiveConds.clear();
		fictiveProbes.clear();
		mergeConditions = false;
		mergedProbes = false;
		if(detCallsProbeStat!=null) {
			detCallsProbeStat.clear();
			detCallsProbeStat = null;
		}
		detCallsCondStat = null;
		fireDataChanged();
	}

	/**
	 * Value 1 asks about probes, and any other value about conditions. The answer reflects whether
	 * an own ID array exists, not whether anything was actually removed.
	 */
	public boolean isDataFiltered(int inElemType) {
		if (inElemType == 1) {
			if (this.preprocDataProbeIDs != null)
				return true;
			else
				return false;
		} else {
			if (this.preprocDataCondIDs != null)
				return true;
			else
				return false;
		}
	}

	/**
	 * The preprocessed matrix takes precedence whenever it exists.
	 */
	public boolean containsMissingVals() {
		if (preprocData != null) {
			return preprocData.hasMissingVals();
		}
		return rawData.containsMissingVals();
	}

	public String getOrgName() {
		return rawData.getOrgName();
	}

	/**
	 * In the overlay case an out-of-range column gives null; otherwise the raw study handles the
	 * index.
	 */
	public String getConditionTitle(int column) {
		if (preprocDataCondIDs != null) {
			if (column < 0 || column >= preprocDataCondIDs.length)
				return null;
			return preprocDataCondIDs[column];
		} else {
			return rawData.getConditionTitle(column);
		}
	}

	/**
	 * Clears the raw conditions' series and the fictive ones without firing a change event.
	 */
	public void clearConditionsSeries() {
		rawData.clearConditionSeries();
		int fCondsCount = fictiveConds.size();
		for (int i=0; i<fCondsCount; i++) {
			fictiveConds.get(i).setSeriesName(null);
		}
	}

	/** sets the conditions series given a hashtable of series name (keys) and
	 * series conditions list (values). Takes care for fictive conditions, but
	 * doesn't take care of removed conditions from the data set.
	 */
	public void assignConditionsSeries(Hashtable inSeriesHash) {
		// Reporting is switched off here and in the raw data, so the per-condition
		// setConditionSeries calls fire nothing; one event is sent at the end.
		Object[] seriesNames = inSeriesHash.keySet().toArray();
		this.reportChanges = false;
		this.rawData.setInformDataChanges(false);

		for (int i=0; i<seriesNames.length; i++) {
			String ser_iName = seriesNames[i].toString();
			if (ser_iName != null) {
				Object[] ser_iConds = null;
				Object val = inSeriesHash.get(seriesNames[i]);
				// A value may be a Series, an AbstractList or an Object[] of condition titles; any
				// other value type is skipped.
				if (val instanceof Series) {
					ser_iConds = ((Series)val).getCondTitles();
				} else if (val instanceof AbstractList) {
					ser_iConds = ((AbstractList)val).toArray();
				} else if (val instanceof Object[]) {
					ser_iConds = (Object[]) val;
				} else
					continue;
				for (int j=0; j<ser_iConds.length; j++) {
					setConditionSeries(ser_iConds[j].toString(), ser_iName);
				}
			}
		}
		// Reporting is left enabled afterwards, whatever its earlier setting was.
		this.reportChanges = true;
		this.rawData.setInformDataChanges(true);
		fireDataChanged();
	}
	public boolean replaceMissingValues(float inMissingValEst) {
		// Missing values can only be replaced in the raw data, before any preprocessed matrix
		// exists.
		if (preprocData != null) {
			errMsg = "Cannot replace missing values in data that has been preprocessed";
			return false;
		}
		return rawData.replaceMissingValues(inMissingValEst);
	}

	public String[] getConditionTitles() {
		if (preprocDataCondIDs == null) {
			return rawData.getConditionTitles();
		}
		return preprocDataCondIDs;
	}

	public Collection getDataArray() {
		if (preprocData == null) {
			return rawData.getDataArray();
		}
		return preprocData.getWholeData();
	}

	/**
	 * The row index refers to the current view, which may differ from the raw one.
	 */
	public float[] getDataRow(int row) {
		if (preprocData == null) {
			return rawData.getDataRow(row);
		}
		if (row < 0 || row >= preprocData.countRows())
			return null;
		return preprocData.getDataRow(row);
	}

	/**
	 * Get the detection row (with detection calls)
	 * @param probePreprocRow is the row index of probes array after (!!!) the preprocessing
	 * @return detectionCalls row
	 */
	public char[] getDetectionRow(int probePreprocRow) {
		// Detection calls exist only in the raw data, so the current row is turned into an ID and
		// then into a raw row index.
		String probeId = getProbeId(probePreprocRow);
		int rawRow = rawData.getProbeIndex(probeId);
		return getDetectionRowByRawIndex(rawRow);
	}

	/**
	 * Get the detection row (with detection calls)
	 * @param rawRow is the row index of probes in the original matrix
	 * @return detectionCalls row
	 */
	public char[] getDetectionRowByRawIndex(int rawRow) {
		// Columns are mapped to the current condition order. Example: current conditions [c3, c1]
		// with raw indices [2, 0] give [raw[2], raw[0]].
		if (!isDetectionCallInStudyFile()) {
			return null;
		} else {
			char[] rawDet = rawData.getDetectionRow(rawRow);
			if (!isConditionsPreprocessed()) {
				return rawDet;
			}
			int[] condRawIndices = getConditionNewIndeces();
			if (condRawIndices == null)
				return null;
			int cols = preprocDataCondIDs.length;
			char[] preprocDet = new char[cols];
			for (int j=0; j<cols; j++) {
				preprocDet[j] = rawDet[condRawIndices[j]];
			}
			return preprocDet;
		}
	}

	public char[] getDetectionRow(String probeId) {
		if (!isDetectionCallInStudyFile())
			return null;

		// A probe ID unknown to the raw data gives null.
		int rawRow = rawData.getProbeIndex(probeId);
		if (rawRow < 0)
			return null;
		return getDetectionRowByRawIndex(rawRow);
	}

	public Float getFloatValue(int row, int col) {
		if (preprocData == null) {
			return rawData.getFloatValue(row, col);
		}
		return preprocData.getValue(row, col);
	}

	public String getProbeId(int row) {
		if (preprocDataProbeIDs == null) {
			return rawData.getProbeId(row);
		}
		if (row < 0 || row >= preprocDataProbeIDs.length)
			return null;
		return preprocDataProbeIDs[row];
	}

	/** Return a sub-list of the raw data geneIDs list, according to filtered probes
	 */
	public AbstractList getGeneIds() {
		// One entry per current probe that has a gene ID, in row order, so several probes of one
		// gene yield repeated IDs.
		ArrayList res = new ArrayList<>();
		int numOfGenes = sizeProbes();

		for (int i=0; i<numOfGenes; i++) {
			GeneData gene_i = getProbeData(i).getGeneInfo();
			if (gene_i != null && gene_i.getID() != null)
				res.add(gene_i.getID());
		}
		return res;
	}

	/** Return the non-filtered list of geneIDs
	 */
	public AbstractList getNonFilteredGeneIds() {
		return rawData.getGeneIds();
	}

	/**
	 * sets the preprocessed data.
	 */
	private boolean setPreprocData(FloatMatrix matrix) {
		// A null matrix is rejected, which makes applyPreprocOp fail and leaves the existing
		// matrix in place.
		if (matrix == null) 
			return false;

		preprocData = matrix;
		return true;
	}

	public boolean isPreprocessed() {
		// Any recorded operation counts, filters included.
		if (preprocOps.size() > 0)
			return true;
		return false;
	}
	public boolean isConditionsPreprocessed() {
		// Example: raw data has 6 conditions; an overlay of 6 that was never reordered counts as
		// unprocessed, while an overlay of 5 does not. Any conditions filter sets the reordered
		// flag.
		if (preprocDataCondIDs == null)
			return false;
		if (!conditionsReordered && preprocDataCondIDs.length == rawData.sizeConditions())
			return false;
		return true;
	}
	public ArrayList getPreprocSols() {
		// Returns the live list, not a copy.
		return preprocOps;
	}

	public String[] getPreprocInfo() {
		// Example: a solution named "Norm" with info "a\nb" gives "1) Norm:a\n    b", so
		// continuation lines are indented by four spaces.
		String[] res = new String[preprocOps.size()];
		for (int i=0; i<res.length; i++) {
			Solution sol_i = preprocOps.get(i);
			res[i] = new StringBuilder().append((i + 1)).append(") ").append(sol_i.getName()).toString();
			String info = sol_i.getOpInfo();
			if (info != null && !info.equals("")) {
				info = info. replaceAll("\n", "\n    ");
				res[i] += ":" + info;
			}
		}
		return res;
	}

	public FloatMatrix getMatrix() {
		if (preprocData == null)
			return rawData.getMatrix();
		return preprocData;
	}

	/**
	 * Normalizations replace the matrix, merges also register fictive elements and new ID arrays,
	 * and filters dispatch on their type. Only a successful operation is recorded and announced.
	 */
	public boolean applyPreprocOp(Solution inSol) {
		try {
			boolean res = true;

			if (inSol instanceof NormalizationSol) {
				res = setPreprocData(((NormalizationSol)inSol).getResMatrixCopy());
				// In save-space mode the solution's own data is released once its result matrix
				// has been copied.
				if (((NormalizationSol)inSol).getSaveSpaceMode())
					((NormalizationSol)inSol).looseWeight();
				if (inSol instanceof CondMergeSol) {
					// The merged condition is added as a fictive condition carrying its optional
					// series, and the solution's title list becomes the current condition order.
					mergeConditions = true;
					String newCondTitle = ((CondMergeSol)inSol).getMergedCondTitle();
					String ser = ((CondMergeSol)inSol).getMergedCondSeries();
					CondData newCond = new CondData(newCondTitle, "");
					if (ser != null)
						newCond.setSeriesName(ser);
					fictiveConds.add(newCond);
					String[] newCondTitles = ((CondMergeSol)inSol).getCondTitles();
					preprocDataCondIDs = newCondTitles;
				}
				if (inSol instanceof ProbeMergeSol) {
					// Each new probe title becomes a fictive probe with the gene the solution
					// reports for it; the row map is rebuilt and skips null titles.
					mergedProbes = true;
					String[] newProbeTitles = ((ProbeMergeSol)inSol).getNewTitles();
					for (int i=0;i<newProbeTitles.length; i++) {
						GeneData geneOf_i = ((ProbeMergeSol)inSol).getGeneData(newProbeTitles[i]);
						ProbeData newProbe = new ProbeData(newProbeTitles[i], null, geneOf_i);
						fictiveProbes.add(newProbe);
					}
					preprocDataProbeIDs = newProbeTitles;
					probeIdToRowMap = new Hashtable<>();
					for (int i=0; i<preprocDataProbeIDs.length; i++) {
						if (preprocDataProbeIDs[i] != null)
							probeIdToRowMap.put(preprocDataProbeIDs[i], new Integer(i));
					}
				}
			} else if (inSol instanceof FilterSol) {
				int type = inSol.getType();
				if (type == Constants.CONDS_FILTER_SOL || type == Constants.CONDS_REORDER_SOL) {
					res = applyCondsFilter((FilterSol)inSol);
				} else {
					res = applyProbeFilter((FilterSol)inSol);
				}

			} else {
				res = false;
				errMsg = "Unknown preprocessing solution";
			}

			if (res) {
				addPreprocOpSol(inSol);
				fireDataChanged();
			}
			return res;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @param inFilter
	 * @return whether the operaion succeeded or failed
	 */
	private boolean applyCondsFilter(FilterSol inFilter) {
		// The survivors' order becomes the new condition order, which is why conditionsReordered
		// is set. Titles not in the current view are dropped. Example: current [a, b, c] with
		// survivors [c, x, a] gives [c, a].
		AbstractList survivers = inFilter.getSurvivers();
		ArrayList remainingTitles = new ArrayList<>();
		int numOfSurvivers = survivers.size();

		for (int i=0; i<numOfSurvivers; i++) {
			String title = survivers.get(i).toString();
			int ind = getConditionIndex(title);
			if (ind >= 0) {
				remainingTitles.add(title);
			}
		}

		// eliminating conditions
		String[] newCondTitleArr = new String[remainingTitles.size()];
		for (int i=0; i<newCondTitleArr.length; i++) {
			newCondTitleArr[i] = remainingTitles.get(i).toString();
		}

		// The current probe order is kept, and it is materialized as an explicit ID array even if
		// it previously came from the raw data.
		AbstractList probeIds = getProbeIds();
		String[] probeIdsArr = new String[probeIds.size()];
		for (int i=0; i<probeIdsArr.length; i++) {
			probeIdsArr[i] = probeIds.get(i).toString();
		}
		// The matrix is built through the current view, so the fields may be replaced only after
		// it exists; on failure they stay untouched.
		FloatMatrix newMatrix = createMatrix(probeIdsArr, newCondTitleArr);

		if (newMatrix == null)
			return false;

		preprocDataCondIDs = newCondTitleArr;
		preprocDataProbeIDs = probeIdsArr;
		preprocData = newMatrix;
		conditionsReordered = true;
		return true;
	}

	/**
	 * Symbols of fictive probes come from their attached gene; other probes go through their raw
	 * index, and null is returned when it cannot be found.
	 */
	public String getSymbol(int row) {
		if (preprocDataProbeIDs  == null) {
			return rawData.getSymbol(row);
		}
		if ((row < 0) || (row >= preprocDataProbeIDs.length))
			return null;
		if (fictiveProbes.containsID(preprocDataProbeIDs[row])) {
			GeneData gene = fictiveProbes.get(preprocDataProbeIDs[row]).getGeneInfo();
			if (gene == null)
				return null;
			return gene.getSymbol();
		} else {
			int ind = rawData.getProbeIndex(preprocDataProbeIDs[row]);
			if (ind < 0)
				return null;
			return rawData.getSymbol(ind);
		}
	}

	public AbstractList getGeneSymbols() {
		// In the overlay case there is one entry per row, including null symbols.
		if (preprocDataProbeIDs == null) {
			return rawData.getGeneSymbols(); 
		}
		ArrayList<String> res = new ArrayList<>();
		for (int i=0; i<preprocDataProbeIDs.length; i++) {
			res.add(getSymbol(i));
		}
		return res;
	}


	/**
	 * Values are read through the current view by ID, with condition indices resolved once up
	 * front. Any exception yields null, so the caller fails without changing state. Callers pass
	 * only IDs already checked against getProbeIndex.
	 */
	private FloatMatrix createMatrix(String[] inProbeIds, String[] inCondIds) {
		try {
			int rows = inProbeIds.length;
			int cols = inCondIds.length;
			FloatMatrix newMatrix = new FloatMatrix (rows, cols);
			int[] condIndices = new int[inCondIds.length];

			for (int i=0; i<cols; i++) {
				condIndices[i] = getConditionIndex(inCondIds[i]);
			}

			for (int i=0; i<rows; i++) {
				int probe_iInd = getProbeIndex(inProbeIds[i]);
				float[] row = getDataRow(probe_iInd);
				int debug = 0;
				for (int j=0; j<cols; j++) {
					// A missing value comes back as null and is stored as such.
					Float val = getFloatValue(probe_iInd, condIndices[j]);
					if (val == null)
						debug = 1; 
					newMatrix.setValue(val, i, j);
				}
			}
			return newMatrix;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean applyProbeFilter(FilterSol inFilter) {
		System.out.println("Starting to apply probes filter on data...");
		// apply vip genes
		AbstractList<String> survivers = inFilter.getSurvivers();
		// For each VIP gene, its probes that are still in the current view are appended to the
		// survivor list returned by the filter, skipping ones already there; only real additions
		// are counted.
		if (vipGenes != null) {
			AbstractList<String> vipIDs = vipGenes.getGeneIds();
			vipAdditionCounter = 0;

			// add probes for vip genes
			if (vipGenes != null) {
				for (String nextVIP: vipIDs) {
					String[] vipProbes = getProbeIDsForGene(nextVIP);
					for (int i=0; i<vipProbes.length; i++) {
						if (survivers.contains(vipProbes[i]))
							continue;
						survivers.add(vipProbes[i]);
						vipAdditionCounter++;
					}
				}
			}
		}

		ArrayList remainingIDs = new ArrayList<>();
		int numOfSurvivers = survivers.size();

		// Survivors unknown to the current view are dropped, and the survivors' order becomes the
		// new row order.
		for (int i=0; i<numOfSurvivers; i++) {
			String id = survivers.get(i).toString();

			int ind = getProbeIndex(id);
			if (ind >= 0) {
				remainingIDs.add(id);
			}
		}
		String[] newProbeIDsArr = new String[remainingIDs.size()];
		for (int i=0; i<newProbeIDsArr.length; i++) {
			String ID_i =remainingIDs.get(i).toString();
			newProbeIDsArr[i] = ID_i;
		}
		// Conditions are kept as they are. The matrix is built before any field changes, and the
		// row map is then rebuilt for the new IDs.
		String[] condTitles = getConditionTitles();
		FloatMatrix newMatrix = createMatrix(newProbeIDsArr, condTitles);

		if (newMatrix == null) {
			System.out.println("Failed creating new matrix...");
			return false;
		}

		preprocDataCondIDs = condTitles;
		preprocDataProbeIDs = newProbeIDsArr;
		preprocData = newMatrix;
		probeIdToRowMap = new Hashtable<>();
		for (int i=0; i<preprocDataProbeIDs.length; i++) {
			probeIdToRowMap.put(preprocDataProbeIDs[i], new Integer(i));
		}
		System.out.println("Successfully applied preobes filter on data...");

		return true;
	}

	public int sizeConditions() {
		if (preprocDataCondIDs == null)
			return rawData.sizeConditions();
		return preprocDataCondIDs.length;
	}

	public int sizeProbes() {
		// The length of the own ID array when one exists, otherwise the raw count.
		if (preprocDataProbeIDs == null)
			return rawData.sizeProbes();
		return preprocDataProbeIDs.length;
	}

	public float getMaxVal() {
		if (preprocData != null)
			return preprocData.getMaxVal();
		return rawData.getMaxVal();
	}

	public float getMinVal() {
		if (preprocData != null)
			return preprocData.getMinVal();
		return rawData.getMinVal();
	}

	public int getProbeIndex(String id) {
		// Uses the map when one exists (unknown IDs give -1); otherwise the raw study resolves the
		// ID.
		if (probeIdToRowMap == null) {
			return rawData.getProbeIndex(id);
		}
		Integer ind = probeIdToRowMap.get(id);
		if (ind == null)
			return -1;
		return ind.intValue();
	}

	public void setDataRow(int row, float[] data) {
		// Without an overlay the write goes to the raw data; with one it goes to the overlay and
		// fires here. Failures are printed, not thrown.
		try {
			if (preprocData == null)
				rawData.setDataRow(row, data);
			else {
				preprocData.setDataRow(data, row);
				fireDataChanged();
			}		
		} catch (InputMissmatchException e) {
			e.printStackTrace();
		} catch (IndexOutOfRangeException e) {
			e.printStackTrace();
		}
	}

	public void setDataValue(int row, int col, float data) {
		try {
			if (preprocData == null)
				rawData.setDataValue(row, col, data);
			else {
				preprocData.setValue(data, row, col);
				fireDataChanged();
			}
		} catch (IndexOutOfRangeException e) {
			e.printStackTrace();
		}
	}

	public AbstractList<String> getProbeIds() {
		if (preprocDataProbeIDs == null) {
			return rawData.getProbeIds();
		}
		// In the overlay case a fresh list is returned, so changing it does not touch the ID
		// array.
		ArrayList res = new ArrayList<>();
		for (int i=0; i<preprocDataProbeIDs.length; i++) {
			res.add(preprocDataProbeIDs[i]) ;
		}
		return res;
	}

	public int getConditionIndex(String inTitle) {
		// Linear search over the current titles; the first match wins, and -1 means absent.
		String[] titles = getConditionTitles();
		for (int i=0; i<titles.length; i++) 
			if (inTitle.equals(titles[i]))
				return i;

		return -1;
	}

	public float[] getDataColumn(int col) {
		if (preprocData == null) {
			return rawData.getDataColumn(col);
		} else {
			return preprocData.getDataCol(col);
		}
	}


	public ProbeData getProbeData(int row) {
		// Bounds are checked against the current size; fictive probes are found by ID before the
		// raw lookup.
		if (row < 0 || row >= this.sizeProbes())
			return null;
		if (preprocDataProbeIDs == null)
			return rawData.getProbeData(row);
		
		if (fictiveProbes.containsID(preprocDataProbeIDs[row])) {
			return fictiveProbes.get(preprocDataProbeIDs[row]);
		}
		return rawData.getProbeData(rawData.getProbeIndex(preprocDataProbeIDs[row]));
	}

	public CondData getConditionData(int col) {
		// Unlike getProbeData there is no bounds check; fictive conditions are matched first.
		if (preprocDataCondIDs == null)
			return rawData.getConditionData(col);
		
		if (fictiveConds.containsID(preprocDataCondIDs[col])) {
			return fictiveConds.get(preprocDataCondIDs[col]);
		}
		int ind = rawData.getConditionIndex(preprocDataCondIDs[col]);
		return rawData.getConditionData(ind);		
	}

	public ProbeList getStudyProbes() {
		try {
			if (preprocDataProbeIDs == null) {
				return rawData.getStudyProbes();				
			}
			// A new list in current row order; an IncompatibleElementException from adding gives
			// null.
			ProbeList res = new ProbeList();
			for (int i=0; i<preprocDataProbeIDs.length; i++) {
				res.add(getProbeData(i));
			}
			return res;			
		} catch (IncompatibleElementException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void addRow(String probeId, String symbol, float[] data) {
		// Only the raw data gets the row; an existing overlay does not.
		rawData.addRow(probeId, symbol, data);
	}

	public void clear() {
		resetPreproc();
	}

	public ExperimentalDataType getDataType() {
		return rawData.getDataType();
	}

	public String getName() {
		// Example: no explicit name, raw name "Study" and ind 2 give "Study 2". getUniqueID and
		// getSet(String) rely on this value.
		if (name != null) return name;
		return rawData.getName() + " " + ind;
	}

	public boolean getNegativesFound() {
		// With an overlay, negatives are decided from its minimum value rather than from the raw
		// flag.
		if (preprocData != null) {
			if (preprocData.getMinVal() < 0)
				return true;
			else
				return false;
		} 
		return rawData.getNegativesFound();
	}

	public void setConditionTitles(String[] titles) {
		rawData.setConditionTitles(titles);
	}

	public void setNegativesFound(boolean result) {
		rawData.setNegativesFound(result);
	}

	/**
	 * @return Returns the data type.
	 */
	public int getExpDataType() {
		return dataType;
	}
	/**
	 * @return Returns the dataScale.
	 */
	public int getDataScale() {
		return dataScale;
	}

	public boolean loadConvFile(String inConvFileName) {
		if (!rawData.loadConvFile(inConvFileName))
			return false;
		return true;
	}

	public void setGeneIdsToProbeIds() {
		// The flag makes isGeneBased true, makes getGeneId return probe IDs, and is re-applied
		// after a reload.
		rawData.setGeneIdsToProbeIds();
		geneIDsAreProbeIds = true;
	}


	public boolean isMatrixGeneBased() {
		return rawData.isMatrixGeneBased();
	}

	public AbstractList<String> getRawDataInfo() {
		return rawData.getInfo();
	}

	public MatrixDataStudy getRawData() {
		return rawData;
	}

	public boolean areCondSubsetsDefined() {
		return rawData.areCondSubsetsDefined();
	}

	public int[] getConditionNewIndeces() {
		// Raw column index for each current column, used to reorder raw detection calls; null when
		// conditions are unprocessed.
		if (!isConditionsPreprocessed())
			return null;
		int cols = preprocDataCondIDs.length;
		int[] condRawIndices = new int[cols];
		char[] preprocDet = new char[cols];

		for (int i=0; i<cols; i++) {
			condRawIndices[i] = rawData.getConditionIndex(preprocDataCondIDs[i]);
		}
		return condRawIndices;
	}

	public String getConditionSeries(String inCondTitle) {
		// Fictive conditions keep their own series, and the raw data answers for all others.
		if (fictiveConds.containsID(inCondTitle)) {
			CondData cond = fictiveConds.get(inCondTitle);
			return cond.getSeriesName();
		}
		return rawData.getConditionSeries(inCondTitle);
	}

	public String[] getConditionsInSeries(String seriesName) {
		// Raw conditions of the series are returned in current view order, limited to those in the
		// view, followed by fictive conditions with the same series (a null series matches null).
		// Example: view [c2, c1], series {c1, c2} gives [c2, c1].
		String[] allCondsInSer = rawData.getConditionsInSeries(seriesName);
		ArrayList serConds = new ArrayList<>();

		for (int i=0; i<allCondsInSer.length; i++) {
			serConds.add(allCondsInSer[i]);
		}

		// keeping the order of conds
		ArrayList resArr = new ArrayList<>();
		int numOfConds = sizeConditions();

		for (int i=0; i<numOfConds; i++) {
			String cindTitle_i = getConditionTitle(i);
			if (serConds.contains(cindTitle_i))
				resArr.add(cindTitle_i);
		}

		int numOfFictives = fictiveConds.size();
		for (int i=0; i<numOfFictives; i++) {
			CondData fcond_i = fictiveConds.get(i);
			String ser = fcond_i.getSeriesName();
			if ((ser == null && seriesName == null) ||
					(ser != null && ser.equals(seriesName)))
				resArr.add(fcond_i.getID());
		}

		String[] res = new String[resArr.size()];
		for (int i=0; i<res.length; i++) {
			res[i] = resArr.get(i).toString();
		}
		return res;
	}


	public void setConditionSeries(String inCondTitle, String inSeriesName) {
		// could be already removed, still allowed to set the series
		rawData.setConditionSeries(inCondTitle, inSeriesName);
		fireDataChanged();
	}

	public void setFloorVal (float inFloorVal) {
		rawData.setFloorVal(inFloorVal);
	}

	public String getUniqueID() {
		return getName();
	}

	public void setGeneUniv(GeneList list) {
		geneUniv = list;
	}
	/**
	 * @return Returns the ind.
	 */
	public int getInd() {
		return ind;
	}

	public String getErrMsg () {
		return errMsg;
	}

	public void setFileDetector(FileRequestListener inFileDetector) {
		fileDetector = inFileDetector;
	}

	public boolean hasIDConvMap() {
		return rawData.hasIDConvMap();
	}

	/**
	 * Distinct non-null series of the current columns, in order of first appearance.
	 */
	public String[] getConditionSeries() {
		ArrayList serList = new ArrayList<>();
		int numOfConds = this.sizeConditions();
		for (int i=0; i<numOfConds; i++) {
			String ser_i = getConditionSeries(i);
			if (ser_i != null && !serList.contains(ser_i))
				serList.add(ser_i);
		}
		String[] res = new String[serList.size()];
		for (int i=0; i<res.length; i++) {
			Object nextSer = serList.get(i);
			if (nextSer != null)
				res[i] = nextSer.toString();
		}
		return res;
	}

	public String getConditionSeries(int column) {
		String title = this.getConditionTitle(column);
		return getConditionSeries(title);
	}

	/**
	 * returns the grouping of conditions by their series, or null when no series is defined
	 */
	public List<OrderedHash<String, String>> getCondGroups() {
		String[] serNames = getConditionSeries();
		if (serNames == null || serNames.length == 0)
			return null;
		ArrayList<OrderedHash<String, String>> res = new ArrayList<>();
		OrderedHash<String, String> serGroups = new OrderedHash<>();
		String[] keys = getConditionTitles();
		for (int i=0; i<keys.length; i++) {
			String val_i = getConditionSeries(i);
			if (val_i != null)
				serGroups.put(keys[i], getConditionSeries(i));
		}
		res.add(serGroups);
		return res;
	}

	public String[] getCondGroupingNames() {
		String[] serNames = getConditionSeries();
		if (serNames == null || serNames.length == 0)
			return null;
		return new String[]{"Condition Subsets"};
	}

	public boolean isMissingValsInStudyFile() {
		return missingValsInStudyFile;
	}

	public boolean isDetectionCallInStudyFile() {
		return rawData.is_detectionCalls();
	}

	public void setMissingValsInStudyFile(boolean missingValsInStudyFile) {
		this.missingValsInStudyFile = missingValsInStudyFile;
	}

	public CondList getFictiveConds() {
		return fictiveConds;
	}

	public ProbeList getFictiveProbes() {
		return fictiveProbes;
	}

	/**
	 * The object is its own single set, so adding sets is ignored, and index 0 or the object's own
	 * name return it.
	 */
	public void addSet(GeneSet inSet) {}

	public int countSets() {
		return 1;
	}

	public GeneSet getSet(int inInd) {
		if (inInd == 0)
			return this;
		return null;
	}

	public GeneSet getSet(String inName) {
		if (inName.equals(getName()))
			return this;
		return null;
	}

	public boolean isDataMerged() {
		if (!mergeConditions && !mergedProbes)
			return false;
		return true;
	}


	public boolean areProbesMerged() {
		return mergedProbes;

	}

	public AttributeMatrix getDetCallsProbeStat() {
		return detCallsProbeStat;
	}

	public float[] getDetProbeStatRow(int row) {
		// The recomputed matrix is used only once the data is preprocessed and the statistics have
		// been computed; otherwise the raw statistics are returned.
		if (isPreprocessed() && detCallsProbeStat != null){
			return getDetectionCallsPercentagesMatrix().getDataRow(row);
		}
		return rawData.getDetProbeStatRow(row);
	}

	public float[][] getDetCallsCondStat() {
		if (isPreprocessed() && this.detCallsCondStat != null)
			return this.detCallsCondStat;
		return rawData.getDetCallsCondStat();
	}

	public float getDetCondStat(int cond, int col) {
		// cond is a current column, and col is 0, 1 or 2 in P, M, A order.
		if (isPreprocessed() && this.detCallsCondStat != null)
			return this.detCallsCondStat[cond][col];
		return rawData.getDetCondStat(cond, col);
	}

	public float[][] getRawDetectionCallsCondSum() {
		return rawData.getDetCallsCondStat();
	}

		public void initializeDetCallsCondStat(int numOfConds){
		// {"P","M","A"}
		detCallsCondStat = new float[numOfConds][3];
		for (int i=0; i<numOfConds; i++) {
			for (int j=0; j<3; j++) 
				detCallsCondStat[i][j] = 0;
		} 
	}

	public String[] getProbeIDsForGene(String inGeneId) {
		// Probes of the gene in the raw data, kept only if the current view still contains them;
		// any exception gives null.
		try {
			ProbeList probes = rawData.getStudyProbes();
			int debug = 0;
			ProbeList geneProbes = probes.getGeneProbes(inGeneId);
			ProbeList geneProbesInFiltered = new ProbeList();
			int size = geneProbes.size();
			for (int i=0; i<size; i++) {
				ProbeData probe_i = geneProbes.get(i);
				if (probe_i == null)
					debug = 2;
				if (getProbeIndex(probe_i.getID()) >= 0)
					geneProbesInFiltered.add(probe_i);
			}
			return geneProbesInFiltered.getIdStrings();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	public String getGeneSymbol(String inID) {
		// Rebuilds the whole gene list on every call.
		return getGeneList().getGeneSymbol(inID);
	}

	public void setName(String inName){
		this.name=inName;
	}

	public int size() {
		// Counts distinct genes, not probes.
		return getGeneList().size();
	}

	/** add Detection Row 
	 * 
	 */
	public void addDetectionRow(char[] detectionRow, String probeId) throws InputMissmatchException {
		rawData.addDetectionRow(detectionRow,probeId);

	}

	/**
	 * Returns  the detection calls percentages matrix which is built in filter section
	 @return AttributeMatrix */
	public AttributeMatrix getDetectionCallsPercentagesMatrix() {
		return this.detCallsProbeStat;
	}

	public void setDetCallsCondStat(int[][] countMatrix) {
		
	}

	public void setDetCallsCondStat(float[][] detectionCallsCondSum) {
		
	}

	public String getMeasurementAnnotation(String probe, String condition) {
		// Merged data has no annotation; otherwise it is the detection call of that probe and
		// condition, as a one-character string.
		if (this.isDataMerged()) {
			return null;
		}
		int probeInd = this.getProbeIndex (probe);
		char[] detRow = this.getDetectionRow(probeInd);
		if (detRow == null)
			return null;
		int colInd = this.getConditionIndex(condition);
		if (colInd < 0 || colInd >= detRow.length)
			return null;
		return String.valueOf(detRow[colInd]);
	}
	
	public void setConditionSeries(String[] series) {
		// Ignored unless there is exactly one series per current column; each column fires its own
		// change event.
		int conds = this.sizeConditions();
		if (series == null || series.length != conds)
			return;
		for (int i=0; i<conds; i++) {
			String title = this.getConditionTitle(i);
			this.setConditionSeries(title, series[i]);
		}
	}

	public int getSetInd(String inName) {
		return 0;
	}

	public boolean geneIDsMatch(Set inAllIDs) {
		return this.geneUniv.geneIDsMatch(inAllIDs);
	}


	//------------------------------- Listener related --------------------------
	private void fireDataChanged() {
		// Each call creates a new event and notifies the listeners in registration order.
		if (!reportChanges) 
			return;
		if (dataChangeListeners == null)
			return;
		GEDataChangedEvent e = new GEDataChangedEvent(true);
		Iterator iter = dataChangeListeners.iterator();		
		while (iter.hasNext()) {
			((GEDataChangeListener)iter.next()).dataChanged(e);
		}
	}

	/** Simply register the event */
	public void addDataChangeListener(GEDataChangeListener inListener) {
		// A duplicate listener is ignored; a new one is also registered with the raw data, so
		// raw-level changes reach it as well.
		if (dataChangeListeners == null)
			dataChangeListeners = new ArrayList<>();
		if (dataChangeListeners.contains(inListener))
			return;
		rawData.addDataChangeListener(inListener);
		dataChangeListeners.add(inListener);
	}

	public boolean isGeneBased() {
		// Rows count as genes when gene IDs were set to probe IDs or when probes were merged.
		if (this.geneIDsAreProbeIds || mergedProbes)
			return true;
		return false;
	}

	public void setLastParsingConfig(ParsingConfig lastConfig) {
		this.lastConfig = lastConfig;
		
	}

	public int getRawFlooredCount() {
		return rawData.getFlooredCount();
	}

	public boolean hasDataBeenPreprocessedUsing(int inPreprocOpType) {
		// True if any recorded operation has the given type, whatever its position in the list.
		Iterator iterator = preprocOps.iterator();
		while (iterator.hasNext()) {
			Solution sol = (Solution)iterator.next();
			if (sol.getType() == inPreprocOpType)
				return true;
		}
		return false;
	}

	/**
	 * used for informing changes of this data set to listeners
	 * default state is true
	 * @param reportChanges the informDataChanges to set
	 */
	public void setReportChanges(boolean reportChanges) {
		// Re-enabling fires one event immediately, so listeners catch up on changes made while
		// reporting was off.
		this.reportChanges =  reportChanges;
		if (reportChanges)
			fireDataChanged();
	}

	public void setVipGenes(GeneList vipGenes) {
		// Takes effect on the next probe filter only.
		this.vipGenes = vipGenes;
	}

	public int getVipAdditionCounter() {
		return this.vipAdditionCounter;
	}

	public PropAttMatrix getCondAttMatrix() {
		return condAttMatrix;
	}

	public void setCondAttMatrix(PropAttMatrix condAttMatrix) {
		this.condAttMatrix = condAttMatrix;
	}

	public String getGeneId(int row) {
		// Ordinary rows resolve the gene through the raw index; when gene IDs equal probe IDs or
		// probes are merged, the row's probe ID is returned as the gene ID.
		if (!geneIDsAreProbeIds && !mergedProbes) {
			String probeID = getProbeId(row);
			int origInd = rawData.getProbeIndex(probeID);
			return rawData.getGeneId(origInd);			
		}
		return getProbeId(row);
	}
}
