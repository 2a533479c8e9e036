/*
 * Builds the view of an enrichment solution. The constructor gives each category a colour,
 * collects one table row for every set and category whose p-value is below the solution's
 * threshold, and finds the largest gene count per set and overall. It then adds the table and,
 * when diagrams are requested, a stack of per-set histogram views. The single views are kept by
 * set name for the title getters, and onClose disposes the dialogs they opened.
 */
package expander.gui.display;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.RefCountHashtable;

import expander.ds.EnrichmentSol;
import expander.ds.OrganismInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JToolBar;

/**
 * Shows an enrichment solution: on top a table of every enriched (set, category) pair, below one
 * SingleEnrichmentView (histogram of the enriched categories) per analysed gene set, categories
 * coloured alike across sets. Without diagrams only the table is shown.
 */
public class EnrichmentView extends ComplexedView {

	/**
	 * These arrays are passed unchanged to the ComplexedView constructor as its layout
	 * description.
	 */
	private static final int[] VIEW_MAP = {1, 0, 0};
	private static final double[] VIEW_DEV_MAP = {0.35};
	private static final String[] TABLE_COLS = {"Gene Set", "Category", "p-value", "Raw p-value", "Enrichment Factor", "Genes"};

	/** Colours taken so far by the views of this kind. */
	private static int numOfUsedColors = 0;

	/** The solution shown. */
	protected EnrichmentSol sol;

	/** Its enrichment results, one per base set. */
	protected List<EnrichmentResult> enrichments;

	/** The analysed gene sets. */
	protected GeneSetsContainer baseSets;

	/** Organism of the analysis (may be null). */
	protected OrganismInfo orgInfo;

	/** Category to colour. */
	protected RefCountHashtable colorTable = new RefCountHashtable();

	/** The single-set views by title (the set's name). */
	private final LinkedHashMap<String, SingleEnrichmentView> views = new LinkedHashMap<String, SingleEnrichmentView>();

	/**
	 * @param inCommonYScale one y-scale for all histograms
	 * @param inShowDiagrams false gives the minimal view without histograms
	 */
	@SuppressWarnings("unchecked")
	public EnrichmentView(JFrame inOwner, EnrichmentSol inSol, OrganismInfo inOrgInfo, boolean inCommonYScale, boolean inShowDiagrams) {
		super(inOwner, inShowDiagrams ? VIEW_MAP : new int[] {NO_SPLIT}, VIEW_DEV_MAP);
		sol = inSol;
		enrichments = inSol.getEnrichments();
		baseSets = inSol.getBaseSets();
		orgInfo = inOrgInfo;
		for (String cat : sol.getCategoryNames()) {
			if (!colorTable.containsKey(cat)) {
				int n = getNumOfUsedColors();
				// Hue n is n × 0.618034 mod 1, so colours 0, 1, 2 and 3 get hues 0, 0.618, 0.236
				// and 0.854, each far from the ones before it. A category that already has a
				// colour keeps it.
				colorTable.put(cat, Color.getHSBColor((n * 0.618034f) % 1, 0.7f, 0.95f));
				setNumOfUsedColors(n + 1);
			}
		}
		float thresh = sol.getThreshPVal();
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		// enrichments and baseSets share one index, so index i of this array belongs to the set
		// baseSets.getSet(i).
		int[] maxGenes = new int[enrichments.size()];
		int commonMax = 0;
		for (int i = 0; i < enrichments.size(); i++) {
			EnrichmentResult res = enrichments.get(i);
			if (res == null)
				continue;
			for (String cat : res.getCategories()) {
				double pVal = res.getPValue(cat);
				// Written as a negated less-than so that a NaN p-value is excluded along with
				// values at or above the threshold.
				if (!(pVal < thresh))
					continue;
				int genes = res.getGeneIds(cat).size();
				rows.add(new Object[] {baseSets.getSet(i).getName(), cat, pVal, res.getRawPValue(cat), res.getEnrichmentFactor(cat), genes});
				maxGenes[i] = Math.max(maxGenes[i], genes);
			}
			commonMax = Math.max(commonMax, maxGenes[i]);
		}
		DisplayPanel tablePanel = new DisplayPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new SortableTablePanel(TABLE_COLS, rows.toArray(new Object[0][]), null, 0, false), BorderLayout.CENTER);
		addView(tablePanel, createToolBar(), "Enrichment table", inShowDiagrams ? new int[] {TOP} : new int[0], false);

		DisplayPanel histograms = new DisplayPanel();
		histograms.setLayout(new BoxLayout(histograms, BoxLayout.Y_AXIS));
		for (int i = 0; i < enrichments.size(); i++) {
			if (enrichments.get(i) == null)
				continue;
			// With a common scale every histogram uses the largest gene count of any set.
			// Otherwise each uses its own maximum, so sets with small counts still fill their
			// height.
			SingleEnrichmentView view = createSingleSetPanel(i, inCommonYScale ? commonMax : maxGenes[i]);
			if (view == null)
				continue;
			views.put(baseSets.getSet(i).getName(), view);
			histograms.add(view);
		}
		if (inShowDiagrams)
			addView(histograms, null, "Enrichment histograms", new int[] {BOTTOM}, true);
	}

	/** Builds the view of one base set, or null when nothing in it is enriched below the threshold. */
	public SingleEnrichmentView createSingleSetPanel(int inSetInd, int maxColHeight) {
		EnrichmentResult res = enrichments.get(inSetInd);
		// This repeats the threshold test from the table, so a set with no enriched category gets
		// no histogram.
		if (res == null || !(res.getLowestPValue() < sol.getThreshPVal()))
			return null;
		SingleEnrichmentView view = new SingleEnrichmentView(ownerFrame, inSetInd, sol.getType(), sol.getThreshPVal(),
				baseSets.getSet(inSetInd), res, getColorTable(), maxColHeight);
		if (orgInfo != null) {
			view.setOrgGenesDBUrl(orgInfo.getDefGeneDBURL());
			view.setOrgGeneDBMultURLS(orgInfo.getGeneDBURLs());
		}
		// Each single view gets the name of this enclosing view.
		view.setName(getName());
		return view;
	}

	/** The view's toolbar (none here; subclasses add their tools). */
	protected JToolBar createToolBar() {
		return null;
	}

	/** Titles (set names) of the single-set views, in the order of the sets. */
	public String[] getEnrichmentViewTitles() {
		return views.keySet().toArray(new String[0]);
	}

	/** The single-set view with the given title, or null. */
	public SingleEnrichmentView getViewByTitle(String inTitle) {
		return views.get(inTitle);
	}

	/** The category colour table. */
	public RefCountHashtable getColorTable() {
		return colorTable;
	}

	/** Closes the category dialogs the single-set views opened. */
	public void onClose() {
		// Only views that had a histogram are in the map, so only their dialogs are disposed.
		for (SingleEnrichmentView view : views.values())
			for (JDialog dlg : view.enrch2DlgMap.values())
				dlg.dispose();
	}

	/** Number of colours taken so far by the views of this kind. */
	public int getNumOfUsedColors() {
		// Reads and writes go through these methods in the constructor, so all views of this kind
		// share the one static counter.
		return numOfUsedColors;
	}

	public void setNumOfUsedColors(int inVal) {
		numOfUsedColors = inVal;
	}
}
