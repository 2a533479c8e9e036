/*
 * Represents a bicluster: a set of probes, kept by the superclass, paired with its own ordered
 * list of conditions and a score. Column indices seen by callers count only the bicluster's
 * conditions. Each access turns such an index into the study's column by looking up the condition
 * title in the study. The condition list is transient, so updateInternalInfo first copies probe
 * IDs and condition titles into plain arrays. Later, refreshTransientComps rebuilds the list from
 * those titles, and getProjectedClust uses the same arrays to build a matching bicluster on
 * another dataset.
 */
package expander.ds;

import edu.tau.compbio.ds.CondData;
import edu.tau.compbio.ds.CondList;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.expression.exceptions.IncompatibleElementException;

import java.util.Collection;

public class Bicluster extends ProbeCluster implements Refreshable {
    /**
     * Both getScore and getHomogeneity return this value.
     */
    private float score;

    private float[] meanPattern;

    private float[] stds;

    /**
     * Java deserialization leaves this transient field null because the initializer does not run;
     * refreshTransientComps rebuilds it from condTitles.
     */
    private transient CondList conds = new CondList();

    /**
     * Copy of the condition IDs taken by updateInternalInfo; it is kept on save and read back by
     * refreshTransientComps and getProjectedClust.
     */
    private String[] condTitles;

    public Bicluster(PreprocGEData inStudy, String inSetName, float inScore,
            ProbeData[] inProbes, CondData[] inConds) {
        super(inSetName, inProbes, inStudy);

        score = inScore;

        // If either array is null, the bicluster keeps its probes from super but gets no
        // conditions.
        if (inProbes == null || inConds == null)
            return;
        // The loop runs inside the try, so the first rejected condition stops all later ones from
        // being added; those already added stay.
        try {
            for (int i = 0; i < inConds.length; i++)
                conds.add(inConds[i]);
        } catch (IncompatibleElementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with no conditions; getProjectedClust uses this and then adds probes and conditions
     * one at a time.
     */
    public Bicluster(PreprocGEData inStudy, String inSetName, float inScore) {
        super(inSetName, inStudy);

        score = inScore;
    }

    public CondList getCondList() {
        return conds;
    }

    public void addCond(CondData inCond) {
        try {
            // Conditions are matched by ID, so adding an ID already present does nothing.
            if (conds.get(inCond.getID()) != null)
                return;
            conds.add(inCond);
        } catch (IncompatibleElementException e) {
            e.printStackTrace();
        }
    }

    public float getScore() {
        return score;

    }

    public void setScore(float inScore) {
        score = inScore;
    }

    public int sizeConds() {
        // sizeConditions gives the same count without this null guard.
        if (conds == null)
            return 0;
        return conds.size();
    }

    /**
     * Returns the condition's position inside this bicluster, not in the study, or -1 when the
     * title is absent.
     */
    public int getConditionIndex(String title) {
        CondData cond = conds.get(title);
        if (cond == null)
            return -1;
        return conds.getIndex(cond);
    }

    public String[] getConditionTitles() {
        return conds.getIdStrings();
    }

    public Collection getDataArray() {
        return super.getDataArray();
    }

    /**
     * col counts bicluster conditions; e.g. with conditions [C, A] and study order A, B, C, column
     * 0 reads study column 2.
     */
    public float[] getDataColumn(int col) {
        return super.getDataColumn(bicColToStudyCol(col));
    }

    public float[] getDataRow(int row) {
        // The superclass row spans every study column; only this bicluster's conditions are copied
        // out, in bicluster order, e.g. study row [a, b, c] with conditions [C, A] gives [c, a].
        float[] nonFilteredRow = super.getDataRow(row);
        float[] res = new float[conds.size()];

        for (int i = 0; i < res.length; i++)
            res[i] = nonFilteredRow[bicColToStudyCol(i)];

        return res;
    }

    /**
     * The study index is looked up by title on every call rather than stored.
     */
    private int bicColToStudyCol(int inBicCol) {
        String title = conds.get(inBicCol).getID();
        int studyInd = study.getConditionIndex(title);

        return studyInd;
    }

    /**
     * Only the column is remapped; row goes to the superclass unchanged.
     */
    public Float getFloatValue(int row, int col) {
        int colInd = bicColToStudyCol(col);
        return super.getFloatValue(row, colInd);
    }

    public float getHomogeneity() {
        return score;
    }

    public int sizeConditions() {
        return conds.size();
    }

    public String getConditionTitle(int column) {
        return conds.get(column).getID();
    }

    public void updateInternalInfo() {
        // Must run before getProjectedClust and before saving, since both read these arrays.
        probeIDs = probes.getIdStrings();
        condTitles = conds.getIdStrings();

        updateMeanPattern();

        infoUptodate = true;
    }

    /**
     * Returns false when the superclass refresh fails, the titles or study are missing, or a title
     * is not in the study. On such a failure conds holds only the titles resolved up to that
     * point.
     */
    public boolean refreshTransientComps() {
        if (!super.refreshTransientComps())
            return false;

        try {
            // A fresh list stops repeated refreshes from stacking duplicate conditions.
            conds = new CondList();
            if (condTitles == null)
                return false;
            if (study == null)
                return false;
            for (int i = 0; i < condTitles.length; i++) {
                int ind = study.getConditionIndex(condTitles[i]);
                if (ind < 0)
                    return false;
                conds.add(study.getConditionData(ind));
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Probes and conditions missing from inData are skipped silently, so the result can be smaller
     * or empty; e.g. "B1" projected with a new name onto "D2" is named "B1 on D2". The result's
     * own ID arrays are not filled here; getProjectedSol calls updateInternalInfo on it.
     */
    public ProbeCluster getProjectedClust(PreprocGEData inData, boolean inNewName) {
        String name = getName();
        if (inNewName)
            name += " on " + inData.getName();
        Bicluster res = new Bicluster(inData, name, score);
        int ind;
        ProbeData probe_i;
        for (int i = 0; i < probeIDs.length; i++) {
            ind = inData.getProbeIndex(probeIDs[i]);
            if (ind < 0)
                continue;

            probe_i = inData.getProbeData(ind);
            res.addProbe(probe_i);
        }

        CondData cond_i;
        for (int i = 0; i < condTitles.length; i++) {
            ind = inData.getConditionIndex(condTitles[i]);
            if (ind < 0)
                continue;
            cond_i = inData.getConditionData(ind);
            res.addCond(cond_i);
        }
        res.setProjectionSource(this);
        return res;
    }
}
