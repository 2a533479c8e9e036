package expander.operations;

import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.math.VecCalc;
import edu.tau.compbio.util.CollectionUtil;

import expander.ds.ClusteringSol;
import expander.ds.MainData;
import expander.ds.ProbeCluster;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;

/** 
 * The class represents the general functionality of expander's clustering 
 * applications and serves as an operational base for all clustering classes. 
 */
 
public abstract class ClustOp extends StudyOp {

//----------------------------------------------------------------------
		
	boolean calcHomSep = true;

//----------------------------------------------------------------------
		
/**
 * Provides the master data on which the operation will be applied
 * when started.<p>
 *
 * @param inData - master data containing study matrix.
 */
 
	public ClustOp(MainData inData) {
	
		// Subclasses pass the same data object. calcHomSep defaults to true.
		super(inData,true);
	}

//----------------------------------------------------------------------

	protected abstract String getSolName();

//----------------------------------------------------------------------

/**
 * Generates a ClusteringSol object from the given inputs.
 * 
 * @param inAlgoName - the name of the algorithm used to cluster the data set.
 * @param inAlgoInput - a collection of additional parameters that were used to 
 *                      control algorithm's behavior.
 * @param inPorbeToClustMap - a map from probe index to its assigned cluster index
 *                            or "0" to indicate being singleton.
 * @return True iff successful.
 */
	 
	protected boolean generateSolution(String inAlgoName, ArrayList inAlgoInput, int [] inProbeToClustMap) {

		int numOfClusts = howManyClusters(inProbeToClustMap);
		// An all-zero map, meaning only singletons, is an error and no solution is created.
		if (numOfClusts == 0) { errMsg = "No clusters were detected"; return false; }
		sol = new ClusteringSol(getSolName(), inAlgoName, inAlgoInput, input);
		if (inProbeToClustMap == null) return false;

		int [] newMap = inProbeToClustMap;
		// Sparse labels are renumbered so that clusters can be stored at label-1. Example: labels
		// {0,2,5} give 2 clusters, but the largest label is 5.
		if (numOfClusts < VecCalc.getMax(inProbeToClustMap)) newMap = shrinkProbeToClustMap(inProbeToClustMap);

		ProbeCluster [] clusts = new ProbeCluster[numOfClusts];

		// The map is indexed by study probe index, so it must not be longer than the study's probe
		// count.
		for (int i=0; i<newMap.length; i++) {

			ProbeData probe_i = study.getProbeData(i);

			int clust = newMap[i];
			
			if (clust == 0) ((ClusteringSol)sol).addSingleton(probe_i);
			else {
			
				if (clusts[clust-1] == null) 
                    clusts[clust-1] = new ProbeCluster("Cluster_"+clust, study);

				clusts[clust-1].addProbe(probe_i);
			}
		}

		// Every slot must have received at least one probe, which holds when labels run densely
		// from 1 to the cluster count.
		for (int i=0; i<clusts.length; i++) {

			// updates clusters' info before adding the clusters to the solution.

			clusts[i].updateInternalInfo();
			((ClusteringSol)sol).addCluster(clusts[i]);
		}

		// Cluster-level info is always updated. Only the solution-wide summary depends on
		// calcHomSep.
		if (calcHomSep) ((ClusteringSol)sol).updateInternalInfo();

		return true;
	}

//----------------------------------------------------------------------

/**
 * Generates a ClusteringSol object from the given inputs.
 * 
 * @param inAlgoName - the name of the algorithm used to cluster the data set.
 * @param inAlgoInput - a collection of additional parameters that were used to 
 *                      control algorithm's behavior.
 * @param inPorbeToClustMap - a map from probe ID to its assigned cluster label
 *                            or "0" to indicate being singleton.
 * @param namesByOrder     - the labels by which the clusters will be indexed, ordered
 *                           according to the desired order of the clusters.
 * @return True iff successful.
 */
	 
