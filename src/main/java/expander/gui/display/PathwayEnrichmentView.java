package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.EnrichmentSol;
import expander.ds.OrganismInfo;
import expander.ds.PathwayEnrichmentSol;
import expander.util.Constants;

import javax.swing.JFrame;

/** Container for several pathway-based enrichment views */
public class PathwayEnrichmentView extends EnrichmentView {

    /**
     * Static, so one count is shared by every PathwayEnrichmentView instance.
     */
    private static int numOfUsedColors = 0;

    public PathwayEnrichmentView(JFrame inOwner, EnrichmentSol inSol, OrganismInfo organismInfo, boolean inCommonYScale, boolean inShowDiagrams, int solType) {
        super(inOwner, inSol, organismInfo, inCommonYScale, inShowDiagrams);
    }

    /**
     * Create a single-set enrichment display
     */
    @Override
    public SingleEnrichmentView createSingleSetPanel(int inSetInd, int maxColHeight) {
        EnrichmentResult enrichment = enrichments.get(inSetInd); /* Get i-th enrichment */
        double minPVal = enrichment.getLowestPValue(); /* Get its pValue of the best enrichment */
        float thresh = sol.getThreshPVal(); /* Get threshold p-Value */

        // The NaN test is needed because NaN >= thresh is false, so a NaN would otherwise pass as
        // significant. The p-value must be strictly below the threshold: with a threshold of 0.05,
        // a p-value of 0.05 gives no panel.
        if (minPVal >= thresh || Double.isNaN(minPVal)) /* Do nothing on pValues not below threshold */
            return null;

        GeneSet baseSet = baseSets.getSet(inSetInd); /* Get basic gene set, underlying current enrichment */

        /* Construct and return empty single-view display */
        PathwaySingleEnrichmentView res =
                new PathwaySingleEnrichmentView(ownerFrame, inSetInd, sol.getType(), thresh, baseSet,
                        enrichments.get(inSetInd), getColorTable(), maxColHeight);
        // Only a PathwayEnrichmentSol supplies the name-to-ID and gene ID maps. Otherwise the
        // view's name map stays null.
        if (sol instanceof PathwayEnrichmentSol) {
            res.setMapName2ID(((PathwayEnrichmentSol) sol).getPathwayName2ID());
            res.setGeneIDConvertor(((PathwayEnrichmentSol) sol).getIdConvertor());
        }

        // Without organism info, no URLs are set, and the view's pathway URL keeps its empty
        // default.
        if (orgInfo != null) {
            res.setOrgGenesDBUrl(orgInfo.getDefGeneDBURL());
        
            res.setOrgGeneDBMultURLS(orgInfo.getGeneDBURLs());

            int type = sol.getType();
            // Any other analysis type leaves the pathway URL unset.
            if (type == Constants.KEGG_ANAL_SOL) { /* KEGG pathway analysis */
                res.setOrgGenesPathwayDBUrl(orgInfo.getGeneKeggDBURL());
            } else if (type == Constants.WIKI_ANAL_SOL) { /* WikiPathways analysis */
                res.setOrgGenesPathwayDBUrl(orgInfo.getGeneWikiDBURL());
            }
        }
        res.setName(getName());
        return res;
    }

    public int getNumOfUsedColors() {
        return numOfUsedColors;
    }

    public void setNumOfUsedColors(int inval) {
        numOfUsedColors = inval;
    }
}
