package expander.operations;

import expander.ds.ClusteringSol;
import expander.ds.MainData;
import expander.ds.ProbeCluster;
import expander.ds.SupervisedClustDefs;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * Each definition becomes one cluster of the probes whose rows meet its up, down and steady rules.
 * A probe can land in more than one cluster.
 */
public class SupervisedClustOp extends ClustOp {

    public static final String SOL_NAME_INPUT = "Solution name input";
    public static final String CLUST_DEFS_INPUT = "Clusters definitions input";
    public static final String MIN_CLUST_SIZE_INPUT = "Minimal cluster size input";

    private String solName;
    private int minClustSize = 1;
    private AbstractList<SupervisedClustDefs> clustDefs;

    public SupervisedClustOp(MainData inData) {
        super(inData);
    }

    protected void defineInputConstraints() {
        super.defineInputConstraints();
        input.setStringParam(SOL_NAME_INPUT, 1, 1000, true);
        input.setGeneralParam(CLUST_DEFS_INPUT, true);
        input.setIntegerParam(MIN_CLUST_SIZE_INPUT, 1, 100000, false);
    }

    protected boolean extractInput() {
        if (!super.extractInput()) {
            return false;
        }

        solName = input.getStrVal(SOL_NAME_INPUT);

        Object clustDefsObj = input.getVal(CLUST_DEFS_INPUT);
        if (!(clustDefsObj instanceof AbstractList)) {
            this.errMsg = "Unexpected parameter in field " + CLUST_DEFS_INPUT;
            return false;
        }
        // Only the list type is checked here; its elements are cast to SupervisedClustDefs when
        // the loop in doYourThing reads them.
        this.clustDefs = (AbstractList<SupervisedClustDefs>) clustDefsObj;

        if (input.containsField(MIN_CLUST_SIZE_INPUT)) {
            minClustSize = input.getIntVal(MIN_CLUST_SIZE_INPUT);
        }

        return true;
    }

    protected String getSolName() {
        return solName;
    }

    public boolean doYourThing() {
        // Left empty; the operation's settings travel through this.input instead.
        ArrayList inputDesc = new ArrayList();

        int probes = this.study.sizeProbes();

        sol = new ClusteringSol(solName, "Supervised", inputDesc, this.input);
        ProbeCluster clust;
        float[] row;
        for (SupervisedClustDefs def : this.clustDefs) {

            // Initialize the cluster
            clust = new ProbeCluster(def.name, this.study);

            // Assign all relevant probes to the cluster
            for (int i = 0; i < probes; i++) {
                row = this.study.getDataRow(i);
                if (rowFits(row, def)) {
                    clust.addProbe(this.study.getProbeData(i));
                }
            }

            // If the cluster is of the minimal size - keep it in the solution
            if (clust.size() >= this.minClustSize) {
                ((ClusteringSol)sol).addCluster(clust);
            }
        }

        // Check if no clusters were found
        if (((ClusteringSol)sol).countSets() == 0) { // No clusters were found
                // Every cluster was empty or below the minimal size.
                this.errMsg = "No clusters were detected";
                return false;
        }

        // Preform Homong/Sep calculation if necessary
        if (calcHomSep) {
            ((ClusteringSol)sol).updateInternalInfo();
        }

        return true;
    }

    /**
     * Checks whether the values in the relevant conditions
     * in the given data row meet the requirements defined
     * in inDefs.
     * @param row float[] data row.
     * @param inDefs SupervisedClustDefs cluster definitions.
     * @return boolean true if the relevant values in the data row
     *  fit the cluster definition.
     */
    private boolean rowFits(float[] row, SupervisedClustDefs inDefs) {
        // Rules: up needs value >= upVal, down needs value <= downVal, steady needs value strictly
        // between them. With downVal -1 and upVal 1, a value of 0.5 is steady and 1 is up but not
        // steady. Empty lists impose no rule. Every title must be a condition of the study, since
        // the index is used unchecked.
        ArrayList<String> upConds = inDefs.upConds;
        ArrayList<String> downConds = inDefs.downConds;
        ArrayList<String> steadyConds = inDefs.steadyConds;

        int ind;
        for (String condTitle : upConds) {
            ind = this.study.getConditionIndex(condTitle);
            if (row[ind] < inDefs.upVal) {
                return false;
            }
        }

        for (String condTitle : downConds) {
            ind = this.study.getConditionIndex(condTitle);
            if (row[ind] > inDefs.downVal) {
                return false;
            }
        }

        for (String condTitle : steadyConds) {
            ind = this.study.getConditionIndex(condTitle);
            if ((row[ind] <= inDefs.downVal) || (row[ind] >= inDefs.upVal)) {
                return false;
            }
        }

        return true;
    }

    public String getName() {
        return "Rule-Based Clustering";
    }
}
