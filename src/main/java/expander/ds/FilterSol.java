package expander.ds;

import edu.tau.compbio.io.IOStorage;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * Simple data structure which holds the surviving features
 * after feature selection or filtering.
 */
public class FilterSol extends GeneralSolution {
	
	private AbstractList<String> survivers;
	
	public FilterSol(int inType, String inSolName, ArrayList inOpInfo, IOStorage inInput, AbstractList<String> inSurvivers){
		super(inType,inSolName,inOpInfo,inInput);
		// Keeps the caller's list reference, so later changes to that list show through
		// getSurvivers.
		survivers = inSurvivers;
	}
	
	public AbstractList<String> getSurvivers(){	return survivers; }
	public void setSurvivers(AbstractList<String> inSurvivers){
		this.survivers = inSurvivers;
	}
}
