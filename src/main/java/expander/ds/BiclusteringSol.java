/*
 * Holds a biclustering result as an ordered container of Bicluster sets, along with the algorithm
 * name, its input storage and informational lines. It can re-link every bicluster after loading
 * and find which biclusters hold a given probe or condition. It writes the result as a two-section
 * tab-separated text file and projects all biclusters onto another dataset.
 */
package expander.ds;

import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;

public class BiclusteringSol extends SimpleGeneSetsContainer implements Solution,
		Refreshable {

	/**
	 * Free-form entries shown by getOpInfo and passed unchanged to projected solutions.
	 */
	private ArrayList opInfo;

	/**
	 * getStudyID reads the study name from this storage.
	 */
	private IOStorage opInput;
	
	private String algoName;

	private String key;

	public BiclusteringSol(String inName, String inAlgoName,
			ArrayList inOpInfo, IOStorage algoInput) {
		super(inName);

		opInfo = inOpInfo;

		opInput = algoInput;
		
		algoName = inAlgoName;
	}

	public String getOpInfo() {
		// With no entries the result is empty; otherwise every entry gets a leading newline, e.g.
		// ["a", "b"] gives "\na\nb".
		if (opInfo == null)
			return "";

		Object[] inputEntries = opInfo.toArray();

		String res = "";
		for (int i = 0; i < inputEntries.length; i++) {
			res += "\n" + inputEntries[i];
		}
		return res;
	}

	public boolean refreshTransientComps() {
		// Stops at the first bicluster that fails; those before it stay refreshed. Every stored
		// set is cast to Bicluster.
		int size = countSets();
		Bicluster bic_i;
		for (int i = 0; i < size; i++) {
			bic_i = getBic(i);
			if (!bic_i.refreshTransientComps())
				return false;
		}
		return true;
	}

	public void addBic(Bicluster inBic) {
		super.addSet(inBic);
	}

	public int getSize() {
		return countSets();
	}

	public Bicluster getBic(int inIndex) {
		int size = getSize();
		// Out-of-range indices give null instead of throwing.
		if (inIndex < 0 || inIndex >= size)
			return null;

		return (Bicluster) super.getSet(inIndex);

	}

	// inProbeOrCond: 1 selects by probe, 0 selects by condition
	public int[] getBicsOf(String inId, int inProbeOrCond) {
		// Any selector other than 0 or 1 matches nothing and yields an empty array; matches come
		// back in ascending index order.
		ArrayList resSets = new ArrayList();
		int bics = countSets();

		Bicluster bic_i;

		for (int i = 0; i < bics; i++) {
			bic_i = getBic(i);
			if ((inProbeOrCond == 1 && bic_i
					.containsProbe(inId))
					|| (inProbeOrCond == 0 && bic_i
							.getConditionIndex(inId) >= 0))
				resSets.add(new Integer(i));

		}
		int[] res = new int[resSets.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = ((Integer) resSets.get(i)).intValue();
		}
		return res;
	}

	/**
	 * Writes "[Bick]" followed by one "name<TAB>score" line per bicluster. Then "[Bicd]" follows
	 * with "name<TAB>1<TAB>probe" and "name<TAB>0<TAB>condition" lines. For example, B1 with score
	 * 0.5, probe P1 and condition C1 gives "B1\t0.5", "B1\t1\tP1", "B1\t0\tC1". Returns false
	 * after printing an IOException.
	 */
	public boolean writeToFile(String inFileName) {
		try {
			FileWriter out = new FileWriter(inFileName);

			out.write(BICK_TITLE + "\n");
			Bicluster bic_i;
			int numOfBics = getSize();
			for (int i = 0; i < numOfBics; i++) {
				bic_i = getBic(i);
				out.write(bic_i.getName() + "\t" + bic_i.getScore() + "\n");
			}
			out.write(BICD_TITLE + "\n");
			for (int i = 0; i < numOfBics; i++) {
				bic_i = getBic(i);
				String name = bic_i.getName();

				AbstractList bicProbeIds = bic_i.getProbeIds();
				int bicProbesCount = bic_i.sizeProbes();
				for (int j = 0; j < bicProbesCount; j++) {
					out.write(name + "\t" + 1 + "\t" + bicProbeIds.get(j).toString() + "\n");
				}

				String[] bicCondTitles = bic_i.getConditionTitles();
				for (int j = 0; j < bicCondTitles.length; j++) {
					out.write(name + "\t" + 0 + "\t" + bicCondTitles[j] + "\n");
				}
			}

			out.flush();
			out.close();

			return true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String inKey) {
		key = inKey;
	}

	public String getStudyID() {
		return opInput
				.getStrVal("study name");
	}

	public IOStorage getOpInput() {
		return opInput;
	}

	public int getType() {
		return Constants.PROBE_BICLUST_SOL;
	}

	public boolean isClustering() {
		return true;
	}

	/**
	 * The new solution shares this one's opInfo list and input storage and gets the same key.
	 */
	public BiclusteringSol getProjectedSol(PreprocGEData inData, boolean newName) {
		String solName = getName();

		if (newName)
			solName = solName + " on " + inData.getName();
		
		BiclusteringSol res = new BiclusteringSol(solName, algoName, opInfo, opInput);

		int size = countSets();
		Bicluster bic_i, projected;
		for (int i = 0; i < size; i++) {
			bic_i = getBic(i);
			projected = (Bicluster) bic_i.getProjectedClust(inData, newName);
			if (projected != null) {
				res.addBic(projected);
				// Fills the projected bicluster's probe-ID and condition-title arrays, which
				// getProjectedClust leaves unset.
				projected.updateInternalInfo();
			}
		}
		res.setKey(key);

		return res;
	}
	
	/**
	 * Section headers written by writeToFile; the first precedes the name and score lines, the
	 * second the membership lines.
	 */
	public static final String BICK_TITLE = "[Bick]";
	public static final String BICD_TITLE = "[Bicd]";
}
