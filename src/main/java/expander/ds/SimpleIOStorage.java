/*
 * Keeps operation parameters in a HashMap keyed by name and serves them through IOStorage's typed
 * getters. Each getter casts whatever object was stored under the name. setParamVal overwrites any
 * earlier value and always reports success.
 */
package expander.ds;

import edu.tau.compbio.io.IOStorage;

import java.util.HashMap;
import java.util.Map;

public class SimpleIOStorage implements IOStorage {
    private HashMap<String, Object> data = new HashMap<String, Object>();

    public boolean setParamVal(String inName, Object inVal) {
        data.put(inName, inVal);
        return true;
    }

    public boolean containsField(String inName) {
        return data.keySet().contains(inName);
    }

    public Object getVal(String inName) {
        return data.get(inName);
    }

    /**
     * The typed getters return null for an absent name. They throw ClassCastException when the
     * stored object has another type, for example a Float read through getIntVal.
     */
    public Integer getIntVal(String inName) {
        return (Integer) data.get(inName);
    }

    public Map getMapVal(String inName) {
        return (Map) data.get(inName);
    }

    public Float getFloatVal(String inName) {
        return (Float) data.get(inName);
    }

    public Double getDoubleVal(String inName) {
        return (Double) data.get(inName);
    }

    public String getStrVal(String inName) {
        return (String) data.get(inName);
    }

    public Object[] getArrVal(String inName) {
        return null;
    }

    public Boolean getBoolVal(String inName) {
        return (Boolean) data.get(inName);
    }

    public String[] getEntryNames() {
        // Sizing the array to the map lets toArray fill it in place. Names come out in HashMap
        // order.
        String[] res = new String[data.size()];
        return data.keySet().toArray(res);
    }

    public IOStorage getCopy() {
        return null;
    }
}
