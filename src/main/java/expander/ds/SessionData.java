/*
 * Declares the identity a session item exposes: a unique ID, a name and an org name.
 */
package expander.ds;

public interface SessionData {
    public String getUniqueID();
    public String getName();
    public String getOrgName();
}
