/*
 * Finds the probes whose expression rows are most similar to a reference probe and puts them into
 * one cluster, or the least similar ones in anti-correlation mode. extractInput reads the measure,
 * an optional size cap, an optional threshold and the reference probe. doYourThing scores every
 * probe against the reference row and orders the scores. It then walks them from the similar or
 * the dissimilar end, marking members 1 and the rest 0 in a probe-to-cluster map. The map goes to
 * generateSolution together with a text record of the inputs.
 */
package expander.operations;

import edu.tau.compbio.math.VecCalc;

import expander.ds.MainData;
import expander.util.SerialNumberGenerator;

import java.util.ArrayList;
import java.util.Arrays;

public class SimilarityClustOp extends ClustOp {

    public static final String SIM_THRESH_INPUT = "Similarity threshold";
    public static final String CLUST_SIZE_INPUT = "Expected cluster size";
    public static final String SIM_TYPE_INPUT = "Similarity measurement";
    public static final String REF_PROBE_INPUT = "Reference probe";
    public static final String ANTI_CORRELATION_INPUT =
            "Anti-correlation search";

    public static enum SimMeasurement {
        PEARSON_CORRELATION, SPEARMAN_CORRELATION, EUCLIDEAN_DIST
    };

    /**
     * Integer.MAX_VALUE means no cap; doYourThing also uses this value to decide whether the cap
     * or the threshold is recorded.
     */
    private int maxExpectedClustSize = Integer.MAX_VALUE;
    /**
     * The lowest float is the default, so a correlation search keeps every probe unless a
     * threshold or a cap is given.
     */
    private float simThresh = -Float.MAX_VALUE;
    private SimMeasurement simType = SimMeasurement.PEARSON_CORRELATION;
    private String refProbeID = null;
    private boolean searchAntiCorrelation = false;

    public SimilarityClustOp(MainData inData) {
        super(inData);
    }

    protected void defineInputConstraints() {
        super.defineInputConstraints();
        input.setIntegerParam(CLUST_SIZE_INPUT, 1, 1000000, false);
        input.setBooleanParam(ANTI_CORRELATION_INPUT, false);
        input.setGeneralParam(SIM_TYPE_INPUT, false);
        input.setStringParam(REF_PROBE_INPUT, 1, 1000, true);
        input.setFloatParam(SIM_THRESH_INPUT, -10000f, 10000f, false);
    }

    protected boolean extractInput() {
        if (!super.extractInput()) {
            return false;
        }

        // Get cluster size
        if (input.containsField(CLUST_SIZE_INPUT)) {
            maxExpectedClustSize = input.getIntVal(CLUST_SIZE_INPUT);
        }

        // Get similarity type
        if (input.containsField(SIM_TYPE_INPUT)) {
            Object simTypeObj = input.getVal(SIM_TYPE_INPUT);
            if (!(simTypeObj instanceof SimMeasurement)) {
                this.errMsg = "Invalid input value in field " +
                        SIM_TYPE_INPUT;
                return false;
            }
            simType = (SimMeasurement) simTypeObj;
        }

        // Search anti-correlation
        if (this.input.containsField(this.ANTI_CORRELATION_INPUT)) {
            this.searchAntiCorrelation = input.getBoolVal(
                    ANTI_CORRELATION_INPUT);
            if (this.searchAntiCorrelation) {
                // In anti-correlation mode the default threshold becomes the highest float, so no
                // score stops the upward walk.
                this.simThresh = Float.MAX_VALUE;
            }
        }

        // Reference probe
        refProbeID = input.getStrVal(REF_PROBE_INPUT);
        if (study.getProbeIndex(refProbeID) < 0) {
            this.errMsg = "Study does not contain probe " + refProbeID;
            return false;
        }

        // Similarity threshold (Optional if cluster size is defined)
        if (input.containsField(this.SIM_THRESH_INPUT)) {
            // The threshold field is read after the anti-correlation flag, so an explicit
            // threshold overrides the default set for either mode.
            simThresh = input.getFloatVal(SIM_THRESH_INPUT);
        }

        return true;
    }

