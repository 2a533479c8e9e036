package expander.operations;

import expander.ds.FilterSol;
import expander.ds.MainData;
import expander.util.Constants;

import java.util.ArrayList;

/**
 * The class implements a basic conditions filtering utility. 
 *
 * <p>The operation removes conditions which do not comply with
 * the inputted requirements.
 */
 
public class CondFilterOp extends FilterOp {

//----------------------------------------------------------------------

/**
 * An array holding the names of the conditions that remain after filtering. 
 */
	
	private Object [] remainingCondNames;

//----------------------------------------------------------------------

/**
 * Defines the name of the array parameter holding the names of the
 * remaining conditions. 
 */
 
	public static final String COND_SUBSET_INPUT = "Remaining conditions";

//----------------------------------------------------------------------

/**
 * Creates a filtering operation and defines it's input parameters.
 *
 * @param inData the master data object.
 */
 
	public CondFilterOp(MainData inData) { super(inData); }

//----------------------------------------------------------------------

/**
 * Defines the operation's input parameters.
 */

	protected void defineInputConstraints() {

		super.defineInputConstraints();
		// The list of conditions to keep is declared with the bounds 1 and 10000.
		input.setArrParam(COND_SUBSET_INPUT, 1, 10000,true);
	}

//----------------------------------------------------------------------

/**
 * Extracts operation's input.
 * @return True iff all input has been extracted seccessfully.
 */

	protected boolean extractInput() {

		if (!super.extractInput()) return false;

		// The names are taken as given. Whether they match the study's conditions is not checked
		// here.
		remainingCondNames = input.getArrVal(COND_SUBSET_INPUT);

		return true;
	}

//----------------------------------------------------------------------

/**
 * Performs filtering.
 * @return True iff the filtering finished seccessfully.
 */
	
	public boolean doYourThing() { 
	
		// This operation only records the surviving names in their input order. The study matrix
		// itself is not changed here.
		ArrayList surviverIDs = new ArrayList();
		// extractInput must have run first, otherwise remainingCondNames is null.
		for (int i=0; i<remainingCondNames.length; i++)
			surviverIDs.add(remainingCondNames[i]);

		int opType = Constants.CONDS_FILTER_SOL;
		ArrayList opInfo = new ArrayList();
		// The info reports only how many conditions survive, e.g. "Survived filter:\t5".
		opInfo.add("Survived filter:\t" + Integer.toString(remainingCondNames.length));
		sol = new FilterSol(opType,"Conditions Filter",opInfo,input,surviverIDs);

		return true;
	}

//----------------------------------------------------------------------

	public String getName() { return "Conditions Filter"; }

//----------------------------------------------------------------------
}
