package expander.operations;

import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.ProbeList;
import edu.tau.compbio.math.VecCalc;

import expander.ds.ClusteringSol;
import expander.ds.MainData;
import expander.ds.ProbeCluster;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The class implements a quick clustering cleansing utility. 
 *
 * <p>The operation "cleans" a clustering by detaching probes which
 * show too little similarity to the shape of the overall pattern
 * of their original cluster.
 *
 * <p>The assumption is that if a probe, which was originally 
 * assigned to some cluster A, is too differentially expressed
 * under one or few conditions, i.e. shows no similarity to 
 * the other probes in the cluster, it should be removed from 
 * the cluster and tagged as a singleton.
 */
 
public class ClustCleanOp extends ClustOp {

/**
 * Defines the name of the float parameter holding the minimal correlation
 * with the cluster's center. 
 */
 
	public static final String EXP_MIN_CEN_COR_INPUT = "Minimal correlation with center";

//----------------------------------------------------------------------

/**
 * Minimal correlation with cluster's center. 
 */
	
	private float minCorWithCenter = 0.8f;

//----------------------------------------------------------------------

/**
 * The cluster set to be filtered. 
 */
	
	private ClusteringSol originalSol;

//----------------------------------------------------------------------

/**
 * Creates a cleaning operation and defines it's input parameters.
 *
 * @param inData the master data object.
 * @param inSol the cluster solution to be "cleaned".
 */
 
	public ClustCleanOp(MainData inData, ClusteringSol inSol) { 
	
		// The given solution is only read. The cleaned result is built as a new solution.
		super(inData); 
		originalSol = inSol;
	}

//----------------------------------------------------------------------

/**
 * Defines the operation's input parameters.
 */

	protected void defineInputConstraints() {

		super.defineInputConstraints();
		input.setFloatParam(EXP_MIN_CEN_COR_INPUT, -1f, 1f, false);
	}

//----------------------------------------------------------------------

/**
 * Extracts operation's input.
 * @return True iff all input has been extracted seccessfully.
 */

	protected boolean extractInput() {

		if (!super.extractInput()) return false;

		// Without the field, the 0.8 default or the value from a previous extraction stays in
		// effect.
		if (input.containsField(EXP_MIN_CEN_COR_INPUT))
			minCorWithCenter = input.getFloatVal(EXP_MIN_CEN_COR_INPUT);

		return true;
	}

//----------------------------------------------------------------------

	protected String getSolName() { 

		// The threshold is part of the name, e.g. "X - cleaned by 0.8", so cleanings of one
		// solution at different thresholds can be told apart.
		return originalSol.getName() + " - cleaned by " + minCorWithCenter;
	}

//----------------------------------------------------------------------

/**
 * Performs "cleaning".
 * @return True iff the operation finished seccessfully.
 */
	
	public boolean doYourThing() { 
	
		try {

			// Set algorithm information to be saved in the solution object.
			
			ArrayList algoInfo = new ArrayList();
			algoInfo.add(originalSol.getOpInfo());
			algoInfo.add("Minimal correlation with center:\t" + minCorWithCenter);
			// The algorithm info lists the original solution's info first, then the threshold.
			sol = new ClusteringSol(getSolName(), getName(), algoInfo, input);

			// Start from the original solution's singletons
			
			ProbeList singletons = originalSol.getSingletons() == null ? null : originalSol.getSingletons().getCopy();
			// A copy of the original singletons is kept and the detached probes are appended after them.
			if (singletons == null) singletons = new ProbeList();

			int clusts = originalSol.countSets();
			for (int i=0; i<clusts; i++) {	// for each cluster - clean it

				ProbeCluster c_i = originalSol.getClust(i);
				
				// Get the cluster's mean gene-expression pattern
				
				float [] meanPat = c_i.getMeanPattern();
				
				// keep track of probes to be moved to singleton array.
				
				ArrayList remove = new ArrayList();
				int cSize = c_i.size();
			
				// Each pass detaches at most one probe. The loop ends when no remaining probe
				// falls below the threshold or when every probe has been detached.
				while (remove.size() < cSize) {
				
					// while the current mean is too far from some probe in the cruster
					// remove the most deviating probe and recalculate.

					float minSim = minCorWithCenter;
					// minSim starts at the threshold, so only probes that correlate below it can
					// become candidates. Among those, the least correlated one is chosen.
					int removeCand = -1;
					for (int j=0; j<cSize; j++) {
					
						if (remove.contains(j)) continue;
						
						// When only one probe is left, remove it as well: a cluster
						// is dismissed only if all its elements are too
						// differentially expressed.
						
						if (remove.size()==cSize-1) { removeCand = j; break; } 

						// Expression vector of the jth probe in c_i
						
						float [] vec_j = c_i.getDataRow(j);
						float corr_j = VecCalc.calcCorrelationCoefficient(meanPat,vec_j);
						if (corr_j < minSim) {
						
							minSim = corr_j;
							removeCand = j;
						}
					}
					
					// No remaining probe is below the threshold, so the rest of the cluster is
					// kept.
					if (removeCand < 0) break;
					
					// Recalculate the mean vector after removing the
					// selected element.
					
					float [] vec2remove = c_i.getDataRow(removeCand);
					// The mean is turned back into a sum, the removed row is subtracted, and the
					// result is divided by the new count. Example: 4 probes with mean 2 give sum
					// 8; removing a probe of 5 leaves 3, and 3 / 3 = 1.
					float [] newMeanPat = VecCalc.scaleVec(meanPat, cSize - remove.size());
					newMeanPat = VecCalc.subst(newMeanPat,vec2remove);
					remove.add(removeCand);
					newMeanPat = VecCalc.scaleVec(newMeanPat, 1f/(cSize - remove.size()));
					meanPat = newMeanPat;
				}

				// Now copy the probes in the original cluster that were
				// not tagged to be removed to the updated cluster
				
				AbstractList<String> clustProbes = c_i.getProbeIds();

				// Create the new cluster if it is not empty.
				
				if (remove.size() < cSize) {
				
					ProbeCluster cleaned_c_i = new ProbeCluster(c_i.getName(), study);
					((ClusteringSol)sol).addCluster(cleaned_c_i);

					for (int j=0; j<cSize; j++) {

						if (remove.contains(j)) continue;
						// The position j in the cluster is mapped back to the study-wide probe
						// index through the probe ID.
						int probeInd = study.getProbeIndex(clustProbes.get(j));
						ProbeData pData = study.getProbeData(probeInd);
						cleaned_c_i.addProbe(pData);
					}
				}

				// Move the removed probes to the singletons list.
				
				for (Iterator iter4 = remove.iterator(); iter4.hasNext();) {

					int j = (Integer)iter4.next();
					int probeInd = study.getProbeIndex(clustProbes.get(j));
					ProbeData pData = study.getProbeData(probeInd);
					singletons.add(pData);
				}
			}

			((ClusteringSol)sol).setSingletons(singletons);
			((ClusteringSol)sol).updateInternalInfo();
				
			return true;

		} catch (Exception e) { 
				
			// Any exception is printed and reported as a failed operation rather than being
			// propagated.
			e.printStackTrace(); 
			return false; 
		}
	}

//----------------------------------------------------------------------

	public String getName() { return "Cluster cleaning"; }

//----------------------------------------------------------------------
}
