/*
 * Builds a bar chart from one EnrichmentResult. Categories whose p-value is below the threshold
 * become EnrichmentInfo records, sorted by rising p-value and plotted as one column of gene counts
 * each. A custom renderer reads the shared colour table and the set of marked categories on every
 * draw, so highlight, resetMarks and setMarkingColor only change that state and fire a chart
 * change. Clicking a column looks its category up in infoHash and opens a cached details dialog,
 * so the additional component and gene database URLs must be set before that dialog is first
 * built.
 */
package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.ItemMarker;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.OrderedHash;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Histogram of the categories enriched (p-value below the threshold) in one gene set: a column
 * per category, as high as the set's genes in it, in the category's colour, most significant
 * first. Clicking a column opens a dialog with the category's details and genes. Marks (outlines)
 * the columns of categories holding the genes given by gene ID.
 */
public class SingleEnrichmentView extends DisplayPanel implements ItemMarker {

	/** Info dialog already built per category. */
	protected Map<EnrichmentInfo, JDialog> enrch2DlgMap = new HashMap<EnrichmentInfo, JDialog>();

	/**
	 * Details of one enriched category of the set.
	 */
	public static class EnrichmentInfo {

		private final String name;
		private final String[][] geneList;
		/**
		 * pVal drives the threshold, the column order and the tooltip; rawPVal and factor appear
		 * only in the dialog.
		 */
		private final double pVal, rawPVal, factor;

		/**
		 * Private, so records are made only by the enclosing view's constructor.
		 */
		private EnrichmentInfo(String inName, String[][] inGeneList, double inPVal, double inRawPVal, double inFactor) {
			name = inName;
			geneList = inGeneList;
			pVal = inPVal;
			rawPVal = inRawPVal;
			factor = inFactor;
		}

		/** Category name. */
		public String getName() {
			return name;
		}

		/** The set's genes in the category, one row per gene: {gene ID, symbol}. */
		public String[][] getGeneList() {
			return geneList;
		}

		/** Uncorrected p-value. */
		public double getRawPVal() {
			return rawPVal;
		}
	}

	private final JFrame owner;
	private final int setInd;
	/**
	 * Raw table shared with the other sets' views; any value that is not a Color draws grey.
	 */
	private final Hashtable colorTable;
	private final Hashtable<String, EnrichmentInfo> infoHash = new Hashtable<String, EnrichmentInfo>();
	private final HashMap<String, JComponent> additionalComps = new HashMap<String, JComponent>();
	/**
	 * Names of the categories outlined as marked; highlight fills it and only resetMarks empties
	 * it.
	 */
	private final HashSet<String> markedCats = new HashSet<String>();
	private Color markingColor = Color.red;
	private String orgGenesDBUrl;
	private OrderedHash<String, String> geneDBUrls;
	/**
	 * Kept so that the renderer's column lookup and the marking methods can reach the plot after
	 * construction.
	 */
	private final JFreeChart chart;

