// Stand-in for the maker's library class edu.tau.compbio.io.IOStorage: the members this program calls.
package edu.tau.compbio.io;

import java.util.Map;

/**
 * A store of named parameter values.
 */
public interface IOStorage {

	/** @return false if the value is rejected */
	boolean setParamVal(String inName, Object inVal);

	/** True if a value is stored under the name. */
	boolean containsField(String inName);

	Object getVal(String inName);

	Integer getIntVal(String inName);

	Float getFloatVal(String inName);

	String getStrVal(String inName);

	Boolean getBoolVal(String inName);

	/** The stored array itself. */
	Object[] getArrVal(String inName);

	Map getMapVal(String inName);
}
