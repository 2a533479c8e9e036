package expander.gui.display;

import edu.tau.compbio.gui.display.ComplexedTextPanel;
import edu.tau.compbio.gui.display.TextPanel;
import edu.tau.compbio.util.StringOps;

import expander.ds.ClusteringSol;
import expander.ds.NetworkClustSol;
import expander.ds.PreprocGEData;
import expander.ds.ProbeCluster;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JFrame;

/** Displays network-based clustering solution */
public class NetworkClustSolView extends ClustSolView {

	public NetworkClustSolView(JFrame inOwner, NetworkClustSol inSol, PreprocGEData inData, boolean inCommonScale, boolean inHorizZeroShown, boolean inSplitPat) {
		super(inOwner, inSol, inData, inCommonScale, inHorizZeroShown, inSplitPat);
	}

	/** Create information panel */
	protected ComplexedTextPanel createInfoPanel(ClusteringSol inSol, boolean inAllowClustSelection) {
		ComplexedTextPanel res = new ComplexedTextPanel();

		TextPanel topInfo = res.addText(new TextPanel());

		topInfo.addRow("Module Detection Info:", 0, 0);
		topInfo.addRow(inSol.getOpInfo(), 1, 1);

		float meanHom = inSol.getMeanHomogeneity();
		// Rounded to three decimals, as is the separation below.
		String formattedMeanHomStr = StringOps.floatToStr(meanHom, 3);
		topInfo.addRow("Overall Average Homogeneity: "+formattedMeanHomStr, 1, 2);

		float meanSep = inSol.getMeanSeperation();
		String formattedMeanSepStr = StringOps.floatToStr(meanSep, 3);
		int numOfModules = inSol.countSets();

		// Separation compares modules with each other, so it is meaningless for fewer than two. It
		// is still computed above.
		if (numOfModules >= 2) /* Display average separation only when there are two or more modules */
			topInfo.addRow("Overall Average Separation: "+formattedMeanSepStr, 1, 3);

		topInfo.addRow("Number of modules: "+numOfModules, 1, 4);
		topInfo.addRow("Number of independent nodes: "+inSol.getNumOfSingletons(), 1, 5);

		/* Set info table */
		clusteringInfoTable = createClustsInfoTable(inSol, inAllowClustSelection);
		res.addPanel(clusteringInfoTable, BorderLayout.WEST);

		return res;
	}

	/** Heuristic function for estimating displayed cluster size. Will be used
	 * for deciding how much data to allocate in advance for the view of given cluster */
	protected int getDispClustSize(ClusteringSol inSol, int inClustInd) {

		ProbeCluster clust = inSol.getClust(inClustInd); /* Get inClustInd-th cluster */
		// The cast requires inSol to be a NetworkClustSol. A cluster may have no back nodes, in
		// which case the result is null.
		List<String> backNodes = ((NetworkClustSol)inSol).getBackNodes(clust.getName());

		// Example: a cluster of 10 probes with 4 back nodes gives 14. With null back nodes it
		// gives 10.
		int res = clust.size();
		if (backNodes != null) res += backNodes.size();

		return res;
	}
}
