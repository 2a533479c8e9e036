/*
 * Sends the interaction network of a group or set panel to a running Cytoscape through its REST
 * client, and can color the network's nodes by expression in one condition or by enrichment
 * annotation. The constructor connects by creating the visual style; if that fails, it shows an
 * error dialog and clears the flag returned by getCanRun. viewInteractionsInCytoscape turns the
 * panel's interactors into a Network, sends it, and hands the returned network ID to one coloring
 * method. That method builds a gene-to-label map and a label-to-hex-color map and passes both to
 * colorNodes, while errMsg keeps the reason for some failures.
 */
package expander.gui.display;

import cytoRestExamples.CyRestServices;
import cytoRestExamples.ds.Network;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.display.expTable.ColorRange;
import edu.tau.compbio.gui.display.expTable.GradientColorRange;
import edu.tau.compbio.gui.display.expTable.MDVColorLookUpTable;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.SimpleInteractorSet;

import expander.ds.ProbeCluster;
import expander.util.FloatRange;

import java.awt.Color;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JOptionPane;

public class CytoscapeViewManager {

    /**
     * Client for the Cytoscape REST service; it stays null when the constructor's call fails, so
     * callers should check getCanRun first.
     */
    private CyRestServices cyService = null;
    private String errMsg;
    /**
     * Cleared only when the constructor cannot reach Cytoscape.
     */
    private boolean canRun = true;

    public CytoscapeViewManager() {
        try {
            cyService = new CyRestServices();
            // Creating the visual style doubles as the check that Cytoscape is running; any
            // exception is reported as no running Cytoscape and shown in an error dialog with no
            // parent window.
            cyService.createExpanderVisualStyleInCytoscape();
        } catch (Exception e) {
            errMsg = "No running Cytoscape identified";
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
            canRun = false;
        }
    }

    //call if viewInteractionsInCytoscape has returned false
    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Returns false with errMsg set for unsupported panels and for refused connections; other send
     * failures return false without changing errMsg. Once the network is sent, a non-null
     * geCondTitle selects expression coloring over enrchSolName and the coloring step's result is
     * returned; with both null, only the network is shown.
     */
    public boolean viewInteractionsInCytoscape(TabbedDisplayPanel inSource, String geCondTitle, String enrchSolName) {
        if (!(inSource instanceof SingleGroupPanel) && !(inSource instanceof SingleSetPanel)) {
            errMsg = "Unidentified network or grouping solution";
            return false;
        }

        SimpleInteractorSet interactors = null;
        if (inSource instanceof SingleGroupPanel) {
            interactors = ((SingleGroupPanel) inSource).getInteractors();
        } else {
            interactors = ((SingleSetPanel) inSource).getInteractors();
        }

        //convert input to DataType of CytoscapeService
        InteractionMap interactions = interactors.getInteractionMap();
        // The network is named after the interactor set.
        Network net = new Network(interactors.getName(), interactions, interactors);
        int netID = -1;

        try {
            //send to client
            cyService.createExpanderVisualStyleInCytoscape();
            netID = cyService.viewInetractionMapInCy(net);
        } catch (Exception exep) {
            String httpErrMsg = exep.getMessage();
            if (httpErrMsg != null && httpErrMsg.contains("refused")) {
                errMsg = "Connection refused - please make sure that Cytoscape is running, and try again";
            }
            exep.printStackTrace();
            return false;
        }

        //coloring
        if (geCondTitle != null) {
            return colorNetByGE(inSource, netID, geCondTitle);
        } else if (enrchSolName != null) {
            return colorNetByEnrch(inSource, netID, enrchSolName);
        }
        return true;
    }