	protected boolean generateSolution( String inAlgoName, ArrayList inAlgoInput, 
                                        Hashtable<String,String> inProbeToClustMap, 
                                        AbstractList<String> namesByOrder) {

		if (inProbeToClustMap == null) return false;

		// An existing solution is reused only while it holds no clusters, so earlier clusters are
		// never overwritten.
		if (sol == null) 
			sol = new ClusteringSol(getSolName(), inAlgoName, inAlgoInput, input);
		else
			if (((ClusteringSol)sol).countSets()>0) { errMsg = "Attempt to write over an existing solution"; return false; }


		// Create clusters ordered by names according to input indicator
		// (if any).

		int numOfClusts;

		// Given names fix the cluster order, and "0" is reserved for singletons.
		if (namesByOrder != null) {
		
			numOfClusts = namesByOrder.size();
			// Exclude Singletons
			if (namesByOrder.contains("0")) numOfClusts--;
		
			// Create clusters
			for (int i=0; i<namesByOrder.size(); i++) {
			
				String name = namesByOrder.get(i);
				if (name.equals("0")) continue;
				ProbeCluster clust_i = new ProbeCluster(name, study);
				((ClusteringSol)sol).addCluster(clust_i);
			}
		}
		else {
			// Without an ordering, clusters are created lazily below in the order their first
			// probe is met.
			Collection<String> allClustNames = inProbeToClustMap.values();
			allClustNames = CollectionUtil.getNonRedundant(allClustNames);
			numOfClusts = allClustNames.size();
			// Exclude Singletons
			if (allClustNames.contains("0")) numOfClusts--;
		}

		if (numOfClusts == 0) { errMsg = "No clusters were detected"; return false; }


		// Assign probes to clusters
		int numOfprobes = study.sizeProbes();
		for (int i=0; i<numOfprobes; i++) {

			ProbeData probe_i = study.getProbeData(i);

			// Probes missing from the map become neither cluster members nor singletons.
			String clustLabel = inProbeToClustMap.get(probe_i.getID());
			if (clustLabel != null) {
			
				if (clustLabel.equals("0")) ((ClusteringSol)sol).addSingleton(probe_i);
				else {
					ProbeCluster clust = ((ClusteringSol)sol).getClust(clustLabel);
					// A label that is not among namesByOrder still gets its own cluster, created
					// on first use.
					if (clust == null) {
						clust = new ProbeCluster(clustLabel,study);
						((ClusteringSol)sol).addCluster(clust);
						if (namesByOrder != null) numOfClusts++;
					}

					clust.addProbe(probe_i);
				}
			}
		}

		// Only the first numOfClusts clusters by index are refreshed here.
		for (int i=0; i<numOfClusts; i++) {

			// updates clusters' info
			((ClusteringSol)sol).getClust(i).updateInternalInfo();
		}

		if (calcHomSep) ((ClusteringSol)sol).updateInternalInfo();

		return true;
	}

//----------------------------------------------------------------------

	/**
	 * Shrinks a probe to cluster map by naming the clusters according
	 * to their order in the map.
	 */
	
	private int [] shrinkProbeToClustMap(int [] inProbeToClustMap) {

		// Labels are renumbered from 1 in the order they first appear, and 0 is kept for
		// singletons. Example: {0,5,2,5} becomes {0,1,2,1}.
		int [] res = new int[inProbeToClustMap.length];
		Hashtable<Integer, Integer> clustIndicesHash = new Hashtable<>();
		int counter=0;
		for (int i=0; i<inProbeToClustMap.length; i++) {

			// Ignore singletons
			if (inProbeToClustMap[i] == 0) continue;

			Integer ind_i = new Integer(inProbeToClustMap[i]);

			if (!clustIndicesHash.containsKey(ind_i))
				clustIndicesHash.put(ind_i, new Integer(++counter));
		}

		for (int i=0; i<inProbeToClustMap.length; i++) {

			if (inProbeToClustMap[i] == 0) res[i] = 0;
			else {

				Integer key = new Integer(inProbeToClustMap[i]);
				res[i] = clustIndicesHash.get(key);
			}
		}

		return res;
	}

//----------------------------------------------------------------------

/**
 * Calculates the mean correlation of all cluster members vectors with the
 * mean expression pattern of the cluster. (Each member is compared with the
 * mean pattern of the other members.)
 *
 * @param  inClust the cluster from which to calculate the homogeneity 
 *         index.
 * @return The homogeneity of inClust.
 */
 
