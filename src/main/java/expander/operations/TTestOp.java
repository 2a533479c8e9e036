/*
 * Runs a two-group t-test over a study's probes and builds a differential-expression solution.
 * extractInput takes exactly two condition groups plus an optional p-value threshold, correction
 * and test type. doYourThing tags the groups as two series in a study wrapper, maps the inherited
 * direction to the test's direction and collects the probes that pass the threshold. It stores
 * each passing probe's p-value, t-score and fold change by probe ID. The inherited
 * getBestSurvivers then ranks and trims them before the solution is built.
 */
package expander.operations;

import edu.tau.compbio.expression.algo.TTestAnalysis;
import edu.tau.compbio.math.VecCalc;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import expander.ds.DiffExpSol;
import expander.ds.MainData;
import expander.ds.StudyWrapper;
import expander.util.Constants;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;

public class TTestOp extends FeatureSelOp {

    // Inputs
    public static final String THRESH_PVAL_INPUT = "Threshold p-Value";
    public static final String MTC_INPUT = "Multiple testing correction";
    public static final String TEST_TYPE_INPUT = "Type of test";

    /**
     * These are the integer codes for MTC_INPUT. extractInput maps 0 to no correction and 2 to
     * Bonferroni, and any other value, including 1, to FDR.
     */
    public static final int NO_MTC = 0;
    public static final int FDR_MTC = 1;
    public static final int BONFERRONI_MTC = 2;

    // Inputs state
    private String[] groupACondTitles, groupBCondTitles;
    /**
     * 1 is the widest allowed threshold and also the value that getInfo treats as not set.
     */
    private float threshPVal = 1f;
    private MultipleTestingCorrection mtc = MultipleTestingCorrection.FDR;
    private TTestAnalysis.TTestType testType =
            TTestAnalysis.TTestType.EQUAL_VARIANCE;

    // Members
    private float minimalFC = 1;

    public TTestOp(MainData inData) {
        super(inData);
    }

    public boolean doYourThing() {

        System.out.println("Starting t-test doYourThing...");

        // Create the study wrapper
        System.out.println("Generating study wrapper...");
        StudyWrapper studyW = new StudyWrapper(study);
        for (int i = 0; i < groupACondTitles.length; i++) {
            // Each title in the first group gets series label SerA and each in the second gets
            // SerB; these labels tie the groups to the test call below.
            studyW.setConditionSeries(groupACondTitles[i].toString(), "SerA");
        }
        for (int i = 0; i < groupBCondTitles.length; i++) {
            studyW.setConditionSeries(groupBCondTitles[i].toString(), "SerB");
        }
        System.out.println ("Cond groups defined...");
        TTestAnalysis.Direction ttestDirection;
        switch (this.direction) {
        case UPREGULATION:
            ttestDirection = TTestAnalysis.Direction.UP_REGULATED;
            break;
        case DOWNREGULATION:
            ttestDirection = TTestAnalysis.Direction.DOWN_REGULATED;
            break;
        // Any direction other than up or down asks for regulation in either direction.
        default:
            ttestDirection =
                    TTestAnalysis.Direction.DIFFERENTIALLY_REGULATED;
            break;
        }

        TTestAnalysis tTest = new TTestAnalysis(
                TTestAnalysis.StatisticalTest.TTEST,
                this.mtc, ttestDirection);
        tTest.setTTestType(testType);

        // Perform T-Test
        AbstractList<String> surviversByPval =
                tTest.getDifferentiallyExpressed(studyW,
                "SerB", "SerA", this.threshPVal);
        // These arrays are read only after the test has run and are indexed by the wrapper's probe
        // index, as the lookups below assume.
        float[] ratios = tTest.getRatios();
        float[] diffs = tTest.getDifferences();
        float[] tscores = tTest.getScores();

        float[] fcs = ratios;

        // For data scale 1, compute fold changes from the differences
        if (study.getDataScale() == Constants.LOG2_DATA) {
            // For LOG2_DATA the differences are log2 values, so the fold change is 2 raised to
            // them: a difference of 1 gives 2 and -1 gives 0.5. Other scales use the ratios
            // unchanged.
            fcs = VecCalc.expVec(diffs, 2.0);
        }

        // Compare survivers
        int allSurvsSize = surviversByPval.size();
        // survivers first holds the list that passed the p-value test and is replaced below by the
        // ranked result of getBestSurvivers.
        survivers = surviversByPval;
        double[] pVals = tTest.getPValues();
        Hashtable<String, Double> survsToPvals = new Hashtable<String, Double>();
        Hashtable<String, Float> survsToTscores =
            new Hashtable<String, Float>();
        Hashtable<String, Float> survsToFoldChange =
            new Hashtable<String, Float>();

        // set the p-Values and fold change in the respective tables.
        int ind;
        String surv;
        for (int i = 0; i < allSurvsSize; i++) {
            surv = surviversByPval.get(i);
            ind = studyW.getProbeIndex(surv);
            // Each surviving probe ID is resolved to its wrapper index to pick its p-value,
            // t-score and fold change from the per-probe arrays.
            survsToPvals.put(surv, pVals[ind]);
            survsToTscores.put(surv, tscores[ind]);
            survsToFoldChange.put(surv, fcs[ind]);
        }

        // Sort the survivers accordingly
        System.out.println("Comparing survivers..");
        SurviversComparator comp = new SurviversComparator(survsToPvals);
        // The candidates come from the keys of the p-value table, whose order Hashtable leaves
        // unspecified, so any ordering comes from the comparator built on the p-values.
        survivers = getBestSurvivers(comp,
                survsToPvals.keySet().toArray(), survsToFoldChange);

        // Generate solution
        ArrayList opInfo = getInfo();
        System.out.println("Generating Sol...");
        sol = new DiffExpSol(opInfo, input,
                             Constants.TTEST_SOL,
                             survivers, survsToPvals, survsToFoldChange, null,
                             survsToTscores);
        ((DiffExpSol)sol).setSolName("T-test Filter");

        System.out.println("Ending doYourThing...");
        return true;
    }

