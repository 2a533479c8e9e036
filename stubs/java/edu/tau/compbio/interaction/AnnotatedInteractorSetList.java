// Stand-in for the maker's library class edu.tau.compbio.interaction.AnnotatedInteractorSetList: the members this program calls.
package edu.tau.compbio.interaction;

import java.util.ArrayList;

/**
 * An indexed list of interactor sets (modules), in the order they were added.
 */
public class AnnotatedInteractorSetList<T> {

	private ArrayList<T> sets = new ArrayList<T>();

	public void add(T inSet) {
		sets.add(inSet);
	}

	public int size() {
		return sets.size();
	}

	public T getSubset(int inInd) {
		return sets.get(inInd);
	}
}
