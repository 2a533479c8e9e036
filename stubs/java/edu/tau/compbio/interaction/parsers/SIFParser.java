// Stand-in for the maker's library class edu.tau.compbio.interaction.parsers.SIFParser: the members this program calls.
package edu.tau.compbio.interaction.parsers;

import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.InteractionType;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.OutputUtilities.CompressionType;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads a SIF network file: <code>node1 relation node2 [node3 ...]</code> a line (tab-delimited,
 * or whitespace-delimited when the line has no tab), a single node on a line standing alone.
 * Relations: pp protein-protein, pd protein-DNA, ar adjacent reaction, gl synthetic lethal,
 * gs synthetic sick, anything else unclassified.
 */
public class SIFParser {

	public SIFParser() {
	}

	/** @param inSource the source recorded with each interaction (may be null) */
	public void parseInteractionFile(String inFileName, CompressionType inCompression, InteractionMap inMap, String inSource) throws IOException {
		try (BufferedReader in = OutputUtilities.openReader(inFileName, inCompression)) {
			String line;
			int lineNum = 0;
			while ((line = in.readLine()) != null) {
				lineNum++;
				if (line.trim().length() == 0)
					continue;
				String[] f = line.indexOf('\t') >= 0 ? line.trim().split("\t") : line.trim().split("\\s+");
				if (f.length == 1)
					inMap.addInteractor(f[0].trim());
				else if (f.length == 2)
					throw new IOException("Line " + lineNum + " of " + inFileName + " has a relation but no second node");
				for (int i = 2; i < f.length; i++)
					inMap.addInteraction(f[0].trim(), f[i].trim(), typeOf(f[1].trim()), inSource);
			}
		}
	}

	private static InteractionType typeOf(String inRel) {
		switch (inRel.toLowerCase()) {
		case "pp":
			return InteractionType.PROTEIN_PROTEIN;
		case "pd":
			return InteractionType.PROTEIN_DNA;
		case "ar":
			return InteractionType.ADJACENT_REACTION;
		case "gl":
			return InteractionType.GENETIC_LETHAL;
		case "gs":
			return InteractionType.GENETIC_SICK;
		default:
			return InteractionType.UNKNOWN;
		}
	}
}