    protected String getSolName() {
        SerialNumberGenerator sng =
                store.getSerialNumberGenerator(
                        this.study.getUniqueID() + "Similarity clust");
        String solName = "Similarity clust " + study.getInd() + "." +
                sng.getNextNumber();

        return solName;
    }

    private float getSim(float[] vec1, float[] vec2) {
        if (simType == this.simType.PEARSON_CORRELATION) {
            return VecCalc.calcCorrelationCoefficient(vec1, vec2);
        } else if (simType == this.simType.SPEARMAN_CORRELATION) {
            return VecCalc.calcSpearmanCorrelation(vec1, vec2);
        } else {    // Euclidean
            // Euclidean distance becomes a similarity through its reciprocal, so closer rows score
            // higher, e.g. distance 0.5 gives 2 and distance 4 gives 0.25. This keeps the "higher
            // is more similar" order that both walks rely on.
            return (float) (1 / VecCalc.distance(vec1, vec2));
        }
    }

    public boolean doYourThing() {
        // Get the reference vector
        float[] refVec = study.getDataRow(study.getProbeIndex(refProbeID));

        // Calculate the similarity to all the probes
        float[] allSimVals = new float[study.sizeProbes()];
        float[] vec_i;
        for (int i = 0; i < allSimVals.length; i++) {
            vec_i = study.getDataRow(i);
            // The reference probe is scored along with the others and nothing excludes it, so it
            // can join the cluster like any other probe.
            allSimVals[i] = getSim(vec_i, refVec);
        }

        // Sort the similarity values allSimVals in ascending order
        int[] indicesBySimOrder = VecCalc.sortWithRanks(allSimVals);

        // Assign all the relevant probes to the clusters
        int[] probeToClustMap = new int[study.sizeProbes()];
        Arrays.fill(probeToClustMap, 0);
        if (searchAntiCorrelation) {
            int counter = 0;
            // Anti-correlation walks from the lowest score upward and stops at the first score
            // above the threshold or when the cap is reached.
            for (int i = 0; i < allSimVals.length && counter < maxExpectedClustSize; i++) {
                // Break if the similarity value is above the threshold
                if (allSimVals[i] > this.simThresh) {
                    break;
                }

                probeToClustMap[indicesBySimOrder[i]] = 1;

                counter++;
            }
        } else { // search correlation
            int counter = 0;
            // Example: sorted scores 0.1, 0.5, 0.85, 0.9, 0.95 with threshold 0.8 and cap 2 mark
            // the probes scoring 0.95 and 0.9, then stop on the cap. With no cap, all three scores
            // above 0.8 are marked and 0.5 stops the walk.
            for (int i = allSimVals.length - 1;
                    i >= 0 && counter < maxExpectedClustSize; i--) {
                // Break if the similarity value is below the threshold
                if (allSimVals[i] < this.simThresh) {
                    break;
                }

                // indicesBySimOrder[i] maps sorted position i back to the probe's row index, so
                // the mark lands on the right probe.
                probeToClustMap[indicesBySimOrder[i]] = 1;

                counter++;
            }
        }

        // Generate the algo input
        ArrayList algoInput = new ArrayList();
        algoInput.add(REF_PROBE_INPUT + ":\t" + refProbeID);
        algoInput.add(SIM_TYPE_INPUT + ":\t" + simType.toString());
        algoInput.add(ANTI_CORRELATION_INPUT + ":\t" +
                      Boolean.toString(this.searchAntiCorrelation));
        // Only one stopping rule is recorded: the cap when it was set, otherwise the threshold,
        // even when both were given.
        if (this.maxExpectedClustSize < Integer.MAX_VALUE) {
            algoInput.add(CLUST_SIZE_INPUT + ":\t" + this.maxExpectedClustSize);
        } else {
            algoInput.add(SIM_THRESH_INPUT + ":\t" + simThresh);
        }

        if (!generateSolution("Similarity clust", algoInput, probeToClustMap)) {
            return false;
        }

        return true;
    }

    public String getName() {
        return "Similarity clust";
    }
}
