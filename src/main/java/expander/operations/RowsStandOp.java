package expander.operations;

import edu.tau.compbio.algorithm.RowsNormalizer;
import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;
import expander.ds.NormalizationSol;
import expander.ds.Solution;
import expander.util.Constants;

import java.util.ArrayList;

/**
 * Standardize rows.
 */
public class RowsStandOp extends StudyOp {
	

	/**
	 * Input parameter name.
	 */
	public static final String STAND_TYPE = "Type";
	
	private static final String MEAN_0_STD_1_DESC = " mean 0 and std 1";
	private static final String FIXED_NORM_DESC = " fixed norm ";
	
	/**
	 * Standardization to mean 0, std 1
	 */
	public static final int MEAN_0_STD_1 = 0;
	/**
	 * Standardization to fixed norm
	 */
	public static final int FIXED_NORM = 1;
		

	
	/**
	 * The rows standardization type.
	 */
	private int standType;
	/**
	 * The resulting matrix.
	 */
	private FloatMatrix resMatrix;
	

	/**
	 * @param inData The main data content. Should contain relevant inputs.
	 */
	public RowsStandOp(MainData inData) {
		super(inData,false);
	}
	
	/**
	 * Gets the solution.
	 */
	public Solution getSolution() {
		// The solution is rebuilt on every call from resMatrix, which is null until doYourThing
		// succeeds. Any type other than MEAN_0_STD_1 is reported as fixed norm.
		ArrayList opInfo = new ArrayList();
		int opType;
		if (standType==MEAN_0_STD_1) {
			opType = Constants.STANDARDIZATION_MEAN0_STD1_SOL;
			opInfo.add("Type:\t"+MEAN_0_STD_1_DESC);
		} else {
			opType = Constants.STANDARDIZATION_FIXED_NORM_SOL;
			opInfo.add("Type:\t"+FIXED_NORM_DESC);
		}
		NormalizationSol sol = new NormalizationSol(opType,"Standardization",opInfo,input,resMatrix);
		return sol;
	}

	/**
	 * Does the actual work.
	 */
	public boolean doYourThing() {
		RowsNormalizer norm = new RowsNormalizer();
		// This local shadows the op's input field. getSolution still passes the field, not the
		// algorithm's storage.
		IOStorage input = norm.getInputStorage();
		if (!input.setParamVal("Matrix data", study)) return false; //param name of data input to algo
		// The constant's value is passed unchanged as the algorithm's norm type.
		if (!input.setParamVal("norm type", new Integer(standType))) return false; //param name of norm type input to algo
		if (!norm.operate()) {errMsg = norm.getErrMsg(); return false;}
		resMatrix = norm.getResMatrix();
		return true;
	}

	protected void defineInputConstraints() {
		super.defineInputConstraints();
		// min and max keep the range valid whichever constant is larger.
		input.setIntegerParam(STAND_TYPE, Math.min(MEAN_0_STD_1,FIXED_NORM), Math.max(MEAN_0_STD_1,FIXED_NORM), true);
	}
	
	protected boolean extractInput() {
		if (!super.extractInput()) return false;
		if (!input.isInputReady()) return false;
		standType = input.getIntVal(STAND_TYPE);
		return true;
	}
	
	
	public String getName() {
		return "Standardization";
	}
	
		
	

}
