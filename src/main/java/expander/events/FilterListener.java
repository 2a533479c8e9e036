/*
 * Callback asked to approve filtering parameters for a gene-ID type.
 */
package expander.events;

public interface FilterListener {
	public boolean confirmFilter(Object[] params, int ganesIdType);
}
