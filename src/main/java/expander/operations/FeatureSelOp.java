package expander.operations;

import edu.tau.compbio.util.OrderedHash;

import expander.ds.MainData;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

/**
 * Selects the most relevant probes out of the study data probes, according to the given filter parameters
 *
 */
public class FeatureSelOp extends FilterOp {
    /** Input field ID for number of expected survived probes */
    public static final String EXP_NUM_OF_SURVIVERS_INPUT = "Expected number of probes after filter";
    /** Input field ID for requested direction of differential expression */
    public static final String DIRECTION_INPUT = "Required direction of differential expression";
    /** Input field ID for percentage of requested significant entries */
    public static final String REQUIRED_PERC_OF_SIG_VALS = "Percent of entries that must be significant in at least one of the groups";
    /** Input field for the threshold for considering expression value as 'significant' */
    public static final String SIG_GE_THRESH = "The threshold for sinificant GE value";
    /** Input field for minimal expected fold-change */
    public static final String MIN_FC = "Minimal expected fold-change";
	/** Input field ID for conditions groups*/
	public static final String COND_GROUPS_INPUT = "Conditions Grouping";
	/** Expecetd direction of expression constants*/
	public static final int UPREGULATION = 1, DOWNREGULATION = 2, DIFFERENTIAL_EXP = 0;
	
	
	/** grouping of conditions that appear in the study */
	protected OrderedHash<String, String[]> condGroups = null;
	/** percent of required significant expression entries in at least one group */
	private int percOfSignificantEntries = 0;
	/** the minimal expression level for considering an expression as 'significant' */
	private float sigGEThresh = 0;
	/** the minimal expected fold-change of the filtered probes */
	protected float minExpFC = 0;
	

	/** the expected number of output probes */
	protected int expectedNumOfSurvivers = Integer.MAX_VALUE;
	/** requested direction of the probe differential expression. 1=UP, 2=DOWN, 0=dont care */
	protected int direction = DIFFERENTIAL_EXP;
	/** the probes that survived the filter */
	protected AbstractList<String> survivers;

	
	
/**
 * Standard constructor: Creates an empty operation instance 
 * @param inData the context data
 */
	public FeatureSelOp(MainData inData) {
		// Feature selection always runs in a separate thread, unlike the default FilterOp
		// constructor.
		super(inData, true);
	}

/**
 * Executes the specific filtering algorithm of that operation.
 * This method is overloaded in the specific filtering operations
 */
	public boolean doYourThing() {
		// The base selection does nothing and reports failure; each concrete filter overrides
		// this.
		return false;
	}

	
	protected void defineInputConstraints() {
		super.defineInputConstraints();	
		// Only a positive cap is accepted. When the field is absent, expectedNumOfSurvivers stays
		// Integer.MAX_VALUE, which means no cap.
		input.setIntegerParam(EXP_NUM_OF_SURVIVERS_INPUT, 1, Integer.MAX_VALUE, false);
		input.setIntegerParam(DIRECTION_INPUT, DIFFERENTIAL_EXP, DOWNREGULATION, false);
		input.setMapParam(COND_GROUPS_INPUT, true);
		input.setIntegerParam(REQUIRED_PERC_OF_SIG_VALS, 0, 100, false);
		input.setFloatParam(SIG_GE_THRESH, 0.0f, 100000.0f, false);
		input.setFloatParam(MIN_FC, 0.0f, 100000.0f, false);

	}
	
	
	protected boolean extractInput() {
		if (!super.extractInput())
			return false;
		
		
		if (input.containsField(EXP_NUM_OF_SURVIVERS_INPUT)) {
			expectedNumOfSurvivers= input.getIntVal(EXP_NUM_OF_SURVIVERS_INPUT);
			// A cap larger than the study's probe count is rejected rather than clamped, so
			// extractInput fails.
			if (expectedNumOfSurvivers>study.sizeProbes()) {
				errMsg="Illegal expected number of probes";
				return false;
			}
		}
		
		if (input.containsField(REQUIRED_PERC_OF_SIG_VALS))
			percOfSignificantEntries = input.getIntVal(REQUIRED_PERC_OF_SIG_VALS);		
		if (input.containsField(SIG_GE_THRESH))
			sigGEThresh = input.getFloatVal(SIG_GE_THRESH);
		if (input.containsField(DIRECTION_INPUT))
			direction = input.getIntVal(DIRECTION_INPUT);
		
		if (input.containsField(MIN_FC))
			minExpFC = input.getFloatVal(MIN_FC);
		
		// Condition groups are mandatory and must be an OrderedHash, because hasSignificantExp and
		// getInfo walk the groups in their stored key order.
		Map map = input.getMapVal(COND_GROUPS_INPUT);
		if (!(map instanceof OrderedHash)) {
			errMsg="Invalid input value in field "+COND_GROUPS_INPUT;
			return false;				
		}
		condGroups = (OrderedHash<String, String[]>)map;			
		
		return true;		
	}



