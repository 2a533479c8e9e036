// Stand-in for the maker's library class edu.tau.compbio.io.GeneSetsReader: the members this program calls.
package edu.tau.compbio.io;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads gene sets (with their URLs) for GSEA from a file or a gene-sets container. A file is in
 * .gmt form, one set a line: <code>setName TAB url TAB geneId TAB geneId ...</code>; in reverse
 * order it is a gene-sets file, one gene a line: <code>geneId TAB setName [TAB symbol]</code>
 * (sets without URL). Blank lines and lines starting with '#' are skipped. With conversion, IDs
 * are mapped through the conversion file (<code>fromId TAB toId</code>) and unmapped IDs dropped.
 */
public class GeneSetsReader {

	private String convFile;
	private boolean toConvert;
	private Hashtable<String, String> convMap = new Hashtable<String, String>();
	private ArrayList<Set<String>> sets = new ArrayList<Set<String>>();
	private ArrayList<String> urls = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();

	/** @param inConvFile ID conversion file; @param inToConvert whether to convert */
	public GeneSetsReader(String inConvFile, boolean inToConvert) {
		convFile = inConvFile;
		toConvert = inToConvert;
	}

	/** Reads the ID conversion file. */
	public void buildConvertMap() throws IOException {
		if (!new MapFileReader().readMapFile(convFile, convMap, null))
			throw new IOException("Failed reading " + convFile);
	}

	/** @param inReverseOrder whether the file lists the set name after its genes */
	public void parseGeneSet(String inFileName, boolean inReverseOrder) throws IOException {
		try (BufferedReader in = new BufferedReader(new FileReader(inFileName))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] cols = line.split("\t");
				if (cols.length < 2)
					throw new IOException(inFileName + ": too few columns in line: " + line);
				if (inReverseOrder)
					add(cols[1].trim(), null, cols[0]);
				else {
					for (int i = 2; i < cols.length; i++)
						add(cols[0].trim(), cols[1].trim(), cols[i]);
				}
			}
		}
	}

	public void extractGeneSetsFromSetsContainer(GeneSetsContainer inSets) {
		for (int i = 0; i < inSets.countSets(); i++) {
			GeneSet set = inSets.getSet(i);
			for (String id : set.getGeneIds())
				add(set.getName(), null, id);
		}
	}

	/** The sets' gene IDs, in the order the sets first appear. */
	public ArrayList<Set<String>> getAllSets() {
		return sets;
	}

	/** Each set's URL (null where none). */
	public ArrayList<String> getUrls() {
		return urls;
	}

	public ArrayList<String> getSetNames() {
		return names;
	}

	private void add(String inSetName, String inUrl, String inGeneId) {
		String id = toConvert ? convMap.get(inGeneId.trim()) : inGeneId.trim();
		int ind = names.indexOf(inSetName);
		if (ind < 0) {
			names.add(inSetName);
			urls.add(inUrl);
			sets.add(new LinkedHashSet<String>());
			ind = names.size() - 1;
		}
		if (id != null && id.length() > 0)
			sets.get(ind).add(id);
	}
}
