/*
 * Runs Gene Ontology enrichment on the gene sets of a stored solution by handing them to an
 * external algorithm. The parent class reads the gene sets, background set and p-value threshold.
 * extractInput then reads and checks the annotation path, the three sub-type flags, the class size
 * limit and the optional iteration count. doYourThing first lets the parent add back nodes, then
 * fills the algorithm's input storage, runs it and wraps the enrichments in a solution whose
 * description comes from getInfo.
 */
package expander.operations;

import edu.tau.compbio.algorithm.FuncAnalAlgo;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOStorage;

import expander.ds.FuncAnalSol;
import expander.ds.MainData;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.util.ArrayList;

/**
 * Functional analysis with Gene Ontology of a set of gene sets.
 * See algorithm doc for details.
 */
public class FuncAnalOp extends GeneSetsOp{

	/**
	 * input field names
	 */
	public static final String FILES_LOC_INPUT = 
		"Annotation files loaction";
	public static final String MAX_CLASS_SIZE_INPUT = 
		"Max size of class to consider";
	public static final String ANNOT_SUB_TYPES_INPUT = 
		"Annotation sub-types";
	public static final String BOOTSTRAPS_INPUT = 
		"Number of iterations";

	/**
	 * numbers of locations of sub-types in ANNOT_SUB_TYPES_INPUT
	 */
	public static final int PROCESS_ANNOT = 0;
	public static final int FUNCTION_ANNOT = 1;
	public static final int LOCATION_ANNOT = 2;

	/**
	 * actual parameters
	 */
	private Boolean[] annotSubTypes;
	private String annotFilesLoc;
	private int maxClassSize;
	/**
	 * Zero means the field was absent, since the input constraint only accepts 100 to 100000.
	 */
	private int bootstraps = 0;

	/**
	 * standard constructor
	 */
	public FuncAnalOp(MainData inStore){
		super(inStore, true);
	}

	/**
	 * defines parameters constraints. See doc for super
	 */
	protected void defineInputConstraints(){
		super.defineInputConstraints();
		input.setStringParam(FILES_LOC_INPUT, 1, 1000, true);
		input.setIntegerParam(MAX_CLASS_SIZE_INPUT, 1, 100000, true);
		// Exactly three entries, indexed by PROCESS_ANNOT, FUNCTION_ANNOT and LOCATION_ANNOT.
		input.setArrParam(ANNOT_SUB_TYPES_INPUT, 3, 3, true);
		input.setIntegerParam(BOOTSTRAPS_INPUT, 100, 100000, false);
	}

	/**
	 * retrieves the data input. See doc for super
	 */
	protected boolean extractInput(){
		if ( ! super.extractInput() ){
			return false;
		}
		annotFilesLoc = input.getStrVal(FILES_LOC_INPUT);
		File path = new File(annotFilesLoc);
		// The path is checked before the other fields, so a missing organism directory gets its
		// own message.
		if (!path.exists())
		{
			errMsg = "Please make sure you have downloaded the specific organism data in to your 'organisms' directory." +
					"\n\nDetails: cannot find path " + annotFilesLoc;
			return false;
		}
		try{
			// The stored array must hold Boolean objects; any other array type makes the cast fail
			// and the input is rejected.
			annotSubTypes = (Boolean[])input.getArrVal(ANNOT_SUB_TYPES_INPUT);
		}
		catch(ClassCastException cce){
			errMsg = "Unexpected input in field " + ANNOT_SUB_TYPES_INPUT +
				" - " + cce;
			return false;
		}
		maxClassSize = input.getIntVal(MAX_CLASS_SIZE_INPUT);
		if ( input.containsField(BOOTSTRAPS_INPUT) ){
			bootstraps = input.getIntVal(BOOTSTRAPS_INPUT);
		}
		return true;
	}

	/**
	 * Does the actual work. See doc for super.
	 */
	public boolean doYourThing(){
		// The parent may replace geneSets with copies that include back nodes and add those nodes
		// to bgSet, so it must run before either is passed to the algorithm.
		if ( ! super.doYourThing() ){
			return false;
		}
		FuncAnalAlgo algo = new FuncAnalAlgo("./");
		// The operation takes the algorithm's cancel flag as its own, so both refer to one flag.
		cancelled = algo.getCancelledFlag();
		int numOfListeners = outStreamListeners.size();
		for ( int i = 0; i < numOfListeners; i++ ){
			AlgoOutputListener listener_i =
				outStreamListeners.get(i);
			algo.registerOutStreamListener(listener_i);
		}
		// This local shadows the operation's input field, so the parameters below go to the
		// algorithm's storage, and that storage is what the solution keeps.
		IOStorage input = algo.getInputStorage();
		input.setParamVal(ANNOT_SUB_TYPES_INPUT, annotSubTypes);
		input.setParamVal("Background set", bgSet);
		input.setParamVal(FILES_LOC_INPUT, annotFilesLoc);
		if (bootstraps >= 100) //100 is the minimum number of iterations
		{
			input.setParamVal(BOOTSTRAPS_INPUT, new Integer(bootstraps));
		}
		input.setParamVal("Gene groups", geneSets);
		input.setParamVal(MAX_CLASS_SIZE_INPUT, 
				new Integer(maxClassSize));
		input.setParamVal(THRESH_PVAL_INPUT, new Float(threshPVal));
		if ( ! algo.operate() ){
			errMsg = algo.getErrMsg();
			return false;
		}
		String[] funcNames = algo.getFunctionNames();
		ArrayList info = getInfo();
		sol = new FuncAnalSol(getSolName(), info, input, funcNames, 
				algo.getEnrichments(), geneSets);
		return true;
	}

	/**
	 * see doc for super
	 */
	protected String getSolName(){
		// The serial counter is keyed by set name plus "GO Enrich.", so repeated runs on sets
		// named "A" get names "A GO Enrich." followed by successive numbers.
		SerialNumberGenerator sng = 
			store.getSerialNumberGenerator(geneSets.getName() + "GO Enrich.");
		return geneSets.getName() + " " +
			"GO Enrich." + sng.getNextNumber();
	}

	/**
	 * Returns a list of string descriptions of the operation,
	 * its input and its result. See doc for FilterSol.
	 */
	public ArrayList<String> getInfo(){
		ArrayList<String> res = super.getInfo();
		if ( res == null ){
			res = new ArrayList<String>();
		}
		res.add(MAX_CLASS_SIZE_INPUT + ":\t" + 
				Integer.toString(maxClassSize));
		String focusOnStr = "";
		// For example, Process and Location give "Process,Location", and Process alone gives
		// "Process," which the trailing-comma trim turns into "Process". With no flag set the
		// entry is empty.
		if ( annotSubTypes[PROCESS_ANNOT].booleanValue() ){
			focusOnStr += "Process" + ",";
		}
		if ( annotSubTypes[FUNCTION_ANNOT].booleanValue() ){
			focusOnStr += "Function" + ",";
		}
		if ( annotSubTypes[LOCATION_ANNOT].booleanValue() ){
			focusOnStr += "Location";
		}
		if ( focusOnStr.endsWith(",") ){
			focusOnStr = focusOnStr.substring(0, 
					focusOnStr.length() - 1);
		}
		res.add(ANNOT_SUB_TYPES_INPUT + ":\t" + focusOnStr);
		if ( bootstraps > 0 ){
			res.add(BOOTSTRAPS_INPUT + ":\t" + 
					Integer.toString(bootstraps));
		}
		return res;
	}

	/**
	 * see doc for super
	 */
	public String getName(){
		return "GO Enrich.";
	}
}
