/*
 * Extends a feature selection result with optional per-probe fold change, mean difference and
 * t-score maps for the surviving probes, and splits the survivors into up- and down-regulated
 * lists. The split first honours a required direction read from the stored input. It then picks
 * the statistic by solution type: t-score sign for the t-test type, fold change compared with 1
 * for the edgeR type, and mean difference sign otherwise.
 */
package expander.ds;

import edu.tau.compbio.io.IOStorage;

import expander.operations.FeatureSelOp;
import expander.util.Constants;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Map;

/**
 * <p>Title: Expander</p>
 * <p>Description: A data structure to hold the results of a differential expression
 * filter algorithm</p>
 */
public class DiffExpSol extends FeatureSelSol
{
    //  map of survivers (differentially expressed genes) to fold change
	private Map<String,Float> survsToFC;
    //  map of survivers (differentially expressed genes) to the difference between a mean in
    //  case and a mean in control
	private Map<String, Float> survsToMeansDiff;
	/**
	 * Maps each survivor to its t-score; it may be null.
	 */
	private Map<String, Float> survsToTscore;
	
    public DiffExpSol(ArrayList inOpInfo, IOStorage inInput, int inType, AbstractList<String> inSurvivers,
    				  Map<String,Double>inSurvToPVal,
					  Map<String,Float>inSurvToFC,
                      Map<String,Float> inSurvsToMeansDiff, Map<String,Float>inSurvToTscroes)
    {
        super(inOpInfo, inInput, inSurvivers, inSurvToPVal, inType);
        survsToFC = inSurvToFC;
        survsToMeansDiff = inSurvsToMeansDiff;
		survsToTscore = inSurvToTscroes;
    }

    /**
     * Direction 0, the default when there is no input or no entry, means both. If UPREGULATION was
     * required, the full survivor list is returned without checking scores; DOWNREGULATION gives
     * an empty list. For example, a t-test result with t-scores 2.1 and -0.7 returns only the
     * first probe.
     */
    public AbstractList<String> getUpRegulatedSurvives()
	{
		int direction = 0;// both
		if (opInput != null)
		{
			Integer directionObj = opInput.getIntVal(
								 "Required direction of differential expression");
			if (directionObj != null)
			{
				direction = directionObj;
			}
		}

		AbstractList<String> survivers = getSurvivers();

		if (direction == FeatureSelOp.UPREGULATION) // up regulated only
		{
			return survivers;
		}
		else
		{
			ArrayList<String> res = new ArrayList<String> ();

			if (direction == FeatureSelOp.DOWNREGULATION) // down regulated only
				return res; // return empty result

			if (getType() == Constants.TTEST_SOL)// t-score based filter
			{
				for (String surv : survivers)
				{
					if (survsToTscore != null && survsToTscore.get(surv) > 0.0f)
					{
						res.add(surv);
					}
				}
				return res;
			}
			else if (getType() == Constants.EDGE_R_DIFF_SOL)// fold change based filter
			{
				for (String surv : survivers)
				{
					if (survsToFC != null && survsToFC.containsKey(surv))
					{
						// Fold change is compared as a ratio, so exactly 1.0 falls in neither
						// list; probes absent from the map are skipped.
						if (survsToFC.get(surv) > 1.0f)
						{
							res.add(surv);
						}
					}
				}
				System.out.println("Num of upregulated = "+res.size());
				return res;
			}
			else
			{
				for (String surv : survivers)
				{
					// Survivors with a mean difference of zero fall in neither list.
					if (survsToMeansDiff != null && survsToMeansDiff.get(surv) > 0.0f)
					{
						res.add(surv);
					}
				}
				return res;
			}
		}
	}


	public Map<String,Float> getTscores()
	{
		return survsToTscore;

	}

	/**
	 * Mirrors getUpRegulatedSurvives with the comparisons reversed: negative t-score, fold change
	 * below 1, or negative mean difference.
	 */
	public AbstractList<String> getDownRegulatedSurvives()
	{
		System.out.println("sol Type = "+getType());

		int direction = 0;// both
		if (opInput != null)
		{
			Integer directionObj = opInput.getIntVal(
								 "Required direction of differential expression");
			if (directionObj != null)
			{
				direction = directionObj;
			}
		}

		AbstractList<String> survivers = getSurvivers();

		if (direction == FeatureSelOp.DOWNREGULATION) // down regulated only
		{
			return survivers;
		}
		else
		{
			ArrayList<String> res = new ArrayList<String> ();

			if (direction == FeatureSelOp.UPREGULATION) // upregulated only
				return res; // return empty result

			if (getType() == Constants.TTEST_SOL)
			{
				for (String surv : survivers)
				{
					if (survsToTscore != null && survsToTscore.get(surv) < 0.0f)
					{

						res.add(surv);
					}
				}
				return res;
			}
			else if (getType() == Constants.EDGE_R_DIFF_SOL)
			{
				for (String surv : survivers)
				{
					if (survsToFC != null && survsToFC.containsKey(surv))
					{
						if (survsToFC.get(surv) < 1.0f)
						{
							res.add(surv);
						}
					}
				}

			System.out.println("Num of downregulated = "+res.size());
				return res;
			}
			else
			{
				for (String surv : survivers)
				{
					if (survsToMeansDiff != null && survsToMeansDiff.get(surv) < 0.0f)
					{
						res.add(surv);
					}
				}
				return res;
			}
		}
	}

    public Map<String,Float>getSurvsToRatio()
    {
        return survsToFC;
    }

    public Map<String, Float> getSurvsToMeanDiffs()
    {
        return survsToMeansDiff;
    }

	public Map<String, Float> getSurvsToTScores()
	{
		return survsToTscore;
	}


    /**
     * False both when the fold change map is missing and when it is empty.
     */
    public boolean hasFCInfo()
    {
        if (survsToFC == null || survsToFC.isEmpty())
            return false;
        else
            return true;
    }

}
