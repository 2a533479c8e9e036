// Stand-in for the maker's library class edu.tau.compbio.ds.GeneSet: the members this program calls.
package edu.tau.compbio.ds;

import java.util.AbstractList;

/**
 * A named set of genes, each with an ID and, where known, a symbol.
 */
public interface GeneSet {

	public String getName();

	public void setName(String inName);

	public int size();

	public AbstractList<String> getGeneIds();

	public AbstractList<String> getGeneSymbols();

	public String getGeneSymbol(String inGeneId);
}
