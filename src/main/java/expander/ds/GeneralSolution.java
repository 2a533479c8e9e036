package expander.ds;

import edu.tau.compbio.ds.ChangeReportingData;
import edu.tau.compbio.io.IOStorage;

import java.util.ArrayList;

/**
 * Data structure containing the result of an operation
 * within the Exapnder.
 */
public class GeneralSolution extends ChangeReportingData implements Solution{

	protected ArrayList opInfo;
	protected int type = 0;
	private String solName; 
	protected IOStorage opInput; // What input produced this output.
	
	/**
	 * A key used to identifying the solution.
	 */
	private String key;
	
	/**
	 * The type, name, info list and input are stored as given, without checks.
	 */
	public GeneralSolution(int inType, String inSolName, ArrayList inOpInfo, IOStorage inInput){
		
		type = inType;
		solName = inSolName;
		opInfo = inOpInfo;
		opInput = inInput;
	}

	// Getters & setters
	public int getType() {		return type;	}

	public boolean isClustering() {
		return false;
	}

	public String getName() {	return solName;}
	
	/**
	 * Each entry goes on its own line, preceded by a newline; a null list gives an empty string.
	 */
	public String getOpInfo() {
		if (opInfo == null)
			return "";
		
		Object[] inputEntries = opInfo.toArray();
		
		String res = "";
		for (int i = 0; i < inputEntries.length; ++i)
			res += "\n"+ inputEntries[i];
		
		return res;
	}
	
	public String getStudyID() {
		// Reads the "study name" setting, so opInput must not be null here.
		return opInput.getStrVal("study name");
	}

	public IOStorage getOpInput() {	return opInput;}

	public String getKey() {		return key;	}

	public void setKey(String inKey) {
		key = inKey;
	}
	
	
	/**
	 * A function used to set operation information, (name, operation input parameters, etc.).
	 */
	public void setOpInfo(ArrayList opInfo) {
		this.opInfo = opInfo;
	}
	
	/**
	 * Attaches a user name to this solution.
	 * Note: this is very different from key, which
	 * is a unique identifier.
	 */
	public void setSolName(String solName) {
		this.solName = solName;
	}

	/**
	 * A function used to set the type of data (e.g. clustering result, normalization result, etc.) of this object.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String toString(){		return getName(); }
}
