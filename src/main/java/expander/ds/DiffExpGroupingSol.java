/*
 * Turns a differential expression result into probe clusters from a given study. When direction
 * scores exist, it builds a "Down regulated" and an "Up regulated" cluster; otherwise it builds a
 * single "Differentially expressed" cluster. Empty clusters are left out. The result comes either
 * from an existing DiffExpSol or from a tab-separated file in the same format that writeToFile
 * produces. Scores, fold changes and operation info are delegated to the wrapped DiffExpSol, and
 * projection onto another study rebuilds the clusters from it.
 */
package expander.ds;

import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.util.GeneSetsWriter;

import expander.util.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class DiffExpGroupingSol extends ClusteringSol
{
	/**
	 * Source of cluster membership and all per-probe statistics; both constructors set it before
	 * readGroupsFromDiffExpSol runs.
	 */
	private DiffExpSol diffExpSol;
	private String studyName;
	private String comments;

	public DiffExpGroupingSol(String inName, DiffExpSol inSol,
							  PreprocGEData inStudy)
	{
		// The wrapped solution's name becomes the algorithm name, and no input description list is
		// kept, because getOpInfo is overridden to use the wrapped solution.
		super(inName, inSol.getName(), null, inSol.getOpInput());
		diffExpSol = inSol;
		studyName = inStudy.getName();
		readGroupsFromDiffExpSol(inStudy);
	}

	/**
	 * Reads an optional first line holding the integer solution type, then one line per probe: id,
	 * cluster name (ignored), p-value, and optional fold change and t-score columns.
	 */
	public DiffExpGroupingSol(String inName, String inFilePath, String inComments, PreprocGEData inStudy)
	{
		super(inName, "Differential Expression Filter", null, null);
		studyName = inStudy.getName();
		ArrayList<String> info = new ArrayList<String>();
		info.add("Loaded from file: " + inFilePath);
		Hashtable<String, Double> probeToPvalHash = new Hashtable<String, Double>();
		// These stay null unless some line carries the matching column; a null map later means
		// that statistic is absent.
		Hashtable<String, Float> probeToFCHash = null, probeToTscoreHash = null;
		ArrayList<String> diffExpProbes = new ArrayList<String>();
		int type = Constants.DIFF_EXP_GROUPING_SOL; // used when the file has no type line
		try
		{
			FileReader fis = new FileReader(inFilePath);
			BufferedReader bfr = new BufferedReader(fis);

			// read the first line
			bfr.mark(500);
			String nextLine = bfr.readLine();
			try
			{
				// parse its first argument
				type = Integer.parseInt(nextLine);

			}
			catch (NumberFormatException nfe) // no type specified
			{
				// reset the reader so next time we will read this line
				bfr.reset();
			}

			// read the rest of lines
			while ((nextLine = bfr.readLine()) != null)
			{
				// For example, the fields p12, Up regulated, 0.003, 2.5 give p-value 0.003 and
				// fold change 2.5; a fifth field would be read as the t-score.
				StringTokenizer strToken = new StringTokenizer(nextLine, "\t");
				String probeId = strToken.nextToken();
				diffExpProbes.add(probeId);
				strToken.nextToken();
				double pVal = Double.parseDouble(strToken.nextToken());
				probeToPvalHash.put(probeId, pVal);

				if (strToken.hasMoreTokens()) // fold change column present
				{
					if (probeToFCHash == null) // first encounter
						probeToFCHash = new Hashtable<String, Float>();
					float fc = Float.parseFloat(strToken.nextToken());

					probeToFCHash.put(probeId, fc);

				}
				// Columns are positional, so a t-score can only be read when a fold change column
				// comes before it.
				if (strToken.hasMoreTokens()) // t-score column present
				{
					if (probeToTscoreHash == null) // first encounter
						probeToTscoreHash = new Hashtable<String, Float>();
					float tscore = Float.parseFloat(strToken.nextToken());

					probeToTscoreHash.put(probeId, tscore);
				}
			}

			bfr.close();
			fis.close();
		}
		catch (Exception e)
		{
			// Any read or parse failure is only printed; the probes read so far are still used to
			// build the solution below.
			e.printStackTrace();
		}

		// Built with null input storage, so the up/down split finds no required direction and
		// decides by score signs for the stored type.
		diffExpSol = new DiffExpSol(info,
									null,
									type,
									diffExpProbes,
									probeToPvalHash,
									probeToFCHash,
									null, probeToTscoreHash);
		readGroupsFromDiffExpSol(inStudy);
		comments = inComments;
	}

	/**
	 * Uses directional grouping when t-scores, mean differences or fold changes are present; the
	 * actual split comes from DiffExpSol's up- and down-regulated lists.
	 */
	private void readGroupsFromDiffExpSol(PreprocGEData inStudy)
	{
		Map<String, Float> surv2Scores = diffExpSol.getSurvsToTScores();
		if (surv2Scores == null)
			surv2Scores = diffExpSol.getSurvsToMeanDiffs();
		if (surv2Scores == null)
			surv2Scores = diffExpSol.getSurvsToRatio();

		// if this was a diff exp solution with known direction of
		// differential expression (up/down regulation)
		if (surv2Scores != null)
		{
			AbstractList<String> downRegProbes = diffExpSol.getDownRegulatedSurvives();
			AbstractList<String> upRegProbes = diffExpSol.getUpRegulatedSurvives();

			ProbeCluster downClust = new ProbeCluster("Down regulated", inStudy);
			for (String downProbeStr : downRegProbes)
			{
				// Each id is resolved through this study's probe index, so the cluster holds the
				// study's own ProbeData objects; this is why projection can reuse the same ids on
				// another study.
				int ind = inStudy.getProbeIndex(downProbeStr);
				ProbeData probe = inStudy.getProbeData(ind);
				downClust.addProbe(probe);
			}

			ProbeCluster upClust = new ProbeCluster("Up regulated", inStudy);
			for (String upProbeStr : upRegProbes)
			{
				int ind = inStudy.getProbeIndex(upProbeStr);
				ProbeData probe = inStudy.getProbeData(ind);
				upClust.addProbe(probe);
			}

			// Empty clusters are not added, so a result with only upregulated probes has a single
			// cluster at index 0.
			if (downClust.size() > 0)
				addCluster(downClust);
			if (upClust.size() > 0)
				addCluster(upClust);
		}
		else
		{
			// non directional differential expression
			ProbeCluster clust = new ProbeCluster("Differentially expressed", inStudy);
			AbstractList<String> survs = diffExpSol.getSurvivers();
			for (String surv : survs)
			{
				int ind = inStudy.getProbeIndex(surv);
				ProbeData probe = inStudy.getProbeData(ind);
				clust.addProbe(probe);
			}
			if (clust.size() > 0)
				addCluster(clust);
		}
	}

	public String getOpInfo()
	{
		return diffExpSol.getOpInfo();
	}

	public Map<String, Double> getScores()
	{
		return diffExpSol.getSurvsToSig();
	}

	public Map<String, Float> getTscores()
	{
		return diffExpSol.getTscores();
	}

	/**
	 * Returns the fold change map, which is null when the source had no fold change data.
	 */
	public Map<String, Float> getFCs()
	{
		if ( diffExpSol instanceof DiffExpSol)
			return diffExpSol.getSurvsToRatio();
		else
			return null;
	}

	/**
	 * The plain-text form starts with the solution type line, then writes one row per probe: id,
	 * cluster name or 1-based index, p-value, and fold change and t-score when those maps exist. A
	 * probe missing from a map is written with the text null.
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

			// The type must come first, because the file constructor tries to parse the first line
			// as an integer.
			out.write(diffExpSol.getType() + "\n");

			Map<String, Double> probesToPvals = diffExpSol.getSurvsToSig();
			Map<String, Float> probesToFCs = null, probesToTScore = null;
			if ( diffExpSol instanceof DiffExpSol)
				 probesToFCs = diffExpSol.getSurvsToRatio();
			probesToTScore = diffExpSol.getSurvsToTScores();

			int numOfClusts = getSize();

			for (int i = 0; i < numOfClusts; i++)
			{
				ProbeCluster clust_i = getClust(i);
				int size = clust_i.size();
				String clustName = clust_i.getName();
				if ( (clustName == null) || clustName.equals(""))
					clustName = Integer.toString(i + 1);

				for (int j = 0; j < size; j++)
				{
					String probeID = clust_i.getProbeId(j);
					String row_j = probeID + "\t" + clustName + "\t"
						+ probesToPvals.get(probeID);
					if (probesToFCs != null)
						row_j += "\t" + probesToFCs.get(probeID);
					if (probesToTScore != null)
						row_j += "\t" + probesToTScore.get(probeID);
					out.write(row_j + "\n");
				}
			}

			out.flush();
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public String getStudyID()
	{
		return studyName;
	}

	public int getType()
	{
		return Constants.DIFF_EXP_GROUPING_SOL;
	}

	public int getDiffExpSolType()
	{
		return diffExpSol.getType();
	}

	/**
	 * Refreshes only each cluster's own info; the parent's homogeneity and separation fields are
	 * not computed here.
	 */
	public void updateInternalInfo()
	{
		if (infoUptodate)
			return;

		int numOfClusts = countSets();
		for (int i = 0; i < numOfClusts; i++)
		{
			ProbeCluster clust_i = getClust(i);
			clust_i.updateInternalInfo();
		}

		infoUptodate = true;
	}

	public float getMeanHomogeneity()
	{
		return Float.NaN;
	}

	/**
	 * Rebuilds the groups by resolving the same DiffExpSol's probe ids in inData, rather than
	 * projecting clusters one by one; singletons are not carried over.
	 */
	public ClusteringSol getProjectedSol(PreprocGEData inData, boolean newName)
	{
		String solName = getName();

		if (newName)
			solName = solName + " on " + inData.getName();

		DiffExpGroupingSol res = new DiffExpGroupingSol(solName, diffExpSol, inData);
		res.updateInternalInfo();
		res.setKey(getKey());
		res.setComments(comments);
		return res;
	}

	public String getComments()
	{
		return comments;
	}

	public void setComments(String comments)
	{
		this.comments = comments;
	}
	
	/**
	 * True when there is no cluster at index 0, meaning no group was added, since getClust returns
	 * null for out-of-range indices.
	 */
	public boolean isEmpty()
	{
		if ((super.getClust(0)) == null)
		{
		return true;}
		else
			return false;
	}
}
