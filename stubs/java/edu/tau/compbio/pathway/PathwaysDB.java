// Stand-in for the maker's library class edu.tau.compbio.pathway.PathwaysDB: the members this program calls.
package edu.tau.compbio.pathway;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pathways as an annotation database whose categories are the pathways' titles.
 */
public class PathwaysDB extends SimpleAnnotationDB {

	private LinkedHashMap<String, Pathway> id2map = new LinkedHashMap<String, Pathway>();

	public PathwaysDB() {
	}

	/**
	 * Reads a pathway file of <code>gene TAB pathway</code> lines (KEGG's gene-to-pathway links,
	 * e.g. <code>hsa:7157 TAB path:hsa04110</code>, or the same plain, e.g. <code>7157 TAB
	 * WP254</code>; a prefix up to ':' is dropped from both) and the map titles file
	 * (<code>map ID TAB title</code>, the ID with or without the organism's letters, e.g.
	 * <code>04110</code> for hsa04110). A pathway without a title is named by its ID. The file
	 * holds one organism, so the organism name is not needed.
	 * @param inIdConvertor pathway-file gene ID to the analysed ID (may be null); genes it does not
	 * convert are left out
	 */
	public boolean readKEGGFormat(String inOrgName, String inMapTitlesFile, String inPathwayFile, Map<String, String> inIdConvertor) throws IOException {
		HashMap<String, String> titles = new HashMap<String, String>();
		for (String[] f : read(inMapTitlesFile))
			titles.put(f[0], f[1]);
		for (String[] f : read(inPathwayFile)) {
			String gene = f[0].substring(f[0].indexOf(':') + 1);
			String id = f[1].substring(f[1].indexOf(':') + 1);
			Pathway map = id2map.get(id);
			if (map == null) {
				String title = titles.containsKey(id) ? titles.get(id) : titles.get(id.replaceFirst("^[A-Za-z]+", ""));
				map = new Pathway(title == null ? id : title);
				id2map.put(id, map);
			}
			if (inIdConvertor != null)
				gene = inIdConvertor.get(gene);
			if (gene != null)
				add(gene, map.getTitle());
		}
		return true;
	}

	/** Map ID to pathway. */
	public Map<String, Pathway> get_id2map() {
		return id2map;
	}

	/** The lines of a two-column tab-delimited file, trimmed; other lines are skipped. */
	private static List<String[]> read(String inFileName) throws IOException {
		List<String[]> res = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new FileReader(inFileName))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				if (f.length >= 2)
					res.add(new String[]{f[0].trim(), f[1].trim()});
			}
		}
		return res;
	}
}
