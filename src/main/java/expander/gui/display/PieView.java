/*
 * Panel holding one JFreeChart pie whose slices are the given counts, each labelled by its
 * position in the fixed region order.
 */
package expander.gui.display;

import edu.tau.compbio.gui.display.DisplayPanel;

import java.awt.BorderLayout;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Pie chart of counts per genomic region (5'UTR, 3'UTR, exon, intron, upstream of the TSS,
 * downstream of the TTS, intergenic, in this order), e.g. of ChIP-seq peaks.
 */
public class PieView extends DisplayPanel {

	private static final String[] REGIONS = {"5UTR", "3UTR", "Exon", "Intron", "Upstream TSS", "Downstream TTS", "Intergenic"};

	public PieView(int[] inValues, String inTitle) {
		DefaultPieDataset data = new DefaultPieDataset();
		for (int i = 0; i < inValues.length; i++)
			data.setValue(i < REGIONS.length ? REGIONS[i] : "Region " + (i + 1), inValues[i]);
		setLayout(new BorderLayout());
		// Legend and tooltips are on, URLs off.
		add(new ChartPanel(ChartFactory.createPieChart(inTitle, data, true, true, false)), BorderLayout.CENTER);
	}
}
