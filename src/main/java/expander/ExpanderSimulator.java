/*
 * Reads a gene sets file and opens its sets in SPIKE, either as a protein set or as enriched maps,
 * depending on the first argument.
 */
package expander;

import edu.tau.compbio.ds.GeneList;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.util.GeneSetsReader;

import il.ac.tau.med.spike.Application;

public class ExpanderSimulator {

	public static void main(String[] args) {
		
		// check input parameters
		if (args.length < 2) {
			System.out.print("Expecting 2 parameters: " +
			"<spike util> < file path>\n"+
			" Note: in <spike util> - put 0 for openProteinSet or 1 for openEnrichedMaps\n"
					);
			return;
		}
		String filePath = args[1];
		int spikeUtil;

		try {
			// Any number other than 0, including negatives, leads to openEnrichedMaps.
			spikeUtil = Integer.parseInt(args[0]);
		}
		catch (NumberFormatException nfe) {
			System.out.print("Illegal value in parameter #1: " +
					"<spike util>  " +
					"put 0 for openProteinSet or 1 for openEnrichedMaps\n"
					);
			return;
		}
		
		// read genes sets into specified container
		
		SimpleGeneSetsContainer geneSets = new SimpleGeneSetsContainer("Gene sets for SPIKE");
		 GeneSetsReader reader = new GeneSetsReader();
		 GeneList geneUniv = new GeneList();
		// parseSetsFile fills both geneSets and the gene universe. It reports success through
		// getSuccess rather than through a return value.
		reader.parseSetsFile(filePath, geneSets, geneUniv);
		 if (!reader.getSuccess()) {
    	    	System.out.print("Failed reading file " + filePath);
    	    	return;
		 }
		
		//Send to SPIKE
		if(spikeUtil == 0) {
			Application.openProteinSet(geneSets);
		}
		else {
			Application.openEnrichedMaps(geneSets);
		}

	}
}
