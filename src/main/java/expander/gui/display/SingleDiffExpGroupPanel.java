/*
 * Group panel whose probe table shows each probe of the cluster with its ID and symbol, its fold
 * change when a fold-change map was given, and its p-value, headed "q-value" for SAM results. The
 * values come from maps keyed by probe ID, and the gene table is built the same way.
 */
package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.ProbeList;
import edu.tau.compbio.gui.display.SortableTablePanel;

import expander.ds.ProbeCluster;
import expander.util.Constants;

import java.util.Map;

/**
 * Group panel of a differential-expression group (a cluster of a DiffExpGroupingSol): its probe
 * table adds the fold-change (when known) and p-value columns.
 */
public class SingleDiffExpGroupPanel extends SingleGroupPanel {

	/** Gene table headers with a fold-change column. */
	public static final String[] COL_HEADERS_GENES_WITH_FC = {"Probe ID", "Gene Symbol", "Fold Change", "p-value"};

	/** Gene table headers without a fold-change column. */
	public static final String[] COL_HEADERS_GENES_NO_FC = {"Probe ID", "Gene Symbol", "p-value"};

	private final Map<String, Double> idToPVal;
	private final Map<String, Float> idToFoldChange;
	private final int diffExpType;

	/**
	 * The arguments of SingleGroupPanel's public constructor, then the group's values by probe ID:
	 * @param inIdToPVal p-values (q-values for a SAM result, type 37)
	 * @param inIdToFoldChange fold changes, or null
	 * @param inDiffExpType the solution type of the differential-expression result
	 */
	public SingleDiffExpGroupPanel(String inTitle, ProbeCluster inClust, GeneSet inAdditionalGenes,
			float inPatMin, float inPatMax, float inTopMatrixValue, boolean inSplitPat,
			boolean inShowProbesSim, boolean inShowCondsSim, float inBottomMatrixValue,
			String inOrgDBURL, int inMatrixColorScheme, Map<String, Double> inIdToPVal,
			Map<String, Float> inIdToFoldChange, int inDiffExpType) {
		// The protected super constructor takes only part of the arguments; init runs last, after
		// the three fields are set, so the overridden table builders find them filled.
		super(inClust, inAdditionalGenes, inSplitPat, inShowProbesSim, inShowCondsSim, inMatrixColorScheme);
		idToPVal = inIdToPVal;
		idToFoldChange = inIdToFoldChange;
		diffExpType = inDiffExpType;
		init(inTitle, inOrgDBURL, inPatMin, inPatMax, inBottomMatrixValue, inTopMatrixValue);
	}

	/** Probe ID, symbol, fold change (when known) and p-value of each probe of the group. */
	@Override
	protected SortableTablePanel createProbeListTable(String inOrgDBURL) {
		// Cloning keeps the "q-value" rename from changing the shared static header arrays.
		String[] headers = (idToFoldChange == null ? COL_HEADERS_GENES_NO_FC : COL_HEADERS_GENES_WITH_FC).clone();
		if (diffExpType == Constants.SAM_SOL)
			headers[headers.length - 1] = "q-value";
		ProbeList probes = clust.getProbeList();
		Object[][] data = new Object[probes.size()][headers.length];
		for (int i = 0; i < data.length; i++) {
			ProbeData probe_i = probes.get(i);
			// Columns fill left to right, so the p-value lands in column 2 without fold change and
			// in column 3 with it; either way it sits under the last header.
			int col = 0;
			data[i][col++] = probe_i.getID();
			data[i][col++] = probe_i.getGeneSymbol();
			if (idToFoldChange != null)
				data[i][col++] = idToFoldChange.get(probe_i.getID());
			data[i][col] = idToPVal.get(probe_i.getID());
		}
		SortableTablePanel res = new SortableTablePanel(headers, data, inOrgDBURL, 0, true);
		// The panel is told when a table row is selected.
		res.addRowSelectionListener(this);
		return res;
	}

	@Override
	protected SortableTablePanel createGeneListTable(String inOrgDBURL) {
		// Each call builds a new table, so the gene table is a second instance and not shared with
		// the probe table.
		return createProbeListTable(inOrgDBURL);
	}
}
