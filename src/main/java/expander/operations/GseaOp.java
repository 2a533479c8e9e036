package expander.operations;

import edu.tau.compbio.algorithm.GSEA;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.GseaItem;
import edu.tau.compbio.io.GeneSetsReader;
import edu.tau.compbio.io.IOMgr;

import expander.ds.GseaSol;
import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * An object that actually performs the GSEA related task
 * 
 */
public class GseaOp extends StudyOp {

	/**
	 * Entries are indexed by the *_RP codes below, so their order must stay in step with those
	 * constants (0 to 5); getInfo reads RANK_CALC_STRS[rpType].
	 */
	public static final String[] RANK_CALC_STRS = new String[] {
			"Correlation to phenotype", "Signal to noise",
			"inter-class difference", "Inter-calss log ratio",
			"Inter-class ratio", "file" };
	public static final int PHEN_CORR_RP = 0;
	public static final int SIGNAL_TO_NOISE_RP = 1;
	public static final int CLASS_DIFF_RP = 2;
	public static final int CLASS_LOG_RATIO_RP = 3;
	public static final int CLASS_RATIO_RP = 4;
	public static final int FILE_RP = 5;

	public static final int C1 = 0;
	public static final int C2 = 1;
	public static final int C3 = 2;
	public static final int C4 = 3;
	public static final int C5 = 4;
	public static final int C6 = 5;
	public static final int C7 = 6;

	private int[] labels;
	private int rpType;
	private TreeSet<String> targetSet;
	private int power;
	private int nperms;
	private String geneSetsFilePath;
	String phenLabelsFile;
	String ranksFile;
	private GeneSetsContainer existingGroupingSol;
	HashMap<String, String> pathwayHashNames;
	boolean reverseOrder = false;

	/**
	 * The basic constructor of this object
	 * 
	 * @param inRpType
	 *            The type of the ranks.
	 * @param inPower
	 *            The used ranks power.
	 * @param inNperms
	 *            Number of permutations.
	 * @param inGeneSetsFilePath
	 *            The file path containing the gene sets.
	 * @param inRanksFile
	 *            The pre-determined ranks file to use.
	 * @param inStudy
	 *            The study to perform GSEA on.
	 * @param inStore
	 *            Expander's store.
	 */
	public GseaOp(int inRpType, int inPower, int inNperms,
			String inGeneSetsFilePath, GeneSetsContainer inSelGroupingSol,
			String inRanksFile, String inPhenLabelsFile, PreprocGEData inStudy,
			MainData inStore, boolean inReverseOrder,
			HashMap<String, String> inpathwayHashNames) {
		super(inStore, true);
		power = inPower;
		nperms = inNperms;
		phenLabelsFile = inPhenLabelsFile;
		ranksFile = inRanksFile;
		rpType = inRpType;
		study = inStudy;
		geneSetsFilePath = inGeneSetsFilePath;
		pathwayHashNames = inpathwayHashNames;
		reverseOrder = inReverseOrder;
		existingGroupingSol = inSelGroupingSol;
	}

