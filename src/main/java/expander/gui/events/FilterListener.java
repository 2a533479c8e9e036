package expander.gui.events;

/**
 * Listener that is used to validate (from outside of the calling class) whether
 * the filtering job has finished sucessfully (not) 
 */
public interface FilterListener {
	/**
	 * Returns whether the filter result, with numKept instances kept, is accepted.
	 */
	public boolean confirmFilter(Object[] chosenInstances, int numKept);
}
