package expander.gui.display;

import edu.tau.compbio.gui.display.XYScatterPlot;
import edu.tau.compbio.io.IOStorage;

import expander.ds.ScatterPlotSol;

import java.awt.Color;

/**
 * This class is responsible for displaying scatter plot view. The view is shown
 * as 2D scatter (X vs. Y), or as M vs. A plot when this is requested by the
 * operation input.
 */

public class ScatterPlotView extends XYScatterPlot{
	
	
	/**
	 * constructor 
	 * @param inPlotData - data of scatter plot
	 */
	public ScatterPlotView(ScatterPlotSol inPlotData){
		super(inPlotData.getPoints(), inPlotData.getPointNames(),"","", "", ""); 
		IOStorage input = inPlotData.getOpInput();
		// These keys must match the operation input names exactly.
		boolean isM_vs_A = input.getBoolVal("Show M vs. A Plot");
		String xCondName = input.getStrVal("Reference condition title");
		String yCondName = input.getStrVal("Test condition title");
		
		
		// set plot and axes titles
		String title = "Data Scatter plot of " + xCondName + " vs. " + yCondName;
		String xAxisTitle = xCondName;
		String yAxisTitle = yCondName;
		
    	// The log2 prefix is applied first, so an M vs. A plot replaces these axis titles anyway.
    	if(inPlotData.isLogged()){
    		xAxisTitle = "log2 " + xAxisTitle;
    		yAxisTitle = "log2 " + yAxisTitle;
    		setYAxisTitleVert(true);
    	}

		if(isM_vs_A){			
			xAxisTitle = "Average log intensities";
			yAxisTitle = "Log intensity difference";			
			title = " M vs. A plot of " + xCondName + " and " + yCondName;
			setYAxisTitleVert(true);

		} else { // regular plot
			// add reference lines
			addLine(1.0f, 0.0f, Color.black);
			addLine(1.0f, 1.0f, Color.black);		
			addLine(1.0f, -1.0f, Color.black);	
		}
		// set axes titles and heading
		setAxisTitles(xAxisTitle, yAxisTitle);
    	setHeadingTxt(title);								
    	
	}

}
