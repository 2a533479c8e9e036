/*
 * Shows one expression matrix with its probe rows grouped and colored by a chosen clustering. The
 * constructor passes the cluster solutions to the superclass and sets up a matrix viewer: color
 * scheme, cache limit, default color bounds, color-scale position, hidden toolbar items and
 * scrolling. It then loads the matrix and adds the viewer as the view named "Matrix". The default
 * color bounds come from setDefaultExtVals, which must run once both the viewer and the data
 * exist. The overriding setCentralViewScheme takes a probe-to-cluster map and a color array and
 * rewrites the viewer's row order and row colors.
 */
package expander.gui.display;

import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.expTable.MatrixDataViewer;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.ClusteredMatrixSol;
import expander.ds.PreprocGEData;
import expander.ds.Solution;
import expander.util.Constants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Holds a single subview, the matrix viewer, added under the name "Matrix".
 */
public class ClusteredMatrixView extends ProbeColoringByClustView {
    
    /**
     * Viewer that draws matrixData; the color bounds, row order and probe colors set by this class
     * all go to it.
     */
    private SimpleMatrixDataViewer matrixView;   
    
    private PreprocGEData matrixData;
    
    public ClusteredMatrixView(JFrame owner, ClusteredMatrixSol inSol, int inColorScheme) {
        
        super(owner, inSol.getClustSols());
        
        matrixData = inSol.getMatrix();
        
        matrixView = new SimpleMatrixDataViewer(owner);
        // Any color scheme code other than YELLOW_BLUE_COLORING turns the yellow-blue palette off.
        matrixView.setUseYellowBlue(inColorScheme==Constants.YELLOW_BLUE_COLORING);
        matrixView.setMaxSizeForCaching(Constants.MAX_MATRIX_SIZE_FOR_CHACHING);
        
        // Must stay after the viewer is created and matrixData is set, since setDefaultExtVals
        // reads the data and writes to the viewer; it also runs before setMatrix is called.
        setDefaultExtVals();
        
        matrixView.setColorScaleLoc(MatrixDataViewer.ColorScaleLocation.EAST);
        
        matrixView.setHiddenToolBarItems(Constants.DEF_MATRIX_HIDDEN_TOOLBAR_ITEMS);
        matrixView.setScrollFlag(true);
        matrixView.setMatrix(matrixData, SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex());            
        
       
        // A new int[1] is zero-filled, so the view is placed at the one-step location path {0},
        // with no toolbar and no scroll pane.
        int[] locMap = new int[1];
        super.addView(matrixView, null, "Matrix", locMap, false);        
        
    }
    
    // Picks the default color scale bounds from the preprocessing steps, data type and scale
    private void setDefaultExtVals() {
        // The loop below looks at the preprocessing steps in order, and the first standardization
        // step found sets the bounds and ends the method, so data type and scale are consulted
        // only when no such step exists.
        int studyType = matrixData.getExpDataType();
        ArrayList preprocSols = matrixData.getPreprocSols();
        Iterator iter = preprocSols.iterator();
        while (iter.hasNext()) {
            Solution sol_i = (Solution) iter.next();
            // Example: data standardized to mean 0 and std 1 gets bounds -2 to 2, while fixed-norm
            // standardization gets -1 to 1.
            if (sol_i.getType() == Constants.STANDARDIZATION_MEAN0_STD1_SOL) {
                matrixView.setDefaultTopGEVal(2.0f);
                matrixView.setDefaultBottomGEVal(-2.0f);
            return;
            }
            else if (sol_i.getType() == Constants.STANDARDIZATION_FIXED_NORM_SOL) {
                matrixView.setDefaultTopGEVal(1.0f);
                matrixView.setDefaultBottomGEVal(-1.0f);
            return;
            }
         }
        
        // Without standardization the bounds come from the data type and scale codes: type 1 with
        // scale 1 gives 5.3 to 10, and type 1 with any other scale gives 40 to 1000; any other
        // type gives -3.2 to 3.2 for scale 1 and 0 to 10 otherwise.
        if (studyType == 1) {
            int scale = matrixData.getDataScale();
            if (scale == 1) {
                matrixView.setDefaultTopGEVal(10.0f);
                matrixView.setDefaultBottomGEVal(5.3f);
            }
            else {
                matrixView.setDefaultTopGEVal(1000.0f);
                matrixView.setDefaultBottomGEVal(40.0f);
            }
        }
        else {        
            int scale = matrixData.getDataScale();
            if (scale == 1) {
                matrixView.setDefaultTopGEVal(3.2f);
                matrixView.setDefaultBottomGEVal(-3.2f);
            }
            else {
                matrixView.setDefaultTopGEVal(10.0f);
                matrixView.setDefaultBottomGEVal(0.0f);
            }              
         }
    }
    
     @Override
    protected Color getDefaultColor() {
        return Color.BLACK;
    }

    protected void setCentralViewScheme(Map<String, String> inClustSolMap, Color[] inColorArr) {
    }
     
    /**
     * Reorders the matrix rows cluster by cluster and colors each probe with its cluster's color;
     * a null map clears both the order and the colors.
     */
    @Override
    protected void setCentralViewScheme(OrderedHash<String, String> inClustSolMap, Color[] inColorArr) {
        if (inClustSolMap == null) {
            matrixView.setProbeOrder(0, null);
            matrixView.setProbeColors(null);
            matrixView.revalidate();
            return;
        }
        ArrayList probesListByOrder = new ArrayList();
        Hashtable colorMap = new Hashtable();
        // Distinct cluster values in their stored order; the probes of the i-th value get
        // inColorArr[i], so the color array needs at least as many entries as there are values.
        // Example: values [A, B] with A -> {p1, p2} and B -> {p3} give the order p1, p2, p3, with
        // p1 and p2 in inColorArr[0] and p3 in inColorArr[1].
        ArrayList<String> sets = inClustSolMap.getOrderedValues();
        int numOfSets = sets.size();
        for (int i=0; i<numOfSets; i++) {
            ArrayList<String> set_i = inClustSolMap.getKeysOf(sets.get(i));
            int size = set_i.size();
            for (int j=0; j<size; j++) {
                String probeID = set_i.get(j).toString();
                probesListByOrder.add(probeID);
                colorMap.put(probeID, inColorArr[i]);
            }
        }
        // The order and the colors are both set before a single revalidate.
        matrixView.setProbeOrder(0, probesListByOrder);     
        matrixView.setProbeColors(colorMap);
        matrixView.revalidate();
    }

  
}
