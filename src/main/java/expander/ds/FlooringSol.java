package expander.ds;

import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

import java.util.ArrayList;

/**
 * A data structure holding the output data from a Flooring operation.
 */
public class FlooringSol extends NormalizationSol {
	
	private int numOfFloored = 0;
	
	public FlooringSol(ArrayList inOpInfo, IOStorage inInput, int inFlooredCount, FloatMatrix inResMatrix){
		
		// The type is always 34 for this class.
		super(Constants.FLOORING_SOL, "Flooring", inOpInfo, inInput, inResMatrix);
		// Number of floored values, as counted by the caller.
		numOfFloored = inFlooredCount;
		
	}

	// Getters & setters
	
	/**
	 * @return the numOfFloored
	 */
	public int getNumOfFloored() {
		return numOfFloored;
	}

	
}
