/*
 * Runs a transcription-factor enrichment analysis on the gene sets and background set held by the
 * GeneSetsOp base class. defineInputConstraints declares file paths, a scanned region window, the
 * correction method, and coding-region and reference-ID options. doYourThing first lets the base
 * step succeed, then copies those inputs into a PromoterAnalAlgo's input storage under fixed
 * parameter names, runs it, and wraps its TF names, enrichments, hits and PWM lengths with the
 * gene sets in a PromoterAnalSol. getInfo adds the chosen settings to the base info given to that
 * solution.
 */
package expander.operations;

import edu.tau.compbio.algorithm.PromoterAnalAlgo;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;
import expander.ds.PromoterAnalSol;
import expander.ds.Solution;
import expander.util.SerialNumberGenerator;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Promoter analysis operation.
 */
public class PromoterAnalOp extends GeneSetsOp {
	
	public static final String FPS_FILE_INPUT = "Fingerprint file";
	public static final String REGION_START_INPUT = "Hits from";
	public static final String REGION_END_INPUT = "Hits to";
	public static final String MULT_TESTS_CORRECTION_INPUT = "Multiple testing correction";
	public static final String PWMS_FILE_INPUT = "PWMs file";
	public static final String IGNORE_CODING_REG_INPUT = "Ignore coding regions";
	public static final String REGION_INFO_SUP_INPUT = "Region info sup";
	public static final String REF_IDS_INPUT = "Gene reference IDs";
	
	

	
	/**
	 * @param inStore The main data content, containing the needed inputs. 
	 */
	public PromoterAnalOp(MainData inStore) {
		super(inStore, true);
	}

	protected void defineInputConstraints() {
		super.defineInputConstraints();
		// File paths accept 1 to 1000 characters and region bounds -100000 to 100000; the
		// supplementary region info and the reference-ID choice (0 to 2) are declared with the
		// last flag false, unlike the other inputs.
		input.setStringParam(FPS_FILE_INPUT, 1, 1000, true);
		input.setIntegerParam(REGION_START_INPUT, -100000, 100000, true);
		input.setIntegerParam(REGION_END_INPUT, -100000, 100000, true);
		input.setGeneralParam(MULT_TESTS_CORRECTION_INPUT, true);
		input.setStringParam(PWMS_FILE_INPUT, 1, 1000, true);
		input.setBooleanParam(IGNORE_CODING_REG_INPUT, true);
		input.setStringParam(REGION_INFO_SUP_INPUT, 1, 1000, false);
		input.setIntegerParam(REF_IDS_INPUT, 0, 2, false);
	}

	/**
	 * Adds no checks beyond those of the base class.
	 */
	protected boolean extractInput() {
		if (!super.extractInput()) return false;
		return true;
	}
	
