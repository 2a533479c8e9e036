package expander.operations;

import edu.tau.compbio.math.VecCalc;

import expander.ds.FilterSol;
import expander.ds.MainData;
import expander.util.Constants;

import java.util.ArrayList;

/**
 * Keeps the given number of probes that have the largest variation across conditions.
 */
public class VariationFilterOp extends FilterOp {

    public static final String NUM_OF_PROBES_INPUT = "Expected number of probes after filter";

    private boolean logRatioVals = false;
    private int expectedNumOfSurvivers = 0;
    private float minVariation = Float.POSITIVE_INFINITY;

    public VariationFilterOp(MainData inData) {
        super(inData);
    }

    protected void defineInputConstraints() {
        super.defineInputConstraints();
        // The expected count is required and must be at least 1.
        input.setIntegerParam(NUM_OF_PROBES_INPUT, 1, Integer.MAX_VALUE, true);
    }

    public boolean doYourThing() {
        int numOfProbes = this.study.sizeProbes();

        int opType = Constants.PROBES_VAR_FILTER_SOL;
        ArrayList opInfo = new ArrayList();
        opInfo.add(this.NUM_OF_PROBES_INPUT + ":\t" +
                   Integer.toString(this.expectedNumOfSurvivers));

        // Do no change the input if the number of survivers is greater than
        // (or equal to) the number of probes
        if (expectedNumOfSurvivers >= numOfProbes) {
            sol = new FilterSol(opType, "Variation Filter",
                    opInfo, this.input, this.study.getProbeIds());
            return true;
        }

        // Get the probes variations
        float[] probesVariation = new float[numOfProbes];
        float[] vec_i;
        for (int i = 0; i < numOfProbes; i++) {
            vec_i = this.study.getDataRow(i);
            // Variance for log-ratio data; coefficient of variation otherwise.
            if (this.logRatioVals) {
                probesVariation[i] = VecCalc.calcVariance(vec_i);
            } else {
                probesVariation[i] = VecCalc.CoefficientOfVariation(vec_i);
            }
        }

        // Sort the variances in ascending order
        int[] indices = VecCalc.sortWithRanks(probesVariation);

        // Get the indices of the survivers.
        // Take the indices with the maximal variations
        ArrayList survivers = new ArrayList();
        // Reads the ascending order from its end, so survivors come out in decreasing variation.
        // With 10 probes and a count of 3: indices[9], indices[8], indices[7].
        for (int i = 0; i < expectedNumOfSurvivers; i++) {
            survivers.add(this.study.getProbeId(
                    indices[indices.length - 1 - i]));
        }

        // Generate the solution
        sol = new FilterSol(opType, "Variation Filter", opInfo,
                this.input, survivers);

        return true;
    }

    protected boolean extractInput() {
        if (!super.extractInput()) {
            return false;
        }

        if (!input.isInputReady()) {
            return false;
        }

        this.expectedNumOfSurvivers = input.getIntVal(
                this.NUM_OF_PROBES_INPUT);
        this.logRatioVals = (study.getDataScale() == Constants.LOG2_DATA);

        return true;
    }

    /**
     * The title of the operation.
     * @return String - the title.
     */
    public String getName() {
        return "Variation Filter";
    }

}
