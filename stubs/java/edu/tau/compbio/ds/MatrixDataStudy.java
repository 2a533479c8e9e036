// Stand-in for the maker's library class edu.tau.compbio.ds.MatrixDataStudy: the members this program calls.
package edu.tau.compbio.ds;

import edu.tau.compbio.events.GEDataChangeListener;
import edu.tau.compbio.events.GEDataChangedEvent;
import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.expression.ds.MeasurementAnnotationSupplier;
import edu.tau.compbio.expression.exceptions.IncompatibleElementException;
import edu.tau.compbio.expression.exceptions.InputMissmatchException;
import edu.tau.compbio.io.MapFileReader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.zip.CRC32;

/**
 * A raw expression study as read from its file: probes, conditions and series, the value matrix
 * (NaN = missing), detection calls and the probe-to-gene ID conversion. The file names, file codes,
 * settings and the condition series are saved with a session; the data read from the files are
 * not (refreshTransientComps makes them empty again, to be read anew).
 */
public class MatrixDataStudy implements MatrixDataWithDetection, MeasurementAnnotationSupplier {

	/** Names of the data scales, by scale code (0 z-score, 1 log2, 2 original values). */
	public static final String[] STUDY_DATA_SCALES = new String[]{"Z-scores", "Log2", "Original values"};

	private int type;
	private int scale;
	private String name;
	private String orgName;
	private String pubmedId;
	private String studyFileName;
	private String convFileName;
	private int studyFileCode = 0;
	private int convFileCode = 0;
	private boolean detectionCalls;
	private float floorVal = Float.NEGATIVE_INFINITY;
	private int flooredCount = 0;
	private boolean negativesFound = false;
	private boolean geneIdsAreProbeIds = false;
	private boolean informDataChanges = true;
	/** Condition title to its series name. */
	private Hashtable<String, String> condSeries = new Hashtable<String, String>();

	private transient FloatMatrix matrix;
	private transient ProbeList probes;
	private transient CondList conds;
	private transient ArrayList<String> fileSymbols;
	private transient HashMap<String, Integer> rowOf;
	private transient HashMap<String, String> convMap;
	private transient GeneList geneUniv;
	private transient ArrayList<char[]> detRows;
	private transient AttributeMatrix detStat;
	private transient ArrayList<GEDataChangeListener> listeners;

	public MatrixDataStudy(int inType, int inScale, String inName, String inOrgName, String inPubmedId, String inStudyFile, String inConvFile, GeneList inGeneUniv, boolean inDetectionCalls) {
		type = inType;
		scale = inScale;
		name = inName;
		orgName = inOrgName;
		pubmedId = inPubmedId;
		studyFileName = inStudyFile;
		convFileName = inConvFile;
		detectionCalls = inDetectionCalls;
		refreshTransientComps();
		geneUniv = inGeneUniv;
	}

	public String getName() {
		return name;
	}

	public ExperimentalDataType getDataType() {
		return ExperimentalDataType.GENE_EXPRESSION;
	}

	/** The data type code given at construction. */
	public int getExpDataType() {
		return type;
	}

	/** The scale code (index into STUDY_DATA_SCALES). */
	public int getDataScale() {
		return scale;
	}

	public String getOrgName() {
		return orgName;
	}

	/** A description of the study, one line an item. */
	public AbstractList<String> getInfo() {
		ArrayList<String> res = new ArrayList<String>();
		res.add("Study: " + name);
		res.add("Organism: " + orgName);
		if (pubmedId != null)
			res.add("PubMed ID: " + pubmedId);
		res.add("Data file: " + studyFileName);
		if (convFileName != null)
			res.add("ID conversion file: " + convFileName);
		res.add("Probes: " + sizeProbes() + ", conditions: " + sizeConditions());
		res.add("Data scale: " + (scale >= 0 && scale < STUDY_DATA_SCALES.length ? STUDY_DATA_SCALES[scale] : "unknown"));
		return res;
	}

	public String getStudyFileName() {
		return studyFileName;
	}

	public void setStudyFileName(String inFileName) {
		studyFileName = inFileName;
	}

	public int getStudyFileCode() {
		return studyFileCode;
	}

	public void setStudyFileCode(int inCode) {
		studyFileCode = inCode;
	}

	public String getConvFileName() {
		return convFileName;
	}

	public void setConvFileName(String inFileName) {
		convFileName = inFileName;
	}

	public int getConvFileCode() {
		return convFileCode;
	}

