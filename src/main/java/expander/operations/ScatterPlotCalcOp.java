/*
 * Builds the point set for a scatter plot that compares two conditions of one study, either as raw
 * or log2 values or as an M vs. A plot. extractInput resolves the two condition titles to column
 * indices and checks that logs can be taken. doYourThing reads the two columns, transforms them
 * and stores them in points. getSolution then names the result and wraps points with one probe ID
 * per point, so it has to run after doYourThing.
 */
package expander.operations;

import edu.tau.compbio.math.VecCalc;

import expander.ds.MainData;
import expander.ds.ScatterPlotSol;
import expander.ds.Solution;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.util.ArrayList;

public class ScatterPlotCalcOp extends StudyOp {

    public static final String X_AXIS_COND_INPUT = "Reference condition title";
    public static final String Y_AXIS_COND_INPUT = "Test condition title";
    public static final String M_VS_A_INPUT = "Show M vs. A Plot";

    private boolean isMVsA;
    private boolean performedLog = false;

    private String condXTitle, condYTitle;

    // Useful info
    private int condXInd, condYInd;
    /**
     * Row 0 holds the x values and row 1 the y values, with one column per probe in study row
     * order.
     */
    private float[][] points;

    public ScatterPlotCalcOp(MainData inData) {
        super(inData, false);
    }

    public String getName() {
        return "Data Scatter";
    }

    public Solution getSolution() {
        ArrayList opInfo = new ArrayList();
        opInfo.add(X_AXIS_COND_INPUT + ":\t" + condXTitle);
        opInfo.add(Y_AXIS_COND_INPUT + ":\t" + condYTitle);
        opInfo.add(M_VS_A_INPUT + ":\t" + Boolean.toString(this.isMVsA));

        // Serial numbers come from a generator keyed by the study's unique ID plus the operation
        // name, so each study numbers its own scatter solutions, e.g. "Data Scatter 3.1" and then
        // "Data Scatter 3.2".
        SerialNumberGenerator sng =
                store.getSerialNumberGenerator(
                    this.study.getUniqueID() + "Data Scatter"
                );
        String solName = "Data Scatter " + study.getInd() + "." + sng.getNextNumber();

        // Create the probe Names
        String[] pointNames = new String[study.sizeProbes()];
        // The names are taken in probe order 0 to sizeProbes-1, so name i labels column i of
        // points, which doYourThing fills from the condition columns in the same index order.
        for (int i = 0; i < pointNames.length; i++) {
            pointNames[i] = study.getProbeId(i);
        }

        ScatterPlotSol sol = new ScatterPlotSol(solName, opInfo, input, pointNames, points);
        // performedLog is set only by the plain-plot log branch in doYourThing, so an M vs. A
        // solution keeps it false even when logs were taken there.
        sol.setLogged(performedLog);

        return sol;
    }

    protected void defineInputConstraints() {
        super.defineInputConstraints();
        input.setStringParam(X_AXIS_COND_INPUT, 1, 1000, true);
        input.setStringParam(Y_AXIS_COND_INPUT, 1, 1000, true);
        input.setBooleanParam(M_VS_A_INPUT, true);
    }

    protected boolean extractInput() {
        if (!super.extractInput()) {
            return false;
        }

        condXTitle = input.getStrVal(X_AXIS_COND_INPUT);
        // A negative index means the title was not found; the operation stops with a message
        // before any data is read.
        condXInd = study.getConditionIndex(condXTitle);
        if (condXInd < 0) {
            this.errMsg = condXTitle + " - unrecognized condition title";
            return false;
        }

        condYTitle = input.getStrVal(Y_AXIS_COND_INPUT);
        condYInd = study.getConditionIndex(condYTitle);
        if (condYInd < 0) {
            this.errMsg = condYTitle + " - unrecognized condition title";
            return false;
        }

        isMVsA = input.getBoolVal(M_VS_A_INPUT);

        // M vs. A takes logs of every value unless the data is already logged (scale 1), so such
        // data with non-positive values is refused here instead of giving NaN or infinite points.
        if (this.isMVsA && this.study.getDataScale() != Constants.LOG2_DATA && this.study.getNegativesFound()) {
            this.errMsg = "Data contains non-positive values. Cannot perform log operation.";
            return false;
        }
        return true;

    }

    public boolean doYourThing() {
        // condXInd and condYInd come from extractInput, which must have succeeded first.
        float[] vecX = this.study.getDataColumn(condXInd);
        float[] vecY = this.study.getDataColumn(condYInd);

        // M vs. A plot: x = mean of logs, y = log ratio
        if (this.isMVsA) {

            float logX, logY; // After log, if the data is linear
            for (int i = 0; i < vecX.length; i++) {
                logX = vecX[i];
                logY = vecY[i];
                // Data scale 1 is used as already logged; any other scale takes the log base 2
                // first. Example with scale 1, X = 2, Y = 4: A = 3, M = 2.
                if (study.getDataScale() != Constants.LOG2_DATA) {
                    logX = (float)(Math.log(vecX[i]) / Math.log(2));
                    logY = (float)(Math.log(vecY[i]) / Math.log(2));
                }
                // The locals already hold both values, so overwriting vecX[i] here cannot disturb
                // the M value computed on the next line.
                vecX[i] = (float) (0.5 * (logY + logX));
                vecY[i] = logY - logX;

                int debug = 0;
                if (Float.isNaN(vecY[i])) {
                    debug= 1;
                }
            }

        } else if (this.study.getNegativesFound() == false &&
                   this.study.getExpDataType() != Constants.RELATIVE_VALS_DATA && this.study.getDataScale() != Constants.LOG2_DATA) {
            // Log base 2
            vecX = VecCalc.logVec(vecX, 2.0);
            vecY = VecCalc.logVec(vecY, 2.0);

            // The log is taken and recorded only when the data has no flagged non-positive values,
            // is not relative values and is not already LOG2_DATA; in any other case the columns
            // are plotted as read.
            this.performedLog = true;
        }

        // The final vectors are copied into a 2 x n matrix, and getSolution passes that matrix on.
        points = new float[2][vecX.length];
        for (int i = 0; i < vecX.length; i++) {
            points[0][i] = vecX[i];
            points[1][i] = vecY[i];
        }

        return true;
    }
}