    /**
     * getInfo - Returns relevant information on the algorithm's inputs
     * which is not saved in the operation inputs.
     * @return ArrayList - a list of strings.
     */
    public ArrayList<String> getInfo() {
        ArrayList<String> opInfo = super.getInfo();
        // The threshold and correction are reported when a threshold below 1 was set or when no
        // expected survivor count was given (still Integer.MAX_VALUE). A run limited only by a
        // survivor count with threshold 1 leaves them out.
        if (this.threshPVal < 1f ||
                expectedNumOfSurvivers == Integer.MAX_VALUE) {
            opInfo.add(THRESH_PVAL_INPUT + ": " + threshPVal);
            opInfo.add(MTC_INPUT + ": " + mtc.toString());
        }
        return opInfo;
    }

    /**
     * defineInputConstraints - define the algorithms input parameters
     * limitations.
     */
    protected void defineInputConstraints() {
        super.defineInputConstraints();
        // The optional threshold is limited to 0 through 1, and the correction code to 0 through 2
        // to match the constants above.
        input.setFloatParam(THRESH_PVAL_INPUT, 0f, 1f, false);
        input.setIntegerParam(MTC_INPUT, 0, 2, false);
        input.setGeneralParam(TEST_TYPE_INPUT, false);
    }

    /**
     * extractInput - extracts the algorithm's input parameters from the
     * main data structure.
     *
     * @return boolean
     */
    protected boolean extractInput() {
        System.out.println ("Extracting input..");
        if (!super.extractInput()) {
            return false;
        }

        ArrayList keys = condGroups.getOrderedKeys();
        // The first ordered key becomes group A and the second group B; any other number of groups
        // stops the operation with an error.
        if (keys.size() != 2) {
            errMsg = "Expecting 2 condition groups";
            return false;
        }

        groupACondTitles = condGroups.get(keys.get(0));
        groupBCondTitles = condGroups.get(keys.get(1));

        // Threshold p-Value
        if (input.containsField(THRESH_PVAL_INPUT)) {
            threshPVal = input.getFloatVal(THRESH_PVAL_INPUT);
        }

        // Multiple Testing Correction
        if (input.containsField(MTC_INPUT)) {
            int mtcInt = input.getIntVal(MTC_INPUT);
            switch (mtcInt) {
            case NO_MTC:
                mtc = MultipleTestingCorrection.NO_CORRECTION;
                break;
            case BONFERRONI_MTC:
                mtc = MultipleTestingCorrection.BONFERRONI_CORRECTION;
                break;
            default:
                mtc = MultipleTestingCorrection.FDR;
                break;
            }
        }

        // Type of test
        if (input.containsField(TEST_TYPE_INPUT)) {
            // The test type is accepted only as a TTestAnalysis.TTestType; any other object stops
            // the operation, and an absent field keeps equal variance.
            Object val = input.getVal(TEST_TYPE_INPUT);
            if (!(val instanceof TTestAnalysis.TTestType)) {
                this.errMsg = "Unexpected value in field " + TEST_TYPE_INPUT;
                return false;
            }
            this.testType = (TTestAnalysis.TTestType)val;
        }

        return true;
    }

}
