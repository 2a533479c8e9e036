/*
 * Carries a selected probe cluster, with its index and solution key, to listeners, along with two
 * minimum/maximum value ranges. Extra clusters can be appended after construction.
 */
package expander.events;

import expander.ds.ProbeCluster;

import java.util.ArrayList;

import javax.swing.JComponent;

public class ClusterSelectedEvent extends SetSelectedEvent {

	private ProbeCluster clust;
	/**
	 * These infinite defaults are always overwritten by the constructor, which stores each bound
	 * as given, without checking that min is at most max.
	 */
	private float maxGEInStudy = Float.NEGATIVE_INFINITY; 
	private float minGEInStudy = Float.POSITIVE_INFINITY; 
	private float maxGEForMatrixView = Float.NEGATIVE_INFINITY; 
	private float minGEForMatrixView = Float.POSITIVE_INFINITY; 
	
	/**
	 * Starts empty. Every add appends, including nulls or duplicates, and the getter returns this
	 * same list, so edits made by a receiver change the event itself.
	 */
	private ArrayList<ProbeCluster> auxilaryClusts = new ArrayList<ProbeCluster>();
	
	public ClusterSelectedEvent(JComponent inSource, ProbeCluster inClust, int inClustInd, String inSolKey, 
			float inMaxGEInStudy, float inMinGEInStudy, float inMaxGEForMatrixView, float inMinGEForMatrixView) {
		// The cluster is passed up as the event's set, so getSet and getClust return the same
		// object.
		super(inSource, inClust, inClustInd, inSolKey);
		clust = inClust;
		maxGEInStudy = inMaxGEInStudy; 		
		minGEInStudy = inMinGEInStudy;		
		maxGEForMatrixView = inMaxGEForMatrixView; 
		minGEForMatrixView = inMinGEForMatrixView; 	
	}

	public ProbeCluster getClust() {
		return clust;
	}

	public float getMaxGEForMatrixView() {
		return maxGEForMatrixView;
	}

	public float getMaxGEInStudy() {
		return maxGEInStudy;
	}

	public float getMinGEForMatrixView() {
		return minGEForMatrixView;
	}

	public float getMinGEInStudy() {
		return minGEInStudy;
	}

	public void addAuxilaryCluster(ProbeCluster inClust) {
		auxilaryClusts.add(inClust);
	}

	public ArrayList<ProbeCluster> getAuxilaryClusters() {
		return auxilaryClusts;
	}
	
	
}
