package expander.ds;

import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.io.IOStorage;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class implements solutions for the probe merging operation of GE datasets.
 * 
 */
public class ProbeMergeSol extends NormalizationSol {
	
	private String []  probeTitles; //the titles of new probes created in the result merged matrix
	/**
	 * Keys are the new probe titles of the merged matrix, and values are GeneData.
	 */
	private Hashtable  probeToGeneMap; //mapping of the new probe titles to their corresponding genes

	public ProbeMergeSol (int inType, String inSolName, ArrayList inOpInfo, IOStorage inInput, FloatMatrix inResMatrix, String [] inNewProbeTitles, Hashtable inNewProbeToGeneMap) {
		super(inType, inSolName, inOpInfo, inInput, inResMatrix);
		probeTitles    = inNewProbeTitles;
		probeToGeneMap = inNewProbeToGeneMap;
	}
	
	//return the titles of the probe titles in this solution
	public String [] getNewTitles () {
		return probeTitles;
	}
	
	//return the gene data for the specified input probe title 
	public GeneData getGeneData (String inProbeTitle) {
		// Hashtable throws NullPointerException on a null key, so null is answered here directly.
		if (inProbeTitle == null) {
			return null;
		}
		
		return (GeneData)probeToGeneMap.get(inProbeTitle);
	}
	
}