	public Solution getSolution() {
		return sol;
	}

	
	/**
	 * Gets the solution name, numbered by the store's serial number generator.
	 */
	protected String getSolName() {
		// The generator is keyed by the gene-set name plus the "TF Enrich." label, so numbering
		// runs separately per gene set; a set named X yields "X TF Enrich." followed directly by
		// the next number, with no space before it.
		SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + "TF Enrich.");
		return new StringBuilder(String.valueOf(geneSets.getName())).append(" ").append("TF Enrich.").append(sng.getNextNumber()).toString();
	}

	
	/**
	 * Runs the algorithm and creates the (enwrapping) solution.
	 */
	public boolean doYourThing() {
		// Stops if the base step fails; the inherited bgSet, geneSets and threshPVal are then
		// handed to the algorithm below.
		if (!super.doYourThing()) {return false;}
		PromoterAnalAlgo algo = new PromoterAnalAlgo("./");
		// The operation's cancelled field takes the algorithm's cancel flag.
		cancelled = algo.getCancelledFlag();
		
		int numOfListeners = outStreamListeners.size();
		
		// Each listener registered on the operation is also attached to the algorithm so the
		// algorithm's output stream reaches it.
		for (int i=0; i<numOfListeners; i++) {
			AlgoOutputListener listener_i = (outStreamListeners.get(i));
			algo.registerOutStreamListener(listener_i);

		}
		
		IOStorage algoInput = algo.getInputStorage();
		
		//input: back ground set
		algoInput.setParamVal("Background set", bgSet);
		
		//input: gene groups (gene sets)
		algoInput.setParamVal("Gene groups", geneSets);
		
		//input: threshold p-value
		algoInput.setParamVal("Threshold p-value", new Float(threshPVal));

		//input: multiple testing correction
		algoInput.setParamVal("Multiple testing correction", input.getVal(MULT_TESTS_CORRECTION_INPUT));

		//input: PWMs file path
		algoInput.setParamVal("PWMs file", input.getVal(PWMS_FILE_INPUT));

		//input: fingerprint file path
		algoInput.setParamVal("Fingerprint file", input.getVal(FPS_FILE_INPUT));

		
		//input: whether to ignore coding regions
		algoInput.setParamVal("Ignore coding regions", input.getVal(IGNORE_CODING_REG_INPUT));

		
		//input: region positions
		int from = input.getIntVal(REGION_START_INPUT);
		int to = input.getIntVal(REGION_END_INPUT);

	
		// Region bounds are forwarded as the stored input values under the algorithm's own
		// parameter names.
		algoInput.setParamVal("Hits to", input.getVal(REGION_END_INPUT));
		algoInput.setParamVal("Hits from", input.getVal(REGION_START_INPUT));
		
		algoInput.setParamVal("Gene reference IDs" ,input.getVal(REF_IDS_INPUT));
		
		
		//input: region info sup.
		String additionalInfo = input.getStrVal(REGION_INFO_SUP_INPUT);
		// The supplementary region info is optional, so it is set only when a value was given.
		if (additionalInfo!=null) {
			algoInput.setParamVal("Region info sup", additionalInfo);

		}
		
		
		//running the algo
		if (!algo.operate()) {errMsg = algo.getErrMsg(); return false;}
		
		//retrieving results: tf names.
		String[] tfNames = algo.getTfNames();
		
		//info string
		ArrayList info = getInfo();
		
		//hits hash
		Hashtable hitsHash = algo.getHitsHash();
		
		//lengths of pwms
		Hashtable pwmsLengthHash = algo.getPwmLengthHash();
		
		//creating the solution
		sol = new PromoterAnalSol(getSolName(), info, input, tfNames, algo.getEnrichments(), 
				geneSets,hitsHash,pwmsLengthHash);
		
		return true;
	}

	/**
	 * Each setting is added as a label and value after the base info; the region-info line appears
	 * only when that field is in the input, matching its optional declaration. doYourThing calls
	 * this before building the solution, so the solution carries these lines.
	 */
	public ArrayList getInfo() {
		ArrayList res = super.getInfo();
		String correctionStr = input.getVal(MULT_TESTS_CORRECTION_INPUT).toString();
		res.add(new StringBuilder("Multiple testing correction: ").append(correctionStr).toString());
		res.add(new StringBuilder("Fingerprint file: ").append(input.getStrVal(FPS_FILE_INPUT)).toString());
		res.add(new StringBuilder("PWMs file: ").append(input.getStrVal(PWMS_FILE_INPUT)).toString());
		res.add(new StringBuilder("Scanned region start pos: \t").append(input.getIntVal(REGION_START_INPUT).toString()).toString());
		res.add(new StringBuilder("Scanned region end pos: \t").append(input.getIntVal(REGION_END_INPUT).toString()).toString());
		res.add(new StringBuilder("Ignore coding regions:\t").append(input.getBoolVal(IGNORE_CODING_REG_INPUT).toString()).toString());
		if (input.containsField(REGION_INFO_SUP_INPUT)) res.add(new StringBuilder("Region info sup: ").append(input.getStrVal(REGION_INFO_SUP_INPUT)).toString());
		return res;
	}

	/**
	 * Same text as the label getSolName appends to the gene-set name.
	 */
	public String getName() {
		return "TF Enrich.";
	}
	

}