    /**
     * Colors each gene by the annotation with the lowest p-value among the annotations of the view
     * named enrchSolName, and genes in no annotation list get no label. A group panel supplies its
     * cluster's gene IDs and a set panel its interactors' IDs. A view with that name must exist
     * among the panel's enrichment views.
     */
    private boolean colorNetByEnrch(TabbedDisplayPanel inSource, int inNetID, String enrchSolName) {
        AbstractList<String> geneIDs = null;
        ArrayList<SingleEnrichmentView> views = null;

        if (inSource instanceof SingleGroupPanel) {
            views = ((SingleGroupPanel) inSource).getEnrichmentViews();
            geneIDs = ((SingleGroupPanel) inSource).getClust().getGeneIds();
        } else {
            views = ((SingleSetPanel) inSource).getEnrichmentViews();
            geneIDs = ((SingleSetPanel) inSource).getInteractors().getGeneIds();
        }

        SingleEnrichmentView selView = null;
        for (SingleEnrichmentView view : views) {
            if (view.getName().equals(enrchSolName)) {
                selView = view;
                break;
            }
        }

        HashMap<String, String> fillGene2Anotation = null;
        HashMap<String, String> fillAnotation2Color = null;

        fillAnotation2Color = new HashMap<String, String>();
        HashMap<FloatRange, String> valToLabelMap = new HashMap<FloatRange, String>();

        fillGene2Anotation = new HashMap<String, String>();

        Hashtable<String, SingleEnrichmentView.EnrichmentInfo> enrchInfo = selView.getInfoHash();
        Hashtable<String, Color> colTable = selView.getColTable();

        for (String geneId : geneIDs) {
            String label = getGeneClass(geneId, enrchInfo);
            if (label == null) {
                continue;
            }
            Color col = colTable.get(label);
            // Each label's color is converted once, the first time a gene carries it.
            if (fillAnotation2Color.get(label) == null) {
                // getRGB packs alpha, red, green and blue, so an opaque color gives eight hex
                // digits and dropping the first two leaves alpha out; for example, opaque red
                // 0xFFFF0000 gives "ffff0000" and then "#ff0000".
                String hexCol = "#" + Integer.toHexString(col.getRGB()).substring(2);
                fillAnotation2Color.put(label, hexCol);
            }
            fillGene2Anotation.put(geneId, label);
        }
        try {
            // The second argument here is the fixed name "Enrch", where expression coloring passes
            // the condition title.
            cyService.colorNodes(inNetID, "Enrch", fillGene2Anotation, fillAnotation2Color, null, null, null);
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
        return true;
    }

    //null means ignore
    //if geCondTitle is null ignore the rest
    private boolean colorNetByGE(TabbedDisplayPanel inSource, int inNetID, String geCondTitle) {
        // Only a group panel has a cluster; for a set panel no color range is found, and
        // colorNodes receives null maps.
        ProbeCluster clust = null;
        if (inSource instanceof SingleGroupPanel) {
            clust = ((SingleGroupPanel) inSource).getClust();
        }

        ColorRange cRange = null;
        MatrixData shown = null;
        if (clust != null) {
            SingleGroupPanel view = (SingleGroupPanel) inSource;
            MDVColorLookUpTable colTable = view.getMatrixViewer().getColorLookupTable();
            cRange = colTable.getColorByType(SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex());
            // the values binned are those the matrix shows in these colours (standardized rows by default)
            shown = view.getMatrixViewer().getMatrix();
        }

        HashMap<String, String> fillGene2Anotation = null;
        HashMap<String, String> fillAnotation2Color = null;

        // Only a gradient color range is binned; any other range leaves both maps null.
        if (cRange != null && (Object) cRange instanceof GradientColorRange) {

            // The gradient is cut into seven equal bins, each labeled by its midpoint as text and
            // colored by the gradient at that midpoint. Example: from -2 to 2 each bin is 4/7,
            // about 0.571, wide, so the labels run from about -1.714 to about 1.714 and the loop
            // stops at about 2.286.
            int noOfColors = 7;
            String label;
            GradientColorRange gcRange = (GradientColorRange) (Object) cRange;
            float rangeFrom = gcRange.getFrom();
            float rangeTo = gcRange.getTo();
            float range = rangeTo - rangeFrom;
            float quota = range / noOfColors;

            fillAnotation2Color = new HashMap<String, String>();
            HashMap<FloatRange, String> valToLabelMap = new HashMap<FloatRange, String>();

            for (float val = rangeFrom + quota / 2; val < rangeTo; val += quota) {
                label = Float.toString(val);
                FloatRange nextRange = new FloatRange(val - quota / 2, val + quota / 2);
                valToLabelMap.put(nextRange, label);
                Color color = cRange.getColor(val);
                int intRGB = color.getRGB();
                String hexCol = "#" + Integer.toHexString(intRGB).substring(2);
                fillAnotation2Color.put(label, hexCol);
            }

            fillGene2Anotation = new HashMap<String, String>();
            if (geCondTitle != null && clust != null) {
                // Row i of the shown matrix is read as the value of the cluster's i-th probe, so
                // the two must share row order; a value outside the gradient's range falls in no
                // bin, and its gene gets no label.
                int condInd = clust.getConditionIndex(geCondTitle);

                for (int i = 0; i < clust.sizeProbes(); i++) {
                    String geneId = clust.getGeneId(i);
                    float val = shown.getFloatValue(i, condInd);

                    Set<FloatRange> ranges = valToLabelMap.keySet();
                    for (FloatRange r : ranges) {
                        if (r.inRange(val)) {
                            fillGene2Anotation.put(geneId, valToLabelMap.get(r));
                            break;
                        }
                    }
                }
            }

        }
        try {
            // geCondTitle names this coloring in Cytoscape.
            cyService.colorNodes(inNetID, geCondTitle, fillGene2Anotation, fillAnotation2Color, null, null, null);
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
        return true;
    }

    // Returns the enrichment key with the lowest p-value among those whose gene list contains the gene
    private String getGeneClass(String inGeneId, Hashtable<String, SingleEnrichmentView.EnrichmentInfo> inEnrchInfo) {
        String res = null;
        int debug = 0;
        if (inGeneId.equals("YFL026W")) {
            debug = 1;
        }

        // The best score starts at 1, so only annotations with a p-value below 1 can be picked; on
        // equal p-values, the one met first in the hashtable's iteration order stays.
        double score = 1;
        Set<String> keys = inEnrchInfo.keySet();
        for (String key : keys) {
            SingleEnrichmentView.EnrichmentInfo info = inEnrchInfo.get(key);
            String[][] genes = info.getGeneList();
            boolean inOverlap = false;
            for (int i = 0; i < genes.length; i++) {
                // The first column of each gene-list row holds the gene ID being compared.
                String id_i = genes[i][0];
                if (id_i.equals(inGeneId)) {
                    inOverlap = true;
                    break;
                }
            }

            if (inOverlap) {
                double pVal = info.getRawPVal();
                if (pVal < score) {
                    res = key;
                    score = pVal;
                }
            }

        }

        return res;
    }

    /**
     * False after the constructor failed to reach Cytoscape, in which case
     * viewInteractionsInCytoscape should not be called.
     */
    public boolean getCanRun() {
        return canRun;
    }

}
