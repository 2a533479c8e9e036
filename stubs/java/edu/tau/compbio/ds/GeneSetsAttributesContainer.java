// Stand-in for the maker's library class edu.tau.compbio.ds.GeneSetsAttributesContainer: the members this program calls.
package edu.tau.compbio.ds;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Per gene set attribute values (e.g. enriched GO classes or TFs) of a group analysis.
 */
public class GeneSetsAttributesContainer {

	private String name;
	private ExperimentalDataType type;
	private Map<String, ? extends Collection<String>> setAtts;

	/**
	 * @param inName the analysis solution's name
	 * @param inType GO_FUNCTION for enriched classes, TF_BINDING for enriched TFs
	 * @param inSetAtts gene set name to its attributes
	 */
	public GeneSetsAttributesContainer(String inName, ExperimentalDataType inType, Map<String, ? extends Collection<String>> inSetAtts) {
		name = inName;
		type = inType;
		setAtts = inSetAtts;
	}

	public String getName() {
		return name;
	}

	public ExperimentalDataType getType() {
		return type;
	}

	/** The attributes of a gene set (empty if it has none). */
	public Collection<String> getSetAtts(String inSetName) {
		Collection<String> res = setAtts.get(inSetName);
		return res == null ? new LinkedHashSet<String>() : res;
	}

	/** Names of the attributes (classes / TFs) of all sets, each once, in order of first appearance. */
	public Object[] getAttNames() {
		LinkedHashSet<String> res = new LinkedHashSet<String>();
		for (Collection<String> atts : setAtts.values())
			res.addAll(atts);
		return res.toArray();
	}
}
