// Stand-in for the maker's library class edu.tau.compbio.ds.GeneToProbesMap: the members this program calls.
package edu.tau.compbio.ds;

/**
 * A gene set backed by probes: maps each gene to the probes that measure it.
 */
public interface GeneToProbesMap extends GeneSet {

	String[] getProbeIDsForGene(String inGeneId);
}
