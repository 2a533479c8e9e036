// Stand-in for the maker's library class edu.tau.compbio.ds.ProbeList: the members this program calls.
package edu.tau.compbio.ds;

import edu.tau.compbio.expression.exceptions.IncompatibleElementException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The probes of a study (unique IDs, in insertion order) with their genes.
 */
public class ProbeList {

	private ArrayList<ProbeData> probes = new ArrayList<ProbeData>();
	private transient HashMap<String, ProbeData> byId;

	public ProbeList() {
	}

	/** @throws IncompatibleElementException for a null probe or an ID already in the list */
	public void add(ProbeData inProbe) throws IncompatibleElementException {
		if (inProbe == null || containsID(inProbe.getID()))
			throw new IncompatibleElementException("Probe missing or already listed: " + (inProbe == null ? null : inProbe.getID()));
		probes.add(inProbe);
		byId.put(inProbe.getID(), inProbe);
	}

	/** The probe with the ID, or null. */
	public ProbeData get(String inProbeId) {
		return index().get(inProbeId);
	}

	public ProbeData get(int inInd) {
		return probes.get(inInd);
	}

	public int size() {
		return probes.size();
	}

	public void clear() {
		probes.clear();
		index().clear();
	}

	public boolean containsID(String inProbeId) {
		return index().containsKey(inProbeId);
	}

	public String[] getIdStrings() {
		String[] res = new String[probes.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = probes.get(i).getID();
		return res;
	}

	/** The distinct genes of the probes, in probe order. */
	public GeneList getGeneSet() {
		GeneList res = new GeneList();
		for (ProbeData probe : probes)
			if (probe.getGeneInfo() != null)
				res.add(probe.getGeneInfo());
		return res;
	}

	/** The gene of the probe, or null. */
	public GeneData getProbeGene(String inProbeId) {
		ProbeData probe = get(inProbeId);
		return probe == null ? null : probe.getGeneInfo();
	}

	/** The probes of the given gene, in list order. */
	public ProbeList getGeneProbes(String inGeneId) {
		ProbeList res = new ProbeList();
		for (ProbeData probe : probes)
			if (probe.getGeneInfo() != null && probe.getGeneInfo().getID() != null && probe.getGeneInfo().getID().equals(inGeneId))
				res.addUnique(probe);
		return res;
	}

	/** A new list holding the same probe objects. */
	public ProbeList getCopy() {
		ProbeList res = new ProbeList();
		for (ProbeData probe : probes)
			res.addUnique(probe);
		return res;
	}

	/** Rebuilds the ID table after a session load. */
	public void refreshTransientComps() {
		byId = null;
		index();
	}

	private void addUnique(ProbeData inProbe) {
		probes.add(inProbe);
		index().put(inProbe.getID(), inProbe);
	}

	private HashMap<String, ProbeData> index() {
		if (byId == null) {
			byId = new HashMap<String, ProbeData>();
			for (ProbeData probe : probes)
				byId.put(probe.getID(), probe);
		}
		return byId;
	}
}
