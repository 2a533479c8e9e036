package expander.gui.display;

import edu.tau.compbio.gui.display.ItemMarker;
import edu.tau.compbio.gui.display.XYScatterPlot;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.PCATransform;
import expander.ds.Solution;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

/**
 * Shows PCA points as a scatter plot colored by cluster. Marking requests are passed on to that
 * plot.
 */
public class PCAView extends ProbeColoringByClustView implements ItemMarker {

	/** Plot of PCA results */
	private XYScatterPlot pcaPlot;

	/** Names of visualized points (array of probe IDs, in the same order as in the
	 * correspondent PCAtransform object */
	private String[] pointNames;


	/** Constructor supporting only simple old-style clustering results */
	public PCAView(JFrame owner, PCATransform inTransform, List<Solution> inClustSols) {
		super(owner, inClustSols);

		pointNames = inTransform.getPointNames(); /* Get array of point names */

		/* Create scatter plot visualization of PCA */
		pcaPlot = new XYScatterPlot(inTransform.getPoints(), pointNames, "", "", "", "");

		int[] scatterPos = new int[1];

		/* Add the scatter plot panel to master view */
		addView(pcaPlot, null, "PCA scatter plot", scatterPos, true);
	}

	/** Main Constructor */
	public PCAView(JFrame owner, PCATransform inTransform, List<OrderedHash<String, String>> inClustSolMaps, String[] inMapNames) {
		super(owner, inClustSolMaps, inMapNames);

		pointNames = inTransform.getPointNames(); /* Get array of point names */

		/* Create scatter plot visualization of PCA */
		pcaPlot = new XYScatterPlot(inTransform.getPoints(), pointNames, "", "", "", "");

		int[] scatterPos = new int[1];

		/* Add the scatter plot panel to master view */
		addView(pcaPlot, null, "PCA scatter plot", scatterPos, true);
	}

	/** Given cluster map (either specified or not), adjust coloring scheme of
	 * central view. Init cluster scheme using parameter-specified color array */
	protected void setCentralViewScheme(OrderedHash<String, String> inClustSolMap, Color[] inColorArr) {

		// Without a cluster map, the plot's cluster coloring is cleared and no per-probe map is
		// built.
		if (inClustSolMap == null) {
			pcaPlot.setColoringScheme(1, null);
			pcaPlot.revalidate();
			return;
		}

		/* Create a map associating probe IDs with corresponding colors */
		Hashtable colorMap = new Hashtable();

		/* Cycle over clusters, coloring probes of each cluster with their color */
		ArrayList<String> sets = inClustSolMap.getOrderedValues();
		int numOfSets = sets.size();
		for (int i=0; i<numOfSets; i++) {
			// Probes are keys of the map, so each probe belongs to exactly one cluster and gets
			// one color. Cluster i takes inColorArr[i], so the array needs at least as many
			// entries as there are clusters.
			ArrayList<String> set_i = inClustSolMap.getKeysOf(sets.get(i)); /* Get probes of i-th cluster */

			int size = set_i.size();
			for (int j=0; j<size; j++) {

				String probeID = set_i.get(j);

				colorMap.put(probeID, inColorArr[i]); /* Associate probe ID with current color */
			}
		}

		// Probes absent from the map receive no entry in colorMap.
		pcaPlot.setColoringScheme(colorMap); /* Set current (extended) coloring scheme in the view */
		pcaPlot.revalidate(); /* Update the view */
	}

	/** ItemMarker interface implementation */
	public int highlight(Set inIDStrs) {
		// Revalidated so the highlighted points are shown. Returns the plot's count of matched
		// IDs.
		int hits = pcaPlot.highlight(inIDStrs);
		pcaPlot.revalidate();
		return hits;
	}

	public void resetMarks() {
		pcaPlot.resetMarks();
	}

	public void setMarkingColor(Color inColor) {
		pcaPlot.setMarkingColor(inColor);
	}


	/** Return default color of floating blockes (as awt.Color object) */
	protected Color getDefaultColor() {
		return XYScatterPlot.DEF_COLOR;
	}

}