	/**
	 * @param inAnalType solution type of the analysis
	 * @param inColorTable category to colour, shared with the other sets' views
	 * @param inYRange top of the y-axis (genes); 0 or less fits the columns
	 */
	public SingleEnrichmentView(JFrame inOwner, int inSetInd, int inAnalType, float inThreshPVal, GeneSet inGeneSet,
			EnrichmentResult inEnrichment, Hashtable inColorTable, int inYRange) {
		owner = inOwner;
		setInd = inSetInd;
		colorTable = inColorTable;
		ArrayList<EnrichmentInfo> infos = new ArrayList<EnrichmentInfo>();
		for (String cat : inEnrichment.getCategories()) {
			double pVal = inEnrichment.getPValue(cat);
			// Written as a negation so that a NaN p-value is skipped along with those at or above
			// the threshold.
			if (!(pVal < inThreshPVal))
				continue;
			// Copies the category's gene IDs into a list so each one can be paired with the set's
			// symbol.
			ArrayList<String> ids = new ArrayList<String>(inEnrichment.getGeneIds(cat));
			String[][] genes = new String[ids.size()][];
			for (int i = 0; i < genes.length; i++)
				genes[i] = new String[] {ids.get(i), inGeneSet.getGeneSymbol(ids.get(i))};
			EnrichmentInfo info = new EnrichmentInfo(cat, genes, pVal, inEnrichment.getRawPValue(cat), inEnrichment.getEnrichmentFactor(cat));
			// Keyed by category name; the tooltip, the click handler and highlight all find
			// records here.
			infoHash.put(cat, info);
			infos.add(info);
		}
		// Ascending p-value puts the most significant category in the leftmost column.
		infos.sort(Comparator.comparingDouble(i -> i.pVal));
		DefaultCategoryDataset data = new DefaultCategoryDataset();
		for (EnrichmentInfo info : infos)
			data.addValue(info.geneList.length, "Genes", info.name);
		chart = ChartFactory.createBarChart(inGeneSet.getName(), null, "Genes", data, PlotOrientation.VERTICAL, false, true, false);
		CategoryPlot plot = chart.getCategoryPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		plot.getDomainAxis().setMaximumCategoryLabelWidthRatio(0.6f);
		plot.getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		// With inYRange 0 or below the axis keeps its automatic range; otherwise it is fixed from
		// 0 to inYRange.
		if (inYRange > 0)
			plot.getRangeAxis().setRange(0, inYRange);
		BarRenderer renderer = new BarRenderer() {
			@Override
			public Paint getItemPaint(int inRow, int inCol) {
				// The colour is looked up by category name on every draw, so a change to the
				// shared table shows on the next repaint.
				Object col = colorTable.get(getCategory(inCol));
				return col instanceof Color ? (Color) col : Color.GRAY;
			}

			@Override
			public Paint getItemOutlinePaint(int inRow, int inCol) {
				return markedCats.contains(getCategory(inCol)) ? markingColor : Color.DARK_GRAY;
			}

			@Override
			public Stroke getItemOutlineStroke(int inRow, int inCol) {
				// Marked columns get a 3-pixel outline, the others 0.5.
				return new BasicStroke(markedCats.contains(getCategory(inCol)) ? 3f : 0.5f);
			}
		};
		renderer.setBarPainter(new StandardBarPainter());
		renderer.setShadowVisible(false);
		renderer.setDrawBarOutline(true);
		renderer.setBaseToolTipGenerator((d, r, c) -> {
			EnrichmentInfo info = infoHash.get(d.getColumnKey(c).toString());
			return info.name + ": " + info.geneList.length + " genes, p-value " + (float) info.pVal;
		});
		plot.setRenderer(renderer);
		ChartPanel chartPanel = new ChartPanel(chart);
		// Width is 120 plus 45 per column, at least 350: 5 categories give 345, so 350; 10 give
		// 570.
		chartPanel.setPreferredSize(new Dimension(Math.max(350, 120 + 45 * infos.size()), 320));
		chartPanel.addChartMouseListener(new ChartMouseListener() {
			public void chartMouseClicked(ChartMouseEvent e) {
				// Clicks anywhere other than on a column, such as on an axis or the background,
				// are ignored.
				if (e.getEntity() instanceof CategoryItemEntity)
					showInfo(infoHash.get(((CategoryItemEntity) e.getEntity()).getColumnKey().toString()));
			}

			public void chartMouseMoved(ChartMouseEvent e) {
			}
		});
		setLayout(new BorderLayout());
		add(chartPanel, BorderLayout.CENTER);
	}

	private String getCategory(int inCol) {
		// Column key of the dataset the chart was built with, which is the category name.
		return chart.getCategoryPlot().getDataset().getColumnKey(inCol).toString();
	}

	private void showInfo(EnrichmentInfo inInfo) {
		JDialog dlg = createColInfoDlg(inInfo);
		// Packing and placing only a hidden dialog leaves an already open one where the user moved
		// it.
		if (!dlg.isVisible()) {
			dlg.pack();
			dlg.setLocationRelativeTo(this);
		}
		dlg.setVisible(true);
	}

