package expander.operations;

import edu.tau.compbio.algorithm.QuantileNorm;
import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;
import expander.ds.NormalizationSol;
import expander.ds.Solution;
import expander.util.Constants;

/**
 * Quantile normalization operation.
 */
public class QuantileNormOp extends StudyOp {
			
	/**
	 * @param inStore The main data content, containing the needed inputs. 
	 */
	public QuantileNormOp(MainData inStore) {
		super(inStore,true);
    }

	/**
	 * Gets the solution.
	 */
	public Solution getSolution() {
		return sol;
	}

	
	/**
	 * Runs the algorithm and creates the (enwrapping) solution.
	 */
	public boolean doYourThing() {
		QuantileNorm norm = new QuantileNorm();
		// Binding to the normalizer's flag lets a cancel reach this run.
		cancelled = norm.getCancelledFlag();
		IOStorage normInput = norm.getInputStorage();
		// If the study is rejected as input, this returns false without setting errMsg.
		if (!normInput.setParamVal("Matrix data", study)) {return false;}
		if (!norm.operate()) {errMsg = norm.getErrMsg(); return false;}
		FloatMatrix resMatrix = norm.getResMatrix();
		int opType = Constants.QUAN_NORMALIZATION_SOL;	
		// The solution carries no info list.
		sol = new NormalizationSol(opType,"Quantile Normalization",null,input,resMatrix);
		((NormalizationSol) sol).setSaveSpaceMode(true);
		return true;
	}

	/**
	 * Returns the short name of this op.
	 */
	public String getName()  {
		return "Quantile Normalization";
	}
	

}
