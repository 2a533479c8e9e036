/*
 * Normalises the study's expression matrix against a baseline array, which is either a named
 * condition or the mean. The normalisation uses either all probes or only rank-invariant ones.
 * extractInput turns the chosen condition title into its column index, or -1 for the mean option.
 * doYourThing passes the study, that index and the probe choice to NonlinearBaselineNorm, shares
 * its cancel flag, and wraps the resulting matrix in a NormalizationSol.
 */
package expander.operations;

import edu.tau.compbio.algorithm.NonlinearBaselineNorm;
import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;
import expander.ds.NormalizationSol;
import expander.ds.Solution;
import expander.util.Constants;

import java.util.ArrayList;

public class NonLinearBaselineNormOp extends StudyOp
{
///////// constants referring to input fields /////
public static final String BASELINE_ARR_INPUT = "Baseline array";
public static final String USED_PROBES_INPUT  = "Used probes";
////////////////////////////////////////////

public static final int ALL_PROBES = 0;
public static final int RANK_INVARIANT_PROBES  = 1;


public static final String MEAN_VAL_AS_BASELINE = "Use mean as baseline";





//////operation fields that have fields from input 
private int baselineArr;
////////////////////////////////


//optional algorithm parameters with default values set here
//in case they wont be set by the user
private String baselineArrName;
private int usedProbes = ALL_PROBES;

public NonLinearBaselineNormOp(MainData inData)
	{
	super(inData,true);
	}

public Solution getSolution()
	{
	return sol;
	}

protected void defineInputConstraints()
	{
	super.defineInputConstraints();
	//baseline array is defined as String input since it can be "Use mean as baseline" -
	//if real index is needed, the matching can be easily made through the Matrix
	input.setStringParam(BASELINE_ARR_INPUT,-1,-1,true);
	// The min and max of the two constants give the range 0..1, whatever their order.
	input.setIntegerParam(USED_PROBES_INPUT,Math.min(RANK_INVARIANT_PROBES,ALL_PROBES),
			Math.max(RANK_INVARIANT_PROBES,ALL_PROBES),true);
	}



/**
 * Leaves baselineArr as the column index of the named condition, or -1 when the mean option is
 * chosen.
 */
protected boolean extractInput()
	{
	if (!super.extractInput())
		return false; 
	
	baselineArrName = input.getStrVal(BASELINE_ARR_INPUT);
	
	if (!MEAN_VAL_AS_BASELINE.equals(baselineArrName)) //referencing to correct condition name
		{
		//getting index
		boolean found = false;
		String[] arrNames = study.getConditionTitles();
		 
		// The first title equal to the name wins: with titles t0, t1, t1 and the name t1, the
		// index is 1.
		for (int i = 0; i < arrNames.length; i++)
			{
			if (arrNames[i].equals(baselineArrName))
				{
				baselineArr = i;
				found = true;
				break;
				}
			}
		
		if (!found)
			{
			errMsg = "Illegal baseline array parameter";
			return false;
			}
		} 

	else //'use mean as baseline' option
		baselineArr = -1;

	usedProbes = input.getIntVal(USED_PROBES_INPUT);
	
	return true;
	}



public boolean doYourThing()
	{
	NonlinearBaselineNorm norm = new NonlinearBaselineNorm();
	// Taken before operate, so a cancel request reaches the running normaliser through the same
	// flag object.
	cancelled = norm.getCancelledFlag();//needed for the cancel operation feature
	// From here on, input names the normaliser's parameter storage rather than the inherited input
	// field, and that storage is what NormalizationSol receives; a rejected parameter returns
	// false without setting errMsg.
	IOStorage input = norm.getInputStorage();
	if (!input.setParamVal("Matrix data",study))
		return false;
	if (!input.setParamVal("Baseline array",new Integer(baselineArr)))
		return false;
	if (!input.setParamVal("Used rows input",new Integer(usedProbes)))
		return false;	
	

	if (!norm.operate())
		{
		errMsg = norm.getErrMsg();
		return false;
		}
	
	int opType = Constants.NB_NORMALIZATION_SOL;
	ArrayList opInfo = getInfo();
	FloatMatrix resMatrix = norm.getResMatrix();
	sol = new NormalizationSol(opType,"Non-linear Baseline Normalization",opInfo,input,resMatrix);
	
	return true;
	}

public ArrayList getInfo()
	{
	ArrayList opInfo = super.getInfo();
	opInfo.add(BASELINE_ARR_INPUT + ":\t" + baselineArrName);
	String usedProbesStr = "";
	// Any value other than the two constants leaves the text empty.
	if (usedProbes == ALL_PROBES)
		usedProbesStr = "All probes";
	else if (usedProbes == RANK_INVARIANT_PROBES)
		usedProbesStr = "Rank-invariant probes";
	opInfo.add(USED_PROBES_INPUT + ":\t" + usedProbesStr);
	return opInfo;
	}

public String getName()
	{
	return "Non-linear Baseline Normalization";
	}
}