	public boolean doYourThing() {

		GSEA gsea = new GSEA();
		gsea.setMemTrace(memTrace);

		boolean toConvert = false;
		String conversionFile = "";
		String line = "";

		GeneSetsReader geneSetReader = new GeneSetsReader(conversionFile,
				toConvert);

		if (toConvert) {
			try {
				geneSetReader.buildConvertMap();
			} catch (IOException e) {
				errMsg = getName() + " operation failed";
				return false;
			}
		}
		// Phenotype labels are needed only when ranks are computed from expression values;
		// imported ranks come from ranksFile and leave labels as they were.
		if (rpType != FILE_RP) {
			try {
				if (phenLabelsFile != null) {
					labels = readPhenotypeLabelsFromFile(phenLabelsFile);
				} else {
					labels = getPhenLabelsFromSeries();
				}
			} catch (IOException e) {
				errMsg = getName() + " operation failed";
				return false;
			} catch (Exception e) {
				errMsg = getName() + e.getMessage();
				e.printStackTrace();
				return false;
			}
		}
		Object o = null;
		GSEA.RankProvider rp;
		switch (rpType) {
		case PHEN_CORR_RP:
			rp = new GSEA.PhenCorrRankProvider(study, labels);
			o = rp;
			break;
		case SIGNAL_TO_NOISE_RP:
			rp = new GSEA.SignalToNoiseRankProvider(study, labels);
			o = rp;
			break;
		case CLASS_DIFF_RP:
			rp = new GSEA.ClassDiffRankProvider(study, labels);
			o = rp;
			break;
		case CLASS_LOG_RATIO_RP:
			rp = new GSEA.ClassLogRatioRankProvider(study, labels);
			o = rp;
			break;
		case CLASS_RATIO_RP:
			rp = new GSEA.ClassRatioRankProvider(study, labels);
			o = rp;
			break;
		// Any rpType outside 0 to 4 lands here and reads ranks from ranksFile.
		default: // FILE_RP
			rp = new GSEA.PreRankedListRankProvider(ranksFile);
			o = rp;
			break;
		}

		ArrayList<GseaItem> allRes = new ArrayList<GseaItem>();

		try {
			// A selected grouping solution takes precedence over geneSetsFilePath, and
			// reverseOrder applies only when the file is parsed.
			if (existingGroupingSol != null) {
				geneSetReader
						.extractGeneSetsFromSetsContainer(existingGroupingSol);
			} else {
				geneSetReader.parseGeneSet(geneSetsFilePath, reverseOrder);
			}
			allRes = gsea.analyze((GSEA.RankProvider) o, geneSetReader.getAllSets(), geneSetReader
					.getUrls(), geneSetReader.getSetNames(), power, nperms);
		} catch (IOException e) {
			errMsg = getName() + " operation failed";
			return false;
		}
		SerialNumberGenerator sng = null;
		if (study != null) {
			// The generator key joins the study ID with the analysis name, so numbering is per
			// study; a study with index 3 and next number 2 gives "Gene Set Enrichment Analysis
			// 3.2".
			sng = store.getSerialNumberGenerator(study.getUniqueID()
					+ "Gene Set Enrichment Analysis");
			String name = "Gene Set Enrichment Analysis " + study.getInd()
					+ "." + sng.getNextNumber();

			// The ranks are read through SimpleRankProvider, so every provider built in the switch
			// must be one, or this cast throws ClassCastException.
			sol = new GseaSol(name, this.input, Constants.GSEA_SOL, allRes,
					((GSEA.SimpleRankProvider) o).ranks, pathwayHashNames);
			((GseaSol) sol).setOpInfo(getInfo());
		} else {
			// Without a study there is no serial number, and the info lists the ranks file and
			// parameters directly instead of calling getInfo.
			IOMgr input = new IOMgr();
			String name = "Gene Set Enrichment Analysis";
			ArrayList<String> res = new ArrayList<String>();
			res.add("Ranks imported from:\t" + ranksFile);
			res.add("Rank power (p):\t" + power);
			res.add("Gene sets file:\t" + geneSetsFilePath);
			res.add("Permutations:\t" + nperms);
			sol = new GseaSol(name, input, Constants.GSEA_SOL, allRes,
					((GSEA.SimpleRankProvider) o).ranks, pathwayHashNames);
			((GseaSol) sol).setOpInfo(res);
		}
		return true;
	}

	@Override
	public String getName() {
		return "Gene Set Enrichment Analysis";
	}

	/**
	 * The conditions labels to use.
	 * 
	 * @return An integer vector containing the labels to use.
	 */
	public int[] getLabels() {
		return labels;
	}

	/**
	 * The conditions labels to use.
	 * 
	 * @param labels
	 *            An integer vector containing the labels to use.
	 */
	public void setLabels(int[] labels) {
		this.labels = labels;
	}

	/**
	 * The used exponent.
	 * 
	 * @return The used exponent.
	 */
	public int getExponent() {
		return power;
	}

