/*
 * Normalizes conditions against base conditions. For each base title i, every condition in
 * condTitles[i] is divided by that base column, or has it subtracted when the data is log2-scaled.
 * Results go into a row-by-row copy of the data matrix. extractInput type-checks the two parallel
 * arrays. getSolution wraps resMatrix in a NormalizationSol, so doYourThing must have run first.
 */
package expander.operations;

import edu.tau.compbio.expression.ds.FloatMatrix;

import expander.ds.MainData;
import expander.ds.NormalizationSol;
import expander.ds.Solution;
import expander.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;

public class DivideByBaseOp extends StudyOp {
	public static final String BASE_CONDS_INPUT = "Base Conditions";
	public static final String CONDS_TO_DIVIDE_INPUT = "Conditions to be divided";
	
	private String[] baseTitles;
	private String[][] condTitles;

	private FloatMatrix resMatrix;

	public DivideByBaseOp(MainData inData) {
		super (inData, false);
	}

	public Solution getSolution() {
		int opType = Constants.DIVIDE_BY_BASE_SOL;
		ArrayList<String> opInfo = new ArrayList<String>();

		
		// baseTitles and condTitles are parallel by index. An entry with a null or empty condition
		// list produces no line and no change.
		for (int i=0; i<baseTitles.length; i++) {
			if (condTitles[i]==null || condTitles[i].length==0)
				continue;
			opInfo.add("Divide conditions: " + Arrays.toString(condTitles[i]) + " by condition: " + 
					baseTitles[i]+"\n");
		}

		NormalizationSol sol = new NormalizationSol(opType, "Division by base condition", opInfo, input, resMatrix);
		return sol;
	}

	public boolean doYourThing() {

		try {

			// data scale 1 means log-scaled data
			boolean dataIsLogged = (study.getDataScale()==Constants.LOG2_DATA);		
			int rows = study.sizeProbes();
			study.sizeConditions();

			resMatrix = new FloatMatrix();
			for (int i=0; i<rows; i++) {
				float[] vec_i = study.getDataRow(i);
				// Cloning each row means writes to resMatrix never touch the study's data. Columns
				// that are never divided keep their original values.
				float[] newVec_i = vec_i.clone(); 
				resMatrix.addRow(newVec_i);
			}


			for (int i=0; i<baseTitles.length; i++) {
				if (condTitles[i]==null || condTitles[i].length==0)
					continue;

				int baseColInd = study.getConditionIndex(baseTitles[i]);				
				// The base column comes from the study, not from resMatrix. A base that is itself
				// divided under another entry is therefore still used with its original values.
				float[] baseVec = study.getDataColumn(baseColInd);

				for (int j=0; j<condTitles[i].length; j++) {
					int colInd = study.getConditionIndex(condTitles[i][j]);
					for (int k=0; k<rows; k++) {
						float val = study.getFloatValue(k, colInd);
						// Zero is checked only for linear data, where it would divide by zero. The
						// first zero aborts with a 1-based position and leaves resMatrix partly
						// filled.
						if (!dataIsLogged && baseVec[k]==0) {
							errMsg = "Cannot divide by zero (row="+(k+1)+" col="+(baseColInd+1)+")";
							return false;
						}
						// For example, log data 5.0 with base 3.0 gives 2.0 (a log ratio), while
						// linear data 8.0 with base 2.0 gives 4.0.
						float newVal = dataIsLogged ? val-baseVec[k] : val/baseVec[k];
						resMatrix.setValue(newVal, k, colInd);
					}//k
				}//j			
			}//i

		}
		catch (Exception e) {
			// Any exception returns false without setting errMsg.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	protected void defineInputConstraints() {
		super.defineInputConstraints();

		//Base conditions			
		input.setArrParam(BASE_CONDS_INPUT, 1, 10000, true);

		//Conditions to be divided
		input.setArrParam(CONDS_TO_DIVIDE_INPUT, 1, 10000, true);
	}

	protected boolean extractInput() {
		if (!super.extractInput())
			return false;

		Object inputVal = input.getArrVal(BASE_CONDS_INPUT);
		if (!(inputVal instanceof String[])) {
			errMsg = "Invalid input value in field "+BASE_CONDS_INPUT;
			return false;
		}
		this.baseTitles = (String[])inputVal;


		inputVal = input.getArrVal(CONDS_TO_DIVIDE_INPUT);
		if (!(inputVal instanceof String[][])) {
			errMsg = "Invalid input value in field "+CONDS_TO_DIVIDE_INPUT;
			return false;
		}
		this.condTitles = (String[][])inputVal;

				
		return true;
	}

	public String getName() {
		return "Division by base condition";
	}
}
