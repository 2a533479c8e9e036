/*
 * Gathers box-plot boxes in insertion order under a general solution, passing the fixed code 47 to
 * the superclass.
 */
package expander.ds;

import edu.tau.compbio.io.IOStorage;

import java.util.ArrayList;

public class BoxPlotSol extends GeneralSolution {

	private ArrayList<BoxPlotData> boxPlots = new ArrayList<BoxPlotData>();

	public BoxPlotSol(String inSolName, ArrayList inOpInfo, IOStorage inInput) {
		super(47, inSolName, inOpInfo, inInput);
	}

	public void addBox(BoxPlotData inBox) {
		boxPlots.add(inBox);
	}

	/**
	 * Returns the live list, so callers' changes show up here.
	 */
	public ArrayList<BoxPlotData> getBoxData() {
		return boxPlots;
	}

}
