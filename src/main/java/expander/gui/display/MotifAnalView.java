package expander.gui.display;

import edu.tau.compbio.ds.MotifEnrichmentResults;
import edu.tau.compbio.gui.display.MotifLogoComponent;
import edu.tau.compbio.util.RefCountHashtable;

import expander.ds.EnrichmentSol;
import expander.ds.OrganismInfo;

import java.util.AbstractList;

import javax.swing.JFrame;

public class MotifAnalView extends EnrichmentView {

	/**
	 * Static, so one count is shared by every MotifAnalView instance.
	 */
	private static int numOfUsedColors = 0;


	/** Constructor */
	public MotifAnalView(JFrame inOwner, EnrichmentSol inSol, OrganismInfo inOrgInfo, boolean inCommonYScale, boolean inShowDiagrams) {
		super(inOwner, inSol, inOrgInfo, inCommonYScale, inShowDiagrams);
	}

	/** Getter of current colors table */
	public RefCountHashtable getColorTable() {
		return colorTable;
	}


	public int getNumOfUsedColors() {
		return numOfUsedColors;
	}

	public void setNumOfUsedColors(int inval) {
		numOfUsedColors = inval;
	}


	/** Create a single-set enrichment display */
	public SingleEnrichmentView createSingleSetPanel(int inSetInd, int maxColHeight) {

		// Any exception, including a failed cast to MotifEnrichmentResults, is printed and null is
		// returned, so callers must accept a null view.
		try {
			/* Create motif-based enrichment views: */

			/* Create the default (bar-based) view */
			SingleEnrichmentView res = super.createSingleSetPanel(inSetInd, maxColHeight);

			/* Create and associate motif logos for relevant categories */

			MotifEnrichmentResults enrichment = (MotifEnrichmentResults) enrichments.get(inSetInd); /* Get i-th enrichment */
			AbstractList<String> cats = enrichment.getCategories(); /* Get enrichment categories */

			/* Go over categories, creating associated motif logos */
			for (String cat : cats) {

				MotifEnrichmentResults.Motif mot = enrichment.getPwm(cat); /* Get motif description */

				// Each of the four arrays needs at least aFreqs.length entries.
				float[] aFreqs = mot.getPws("A"), cFreqs = mot.getPws("C"), gFreqs = mot.getPws("G"), tFreqs = mot.getPws("T");
				// Rows are sized and filled for aFreqs.length positions, the motif's position count.
				float pwm[][] = new float[aFreqs.length][]; /* Create PWM matrix */

				/* Populate the PWM from the symbol frequency lists */
				for (int i=0; i<aFreqs.length; i++) {

					// One row per motif position, with columns always in A, C, G, T order.
					pwm[i] = new float[]{aFreqs[i], cFreqs[i], gFreqs[i], tFreqs[i]};
				}


				MotifLogoComponent logo = new MotifLogoComponent(); /* Create motif logo component */
				logo.addMotif(pwm); /* Add PWM description of our motif to the logo */

				res.setAdditionalComponent4Display(cat, logo); /* Associate motif logo component with the enrichment category */
			}

			return res;

		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
