package expander.operations;

import edu.tau.compbio.expression.ds.FloatMatrix;

import expander.ds.FlooringSol;
import expander.ds.MainData;

import java.util.ArrayList;

/**
 * The operation for replacing small GE data values with a single minimal value ("flooring").
 *
 */
public class FlooringOp extends StudyOp {
	
	/** Floor value input identifier */
	public static final String FLOOR_VAL_INPUT = "Floor value";
	/** the minimal value; smaller values are replaced by it */
	private float floorVal;
	
	
	/**
	 * Standard constructor - creates an empty operation containing the given data
	 * @param inData the data
	 */
	public FlooringOp(MainData inData) {
		super(inData, true);
	}


	/**
	 * Defines the input fields of that operation
	 * @see edu.tau.compbio.input.Input
	 */
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		// The floor is required and may be any float, including infinities.
		input.setFloatParam(FLOOR_VAL_INPUT, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, true);
	}

/**
 * Extracts the input data and initializes the operation fields according to that data 
 */
	protected boolean extractInput() {
		if (!super.extractInput())
			return false;
		
		floorVal = input.getFloatVal(FLOOR_VAL_INPUT);		
		return true;		
	}


	/**
	 * The method replaces the small GE values, i.e. values which smaller than the given threshold.
	 * @return true if the flooring succeeded
	 */
	public boolean doYourThing() {
		
		int rows = study.sizeProbes();
		int cols = study.sizeConditions();
		
		int flooredCount = 0;
		
		// Results go into a new matrix; the study data is not changed here.
		FloatMatrix resMatrix = new FloatMatrix(rows,cols);
		
		try {
			for(int i=0; i<rows; i++) {
				float[] row_i = study.getDataRow(i);
				
				for(int j=0; j<cols; j++) {
					float val_ij = row_i[j];
					// Only values strictly below the floor are replaced and counted. Values equal
					// to it and NaN are copied unchanged.
					if (val_ij<floorVal) {
						val_ij=floorVal;
						flooredCount++;
					}
					resMatrix.setValue(val_ij, i, j);
				}
			}
		}
		catch(Exception e) {			
			e.printStackTrace();
			errMsg=e.getMessage();
			return false;
		}
		
			
		// The report extends the base operation's info with the floor value.
		ArrayList<String> opInfo = super.getInfo();		
		opInfo.add("Floor value:\t"+floorVal);		

		sol = new FlooringSol(opInfo, input, flooredCount, resMatrix);
					
		return true;		
	}

	/**
	 * Gets the name of that operation
	 * @return the operation name
	 */
	public String getName() {
		return "Flooring";
	}


}