	/**
	 * Reads the probe-to-gene map file (<code>probeId TAB geneId</code>) and gives the probes
	 * already read their genes from it. False when the file cannot be read.
	 */
	public boolean loadConvFile(String inConvFileName) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (!new MapFileReader().readMapFile(inConvFileName, map, null))
			return false;
		convMap = map;
		convFileName = inConvFileName;
		convFileCode = fileCode(inConvFileName);
		assignGenes();
		return true;
	}

	public boolean hasIDConvMap() {
		return convMap != null;
	}

	/** False after a session load, until refreshTransientComps is called. */
	public boolean areTransientCompsAlive() {
		return matrix != null;
	}

	/** Makes the data parts empty, ready to read the files again; the conversion map must be reloaded. */
	public void refreshTransientComps() {
		matrix = new FloatMatrix();
		probes = new ProbeList();
		conds = new CondList();
		fileSymbols = new ArrayList<String>();
		rowOf = new HashMap<String, Integer>();
		detRows = new ArrayList<char[]>();
		detStat = new AttributeMatrix("Detection calls percentage", probes, new String[]{"P", "M", "A"}, ExperimentalDataType.DETECTION_CALLS);
		if (condSeries == null)
			condSeries = new Hashtable<String, String>();
	}

	public void setGeneUniv(GeneList inGeneUniv) {
		geneUniv = inGeneUniv;
	}

	public void setInformDataChanges(boolean inInform) {
		informDataChanges = inInform;
	}

	public void addDataChangeListener(GEDataChangeListener inListener) {
		if (listeners == null)
			listeners = new ArrayList<GEDataChangeListener>();
		if (!listeners.contains(inListener))
			listeners.add(inListener);
	}

	public int sizeProbes() {
		return matrix.countRows();
	}

	public int sizeConditions() {
		return conds.size();
	}

	/** Drops all data read from the files, and the condition series. */
	public void clear() {
		refreshTransientComps();
		condSeries.clear();
		flooredCount = 0;
		negativesFound = false;
	}

	/**
	 * Adds a probe row: values below the floor value are raised to it, and the probe gets its
	 * gene: the probe ID itself without a conversion map (or after setGeneIdsToProbeIds), else
	 * the mapped ID (none when unmapped). The symbol goes to a gene that has none.
	 */
	public void addRow(String inProbeId, String inSymbol, float[] inData) {
		try {
			for (int i = 0; i < inData.length; i++) {
				if (inData[i] < floorVal) {
					inData[i] = floorVal;
					flooredCount++;
				}
				if (inData[i] < 0)
					negativesFound = true;
			}
			matrix.addRow(inData);
			probes.add(new ProbeData(inProbeId, null, geneOf(inProbeId, inSymbol)));
			rowOf.put(inProbeId, matrix.countRows() - 1);
			fileSymbols.add(inSymbol);
		}
		catch (InputMissmatchException | IncompatibleElementException e) {
			e.printStackTrace();
		}
	}

	/** The stored row, or null outside the matrix. */
	public float[] getDataRow(int inRow) {
		return matrix.getDataRow(inRow);
	}

	public float[] getDataColumn(int inCol) {
		return matrix.getDataCol(inCol);
	}

	public Float getFloatValue(int inRow, int inCol) {
		return matrix.getValue(inRow, inCol);
	}

	public Collection getDataArray() {
		return matrix.getWholeData();
	}

	public FloatMatrix getMatrix() {
		return matrix;
	}

	public void setDataRow(int inRow, float[] inData) {
		try {
			matrix.setDataRow(inData, inRow);
			fireDataChanged();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDataValue(int inRow, int inCol, float inVal) {
		try {
			matrix.setValue(inVal, inRow, inCol);
			fireDataChanged();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public float getMaxVal() {
		return matrix.getMaxVal();
	}

	public float getMinVal() {
		return matrix.getMinVal();
	}

	public boolean containsMissingVals() {
		return matrix.hasMissingVals();
	}

	/** Puts the value in place of every missing value. */
	public boolean replaceMissingValues(float inVal) {
		for (Object row : matrix.getWholeData()) {
			float[] r = (float[]) row;
			for (int j = 0; j < r.length; j++)
				if (Float.isNaN(r[j]))
					r[j] = inVal;
		}
		fireDataChanged();
		return true;
	}

	/** Values read later that are below it are raised to it. */
	public void setFloorVal(float inFloorVal) {
		floorVal = inFloorVal;
	}

	/** How many values were raised to the floor value. */
	public int getFlooredCount() {
		return flooredCount;
	}

	public boolean getNegativesFound() {
		return negativesFound;
	}

	public void setNegativesFound(boolean inFound) {
		negativesFound = inFound;
	}

	public ProbeList getStudyProbes() {
		return probes;
	}

	public ProbeData getProbeData(int inRow) {
		return inRow < 0 || inRow >= probes.size() ? null : probes.get(inRow);
	}

	public String getProbeId(int inRow) {
		ProbeData probe = getProbeData(inRow);
		return probe == null ? null : probe.getID();
	}

	public AbstractList<String> getProbeIds() {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < probes.size(); i++)
			res.add(probes.get(i).getID());
		return res;
	}

	/** The row of the probe, or -1. */
	public int getProbeIndex(String inProbeId) {
		Integer row = rowOf.get(inProbeId);
		return row == null ? -1 : row;
	}

	/** The gene ID of the row, or null when its probe has no gene. */
	public String getGeneId(int inRow) {
		ProbeData probe = getProbeData(inRow);
		return probe == null || probe.getGeneInfo() == null ? null : probe.getGeneInfo().getID();
	}

	/** The gene IDs of the rows that have a gene, in row order. */
	public AbstractList<String> getGeneIds() {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < probes.size(); i++)
			if (getGeneId(i) != null)
				res.add(getGeneId(i));
		return res;
	}

	/** The symbol of the row's gene, else the symbol of the file's row (or null). */
	public String getSymbol(int inRow) {
		ProbeData probe = getProbeData(inRow);
		if (probe == null)
			return null;
		String res = probe.getGeneSymbol();
		return res != null ? res : fileSymbols.get(inRow);
	}

	public AbstractList<String> getGeneSymbols() {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < probes.size(); i++)
			res.add(getSymbol(i));
		return res;
	}

	/** From now on each probe's gene ID is its probe ID. */
	public void setGeneIdsToProbeIds() {
		geneIdsAreProbeIds = true;
		assignGenes();
	}

	/** True when the rows stand for genes: no conversion map, or gene IDs set to probe IDs. */
	public boolean isMatrixGeneBased() {
		return geneIdsAreProbeIds || convMap == null;
	}

	public CondData getConditionData(int inCol) {
		return inCol < 0 || inCol >= conds.size() ? null : conds.get(inCol);
	}

	public String getConditionTitle(int inCol) {
		CondData cond = getConditionData(inCol);
		return cond == null ? null : cond.getID();
	}

	public String[] getConditionTitles() {
		return conds.getIdStrings();
	}

	/** Sets the conditions (unique titles); a title keeps the series given to it before. */
	public void setConditionTitles(String[] inTitles) {
		CondList res = new CondList();
		try {
			for (String title : inTitles) {
				CondData cond = new CondData(title, null);
				cond.setSeriesName(condSeries.get(title));
				res.add(cond);
			}
			conds = res;
		}
		catch (IncompatibleElementException e) {
			e.printStackTrace();
		}
	}

	/** The column of the title, or -1. */
	public int getConditionIndex(String inTitle) {
		CondData cond = conds.get(inTitle);
		return cond == null ? -1 : conds.getIndex(cond);
	}

	public String getConditionSeries(int inCol) {
		return getConditionSeries(getConditionTitle(inCol));
	}

	public String getConditionSeries(String inCondTitle) {
		return inCondTitle == null ? null : condSeries.get(inCondTitle);
	}

	/** The distinct series of the conditions, in column order. */
	public String[] getConditionSeries() {
		ArrayList<String> res = new ArrayList<String>();
		for (String title : getConditionTitles()) {
			String ser = condSeries.get(title);
			if (ser != null && !res.contains(ser))
				res.add(ser);
		}
		return res.toArray(new String[res.size()]);
	}

	/** Puts the condition into the series (null: into none). */
	public void setConditionSeries(String inCondTitle, String inSeriesName) {
		if (inSeriesName == null)
			condSeries.remove(inCondTitle);
		else
			condSeries.put(inCondTitle, inSeriesName);
		CondData cond = conds.get(inCondTitle);
		if (cond != null)
			cond.setSeriesName(inSeriesName);
		fireDataChanged();
	}

	public void clearConditionSeries() {
		condSeries.clear();
		for (int i = 0; i < conds.size(); i++)
			conds.get(i).setSeriesName(null);
		fireDataChanged();
	}

	/** Series name to the list of its condition titles. */
	public Hashtable getAllSeries() {
		Hashtable<String, ArrayList<String>> res = new Hashtable<String, ArrayList<String>>();
		for (String title : condSeries.keySet()) {
			String ser = condSeries.get(title);
			if (!res.containsKey(ser))
				res.put(ser, new ArrayList<String>());
			res.get(ser).add(title);
		}
		return res;
	}

	/** The conditions of the series in column order (null: the conditions in no series). */
	public String[] getConditionsInSeries(String inSeriesName) {
		ArrayList<String> res = new ArrayList<String>();
		for (String title : getConditionTitles()) {
			String ser = condSeries.get(title);
			if (inSeriesName == null ? ser == null : inSeriesName.equals(ser))
				res.add(title);
		}
		return res.toArray(new String[res.size()]);
	}

	public boolean areCondSubsetsDefined() {
		return !condSeries.isEmpty();
	}

	public boolean is_detectionCalls() {
		return detectionCalls;
	}

	/** The calls of the row, or null. */
	public char[] getDetectionRow(int inRow) {
		return inRow < 0 || inRow >= detRows.size() ? null : detRows.get(inRow);
	}

	/** Sets the calls of the probe's row and its P/M/A fractions. */
	public void addDetectionRow(char[] inDetectionRow, String inProbeId) throws InputMissmatchException {
		int row = getProbeIndex(inProbeId);
		if (row < 0 || inDetectionRow.length != sizeConditions())
			throw new InputMissmatchException("No row of " + sizeConditions() + " conditions for probe " + inProbeId);
		while (detRows.size() <= row)
			detRows.add(null);
		detRows.set(row, inDetectionRow);
		float[] fractions = new float[3];
		for (char call : inDetectionRow)
			if ("PMA".indexOf(call) >= 0)
				fractions["PMA".indexOf(call)] += 1f / inDetectionRow.length;
		detStat.setAttributesForSingleProbe(row, fractions);
	}

	/** Per probe: the fractions of its conditions called P, M and A. */
	public AttributeMatrix getDetectionCallsPercentagesMatrix() {
		return detStat;
	}

	public float[] getDetProbeStatRow(int inRow) {
		return detStat.getDataRow(inRow);
	}

	/** Per condition: the fractions of the probes called P, M and A there. */
	public float[][] getDetCallsCondStat() {
		float[][] res = new float[sizeConditions()][3];
		for (char[] calls : detRows)
			for (int j = 0; calls != null && j < calls.length; j++)
				if ("PMA".indexOf(calls[j]) >= 0)
					res[j]["PMA".indexOf(calls[j])] += 1f / sizeProbes();
		return res;
	}

	public float getDetCondStat(int inCond, int inCol) {
		return getDetCallsCondStat()[inCond][inCol];
	}

	/** The detection call of the measurement, or null. */
	public String getMeasurementAnnotation(String inProbeId, String inCondTitle) {
		char[] calls = getDetectionRow(getProbeIndex(inProbeId));
		int col = getConditionIndex(inCondTitle);
		return calls == null || col < 0 ? null : String.valueOf(calls[col]);
	}

	/** CRC32 of the file's bytes, 0 when it cannot be read. */
	private static int fileCode(String inFileName) {
		try {
			CRC32 crc = new CRC32();
			crc.update(Files.readAllBytes(Paths.get(inFileName)));
			return (int) crc.getValue();
		}
		catch (IOException e) {
			return 0;
		}
	}

	private GeneData geneOf(String inProbeId, String inSymbol) {
		String geneId = geneIdsAreProbeIds || convMap == null ? inProbeId : convMap.get(inProbeId);
		if (geneId == null)
			return null;
		GeneData gene = geneUniv == null ? null : geneUniv.get(geneId);
		if (gene == null) {
			gene = new GeneData(geneId, null);
			if (geneUniv != null)
				geneUniv.add(gene);
		}
		if (gene.getSymbol() == null && inSymbol != null)
			gene.setSymbol(inSymbol);
		return gene;
	}

	/** Gives every probe read its gene anew (after the gene rule changed). */
	private void assignGenes() {
		ProbeList res = new ProbeList();
		try {
			for (int i = 0; i < probes.size(); i++)
				res.add(new ProbeData(probes.get(i).getID(), null, geneOf(probes.get(i).getID(), fileSymbols.get(i))));
		}
		catch (IncompatibleElementException e) {
			e.printStackTrace();
		}
		probes = res;
		detStat.setProbes(probes);
	}

	private void fireDataChanged() {
		if (!informDataChanges || listeners == null)
			return;
		GEDataChangedEvent e = new GEDataChangedEvent(true);
		for (GEDataChangeListener l : new ArrayList<GEDataChangeListener>(listeners))
			l.dataChanged(e);
	}
}
