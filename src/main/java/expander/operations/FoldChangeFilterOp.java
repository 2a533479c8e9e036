package expander.operations;

import edu.tau.compbio.math.VecCalc;

import expander.ds.FilterSol;
import expander.ds.MainData;
import expander.util.Constants;

import java.util.ArrayList;

/**
 * A filter that leaves data rows in which values in a sufficient
 * number of columns differ by at least a given fold, relative to 
 * the value of a specific base condition column.
 * This is a filter-type operation.
 */

public class FoldChangeFilterOp extends FilterOp{

	/**
	 * input field names
	 */
	public static final String FOLD_INPUT = "fold change";
	public static final String MIN_NUM_OF_DIFFERENCIAL_INPUT = 
		"entries exp";
	public static final String BASE_COND_INPUT = "Base condition";

	/**
	 * strings that the base condition field, can have values of
	 */
	public static final String MIN_VAL = "Condition with minimal GE";
	public static final String CDNA_REF = "Reference value";

	/**
	 * minimal fold change and base condition. the minimal number 
	 * of conditions in which the fold has to be achieved.
	 */
	private float expFoldChange = 0;
	private String baseCond = "";
	private int minDifferencialEntries = 0;

	/**
	 * cached data
	 */
	private boolean logVals = false;
	private int baseInd = -1;

	/**
	 * standard constructor
	 */
	public FoldChangeFilterOp(MainData inData){
		super(inData);
	}

	/**
	 * sees if the given probe should be included in the filter
	 * returns true iff the fold change between the base condition and
	 * at least minDifferencialEntries columns is at least expFoldChange
	 * if inVec has no Variance, we exclude it because such a profile
	 * would not match a fold requirement bigger then 1, and all 
	 * ratios would be zero anyway
	 */
	private boolean includeVec(float[] inVec){
		if ( (VecCalc.calcStd(inVec) == 0) &&
			(expFoldChange > 1) ){
			return false;
		}
		float baseValue = 0;
		if ( baseInd >= 0 ){
			baseValue = inVec[baseInd];
		} else	if ( baseCond.equals(MIN_VAL) ){
			baseValue = VecCalc.getMin(inVec);
		} else if ( ! logVals ){
			baseValue = 1;
		}
		// The counter counts down from the required number of columns, and the scan stops as soon
		// as it reaches zero.
		int counter = minDifferencialEntries;
		// Log-scaled rows are compared by difference, so the fold is turned into a log2 threshold.
		// For example, a fold of 2 gives 1 and a fold of 4 gives 2.
		float expFoldChangeLog = (float)(Math.log(expFoldChange)/
				Math.log(2));
		// The base column is scanned too. Its difference is 0, so it counts only when the fold is
		// 1 (log threshold 0), and then every column counts.
		for ( int j = 0; j < inVec.length; j++ ){
			if ( logVals ){
				if ( Math.abs(inVec[j] - baseValue) >= 
					 expFoldChangeLog ){
					counter--;
				}
				if ( counter == 0 ){
					break;
				}
			} else {
				// Both ratios are tested so that rises and drops both count. With base 2 and value
				// 8, or base 8 and value 2, the fold is 4 either way.
				if ( ((inVec[j]/baseValue) >= expFoldChange) ||
					 ((baseValue/inVec[j]) >= expFoldChange) ){
					counter--;
				}
				if ( counter == 0 ){
					break;
				}
			}
		}
		if ( counter != 0 ){
			return false;
		}
		return true;
	}

	/**
	 * defines input type constraints. See parent class for other
	 * fields
	 */
	protected void defineInputConstraints(){
		super.defineInputConstraints();
		// The fold is at least 1, so the log threshold is never negative.
		input.setFloatParam(FOLD_INPUT, 1, 1000, true);
		input.setIntegerParam(MIN_NUM_OF_DIFFERENCIAL_INPUT, 1, 
				Integer.MAX_VALUE, true);
		input.setStringParam(BASE_COND_INPUT, 1, 1000, true);
	}

	/**
	 * doesn the real work. See doc for FilterOp.
	 */
	public boolean doYourThing(){
		// data scale 1 means log-scaled values
		logVals = (study.getDataScale() == Constants.LOG2_DATA);
		// MIN_VAL and CDNA_REF are keywords rather than column names. Any other string must name
		// an existing condition, or the whole operation fails. With CDNA_REF the base value is
		// 0 on log-scaled data and 1 otherwise.
		if ( (! baseCond.equals(MIN_VAL)) &&
			 (! baseCond.equals(CDNA_REF)) ){
			baseInd = study.getConditionIndex(baseCond);
			if ( baseInd < 0 ){
				return false;
			}
		}
		int numOfProbes = study.sizeProbes();
		ArrayList surviversList = new ArrayList();
		for ( int i = 0; i < numOfProbes; i++ ){
			float[] probe_i = study.getDataRow(i);
			if ( includeVec(probe_i) ){
				surviversList.add(study.getProbeId(i));
			}
		}
		int opType = Constants.PROBES_FOLD_FILTER_SOL;
		ArrayList opInfo = new ArrayList();
		opInfo.add("fold change:\t" + Float.toString(expFoldChange));
		opInfo.add(MIN_NUM_OF_DIFFERENCIAL_INPUT + ":\t" +
				Integer.toString(minDifferencialEntries));
		opInfo.add("Base condition:\t" + baseCond);
		opInfo.add("Survived filter:\t" + 
				Integer.toString(surviversList.size()));
		sol = new FilterSol(opType, "Fold Change Filter", opInfo, input, 
				surviversList);
		return true;
	}

	/**
	 * gets input from input store. See doc for FilterOp.
	 */
	protected boolean extractInput(){
		if ( ! super.extractInput() ){
			return false;
		}
		if ( ! input.isInputReady() ){
			return false;
		}
		expFoldChange = input.getFloatVal(FOLD_INPUT).floatValue();
		minDifferencialEntries = 
			input.getIntVal(MIN_NUM_OF_DIFFERENCIAL_INPUT);
		baseCond = input.getStrVal(BASE_COND_INPUT);
		return true;
	}

	/**
	 * see doc for super class
	 */
	public String getName(){
		return "Fold Change Filter";
	}

}