	/**
	 * Checks if the give probe has at least one group where at least percOfSignificantEntries percent of
	 * its expression values are bigger than sigGEThresh
	 * @param inProbeID the probe ID
	 * @return true if there are least percOfSignificantEntries percent of values above sigGEThresh in
	 * at least one of the conditions groups
	  */	
	protected boolean hasSignificantExp(String inProbeID) {
		// A zero percentage or a non-positive threshold turns the check off, so every probe
		// passes.
		if (percOfSignificantEntries<=0 || sigGEThresh<=0)
			return true;
		
		float[] dataRow = study.getDataRow(study.getProbeIndex(inProbeID));

		for (String groupTitle: condGroups.getOrderedKeys()) {
			int counter=0;
			Object condTitles[] = condGroups.get(groupTitle);
			for(int i=0; i<condTitles.length; i++) {
				// Every condition title in a group must resolve to a column of the study data row.
				int ind = study.getConditionIndex(condTitles[i].toString());
				float val_i = dataRow[ind];
				if (val_i>=sigGEThresh)
					counter++;				
			}		
			
			//how many entries are required to be significant?
			int reqNumOfSigEntries = (percOfSignificantEntries * condTitles.length) / 100;			
			// The required count rounds down through integer division. For example, 50% of 5
			// conditions gives 2, so 2 of the 5 values are enough. A group with fewer than
			// 100/perc conditions needs 0 and always passes.
			if (counter>=reqNumOfSigEntries)
				return true;				
		}
		return false;
	}
	

	/**
	 * 
	 * @param comp the comparator used for comparing surviver genes
	 * @param allSurvivers all the geens that survive the filter
	 * @return the most relevant surviveres, n according to the required max number
	 */
	protected AbstractList<String> getBestSurvivers(Comparator comp, Object[] allSurvivers, Hashtable<String, Float> inSurvToFCMap) {
		
		int resSize = expectedNumOfSurvivers;
		if (expectedNumOfSurvivers>allSurvivers.length)
			resSize = allSurvivers.length;
		
		// Sorting happens only when the list must be cut. Otherwise the caller's order is kept,
		// and the comparator puts the best candidates first.
		if (comp!=null && resSize<allSurvivers.length){			
			Arrays.sort(allSurvivers, comp);
		}
		
		ArrayList<String> res = new ArrayList<String>();
		
		int j=0;
		// j counts only accepted probes. Probes dropped by the fold-change or significance checks
		// don't use up the cap, so the result can be shorter than resSize.
		for(int i=0; i<allSurvivers.length && j<resSize; i++) {
			String surv = allSurvivers[i].toString();
			

			// The fold-change test is symmetric. A probe is kept if fc or 1/fc reaches minExpFC:
			// with minExpFC 2, fc 0.4 gives 2.5 and passes. The test is skipped when minExpFC <= 1
			// or there is no map, and every survivor must then have an entry in the map.
			float fc_i;
			
			//filter out probes with small fold-change
			if (minExpFC>1 && inSurvToFCMap!=null && 
				((fc_i=inSurvToFCMap.get(surv)) < minExpFC &&  (1/fc_i) < minExpFC))
				continue;

			if (!hasSignificantExp(surv))
				continue;

			res.add(surv);
			j++;
		}
		
		return res;		
	}
	


	/**
	 * Gets the sub-class specific data that should be registered in the History file.
	 * @return arraylist of strings, each string contains a <name>:<value> description of a single property
	 */
	public ArrayList<String> getInfo() {
		ArrayList<String> opInfo = new ArrayList<String>();
				
		String dirStr;
		switch(direction) {
			case UPREGULATION: dirStr = "Up-regulated"; break;
			case DOWNREGULATION: dirStr = "Down-regulated"; break;
			case DIFFERENTIAL_EXP: 
			default:
				dirStr = "Differential";				
		}
		
		opInfo.add("Required direction of differential expression: "+dirStr);

		// Integer.MAX_VALUE is the "no cap set" default, so it is left out of the report.
		if (expectedNumOfSurvivers<Integer.MAX_VALUE)
			opInfo.add("Expected number of probes after filter: "+Integer.toString(expectedNumOfSurvivers));
		
		for (String groupTitle: condGroups.getOrderedKeys()) {
			Object condTitles[] = condGroups.get(groupTitle);
			String nextGroupStr = Arrays.toString(condTitles);
			opInfo.add(groupTitle+" condition titles: "+nextGroupStr);			
		}

		if (percOfSignificantEntries>0) {
			opInfo.add("Percent of entries that must be significant in at least one of the groups : "+percOfSignificantEntries);
			opInfo.add("The threshold for sinificant GE value : "+sigGEThresh);
		}

		// Only reported when above 1, the same condition under which getBestSurvivers applies it.
		if (minExpFC>1)
			opInfo.add("Minimal expected fold-change : "+minExpFC);
		
		int survs = 0;
		if (survivers!=null)
			survs = survivers.size();
		opInfo.add("Survived filter: "+survs);

		return opInfo;
	}
	

	
	/**
	 * Orders probes by ascending p-value, so the smallest p-value comes first. Every compared
	 * object must have a Double in the map.
	 */
	protected class  SurviversComparator implements Comparator {
		Map objToPVal;
		SurviversComparator(Map inObjToPval) {
			objToPVal = inObjToPval;
		}

		public int compare(Object arg0, Object arg1) {
			Double pval0 = (Double)objToPVal.get(arg0);
			Double pval1 = (Double)objToPVal.get(arg1);			
			return pval0.compareTo(pval1);
		}


	}

/**
 * Gets the name of the filter. Has to be descriptive and compact for the history file 
 * @return the name of the filter
 */
	public String getName() {
		return "Differential Expression Filter";
	}

	
}
