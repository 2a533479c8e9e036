/*
 * Adds to the set-selection event the chosen probe cluster, two expression ranges (one for the
 * whole study, one for the matrix view) and a list of extra clusters that a sender can fill after
 * construction.
 */
package expander.gui.events;

import expander.ds.ProbeCluster;

import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Conveys what is the last event selected, and whats the color range 
 * currently selected by the user. 
 *
 */
public class ClusterSelectedEvent extends SetSelectedEvent {	

	private ProbeCluster clust;
	/**
	 * Each min/max pair starts at the infinities of an empty range, but the only constructor
	 * always overwrites all four.
	 */
	private float maxGEInStudy = Float.NEGATIVE_INFINITY;
	private float minGEInStudy = Float.POSITIVE_INFINITY;
	private float maxGEForMatrixView = Float.NEGATIVE_INFINITY;
	private float minGEForMatrixView = Float.POSITIVE_INFINITY;
	/**
	 * Starts empty; getAuxilaryClusters returns this same list object, so callers can also change
	 * its contents directly.
	 */
	private ArrayList<ProbeCluster> auxilaryClusts = new ArrayList();
	
	public	ClusterSelectedEvent(JComponent inSource, 
		ProbeCluster inClust, int inClustInd, String inSolKey,
		float inMaxGEInStudy, float inMinGEInStudy, 
		float inMaxGEForMatrixView, float inMinGEForMatrixView) {
		// The cluster is passed to the superclass as its set, so getSet and getClust return the
		// same object.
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
