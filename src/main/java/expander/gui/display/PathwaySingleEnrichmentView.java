/*
 * Adds a link to a pathway website in each column's detail dialog, pointing at that column's
 * genes. The parent view builds the dialog. This subclass then builds a URL from the base URL, the
 * category's map ID and its gene IDs, which may be converted first. The URL takes KEGG or
 * WikiPathways form depending on the analysis type. mapName2ID has no default, so its setter must
 * run before any dialog is created.
 */
package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.util.Constants;

import java.awt.Container;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PathwaySingleEnrichmentView extends SingleEnrichmentView {

    /**
     * Empty by default, so without the setter the URL starts directly with the map ID.
     */
    private String orgGenesPathwayDBUrl = "";
    private Map<String, String> mapName2ID;
    private Map<String, String> geneIDConvertor = null;
    private int type;


    public PathwaySingleEnrichmentView(JFrame inOwner, int inSetInd, int inAnalType, float inThreshPVal, GeneSet inGeneSet, EnrichmentResult inEnrichment,
                                       Hashtable inColorTable, int inYRange) {
        super(inOwner, inSetInd,  inAnalType, inThreshPVal, inGeneSet, inEnrichment,
                inColorTable, inYRange);
        this.type = inAnalType;
    }

    /**
     * Create dialog presenting all details about a target column
     */
    protected JDialog createColInfoDlg(EnrichmentInfo info) {
        // A dialog already in enrch2DlgMap is returned unchanged, so no second link is added to
        // it.
        JDialog dlg = enrch2DlgMap.get(info); /* Try to reuse existing dialog */

        if (dlg != null)
            return dlg;

        JDialog res = super.createColInfoDlg(info);
        Container c = res.getContentPane();
        String mapID = mapName2ID.get(info.getName());
        String url = orgGenesPathwayDBUrl + mapID;
        String[][] geneIds = info.getGeneList();
        // Any type other than KEGG_ANAL_SOL takes the WikiPathways branch.
        if (type == Constants.KEGG_ANAL_SOL) { /* KEGG pathway analysis */
            for (int i = 0; i < geneIds.length; i++) {
                // Only the first column of each gene row is used as the ID.
                String geneID = geneIds[i][0];
                if (geneIDConvertor != null) {
                    geneID = geneIDConvertor.get(geneID);

                }
                // Produces base+mapID+"+g1+g2", one "+id" per gene.
                url += "+" + geneID;
            }
            // Inserting at getComponentCount()-1 keeps the dialog's last existing component at the
            // bottom.
            c.add(new URLLabel(url, "Show genes in KEGG pathways"), c.getComponentCount() - 1);
        } else {
            url += '&';
            for (int i = 0; i < geneIds.length; i++) {
                String geneID = geneIds[i][0];
                if (geneIDConvertor != null) {
                    geneID = geneIDConvertor.get(geneID);

                }
                url += "xref=" + geneID + '&';
            }
            // Produces base+mapID+"&xref=g1&xref=g2&colors=red".
            url += "colors=red";
            c.add(new URLLabel(url, "Show genes in WIKI pathways"), c.getComponentCount() - 1);
        }
        c.add(new JPanel(), c.getComponentCount() - 1);
        return res;
    }

    public void setOrgGenesPathwayDBUrl(String orgGenesPathwayDBUrl) {
        this.orgGenesPathwayDBUrl = orgGenesPathwayDBUrl;
    }

    public void setMapName2ID(Map<String, String> mapName2ID) {
        this.mapName2ID = mapName2ID;
    }


    public Map<String, String> getGeneIDConvertor() {
        return geneIDConvertor;
    }

    public void setGeneIDConvertor(Map<String, String> geneIDConvertor) {
        this.geneIDConvertor = geneIDConvertor;
    }
}