	public static float calcHomogeneity(ProbeCluster inClust) {

		// NaN marks an undefined homogeneity: no cluster, no condition columns, or a mean pattern
		// shorter than the number of conditions.
		if (inClust == null) return Float.NaN;
		FloatMatrix data = inClust.getMatrix();
		if (data.countCols() == 0) return Float.NaN;

		float [] meanPattern = inClust.getMeanPattern();
		if (meanPattern == null || meanPattern.length < inClust.sizeConditions())
		    return Float.NaN;

		float res = 0f;

		int size=inClust.size();
		for (int i=0; i<size; i++) {

			float [] vec = data.getDataRow(i);

			// The mean pattern excluding vec
			
			float [] pat4Comp = new float[meanPattern.length];
			// Leave-one-out mean: (mean*size - vec) / (size-1). Example: size 3, mean 2, vec 3
			// gives (6-3)/2 = 1.5.
			for (int pos=0; pos<pat4Comp.length; pos++) 
				pat4Comp[pos] = (meanPattern[pos]*size-vec[pos])/(size-1);

			res += VecCalc.calcCorrelationCoefficient(vec,pat4Comp);
		}

		// The result is the average correlation over all members, in the range -1 to 1.
		res /= size;
		return res;
	}

//----------------------------------------------------------------------

/**
 * Calculates the mean and standard deviation for each expression-condition 
 * value across the inClust. The calculated values will override 
 * corresponding values in inMeanPatBuffer and inStdsBuffer.
 * 
 * @param  inClust          the cluster for which the means will be calculated.
 * @param  inMeanPatBuffer  a buffer for the calculated mean pattern values.
 * @param  inStdsBuffer     a buffer for the calculated std values.
 *         
 * @return True iff calculation was successful. I.e. inMeanPatBuffer and 
 *         inStdsBuffer exist and contain study.sizeConditions() number of cells.
 */
 
	protected boolean calcMeanPatterns( ProbeCluster inClust, float [] inMeanPatBuffer, 
			float [] inStdsBuffer) {

		if (inMeanPatBuffer == null || inStdsBuffer == null) return false;

		int expSize = study.sizeConditions();
		// The buffers are filled in place, so each must be exactly as long as the study's
		// condition count.
		if (inMeanPatBuffer.length != expSize || inStdsBuffer.length != expSize) return false;

		FloatMatrix clustData = inClust.getMatrix();
		if (clustData == null) return false;

		for (int i=0; i<expSize; i++) {

			float [] col_i = clustData.getDataCol(i);
			inMeanPatBuffer[i] = VecCalc.average(col_i);
			inStdsBuffer[i] = VecCalc.calcStd(col_i);
		}

		return true;
	}

//----------------------------------------------------------------------

/**
 * Counts the number of clusters from the given map.
 * 
 * @param inProbeToClustMap - maps probe indices to their assigned cluster index 
 *        where unassigned probes are mapped to "0"
 * @return The number of clusters.
 */

	protected int howManyClusters(int [] inProbeToClustMap) {

		HashSet<Integer> clustIndices = new HashSet<Integer>();
		int res=0;
		// Counts distinct nonzero labels. Example: {0,3,3,7} gives 2.
		for (int i=0; i<inProbeToClustMap.length; i++) {

			// Ignore singletons
			if (inProbeToClustMap[i] == 0) continue;

			Integer ind_i = new Integer(inProbeToClustMap[i]);

			if (!clustIndices.contains(ind_i)) {

				res++;
				clustIndices.add(ind_i);
			}
		}
		
		return clustIndices.size();
	}

//------------------------------------------------------------

	/**
	 * Determines whether or not to summerize the solution with a global
	 * homogeneity and separation document.
	 */
	
	public void setCalcHomSep(boolean b) {	calcHomSep = b; }
	
//----------------------------------------------------------------------
}