	/** Index of the set in the base container. */
	public int getSetInd() {
		return setInd;
	}

	/** Category to its details. */
	public Hashtable<String, EnrichmentInfo> getInfoHash() {
		return infoHash;
	}

	/** Category to colour. */
	@SuppressWarnings("unchecked")
	public Hashtable<String, Color> getColTable() {
		// Returns the shared table itself, not a copy.
		return colorTable;
	}

	/**
	 * Builds (or returns the cached) non-modal dialog detailing a category: its statistics, the
	 * component given for it, its genes, and last a Close button.
	 */
	protected JDialog createColInfoDlg(EnrichmentInfo inInfo) {
		// Cached by record identity, since EnrichmentInfo does not override equals; later changes
		// to the additional component or the URLs do not reach a dialog already built.
		JDialog res = enrch2DlgMap.get(inInfo);
		if (res != null)
			return res;
		// Non-modal, so the chart stays usable while dialogs are open.
		final JDialog dlg = new JDialog(owner, inInfo.name, false);
		Container c = dlg.getContentPane();
		c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
		c.add(new JLabel("<html><b>" + inInfo.name + "</b><br>p-value: " + (float) inInfo.pVal + "<br>Raw p-value: "
				+ (float) inInfo.rawPVal + "<br>Enrichment factor: " + (float) inInfo.factor + "<br>Genes: "
				+ inInfo.geneList.length + "</html>"));
		if (additionalComps.get(inInfo.name) != null)
			c.add(additionalComps.get(inInfo.name));
		SortableTablePanel genes = new SortableTablePanel(new String[] {"Gene ID", "Gene Symbol"}, inInfo.geneList, orgGenesDBUrl, 0, true);
		if (geneDBUrls != null)
			genes.setPopUpUrls(geneDBUrls);
		c.add(genes);
		JPanel btns = new JPanel();
		JButton close = new JButton("Close");
		close.addActionListener(e -> dlg.setVisible(false));
		btns.add(close);
		c.add(btns);
		// Cached so that reopening a category shows the same dialog and table.
		enrch2DlgMap.put(inInfo, dlg);
		return dlg;
	}

	/** Shows the component along with the category's details (e.g. a motif logo). */
	public void setAdditionalComponent4Display(String inCategory, JComponent inComp) {
		additionalComps.put(inCategory, inComp);
	}

	/** URL prefix of the organism's gene database (links of the gene tables). */
	public void setOrgGenesDBUrl(String inUrl) {
		orgGenesDBUrl = inUrl;
	}

	/** Gene database URLs by database name (pop-up links of the gene tables). */
	public void setOrgGeneDBMultURLS(OrderedHash<String, String> inUrls) {
		geneDBUrls = inUrls;
	}

	/** Marks the categories holding any of the gene IDs; returns how many of the IDs they hold. */
	public int highlight(Set inIDStrs) {
		HashSet<String> found = new HashSet<String>();
		// Every ID is compared through toString with every gene of every category, so one ID can
		// mark several columns.
		for (Object id : inIDStrs) {
			for (EnrichmentInfo info : infoHash.values()) {
				for (String[] gene : info.geneList) {
					if (gene[0].equals(id.toString())) {
						markedCats.add(info.name);
						// Counts the distinct IDs found, not the marked categories: two IDs in one
						// category give 2.
						found.add(gene[0]);
					}
				}
			}
		}
		// Redraws through the renderer, which reads markedCats.
		chart.fireChartChanged();
		return found.size();
	}

	/**
	 * Clears the marks left by earlier highlight calls, which otherwise accumulate.
	 */
	public void resetMarks() {
		markedCats.clear();
		chart.fireChartChanged();
	}

	public void setMarkingColor(Color inColor) {
		markingColor = inColor;
		chart.fireChartChanged();
	}

}
