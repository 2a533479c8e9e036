/*
 * Holds a ChIP-seq result as a gene-set collection with the settings used to tie peaks to genes:
 * genome, region bounds, end type, release, organism and top-k count. It also stores maps and
 * counts filled in by other code. Those settings are fixed by the constructor and have no setters,
 * while maps, arrays and flags are plain properties that other code replaces. The solution key
 * doubles as the unique session ID.
 */
package expander.ds;

import edu.tau.compbio.ds.ChipSeqList;
import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class ChipSeqData extends GeneSetsData implements Solution, SessionData {

	private String refGenome;

	private String ensemRelease;

	private List<String> chrNames;

	private int orgID;

	private String key;

	private int startPos, endPos, endType;

	private boolean isStranded = false;

	private boolean addScore = false;

	private double maxScore;

	private boolean isGff = false;

	private double minQval;

	private int topKclosestGenes;

	/**
	 * Starts empty, but setGeneToPos can replace it with any map, including null.
	 */
	private TreeMap<String, Integer> geneToPos = new TreeMap<String, Integer>();

	/**
	 * Transient: a session opened again holds the peaks' genes but an empty peak list.
	 */
	transient private ChipSeqList chipSeqPeaks = new ChipSeqList();

	/**
	 * Null until setGeneToPeakCount is called.
	 */
	private HashMap<String, Integer> geneToPeakCount;

	private int distributions[];

	/**
	 * Null until setUcsc2GeneMap is called.
	 */
	private TreeMap<String, String> mapUcsc2GeneId;

	/** Transient as the peak list whose genes it counts: 0 in a session opened again. */
	transient private int totalHits;

	/**
	 * Null until setMapUcsc2Strand is called.
	 */
	private TreeMap<String, String> mapUcsc2Strand;

	private int genomicRegionsLength[];

	public ChipSeqData(String inName, String inOrgName, String refGenome,
			int startPos, int endPos, int endType, String ensemRelease,
			int orgID, int topKclosestGenes, ArrayList inInfo) {
		super(inName, inOrgName, inInfo);
		this.refGenome = refGenome;
		this.startPos = startPos;
		this.endPos = endPos;
		this.endType = endType;
		this.ensemRelease = ensemRelease;
		this.orgID = orgID;
		this.topKclosestGenes = topKclosestGenes;

	}

	public String getKey() {
		return key;
	}

	public String getEnsemRelease() {
		return ensemRelease;
	}

	/**
	 * No input storage is kept, so this always returns null.
	 */
	public IOStorage getOpInput() {
		return null;
	}

	public int getOrgID() {
		return orgID;
	}

	public int getType() {
		return Constants.CHIP_SEQ_SOL;
	}

	public boolean isClustering() {
		return true;
	}

	public void setKey(String inKey) {
		key = inKey;
	}

	public int[] getDistributions() {
		return distributions;
	}

	public void setDistributions(int[] distributions) {
		this.distributions = distributions;
	}

	/**
	 * Same as the key, so it is null until setKey runs.
	 */
	public String getUniqueID() {
		return getKey();
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndType() {
		return endType;
	}

	public int getEndPos() {
		return endPos;
	}

	public ChipSeqList getChipSeqPeaks() {
		// After deserialization the transient field is null even with its initializer, so an empty
		// list is created on first use.
		if (chipSeqPeaks == null)
			chipSeqPeaks = new ChipSeqList();
		return chipSeqPeaks;
	}

	public void setChipSeqPeaks(ChipSeqList chipSeqPeaks) {
		this.chipSeqPeaks = chipSeqPeaks;
	}

	public String getRefGenome() {
		return refGenome;
	}

	public void setRefGenome(String refGenome) {
		this.refGenome = refGenome;
	}

	public HashMap<String, Integer> getGeneToPeakCount() {
		return geneToPeakCount;
	}

	public void setGeneToPeakCount(HashMap<String, Integer> geneToPeakCount) {
		this.geneToPeakCount = geneToPeakCount;
	}

	public boolean isStranded() {
		return isStranded;
	}

	public void setStranded(boolean isStranded) {
		this.isStranded = isStranded;
	}

	public boolean isAddScore() {
		return addScore;
	}

	public void setAddScore(boolean addScore) {
		this.addScore = addScore;
	}

	/**
	 * Returns the stored map itself; edits by the caller change this object's state.
	 */
	public TreeMap<String, Integer> getGeneToPos() {
		return geneToPos;
	}

	public void setGeneToPos(TreeMap<String, Integer> geneToPos) {
		this.geneToPos = geneToPos;
	}

	public List<String> getChrNames() {
		return chrNames;
	}

	public void setChrNames(List<String> chrNames) {
		this.chrNames = chrNames;
	}

	public double getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(double maxScore) {
		this.maxScore = maxScore;
	}

	public boolean isGff() {
		return isGff;
	}

	public void setGff(boolean isGff) {
		this.isGff = isGff;
	}

	public double getMinQval() {
		return minQval;
	}

	public void setMinQval(double minQval) {
		this.minQval = minQval;
	}

	/**
	 * Lists and views that print this object show its name.
	 */
	public String toString() {
		return getName();
	}

	public void setUcsc2GeneMap(TreeMap<String, String> mapUcsc2GeneId) {
		this.mapUcsc2GeneId = mapUcsc2GeneId;
	}

	public TreeMap<String, String> getMapUcsc2GeneId() {
		return mapUcsc2GeneId;
	}

	/**
	 * No setter exists; the value is fixed at construction.
	 */
	public int getTopKclosestGenes() {
		return topKclosestGenes;
	}

	public void setTotalHits(int totalHits) {
		this.totalHits = totalHits;
	}

	public int getTotalHits() {
		return totalHits;
	}

	public void setMapUcsc2Strand(TreeMap<String, String> mapUcsc2Strand) {
		this.mapUcsc2Strand = mapUcsc2Strand;
	}

	public TreeMap<String, String> getMapUcsc2Strand() {
		return mapUcsc2Strand;
	}

	public void setGenomicRegionsLength(int[] genomicRegionsLength) {
		this.genomicRegionsLength = genomicRegionsLength;
	}

	public int[] getGenomicRegionsLength() {
		return genomicRegionsLength;
	}
}
