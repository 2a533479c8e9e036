/*
 * Holds one supervised clustering definition: a name, an up value, a down value, and the condition
 * titles placed in the up, down and steady groups.
 */
package expander.ds;

import java.util.ArrayList;

public class SupervisedClustDefs {
    public String name;
    public float upVal;
    public float downVal;
    public ArrayList<String> upConds = new ArrayList<String>();
    public ArrayList<String> downConds = new ArrayList<String>();
    public ArrayList<String> steadyConds = new ArrayList<String>();

    public SupervisedClustDefs(){}

    /**
     * The copy gets new lists, so editing them leaves the source's lists unchanged, but the
     * strings inside are shared.
     */
    public SupervisedClustDefs(SupervisedClustDefs inDefs){
        name = inDefs.name;
        upVal = inDefs.upVal;
        downVal = inDefs.downVal;
        upConds.addAll(inDefs.upConds);
        downConds.addAll(inDefs.downConds);
        steadyConds.addAll(inDefs.steadyConds);
    }

    /**
     * Only the name is used as display text, so this returns null until the name is set.
     */
    public String toString() {
        return name;
    }
}
