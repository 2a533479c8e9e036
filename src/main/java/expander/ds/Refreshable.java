/*
 * Marks objects that can rebuild their transient components, reporting the outcome as a boolean.
 */
package expander.ds;

public interface Refreshable {
    boolean refreshTransientComps();
}
