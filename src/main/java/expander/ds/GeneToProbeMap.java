package expander.ds;

/**
 * Interface for mapping of one gene to many probes
 */
public interface GeneToProbeMap {
	
	/**
	 * Given a gene ID, this method returns
	 * the list of probes IDs for this gene
	 */
	String[] getProbeIdsForGene(String inGeneID);
	
	/**
	 * Extract gene symbol for ID; returns null if not exists.
	 */
	String getGeneSymbol(String inID);
}
