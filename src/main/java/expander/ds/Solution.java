/*
 * Declares what every analysis result exposes: its type code, study, name, operation info and
 * input parameters, plus a key that can be set.
 */
package expander.ds;

import edu.tau.compbio.io.IOStorage;

public interface Solution {
    public int getType();

    public boolean isClustering();

    public String getStudyID();

    public String getName();

    public String getOpInfo();

    public IOStorage getOpInput();

    public String getKey();

    public void setKey(String key);
}
