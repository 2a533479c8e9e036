// Stand-in for the maker's library class edu.tau.compbio.interaction.AnnotatedInteractorSet: the members this program calls.
package edu.tau.compbio.interaction;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A network module: a set of interactors (genes, by ID), back nodes included.
 */
public class AnnotatedInteractorSet {

	private ArrayList<String> geneIds;

	public AnnotatedInteractorSet(Collection<String> inGeneIds) {
		geneIds = new ArrayList<String>(inGeneIds);
	}

	public int size() {
		return geneIds.size();
	}

	public AbstractList<String> getGeneIds() {
		return geneIds;
	}
}
