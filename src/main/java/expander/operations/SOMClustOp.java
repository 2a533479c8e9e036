/*
 * Runs self-organizing map clustering on the current study and turns the resulting
 * probe-to-cluster map into a clustering solution. The grid width, grid height and iteration count
 * are declared as integer inputs in defineInputConstraints and copied into fields by extractInput
 * after the superclass checks pass. doYourThing hands the study and those three fields to a
 * SOMAlgo through its input storage, attaches the output listeners and runs it. On success it
 * passes a tab-separated summary of the parameters to generateSolution. Solution names draw their
 * sequence number from a generator that the store keeps per study.
 */
package expander.operations;

import edu.tau.compbio.algorithm.SOMAlgo;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;
import expander.util.SerialNumberGenerator;

import java.util.ArrayList;

public class SOMClustOp extends ClustOp {

	public static final String SOMK_INPUT="Grid width (K)";
	public static final String SOML_INPUT="Grid height (L)";
	public static final String ITERATIONS_INPUT="Number of iterations:";


	private int somK,somL,iterations;

	public SOMClustOp(MainData inData) {
		super(inData);	
	}

	protected void defineInputConstraints(){
		super.defineInputConstraints();
		// Both grid sides are limited to 1..100, so a map has between 1 and 10,000 nodes.
		input.setIntegerParam(SOMK_INPUT,1,100,true);
		input.setIntegerParam(SOML_INPUT,1,100,true);
		input.setIntegerParam(ITERATIONS_INPUT,1,100000,true);
	}

	protected boolean extractInput(){
		if (!super.extractInput())
			return false;

		somK=input.getIntVal(SOMK_INPUT);
		somL=input.getIntVal(SOML_INPUT);
		iterations=input.getIntVal(ITERATIONS_INPUT);

		return true;
	}


	/** runs the SOM clustering and generates the solution
	 * @return true on success */
	public boolean doYourThing() {
		SOMAlgo algo=new SOMAlgo();
		// Keeps the algorithm's own cancellation flag, so the operation and the running algorithm
		// share one flag.
		cancelled=algo.getCancelledFlag();

		IOStorage input=algo.getInputStorage();  
		// Any rejected parameter aborts before the algorithm runs, and errMsg is left untouched.
		if (!input.setParamVal("Matrix data",study))
			return false;
		if (!input.setParamVal("SOM K",new Integer(somK)))
			return false;
		if (!input.setParamVal("SOM L",new Integer(somL)))
			return false;
		if (!input.setParamVal("Iterations",new Integer(iterations)))
			return false;
		int numOfListeners=outStreamListeners.size();
		for (int i=0;i<numOfListeners;i++) {
			AlgoOutputListener listener=outStreamListeners.get(i);
			algo.registerOutStreamListener(listener);		    
		}

		if (!algo.operate()){
			errMsg=algo.getErrMsg();
			return false;
		}
		
		// Summary lines pair a label and a value with a tab, e.g. somK=3 gives "SOM K:\t3".
		ArrayList algoInput=new ArrayList();
		algoInput.add("SOM K:\t"+Integer.toString(somK));
		algoInput.add("SOM L:\t"+Integer.toString(somL));
		algoInput.add("Iterations:\t"+Integer.toString(iterations));
		algo.getProbeToClustMap();
		if (!generateSolution("SOM",algoInput,algo.getProbeToClustMap()))
			return false;
		else
			return true;
	}

	protected String getSolName(){
		// The generator is keyed by the study's unique ID followed by "SOM", so each study numbers
		// its SOM runs separately, giving names like "SOM <study index>.<next number>".
		SerialNumberGenerator sng=
			store.getSerialNumberGenerator(study.getUniqueID()+"SOM"); 
		return "SOM "+study.getInd()+"."+sng.getNextNumber();
	}

	public String getName() {
		return "SOM";
	}

}
