// Stand-in for the maker's library class edu.tau.compbio.util.GeneSetsReader: the members this program calls.
package edu.tau.compbio.util;

import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.GeneList;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.SimpleGeneSet;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 * Reads a gene-sets file: one gene a line, <code>geneId TAB setName [TAB symbol]</code>, no header.
 * Sets are added to the target in the order they first appear; every gene is added to the gene
 * universe, whose symbol is shown where the line gives none. With an ID conversion map, the file's
 * IDs are replaced by their mapped IDs and lines whose ID has no mapping are left out.
 */
public class GeneSetsReader {

	private String delimiter = "\t";
	private boolean success = false;
	private String msg = "";
	private boolean symbols = false;
	private Map<String, String> convMap = null;

	public GeneSetsReader() {
	}

	public void setDelimiter(String inDelimiter) {
		delimiter = inDelimiter;
	}

	/** Gene IDs of the file to the IDs used. */
	public void setIdConversionMap(Map<String, String> inConvMap) {
		convMap = inConvMap;
	}

	public void parseSetsFile(String inPath, GeneSetsContainer inTarget, GeneList inUniv) {
		success = false;
		symbols = false;
		msg = "";
		int lineNum = 0;
		try (BufferedReader in = new BufferedReader(new FileReader(inPath))) {
			String line;
			while ((line = in.readLine()) != null) {
				lineNum++;
				if (line.trim().length() == 0)
					continue;
				String[] fields = StringOps.split(line, delimiter);
				if (fields.length < 2 || fields[0].trim().length() == 0) {
					msg = "Line " + lineNum + " has no gene ID and set name";
					return;
				}
				String id = fields[0].trim();
				if (convMap != null && (id = convMap.get(id)) == null)
					continue;
				String setName = fields[1].trim();
				String symbol = fields.length > 2 && fields[2].trim().length() > 0 ? fields[2].trim() : null;
				symbols |= symbol != null;
				GeneData gene = inUniv == null ? null : inUniv.get(id);
				if (gene == null) {
					gene = new GeneData(id, symbol);
					if (inUniv != null)
						inUniv.add(gene);
				}
				SimpleGeneSet set = (SimpleGeneSet) inTarget.getSet(setName);
				if (set == null) {
					set = new SimpleGeneSet(setName);
					inTarget.addSet(set);
				}
				set.addGene(gene, symbol);
			}
			success = true;
		}
		catch (IOException e) {
			msg = e.getMessage();
		}
	}

	public boolean getSuccess() {
		return success;
	}

	/** What went wrong in the last read. */
	public String getMsg() {
		return msg;
	}

	/** Whether the file had a symbol column. */
	public boolean hasSymbols() {
		return symbols;
	}
}
