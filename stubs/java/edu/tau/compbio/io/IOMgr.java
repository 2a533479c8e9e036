// Stand-in for the maker's library class edu.tau.compbio.io.IOMgr: the members this program calls.
package edu.tau.compbio.io;

import java.util.HashMap;
import java.util.Map;

/**
 * The input store of an algorithm: declared parameters with type, range and required flag. A
 * value is stored only when its parameter is declared and the value has the parameter's type
 * and range (null removes the value); the getters give the stored objects themselves.
 */
public class IOMgr implements IOStorage {

	private enum Kind { STRING, INTEGER, FLOAT, BOOLEAN, ARRAY, MAP, GENERAL }

	/** A declared parameter. */
	private static class Param {
		Kind kind;
		double min;
		double max;
		boolean required;

		Param(Kind inKind, double inMin, double inMax, boolean inRequired) {
			kind = inKind;
			min = inMin;
			max = inMax;
			required = inRequired;
		}
	}

	private HashMap<String, Param> params = new HashMap<String, Param>();
	private HashMap<String, Object> vals = new HashMap<String, Object>();

	public IOMgr() {
	}

	/** A string parameter of length minLen..maxLen (-1: no limit). */
	public void setStringParam(String inName, int inMinLen, int inMaxLen, boolean inRequired) {
		params.put(inName, new Param(Kind.STRING, inMinLen, inMaxLen, inRequired));
	}

	public void setIntegerParam(String inName, int inMin, int inMax, boolean inRequired) {
		params.put(inName, new Param(Kind.INTEGER, inMin, inMax, inRequired));
	}

	public void setFloatParam(String inName, float inMin, float inMax, boolean inRequired) {
		params.put(inName, new Param(Kind.FLOAT, inMin, inMax, inRequired));
	}

	public void setBooleanParam(String inName, boolean inRequired) {
		params.put(inName, new Param(Kind.BOOLEAN, 0, 0, inRequired));
	}

	/** An array parameter of length minLen..maxLen (-1: no limit). */
	public void setArrParam(String inName, int inMinLen, int inMaxLen, boolean inRequired) {
		params.put(inName, new Param(Kind.ARRAY, inMinLen, inMaxLen, inRequired));
	}

	public void setMapParam(String inName, boolean inRequired) {
		params.put(inName, new Param(Kind.MAP, 0, 0, inRequired));
	}

	/** A parameter of any type. */
	public void setGeneralParam(String inName, boolean inRequired) {
		params.put(inName, new Param(Kind.GENERAL, 0, 0, inRequired));
	}

	/** True if every required parameter has a value. */
	public boolean isInputReady() {
		for (Map.Entry<String, Param> e : params.entrySet())
			if (e.getValue().required && !vals.containsKey(e.getKey()))
				return false;
		return true;
	}

	public boolean setParamVal(String inName, Object inVal) {
		Param p = params.get(inName);
		if (p == null)
			return false;
		if (inVal == null) {
			vals.remove(inName);
			return true;
		}
		boolean ok;
		switch (p.kind) {
		case STRING:
			ok = inVal instanceof String && inRange(((String) inVal).length(), p);
			break;
		case INTEGER:
			ok = inVal instanceof Integer && inRange((Integer) inVal, p);
			break;
		case FLOAT:
			ok = inVal instanceof Float && inRange((Float) inVal, p);
			break;
		case BOOLEAN:
			ok = inVal instanceof Boolean;
			break;
		case ARRAY:
			ok = inVal instanceof Object[] && inRange(((Object[]) inVal).length, p);
			break;
		case MAP:
			ok = inVal instanceof Map;
			break;
		default:
			ok = true;
		}
		if (ok)
			vals.put(inName, inVal);
		return ok;
	}

	public boolean containsField(String inName) {
		return vals.containsKey(inName);
	}

	public Object getVal(String inName) {
		return vals.get(inName);
	}

	public Integer getIntVal(String inName) {
		return (Integer) vals.get(inName);
	}

	public Float getFloatVal(String inName) {
		return (Float) vals.get(inName);
	}

	public String getStrVal(String inName) {
		return (String) vals.get(inName);
	}

	public Boolean getBoolVal(String inName) {
		return (Boolean) vals.get(inName);
	}

	public Object[] getArrVal(String inName) {
		return (Object[]) vals.get(inName);
	}

	public Map getMapVal(String inName) {
		return (Map) vals.get(inName);
	}

	/** min..max, where a negative bound of a length is no limit. */
	private static boolean inRange(double inVal, Param inParam) {
		boolean lengths = inParam.kind == Kind.STRING || inParam.kind == Kind.ARRAY;
		return (lengths && inParam.min < 0 || inVal >= inParam.min) && (lengths && inParam.max < 0 || inVal <= inParam.max);
	}
}
