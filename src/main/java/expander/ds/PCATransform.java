package expander.ds;

import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

/**
 * Scatter-plot solution holding PCA results.
 */
public class PCATransform extends ScatterPlotSol{

	/**
	 * if false then the input of the PCA was a matrix with rows=probes and columns=conditions
	 * if true then rows=conditions and columns=probes
	 */
	private boolean invertedData=false; 
	
	public PCATransform(String inName,float[][] inPoints,String[] inPointNames, IOStorage input){
		super(inName,null,input,inPointNames,inPoints);
		// Sets the type after the super call, replacing whatever the superclass assigned.
		type = Constants.PCA_SOL;
	}
	
	/**
	 * Returns "PCA", or "PCA on conditions" when the input was transposed.
	 */
	public String getOpInfo()
	{
		String res = "PCA";
		if (invertedData)
			res+=" on conditions";
		return res;
	}

	public boolean isDataInverted() {
		return invertedData;
	}

	public void setDataInverted(boolean invertedData) {
		this.invertedData = invertedData;
	}
	
	
	
}
