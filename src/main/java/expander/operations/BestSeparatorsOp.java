/*
 * Ranks probes by how well their expression separates two condition groups. extractInput requires
 * exactly two groups. doYourThing builds a reference vector of 1s for the first group's conditions
 * and 2s for the second's, and takes each probe's values at those conditions in the same order. It
 * stores each probe's correlation by probe id, then SurviversComparator orders probes by it for
 * the chosen direction to form the solution.
 */
package expander.operations;

import edu.tau.compbio.math.VecCalc;

import expander.ds.FeatureSelSol;
import expander.ds.MainData;
import expander.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class BestSeparatorsOp extends FeatureSelOp
{
    private String[] groupACondTitles;
    private String[] groupBCondTitles;

    // Comparator: persudo code is -> // if (fl0Correlation < fl1Correlation) return 1... else return -1 (bigger first).
    private class SurviversComparator implements Comparator
    {
        Map objToCorrelation;

        SurviversComparator(Map inObjToCorrelation)
        {
            objToCorrelation = inObjToCorrelation;
        }

        /**
         * Upregulation puts the highest correlation first, downregulation the lowest first, and
         * any other direction sorts by absolute value, largest first. Correlations 0.9, -0.95 and
         * 0.1 sort as 0.9, 0.1, -0.95 for upregulation and as -0.95, 0.9, 0.1 for differential.
         */
        public int compare(Object first, Object second)
        {
            Double correlation0 = (Double) objToCorrelation.get(first);
            Double correlation1 = (Double) objToCorrelation.get(second);
            if (BestSeparatorsOp.this.direction == UPREGULATION)
            {
                return correlation1.compareTo(correlation0);
            }
            else if (BestSeparatorsOp.this.direction == DOWNREGULATION)
            {
                return correlation0.compareTo(correlation1);
            }
            Double correlation0Abs = Math.abs(correlation0.doubleValue());
            Double correlation1Abs = Math.abs(correlation1.doubleValue());
            return correlation1Abs.compareTo(correlation0Abs);
        }
    }

    public BestSeparatorsOp(MainData inData)
    {
        super(inData);
    }

    protected boolean extractInput()
    {
        if (!super.extractInput())
        {
            return false;
        }
        // The key order from getOrderedKeys decides which group comes first and therefore gets
        // reference value 1.
        ArrayList keys = condGroups.getOrderedKeys();
        if (keys.size() != 2)
        {
            this.errMsg = "Expecting 2 condition groups";
            return false;
        }
        groupACondTitles = condGroups.get(keys.get(0));
        groupBCondTitles = condGroups.get(keys.get(1));
        return true;
    }

    /**
     * Returns true if everything is ok
     * @return true iff everything ok
     */
    public boolean doYourThing()
    {
        // With groups A={a1,a2} and B={b1}, the reference is [1,1,2]. A probe reading [5,5,9] at
        // those conditions correlates +1 because it rises in the second group, while [9,9,5]
        // correlates -1.
        float[] refVec = createRefVec();
        int[] condIndices = createCondIndicesArr();
        int rows = study.sizeProbes();
        Hashtable<String, Double> probesToCorrelation = new Hashtable<String, Double>();
        for (int i = 0; i < rows; i++)
        {
            float[] subPattern = getProbeSubPattern(i, condIndices);
            float correlation = VecCalc.calcCorrelationCoefficient(refVec, subPattern);
            String probeId = study.getProbeId(i);
            // Keyed by probe id, so a repeated id keeps only the last row's correlation.
            probesToCorrelation.put(probeId, (double) correlation);
        }
        SurviversComparator comp = new SurviversComparator(probesToCorrelation);
        survivers = getBestSurvivers(comp, probesToCorrelation.keySet().toArray(), null);
        this.sol = new FeatureSelSol(this.getInfo(), this.input, this.survivers, probesToCorrelation, Constants.BEST_SEPARATOR_FILTER_SOL);
        return true;
    }

    /**
     * Returns info about operation
     * @return info about operation
     */
    public ArrayList<String> getInfo()
    {
        ArrayList<String> opInfo = new ArrayList<String>();
        String directionStr;
        switch(direction)
        {
            // An unknown direction is reported as differential, matching the comparator's
            // absolute-value fallback.
            default:
            case DIFFERENTIAL_EXP:
                directionStr = "Differential";
                break;
            case UPREGULATION:
                directionStr = "Upregulation";
                break;
            case DOWNREGULATION:
                directionStr = "Downregulation";
                break;
        }
        opInfo.add("Required direction of differential expression" + ": " + directionStr);
        opInfo.add("Expected number of probes after filter" + ": " + Integer.toString(
            this.expectedNumOfSurvivers));
        // Arrays.toString gives "[c1, c2]"; cutting the first and last characters leaves "c1, c2".
        String groupAStr = Arrays.toString(groupACondTitles);
        groupAStr = groupAStr.substring(1, groupAStr.length() - 1);
        opInfo.add("First group condition titles: " + groupAStr);
        String groupBStr = Arrays.toString(groupBCondTitles);
        groupBStr = groupBStr.substring(1, groupBStr.length() - 1);
        opInfo.add("Second group condition titles: " + groupBStr);
        opInfo.add("Survived filter: " + Integer.toString(survivers == null ? 0 : survivers.size()));
        return opInfo;
    }

    /**
     * Takes this probe's values in condIndices order so they line up with the reference vector.
     */
    private float[] getProbeSubPattern(int inProbeIndex, int[] condIndices)
    {
        float[] res = new float[condIndices.length];
        float[] dataRow = study.getDataRow(inProbeIndex);
        for (int i = 0; i < res.length; i++)
        {
            res[i] = dataRow[condIndices[i]];
        }
        return res;
    }

    private int[] createCondIndicesArr()
    {
        // First-group indices fill the front and second-group indices follow, the same layout
        // createRefVec uses.
        int[] res = new int[groupACondTitles.length + groupBCondTitles.length];
        for (int i = 0; i < groupACondTitles.length; i++)
        {
            res[i] = study.getConditionIndex(groupACondTitles[i].toString());
        }
        for (int i = 0; i < groupBCondTitles.length; i++)
        {
            res[i + groupACondTitles.length] = study.getConditionIndex(groupBCondTitles[i].toString());
        }
        return res;
    }

    // A reference vector: goups A conds correspond to 1, groups B conds to 2.
    private float[] createRefVec()
    {
        float[] res = new float[groupACondTitles.length + groupBCondTitles.length];
        for (int i = 0; i < groupACondTitles.length; i++)
        {
            res[i] = 1;
        }
        for (int i = groupACondTitles.length; i < res.length; i++)
        {
            res[i] = 2;
        }
        return res;
    }
}
