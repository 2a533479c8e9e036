package expander.operations;

import edu.tau.compbio.ds.CondData;
import edu.tau.compbio.ds.ProbeData;

import expander.ds.Bicluster;
import expander.ds.BiclusteringSol;
import expander.ds.MainData;
import expander.ds.Solution;

import java.util.ArrayList;

/**
 * The class represents the general functionality of expander's Biclustering 
 * routines.
 */
 
public abstract class BiclusteringOp extends StudyOp {

/**
 * Provides the master data on which the operation will be applied
 * when started.
 *
 * @param inData - master data containing study matrix.
 */
 
	public BiclusteringOp(MainData inData) {
	
		// The solution starts out null until generateSolution runs, and a failed call still leaves
		// the new, partly filled solution in place.
		super(inData,true);
	}

//----------------------------------------------------------------------
	
	public Solution getSolution() {
	
		return sol;
	}

//----------------------------------------------------------------------

	protected abstract String getSolName();

//----------------------------------------------------------------------

/**
 * Generates a <code>BiclusteringSol</code> object from the given inputs.
 * 
 * @param inAlgoName - the name of the algorithm used to find the bicluster.
 * @param inAlgoInput - a collection of additional parameters that were used to 
 *                      control algorithm's behavior.
 * @param labels an array to hold bicluster name/labels.
 * @param inBicScores - an array of floats holding biclusters' scores.
 * @param inBicProbes - an array of ArrayLists holding probe indices of the biclusters' members.
 * @param inBicConds - an array of ArrayLists holding condition indices of the biclusters' members.
 * Note: each of the three arrays (inBicScores, inBicProbes and inBicConds) should contain the same number of items.
 * @return True iff successful.
 */
	 
	protected boolean generateSolution(String inAlgoName, ArrayList inAlgoInput, String[] labels, 
	                                   float[] inBicScores, ArrayList[] inBicProbes, ArrayList[] inBicConds) {
	
		// The solution object is created before the inputs are checked, so a call that returns
		// false still replaces sol with an empty or partial solution.
		sol = new BiclusteringSol(getSolName(), inAlgoName, inAlgoInput, input);
		if (inBicScores==null || inBicConds ==null || inBicProbes ==null) return false;
		// Scores, probe lists and condition lists are matched by position, so all three arrays
		// must have the same length.
		if (inBicScores.length != inBicConds.length || inBicScores.length != inBicProbes.length) return false;
			
		Bicluster [] bics = new Bicluster[inBicScores.length];
			
		for (int i=0; i<bics.length; i++) {
		
			String label = "Bicluster_" + (i+1);
			// A non-null labels array must have at least as many entries as inBicScores. Without
			// it, names are numbered from one, e.g. "Bicluster_1".
			if (labels!= null) label = labels[i];
			bics[i] = new Bicluster(study, label, inBicScores[i]);

			// adds bicluster's member probe
		
			ArrayList bic_iProbes = inBicProbes[i];
			// A null member list stops the whole call, and biclusters already added stay in the
			// solution.
			if (bic_iProbes == null) return false;
			int numOfProbes = bic_iProbes.size();
			for (int j=0; j<numOfProbes; j++) {
			
				// The lists must hold Integer indices into the study's probes. Any other element
				// type fails on this cast.
				int probeInd = (Integer)bic_iProbes.get(j);
				ProbeData probe_j = study.getProbeData(probeInd);
				bics[i].addProbe(probe_j);
			}

			// adds bicluster's member conditions

			ArrayList bic_iConds = inBicConds[i];
			if (bic_iConds == null) return false;
			int numOfConds = bic_iConds.size();
			for (int j=0; j<numOfConds; j++) {

				int condInd = (Integer)bic_iConds.get(j);
				CondData cond_j = study.getConditionData(condInd);
				bics[i].addCond(cond_j);
			}
			
			// Summary info is computed only after every probe and condition has been added, so it
			// covers the full bicluster.
			bics[i].updateInternalInfo();
			((BiclusteringSol)sol).addBic(bics[i]);
		}

		return true;
	}

//----------------------------------------------------------------------
}
