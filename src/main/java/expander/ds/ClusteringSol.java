/*
 * Holds the outcome of a clustering run: a list of ProbeCluster sets, a list of unclustered
 * singleton probes, and the algorithm name, input description and input storage. Clusters are
 * added through addCluster, which marks the cached summary as stale. updateInternalInfo then
 * recomputes the size-weighted mean homogeneity and the pairwise separation once, and keeps them
 * until the next addition. getClustNumber, getClustMap and writeToFile share one numbering:
 * singletons are 0, and clusters are numbered by 1-based position, which also serves as a name
 * when a cluster has none. getProjectedSol rebuilds the same structure over another dataset.
 */
package expander.ds;

import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.ProbeList;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.math.VecCalc;
import edu.tau.compbio.util.GeneSetsWriter;
import edu.tau.compbio.util.OrderedHash;

import expander.util.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>Title: Expander</p>
 * <p>Description: A data structure to hold the results of a clustering algorithm</p>
 */
public class ClusteringSol extends SimpleGeneSetsContainer implements	Solution, Refreshable
{
	protected String algoName;
	/**
	 * Probes left out of every cluster; getClustNumber and writeToFile report them as cluster 0.
	 */
	private ProbeList singletons = new ProbeList();
	/**
	 * Cached summaries, valid only while infoUptodate is true; the getters return them without
	 * recomputing.
	 */
	private float meanSeparation, meanHomogeneity;
	protected ArrayList opInfo;
	protected IOStorage opInput;
	private String key;
	/**
	 * Set false by addCluster and true at the end of updateInternalInfo, so the averages are
	 * recomputed only after the cluster list changes.
	 */
	protected boolean infoUptodate = false;

	public ClusteringSol(String inName, String inAlgoName, ArrayList inAlgoInputDesc, IOStorage algoInput)
	{
		super(inName);
		opInfo = inAlgoInputDesc;
		opInput = algoInput;
		algoName = inAlgoName;
	}

	public ClusteringSol getProjectedSol(PreprocGEData inData, boolean newName)
	{
		String solName = getName();

		if (newName)
			solName = solName + " on " + inData.getName();

		// The projection shares this solution's algorithm name, input description list and input
		// storage references rather than building new ones.
		ClusteringSol res = new ClusteringSol(solName, algoName, opInfo, opInput);

		int size = countSets();
		for (int i = 0; i < size; i++)
		{
			ProbeCluster clust_i = getClust(i);
			// A cluster whose projection returns null is dropped, so the projected solution can
			// have fewer clusters and later clusters move to lower indices.
			ProbeCluster projected = clust_i.getProjectedClust(inData, newName);
			if (projected != null)
			{
				res.addCluster(projected);
				projected.updateInternalInfo();
			}
		}

		// The same singleton list object is handed over, so both solutions see later additions to
		// it.
		res.setSingletons(singletons);

		// Must run after all clusters are added, because each addCluster call resets infoUptodate.
		res.updateInternalInfo();
		res.setKey(key);
		return res;
	}

	/**
	 * Maps each clustered probe id to its cluster name, or to the cluster's 1-based position when
	 * the name is null or empty; singletons are not included.
	 */
	public OrderedHash<String, String> getClustMap()
	{
		OrderedHash<String, String> res = new OrderedHash<String, String>();
		int numOfClusts = getSize();

		for (int i = 0; i < numOfClusts; i++)
		{
			ProbeCluster clust_i = getClust(i);
			int size = clust_i.size();
			String clustName = clust_i.getName();
			if ((clustName == null) || clustName.equals(""))
				clustName = Integer.toString(i+1);

			for(int j=0; j<size; j++)
				res.put(clust_i.getProbeId(j), clustName);
		}

		return res;
	}

