package expander.operations;

import expander.ds.MainData;

/**
 * Abstract class used by all the subclasses that filter probes from a GE matrix
 * 
 */
public abstract class FilterOp extends StudyOp {	
		
	/** property name for list of filtered prbes */
	public static final String SURVIVERS = "Survived filter";
	
/**
 * Standard constructor: Creates empty operation for the given data
 * @param inData the study data
 */
	public FilterOp(MainData inData) {
		// Filters built this way run in the calling thread.
		super(inData, false);
	}
	
	
	/**
	 * Constructor - initializes the data of that operation
	 * @param inData the data of that operation
	 * @param inUseSepareteThread if true, the opeartion runs in separete thread
	 */

	public FilterOp(MainData inData, boolean inUseSepareteThread) {
		// Lets a subclass choose whether to run in a separate thread.
		super(inData, inUseSepareteThread);
	}
	
}
