/*
 * Implements GeneSet as a named set of gene IDs without duplicates, filled one ID at a time
 * through addGene.
 */
package expander.ds;

import edu.tau.compbio.ds.GeneSet;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;

public class SimpleGeneGroup implements GeneSet {
    private String name;
    private HashSet<String> ids = new HashSet<String>();

    public SimpleGeneGroup(String inName) {
        name = inName;
    }

    /**
     * No symbols are stored, so the ID set also serves as the symbol list. Each call returns a new
     * list in the HashSet's unspecified order.
     */
    public AbstractList getGeneSymbols() {
        return new ArrayList<String>(ids);
    }

    public AbstractList getGeneIds() {
        return new ArrayList<String>(ids);
    }

    /**
     * Returns null for every ID because no symbol mapping is kept.
     */
    public String getGeneSymbol(String inID) {
        return null;
    }

    public int size() {
        if (ids != null) {
            return ids.size();
        }
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String inName) {
        name = inName;
    }

    public void addGene(String inID) {
        ids.add(inID);
    }
}
