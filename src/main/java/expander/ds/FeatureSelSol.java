package expander.ds;

import edu.tau.compbio.io.IOStorage;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Map;

/**
 * Filtering solution which adds some fields concerning
 * Differential Expression.
 * Note that this is a speciall case, and we are not creating a
 * hirarchy unless the need really arises.
 */
public class FeatureSelSol extends FilterSol {

	/**
	 * Signficances of surviving features.
	 */
	protected Map<String, Double> survsToSig;
	
	/**
	 * The solution name is always "Differential Expression Filter"; the type is chosen by the
	 * caller.
	 */
	public FeatureSelSol(ArrayList inOpInfo, IOStorage inInput,
			AbstractList inSurvivers, Map<String, Double> inSurvToPVal, int inType) {
		super(inType, "Differential Expression Filter", inOpInfo, inInput, inSurvivers);
		survsToSig = inSurvToPVal;
	}

	/**
	 * Maps each surviving feature to its significance. The map is stored as given, not copied.
	 */
	public Map<String, Double> getSurvsToSig() {
		return survsToSig;
	}

	
}
