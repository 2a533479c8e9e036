/*
 * Stores a scatter-plot solution as a float matrix of points plus their names, tagged with the
 * data-scatter type constant. The arrays are kept and returned by reference, so callers share
 * them. The logged flag starts false and changes only through setLogged.
 */
package expander.ds;

import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

import java.util.ArrayList;

public class ScatterPlotSol extends GeneralSolution {
    private float[][] points;
    private String[] pointNames;
    private boolean logged = false;

    public ScatterPlotSol(String inSolName, ArrayList inOpInfo, IOStorage inInput, String[] inPointNames, float[][] inPoints) {
        super(Constants.DATA_SCATTER_SOL, inSolName, inOpInfo, inInput);
        points = inPoints;
        pointNames = inPointNames;
    }

    public String[] getPointNames() {
        return pointNames;
    }

    public float[][] getPoints() {
        return points;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean b) {
        logged = b;
    }
}