	/**
	 * The used exponent.
	 * 
	 * @param exponent
	 *            The used exponent.
	 */
	public void setExponent(int exponent) {
		this.power = exponent;
	}

	/**
	 * The number of permutations to use.
	 * 
	 * @return The number of permutations to use.
	 */
	public int getNperms() {
		return nperms;
	}

	/**
	 * The number of permutations to use.
	 * 
	 * @param nperms
	 *            The number of permutations to use.
	 */
	public void setNperms(int nperms) {
		this.nperms = nperms;
	}

	/**
	 * The target set to use.
	 * 
	 * @return The target set to use.
	 */
	public Set<String> getTargetSet() {
		return targetSet;
	}

	/**
	 * The target set to use.
	 * 
	 * @param targetSet
	 *            The target set to use.
	 */
	public void setTargetSet(TreeSet<String> targetSet) {
		this.targetSet = targetSet;
	}

	public String getErrMsg() {
		return errMsg;
	}

	/*
	 * Extracts phenotype labels from the current study.
	 */
	private int[] getPhenLabelsFromSeries() {
		String[] sers = study.getConditionSeries();
		int condNum = study.sizeConditions();
		int[] res = new int[condNum];
		String ser;

		for (int i = 0; i < res.length; i++) {
			ser = study.getConditionSeries(i);
			for (int s = 0; s < sers.length; s++) {
				if (sers[s].equals(ser)) {
					res[i] = s;
					break;
				}
			}
		}
		return res;
	}

	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		// The inherited info may be null, so start from an empty list.
		if (res == null) {
			res = new ArrayList<String>();
		}
		switch (rpType) {
		case FILE_RP:
			res.add("Ranks imported from:\t" + ranksFile);
			break;
		default:
			if (phenLabelsFile != null) {
				res.add("Phenotype file:\t" + phenLabelsFile);
			} else {
				res.add("Ranks basis:\t" + "predefined condition series");
			}
			// Reached only for codes other than FILE_RP, which index the calculated rank types.
			res.add("Rank calculated by:\t" + RANK_CALC_STRS[rpType]);
			break;
		}
		res.add("Rank power (p):\t" + power);
		res.add("Gene sets file:\t" + geneSetsFilePath);
		res.add("Permutations:\t" + nperms);

		return res;
	}

	/**
	 * Reads phenotype labels file and returns it as an integer vector.
	 * 
	 * @param phenotypeFile
	 *            The phenotype labels file full path.
	 * 
	 * @return An integer vector representing the phenotype labels file
	 *         provided.
	 * 
	 * @throws Exception
	 *             Thrown if the phenotype labels file could not be found.
	 */
	private int[] readPhenotypeLabelsFromFile(String phenotypeFile)
			throws Exception {
		File phenFile = new File(phenotypeFile);

		if (!phenFile.exists()) {
			// FileNotFoundException is an IOException, so the caller reports the generic failure
			// message.
			throw new FileNotFoundException();
		}
		BufferedReader br = new BufferedReader(new FileReader(phenotypeFile));

		// Only the first line is read, as tab-separated labels, one per condition.
		String line = br.readLine();
		String[] toks = line.split("\t");
		ArrayList<String> labels = new ArrayList<String>();
		Exception notTwoClassesException = new Exception(
				"Phenotype file does not contain two classes");
		// Labels are numbered by first appearance, so "ctrl\ttreat\tctrl" gives [0, 1, 0]. A third
		// distinct label fails at once, and a single label fails after the scan.
		for (int i = 0; i < toks.length; i++) {
			if (!labels.contains(toks[i])) {
				if (labels.size() == 2) {
					throw notTwoClassesException;
				}
				labels.add(toks[i]);
			}
		}
		if (labels.size() == 1) {
			throw notTwoClassesException;
		}
		int[] res = new int[toks.length];
		for (int i = 0; i < toks.length; i++) {
			res[i] = labels.indexOf(toks[i]);
		}
		return res;
	}
}
