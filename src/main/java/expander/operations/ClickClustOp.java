/*
 * Runs the CLICK clustering algorithm on the study matrix and turns its probe-to-cluster map into
 * a clustering solution. extractInput reads the optional expected mean homogeneity, keeping -1
 * when it is absent. doYourThing then forwards the registered output listeners, adopts the
 * algorithm's cancel flag, passes the matrix and homogeneity value, and runs the algorithm. The
 * resulting map goes to the inherited generateSolution.
 */
package expander.operations;

import edu.tau.compbio.algorithm.ClickAlgo;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;
import expander.util.SerialNumberGenerator;

import java.util.ArrayList;

/**
 * The CLICK clustering algorithm.
 */
 
public class ClickClustOp extends ClustOp {

	public static final String EXP_MEAN_HOM_INPUT = "Expected mean homogeneity";

//----------------------------------------------------------------------

	private float expMeanHom = -1f;

	private boolean threadSuccessfull = true;

	private boolean threadFinished = false;

//----------------------------------------------------------------------
		
	public ClickClustOp(MainData inData) {
	
		super(inData);
	}

//----------------------------------------------------------------------

	protected void defineInputConstraints() {
	
		super.defineInputConstraints();
		// Accepts values from -1 to 1.
		input.setFloatParam(EXP_MEAN_HOM_INPUT, -1f, 1f, false);
	}

//----------------------------------------------------------------------

	protected boolean extractInput() {
	
		if (!super.extractInput()) return false;

		if (!input.containsField(EXP_MEAN_HOM_INPUT))
			expMeanHom = -1f;
		else
			expMeanHom = input.getFloatVal(EXP_MEAN_HOM_INPUT);

		return true;
	}

//----------------------------------------------------------------------

	public boolean doYourThing() {

		ClickAlgo algo = new ClickAlgo("./");
		int numOfListeners = outStreamListeners.size();
		for (int i=0; i<numOfListeners; i++) {
			AlgoOutputListener listener_i = outStreamListeners.get(i);
			algo.registerOutStreamListener(listener_i);
		}

		// Adopts the algorithm's cancel flag as this operation's own.
		cancelled = algo.getCancelledFlag();

		// This local shadows the operation's input field, so from here on input means the
		// algorithm's storage; expMeanHom already holds the extracted value.
		IOStorage input = algo.getInputStorage();

		if (!input.setParamVal("Matrix data",study)) return false;
		if (!input.setParamVal(EXP_MEAN_HOM_INPUT,new Float(expMeanHom))) return false;

		algo.setInputValues(input);

		// On failure the algorithm's error message is kept for the caller.
		if (!algo.operate()) { errMsg = algo.getErrMsg(); return false; }

		String expHomogeneityStr = "Not specified (default)";
		// Any negative value, including the -1 default, is reported as not specified; for example,
		// 0.5 is reported as "0.5".
		if (expMeanHom >= 0f) expHomogeneityStr = Float.toString(expMeanHom);

		ArrayList algoInput = new ArrayList();
		algoInput.add("Expected mean homogeneity:\t" + expHomogeneityStr);
		
		int [] probeToClustMap = algo.getProbeToClustMap();

		// Fails with "No clusters were detected" if every probe maps to 0.
		if (!generateSolution("CLICK", algoInput, probeToClustMap)) return false;
	
		return true;
	}

//----------------------------------------------------------------------
		
	protected String getSolName() {
	
		// The counter is keyed by the study ID plus "CLICK", so each study numbers its CLICK runs
		// separately; for example, study index 2 with a next number of 3 gives "CLICK 2.3".
		SerialNumberGenerator sng = store.getSerialNumberGenerator(study.getUniqueID()+"CLICK");
		return "CLICK " + study.getInd() + "." +sng.getNextNumber();
	}
	
//----------------------------------------------------------------------

	public ArrayList getInfo() { return super.getInfo(); }

//----------------------------------------------------------------------

	public String getName() { return "CLICK"; }

//----------------------------------------------------------------------
}
