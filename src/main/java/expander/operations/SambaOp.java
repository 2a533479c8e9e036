/*
 * Biclusters the study with the SAMBA algorithm. extractInput reads each optional setting only
 * when its field exists, otherwise keeping the field defaults. It rejects a minimal kernel size
 * above the maximal one and a responding-probe count above the study's probe count. doYourThing
 * fills a SambaAlgo's input storage with the study and these settings, attaches output listeners
 * and runs it. The scores and per-bicluster probe and condition lists then go to generateSolution.
 * A static table shared by all instances gives each study its own run numbering.
 */
package expander.operations;

import edu.tau.compbio.algorithm.SambaAlgo;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;
import expander.util.SerialNumberGenerator;

import java.util.ArrayList;
import java.util.Hashtable;

/** biclustering by the SAMBA algorithm */

public class SambaOp extends BiclusteringOp {

	public static final String INPUT_COPT_FILES_LOC="option files location input";
	public static final String INPUT_FOCUS_ALL_VARS="try covering all probes input";
	public static final String INPUT_RESPONDING_GENES_TO_HASH="Minimal number of responding probes per condition";
	public static final String INPUT_MAX_HASH_MB="Maximal memory allocated for hashing stage";
	public static final String INPUT_MAX_HASH="Maximal kernel size in the hashing stage";
	public static final String INPUT_MIN_HASH="Minimal kernel size in the hashing stage";
	public static final String INPUT_OVERLAP_PRIOPR_FACTOR="Permitted overlap between two biclusters";
	
	/**
	 * Defaults used when the matching input field is absent.
	 */
	private String locationOfConstantOptFiles="valsp_3ap";
	private boolean coverAllVar=false;
	private int respondingGenesToHash=100;
	private int maxHashSizeMB=100;
	private int maxHashSize=4;
	private int minHashSize=4;
	private float bicsOverlapPriorFactor=(float)0.1;
	
	/**
	 * Static, so numbering survives across operation instances; the study object itself is the
	 * key.
	 */
	private static Hashtable serialNumGeneratorsHash=new Hashtable(); //serial number generator per study
	
	public SambaOp(MainData inData){
		super(inData);
	}
	
	//one serial number generator is kept per study, so 
	//runs on the same study are numbered consecutively.
	protected String getSolName(){
		SerialNumberGenerator sng=(SerialNumberGenerator) serialNumGeneratorsHash.get(study); 
		if (sng==null) {
			sng=new SerialNumberGenerator();
			serialNumGeneratorsHash.put(study,sng);
		}
		return "SAMBA "+study.getInd()+"."+sng.getNextNumber();
	}	

	protected void defineInputConstraints(){
		super.defineInputConstraints();
		input.setStringParam(INPUT_COPT_FILES_LOC,0,1000,false);
		input.setFloatParam(INPUT_OVERLAP_PRIOPR_FACTOR,0,1,false);
		input.setBooleanParam(INPUT_FOCUS_ALL_VARS,false);
		input.setIntegerParam(INPUT_MAX_HASH_MB,0,10000,false);
		// Kernel sizes are limited to 1..7.
		input.setIntegerParam(INPUT_MAX_HASH,1,7,false);
		input.setIntegerParam(INPUT_MIN_HASH,1,7,false);
		input.setIntegerParam(INPUT_RESPONDING_GENES_TO_HASH,0,10000,false);
	}
	
	protected boolean extractInput(){
		if (!super.extractInput())
			return false;
		if (input.containsField(INPUT_COPT_FILES_LOC))
			locationOfConstantOptFiles=input.getStrVal(INPUT_COPT_FILES_LOC);
		if (input.containsField(INPUT_FOCUS_ALL_VARS))
			coverAllVar=input.getBoolVal(INPUT_FOCUS_ALL_VARS);
		if (input.containsField(INPUT_OVERLAP_PRIOPR_FACTOR))
			bicsOverlapPriorFactor=input.getFloatVal(INPUT_OVERLAP_PRIOPR_FACTOR);
		if (input.containsField(INPUT_MAX_HASH_MB))
			maxHashSizeMB=input.getIntVal(INPUT_MAX_HASH_MB);
		if (input.containsField(INPUT_MAX_HASH))
			maxHashSize=input.getIntVal(INPUT_MAX_HASH);
		if (input.containsField(INPUT_MIN_HASH)){
			minHashSize=input.getIntVal(INPUT_MIN_HASH);
			// The minimal size is compared with the maximal size as it stands here, which is the
			// default 4 when no maximum was entered.
			if (minHashSize>maxHashSize){
				errMsg="Unexpected value input to field: "+INPUT_MIN_HASH+"(cannot be higher than the value input into "+INPUT_MAX_HASH+")";
				return false;
			}
		}
		if (input.containsField(INPUT_RESPONDING_GENES_TO_HASH)){
			respondingGenesToHash=input.getIntVal(INPUT_RESPONDING_GENES_TO_HASH);
			// More responding probes per condition than the study holds cannot be satisfied.
			if (respondingGenesToHash>study.sizeProbes()){
				errMsg="Unexpected value input to field: "+INPUT_RESPONDING_GENES_TO_HASH+"(cannot be higher than the total number of probes).";
				return false;
			}
		}		
		return true;			
	}
	
	public boolean doYourThing() {
		SambaAlgo algo=new SambaAlgo("./");
		cancelled=algo.getCancelledFlag();
		
		IOStorage input=algo.getInputStorage();  
		if (!input.setParamVal("Matrix data",study))
			return false;
		// Log is taken only when the study has no negative values.
		int takeLog=1;
		if (study.getNegativesFound())
			takeLog=0;
		if (!input.setParamVal("Take log input",new Integer(takeLog)))
			return false;
		// These keys match the input-name constants above, so both sides use the same parameter
		// names.
		if (!input.setParamVal("option files location input",locationOfConstantOptFiles))
			return false;
		if (!input.setParamVal("try covering all probes input",new Boolean(coverAllVar)))
			return false;
		if (!input.setParamVal("Maximal kernel size in the hashing stage",new Integer(maxHashSize)))
			return false;
		if (!input.setParamVal("Maximal memory allocated for hashing stage",new Integer(maxHashSizeMB)))
			return false;
		if (!input.setParamVal("Minimal kernel size in the hashing stage",new Integer(minHashSize)))
			return false;
		if (!input.setParamVal("Permitted overlap between two biclusters",new Float(bicsOverlapPriorFactor)))
			return false;
		if (!input.setParamVal("Minimal number of responding probes per condition",new Integer(respondingGenesToHash)))
			return false;
		
		int numOfListeners=outStreamListeners.size();
		for (int i=0;i<numOfListeners;i++) {
			AlgoOutputListener listener=outStreamListeners.get(i);
			algo.registerOutStreamListener(listener);		    
		}
		
		if (!algo.operate()) {
			//keep the cancellation message if the run was cancelled
			if (!errMsg.equals("Operation cancelled")) 
				errMsg=algo.getErrMsg();
			return false;
		}
		// The scores and the probe and condition lists per bicluster are passed together to
		// generateSolution.
		float[] bicScores=algo.getScores();
		ArrayList[] bicToProbesMaps=algo.getBicToProbesMap();
		ArrayList[] bicToCondsMaps=algo.getBicToCondsMap();
		if (!generateSolution("SAMBA",algo.getInfo(),null,bicScores,bicToProbesMaps,bicToCondsMaps)) {
			errMsg="Failed generating solution";
			return false;
		}
		return true;
	}
	
	public String getName(){
		return "SAMBA";
	}

}
