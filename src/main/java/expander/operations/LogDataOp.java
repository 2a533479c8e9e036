/*
 * Converts the study's expression matrix to a log scale. doYourThing rejects data already flagged
 * as non-positive, then transforms each probe row with the chosen base into resMatrix. It aborts
 * if any transformed row has a NaN or infinite value. getSolution wraps resMatrix in a
 * NormalizationSol, so it must follow a successful doYourThing. The base defaults to 2 and can be
 * set as an integer field.
 */
package expander.operations;

import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.math.VecCalc;

import expander.ds.MainData;
import expander.ds.NormalizationSol;
import expander.ds.Solution;
import expander.util.Constants;

import java.util.ArrayList;

public class LogDataOp extends StudyOp {
	
	public static final String BASE_INPUT = "Log Base";
	
	private float base = 2.0f;
	
	/**
	 * The resulting matrix.
	 */
	private FloatMatrix resMatrix;
	

	public LogDataOp(MainData inData)
	{
		super(inData, false);
	}
	
	@Override
	public Solution getSolution()
	{
		int opType = Constants.LOG_DATA_SOL;
		// The solution gets an empty info list.
		ArrayList opInfo = new ArrayList();
		NormalizationSol sol = 
					new NormalizationSol (opType, "Log scale", opInfo, 
											input, resMatrix);
		return sol;
	}
	
	@Override
	public boolean doYourThing() {
		
		try
		{
			// Rejects data before any row is transformed.
			if(study.getNegativesFound())
			{
				errMsg = "Data contains non-positive values. Cannot perform log operation.";
				return false;
			}
			
			int rows = study.sizeProbes();
			study.sizeConditions();
			
			resMatrix = new FloatMatrix();
			
			for(int i = 0; i < rows; i ++)
			{
				float [] vec_i = study.getDataRow(i);
				float [] newVec_i = VecCalc.logVec(vec_i, base);					
				// A row with a NaN entry or an infinite sum is rejected, and then no solution
				// matrix is completed.
				if(VecCalc.countNanEntries(newVec_i)>0
						|| Float.isInfinite(VecCalc.sum(newVec_i)))
				{
					errMsg = "Data contains non-positive values. Cannot perform log operation.";
					return false;					
				}
				resMatrix.addRow(newVec_i);
			}
			
			return true;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void defineInputConstraints()
	{
		super.defineInputConstraints();
		input.setIntegerParam(BASE_INPUT, 2, 100, false);
	}
	
	@Override
	protected boolean extractInput()
	{
		if (! super.extractInput())
			return false;
		if (input.containsField(BASE_INPUT))
			base = input.getIntVal(BASE_INPUT).intValue();
		return true;
	}
	
	@Override
	public String getName() {
		
		return "Log scale";
	}

}
