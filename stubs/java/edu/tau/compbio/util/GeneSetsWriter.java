// Stand-in for the maker's library class edu.tau.compbio.util.GeneSetsWriter: the members this program calls.
package edu.tau.compbio.util;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.GeneToProbesMap;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes gene sets in the gene-sets file format: <code>geneId TAB setName [TAB symbol]</code>
 * (the symbol where known), or probe IDs of sets that map genes to probes.
 */
public class GeneSetsWriter {

	public GeneSetsWriter() {
	}

	/** @param inGeneIds write gene IDs (not probe IDs) */
	public boolean writeSets(String inFileName, GeneSetsContainer inSets, boolean inGeneIds) {
		try (Writer out = new FileWriter(inFileName)) {
			for (int i = 0; i < inSets.countSets(); i++)
				write(out, inSets.getSet(i), inGeneIds);
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/** Writes one set (given by its index as text), by gene ID. */
	public boolean writeSet(String inFileName, GeneSetsContainer inSets, String inSetInd, boolean inAppend) {
		try (Writer out = new FileWriter(inFileName, inAppend)) {
			write(out, inSets.getSet(Integer.parseInt(inSetInd.trim())), true);
			return true;
		}
		catch (IOException | RuntimeException e) {
			return false;
		}
	}

	private void write(Writer inOut, GeneSet inSet, boolean inGeneIds) throws IOException {
		for (String id : inSet.getGeneIds()) {
			if (!inGeneIds && inSet instanceof GeneToProbesMap) {
				for (String probe : ((GeneToProbesMap) inSet).getProbeIDsForGene(id))
					inOut.write(probe + "\t" + inSet.getName() + "\n");
				continue;
			}
			String symbol = inSet.getGeneSymbol(id);
			inOut.write(id + "\t" + inSet.getName() + (symbol == null ? "" : "\t" + symbol) + "\n");
		}
	}
}