	/**
	 * Writes either through GeneSetsWriter or as tab-separated lines, singletons first with label
	 * 0 and then each cluster's probes. For example, probe p7 in an unnamed third cluster gives
	 * the line p7, tab, 3. Returns false only when an IOException occurs on the plain-text path.
	 */
	public boolean writeToFile(String inFileName, boolean inWriteAsGeneSets)
	{
		if (inWriteAsGeneSets)
		{
			GeneSetsWriter writer = new GeneSetsWriter();
			return writer.writeSets(inFileName, this, true);
		}

		try
		{
			File res = new File(inFileName);
			FileWriter out = new FileWriter(res);

			String[] singProbeIDs = singletons.getIdStrings();

			for (int i=0; i< singProbeIDs.length; i++)
			{
				out.write(singProbeIDs[i]+"\t0\n");
			}

			int numOfClusts = getSize();

			for (int i = 0; i < numOfClusts; i++)
			{
				ProbeCluster clust_i = getClust(i);
				int size = clust_i.size();
				String clustName = clust_i.getName();
				if ((clustName == null) || clustName.equals(""))
					clustName = Integer.toString(i+1);

				for (int j = 0; j < size; j++)
				{
					out.write(clust_i.getProbeId(j) + "\t" + clustName + "\n");
				}
			}

			out.flush();
			out.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Stops at the first cluster whose refresh fails and returns false; clusters after it are not
	 * refreshed.
	 */
	public boolean refreshTransientComps()
	{
		int size = countSets();

		for(int i=0; i < size; i++)
		{
			ProbeCluster clust_i = getClust(i);
			if (!clust_i.refreshTransientComps())
				return false;
		}

		return true;
	}

	public void addCluster(ProbeCluster inClust)
	{
		super.addSet(inClust);
		infoUptodate = false;
	}

	public int getNumOfSingletons()
	{
		return singletons.size();
	}

	/**
	 * Returns false instead of throwing when adding to the list raises any exception; the stack
	 * trace is printed.
	 */
	public boolean addSingleton(ProbeData inProbe)
	{
		try
		{
			singletons.add(inProbe);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public ProbeList getSingletons()
	{
		return singletons;
	}

	public int getSize()
	{
		return countSets();
	}

	/**
	 * Returns null for an index outside 0..size-1 instead of passing it to the superclass.
	 */
	public ProbeCluster getClust(int inIndex)
	{
		int size = getSize();
		if ((inIndex >= 0) && (inIndex< size))
			return (ProbeCluster)super.getSet(inIndex);
		else
			return null;
	}

	public ProbeCluster getClust(String inName)
	{
		return (ProbeCluster)super.getSet(inName);
	}

	public float getMeanHomogeneity()
	{
		return meanHomogeneity;
	}

	public float getMeanSeperation()
	{
		return meanSeparation;
	}

	/**
	 * Returns 0 for a singleton, i+1 for the first cluster at index i that contains the probe, and
	 * -1 if neither holds it. Singletons are checked first, so a probe found in both reports 0.
	 */
	public int getClustNumber(String inProbeID)
	{
		int numOfSets = countSets();

		if (singletons.containsID(inProbeID))
			return 0;

		for(int i=0; i<numOfSets; i++)
		{
			ProbeCluster clust_i = (ProbeCluster)getSet(i);
			if (clust_i.containsProbe(inProbeID))
				return i+1;
		}

		return -1;
	}

	/**
	 * Reads the study name entry from the stored algorithm input; opInput must be non-null here.
	 */
	public String getStudyID()
	{
		return opInput.getStrVal("study name");
	}

	public IOStorage getOpInput()
	{
		return opInput;
	}

	public boolean isClustering()
	{
		return true;
	}

	/**
	 * Builds a multi-line text: the algorithm line, then each input description entry's string
	 * form on its own line.
	 */
	public String getOpInfo()
	{
		String res = "Algorithm: " + algoName;

		if (opInfo == null)
			return res;

		Object[] inputEntries = opInfo.toArray();

		for(int i=0; i < inputEntries.length; i++)
		{
			res = res + "\n" + inputEntries[i];
		}

		return res;
	}

	public String getKey()
	{
		return key;
	}

	public int getType()
	{
		return Constants.PROBE_CLUST_SOL;
	}

	public void setKey(String inKey)
	{
		key = inKey;
	}

	/**
	 * Homogeneity is averaged with each cluster weighted by its size, skipping NaN values. For
	 * example, sizes 10 and 30 with homogeneities 0.8 and 0.4 give (8+12)/40 = 0.5.
	 */
	public void updateInternalInfo()
	{
		if (infoUptodate)
			return;

		meanHomogeneity = 0.0f;
		int denom = 0;
		// calculate the mean homogeneity

		int numOfClusts = countSets();
		for(int i=0; i < numOfClusts; i++)
		{
			ProbeCluster clust_i = getClust(i);
			int size_i = clust_i.size();
			// Each cluster's own info is refreshed before its homogeneity is read; the separation
			// loop below relies on this for the mean patterns too.
			clust_i.updateInternalInfo();
			float hom_i = clust_i.getHomogeneity();
			if (!Float.isNaN(hom_i))
			{
				meanHomogeneity += hom_i * size_i;
				denom += size_i;
			}
		}

		// If there are no clusters or every homogeneity was NaN, this is 0/0 and the result is
		// NaN.
		meanHomogeneity /= (float)denom;

		// calculate the separation;
		meanSeparation = 0.0f;
		denom = 0;

		// Separation averages the correlation between mean patterns over each unordered pair (j <
		// i), weighted by the product of the two sizes; sizes 10 and 30 give weight 300. With
		// fewer than two clusters denom stays 0 and the result is NaN.
		for(int i=0; i < numOfClusts; i++)
		{
			ProbeCluster clust_i = getClust(i);
			float[] meanPat_i = clust_i.getMeanPattern();
			int size_i = clust_i.size();
			for (int j=0; j<i; j++)
			{
				ProbeCluster clust_j = getClust(j);
				float[] meanPat_j = clust_j.getMeanPattern();
				int weight = size_i * clust_j.size();
				meanSeparation += weight* VecCalc.calcCorrelationCoefficient(meanPat_i, meanPat_j);
				denom += weight;
			}
		}

		meanSeparation /= (float)denom;

		infoUptodate = true;
	}

	public void setSingletons(ProbeList inSingletons)
	{
		singletons = inSingletons;
	}
}
