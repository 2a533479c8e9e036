/*
 * Runs K-means on the current study with K taken from the operation input. It forwards this
 * operation's output listeners to the algorithm, and turns the resulting probe-to-cluster map into
 * a clustering solution. Solution names use a per-study counter kept in the store.
 */
package expander.operations;

import edu.tau.compbio.algorithm.KMeansAlgo;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;
import expander.util.SerialNumberGenerator;

import java.util.ArrayList;

/**
 * An object that actually performs the K-Means related task
 *
 */
public class KMeansClustOp extends ClustOp {

	public static final String CLUST_NUM_INPUT = "Number of clusters (K)";

	
	private int numOfClusts;

	public KMeansClustOp(MainData inData) {
		super(inData);
	}

	/**
	 * Defines the input set to contain parameters for: number of clusters.
	 */
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		// The bounds given for K are 0 and 1000, and the parameter is required.
		input.setIntegerParam(CLUST_NUM_INPUT, 0, 1000, true);
	}

	/**
	 * Extracts the input.
	 */
	protected boolean extractInput() {
		if (!super.extractInput()){
			return false;
		}
		numOfClusts = input.getIntVal(CLUST_NUM_INPUT);
		return true;
	}
	
	public boolean doYourThing() {
		KMeansAlgo algo = new KMeansAlgo();
		
		cancelled = algo.getCancelledFlag();
		
		IOStorage input = algo.getInputStorage();
		
		if (!input.setParamVal("Matrix data", study)) {
			// Failures while setting parameters return false without setting errMsg.
			return false;
		}
		if (!input.setParamVal(CLUST_NUM_INPUT,
				new Integer(numOfClusts))) {
			return false;
		}
		
		// register all the listeners for the output of the algo to my own list
		// of listeners
		int numOfListeners = outStreamListeners.size();
		for (int i = 0; i < numOfListeners; i++) {
			AlgoOutputListener listener_i = outStreamListeners
					.get(i);
			algo.registerOutStreamListener(listener_i);

		}
		
		if (!algo.operate()) {
			errMsg = algo.getErrMsg();
			return false;
		}
		// One tab-separated line giving K, passed to generateSolution as the run description.
		ArrayList algoInput = new ArrayList();
		algoInput.add("Number of clusters (K):\t"
				+ Integer.toString(numOfClusts));
		// One cluster index per probe; generateSolution builds the clusters from this map.
		int[] probeToClustMap = algo.getProbeToClustMap();
		if (!generateSolution("K-Means", algoInput, probeToClustMap))
			return false;
		return true;
	}

	protected String getSolName(){
		// The counter is keyed by the study's unique ID plus "K-Means", giving names such as
		// "K-Means 2.3".
		SerialNumberGenerator sng = store.getSerialNumberGenerator(study
				.getUniqueID()
				+ "K-Means");
		return "K-Means " + study.getInd() + "." + sng.getNextNumber();
	}
	@Override
	public String getName() {
		return "K-Means";
	} 

}
