/*
 * Links a study's data matrix with a list of clustering solutions computed on it; it is not itself
 * a clustering. Its study ID and info text both come from the study's name, so the study must be
 * non-null.
 */
package expander.ds;

import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

import java.util.List;

/**
 * Solution for clustered data matrix
 */
public class ClusteredMatrixSol implements Solution {
	private PreprocGEData study;

	private List<Solution> clustSols;

	private String name;

	private String key;

	public ClusteredMatrixSol(String inName, PreprocGEData inStudy) {
		study = inStudy;
		name = inName;
	}

	public int getType() {
		return Constants.CLUST_MATRIX_SOL;
	}

	public boolean isClustering() {
		return false;
	}

	public String getStudyID() {
		return study.getName();
	}

	public String getName() {
		return name;
	}

	public String getOpInfo() {
		return "Clustered data matrix of study " + getStudyID();
	}

	public IOStorage getOpInput() {
		return null;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String inKey) {
		key = inKey;
	}

	public List<Solution> getClustSols() {
		// Null until setClustSols is called.
		return clustSols;
	}

	public void setClustSols(List<Solution> list) {
		clustSols = list;
	}

	public PreprocGEData getMatrix() {
		return study;
	}
}
