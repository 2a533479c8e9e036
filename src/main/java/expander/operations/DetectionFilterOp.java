/*
 * Keeps the probes whose detection statistic reaches the required number of 'P' calls, expressed
 * as a fraction of the study's conditions. It returns the surviving probe ids in a FilterSol. The
 * count comes from a required integer input of at least 1 that extractInput reads.
 */
package expander.operations;

import expander.ds.FilterSol;
import expander.ds.MainData;
import expander.util.Constants;

import java.util.ArrayList;

public class DetectionFilterOp extends FilterOp {
	public static final String MIN_NUM_OF_P_CALLS = "P calls expected";
	
	private int minNumOfPcalls = 1;


	
	public DetectionFilterOp(MainData inData) {
		super(inData);
	}
	
	protected void defineInputConstraints() {
		super.defineInputConstraints();

		//min num of P calls			
		input.setIntegerParam(MIN_NUM_OF_P_CALLS, 1, Integer.MAX_VALUE, true);
	}

	private boolean includeVec(char[] inVec) {
		int counter=minNumOfPcalls;
		for (int j=0; j<inVec.length; j++) {
			if (inVec[j]=='P')
				counter--;
			if (counter==0)
				break;
		}
		if (counter!=0)
			return false;
		else
			return true;
	}


	public boolean doYourThing() {
		int numOfProbes = study.sizeProbes();
		ArrayList<String> surviversList = new ArrayList<String>();

		for (int i=0; i<numOfProbes; i++) {
			// Column 0 of the probe's detection statistics row is compared with a fraction, not
			// with a raw count of calls.
			float p_call = study.getDetProbeStatRow(i)[0];
			// The cast happens before the division, so this is float division. For example, 3
			// required calls over 12 conditions give a threshold of 0.25. The value does not
			// depend on i.
			float minRatio = (float) (minNumOfPcalls)/study.sizeConditions(); 
			if (p_call>=minRatio)
				surviversList.add(study.getProbeId(i));
		}

		int opType = Constants.PROBES_DETECTION_FILTER_SOL;
		ArrayList<String> opInfo = new ArrayList<String>();
		opInfo.add("P calls expected:\t" + Integer.toString(minNumOfPcalls)); 
		opInfo.add("Survived filter:\t" + Integer.toString(surviversList.size()));

		sol = new FilterSol(opType, "Detection Calls Filter", opInfo, input, surviversList);
		return true;
	}

	protected boolean extractInput() {
		if (!super.extractInput())
			return false;
		// Besides the superclass check, extraction proceeds only when the input reports itself
		// ready.
		if (!input.isInputReady())
			return false;

		minNumOfPcalls = input.getIntVal(MIN_NUM_OF_P_CALLS);
		return true;
	}

	public String getName() {
		return "Detection Calls Filter";
	}
	
}
