/*
 * Shows one expression data set as raw and preprocessed views side by side: two text panels of
 * data facts, and a tabbed panel holding two matrix viewers with optional box-plot, detection-call
 * and differential-expression tabs. The constructor builds the panels and registers this view as a
 * change listener on the PreprocGEData. It then fills the panels through updateRawDataView and
 * updatePreprocView, which dataChanged reruns on every data change. Panels tied to options (box
 * plots, detection calls, differential expression) stay null when unused, and each update method
 * checks them before touching them. Marking calls go to both matrix viewers, and counts from the
 * two are summed.
 */
package expander.gui.display;

import edu.tau.compbio.algorithm.BoxPlotCalc;
import edu.tau.compbio.ds.AttributeMatrix;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.MatrixDataStudy;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.ProbeList;
import edu.tau.compbio.events.GEDataChangeListener;
import edu.tau.compbio.events.GEDataChangedEvent;
import edu.tau.compbio.gui.display.BoxPlotPanel;
import edu.tau.compbio.gui.display.ComplexedTextPanel;
import edu.tau.compbio.gui.display.ItemMarker;
import edu.tau.compbio.gui.display.MultiChartPanel;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.display.TextPanel;
import edu.tau.compbio.gui.display.expTable.MatrixDataViewer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.math.VecCalc;
import edu.tau.compbio.util.OrderedHash;
import edu.tau.compbio.util.StringOps;

import expander.ds.BoxPlotData;
import expander.ds.DiffExpSol;
import expander.ds.PreprocGEData;
import expander.ds.Solution;
import expander.util.Constants;

import java.awt.Color;
import java.awt.Dimension;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Reacts to data changes through dataChanged, and forwards probe marking to its matrices through
 * the ItemMarker methods; VIEW_MAP and VIEW_DEV_MAP are handed to GroupingView to place the views.
 */
public class DataSetView extends GroupingView implements ItemMarker,GEDataChangeListener,PotentiallyActiveView{
    //map of positions in grouping view
    private final static int[] VIEW_MAP = {2,1,0,0,0};
    //map of deviations of positions in grouping view
    private final static double[] VIEW_DEV_MAP = {0.5,0.5,1,1,0.5};
    /**
     * The text before the colon in each data title also serves as that view's name in the grouping
     * view, so "Raw Data:" is added as "Raw Data".
     */
    private final static String RAW_DATA_TITLE = "Raw Data:";
    private final static String PREPROC_DATA_TITLE = "Preprocessed Data:";
    /**
     * Each box plot title is passed as both constructor arguments of its BoxPlotPanel.
     */
    private final static String RAW_BOX_PLOT_TITLE = "Raw Data Box-plot";
    private final static String PREPROC_BOX_PLOT_TITLE = "Preprocessed Data Box-plot";
    
    ////////////////////////////////////////////////////////////////
    //                        Members
    ////////////////////////////////////////////////////////////////
    //-----------------
    //information panels and box plots:
    private TextPanel rawDataInfo;
    /**
     * Rows 0 and 1 of each info panel hold the title and a blank line; only rows from index 2 on
     * are replaced on each update.
     */
    private TextPanel preprocDataInfo;
    
    /**
     * Both box plots stay null unless box plots were requested; the preprocessed plot copies the
     * raw plot's column width so the two line up.
     */
    private BoxPlotPanel rawBoxPlot;
    private BoxPlotPanel preprocBoxPlot;
    
    /**
     * Null when box plots are off; both update methods test it to skip all box plot work.
     */
    private MultiChartPanel boxPlotsPanel;
    
    
    //-----------------
    //right panel:
    private SimpleMatrixDataViewer rawMatrix;
    private SimpleMatrixDataViewer preprocMatrix;
    
    /**
     * Both detection-call tables stay null unless the study file carries detection calls;
     * updatePreprocView checks preprocCondDetPanel for null before clearing it.
     */
    private SortableTablePanel rawCondDetPanel;
    private SortableTablePanel preprocCondDetPanel;
    /**
     * At most one differential expression tab exists; updatePreprocView removes it and rebuilds it
     * from the latest t-test or SAM solution.
     */
    private SortableTablePanel diffExpResPanel;
    
    //tabbed panel holding the matrices and the other data views
    private TabbedDisplayPanel rightPanel;
    
    ///////////////////////////
    //Members for handling state changes
    private PreprocGEData data;
    //handles the view of the detection calls statistics tab.
    private ComplexedTextPanel detCallStatPanel;
    /**
     * Headings placed above the raw and preprocessed detection-call tables in detCallStatPanel.
     */
    private TextPanel infoTxtDetCallRaw;
    private TextPanel infoTxtDetCallPreproc;
    ////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////
    /**
     * 
     * @param owner
     * @param inData
     * @param inShowBoxPlots
     * @param inMatrixColorScheme
     * @param inGeneDBUrls - keys are DB names and values are URL addresses.
     */
    public DataSetView(JFrame owner,PreprocGEData inData,boolean inShowBoxPlots,int inMatrixColorScheme,OrderedHash<String,String> inGeneDBUrls){
        super(owner,VIEW_MAP,VIEW_DEV_MAP);
        this.data = inData;
        this.geneDBUrls = inGeneDBUrls;
        // After this registration, every data change reruns both update methods through
        // dataChanged.
        data.addDataChangeListener(this);
        this.matrixColorScheme = inMatrixColorScheme;
        //------------------
        //creating the information panels.
        rawDataInfo = new TextPanel();
        // The blank second row makes data lines start at row 2, which is where the update methods
        // remove and re-add rows.
        rawDataInfo.addRow(RAW_DATA_TITLE,0,0);
        //add empty row.
        rawDataInfo.addRow("",0,1);
        
        preprocDataInfo = new TextPanel();
        preprocDataInfo.addRow(PREPROC_DATA_TITLE,0,0);
        preprocDataInfo.addRow("",0,1);        
        //----------------
        //Adding the turned on panels:
        int pos[] = new int[2];
        // pos[0] stays 0, so the raw info panel goes to position {0,2} and the preprocessed one to
        // {0,3}.
        pos[1] = 2;
        String viewName = RAW_DATA_TITLE;
        if(viewName.indexOf(":")>=0)
            viewName = viewName.substring(0,viewName.indexOf(":"));
        super.addView(rawDataInfo,null,viewName,pos,true); 
        pos[1] = 3;
        viewName = PREPROC_DATA_TITLE;
        if(viewName.indexOf(":")>=0)
            viewName = viewName.substring(0,viewName.indexOf(":"));
        super.addView(preprocDataInfo,null,viewName,pos,true);
        
        //-----------------------
        //creating the data display (matrix views)
        int rightPanelPos[] = {1};
        // Must exist before addBoxPlots runs, since that method adds its tab here; the box plot
        // tab therefore comes before the matrix tabs.
        rightPanel = new TabbedDisplayPanel();
        //creating the matrices:
        @SuppressWarnings("unchecked")
        Collection<String> toolbarConf = Constants.DEF_MATRIX_HIDDEN_TOOLBAR_ITEMS;
                
        // Both viewers start with no matrix; the update methods supply data only when it is
        // non-empty.
        rawMatrix = new SimpleMatrixDataViewer(null);
        rawMatrix.setMaxSizeForCaching(Constants.MAX_MATRIX_SIZE_FOR_CHACHING);
        rawMatrix.setColorScaleLoc(MatrixDataViewer.ColorScaleLocation.EAST);
        
        preprocMatrix = new SimpleMatrixDataViewer(null);
        preprocMatrix.setMaxSizeForCaching(Constants.MAX_MATRIX_SIZE_FOR_CHACHING);
        preprocMatrix.setColorScaleLoc(MatrixDataViewer.ColorScaleLocation.EAST);
        
        rawMatrix.setHiddenToolBarItems(toolbarConf);
        preprocMatrix.setHiddenToolBarItems(toolbarConf);
        if(inShowBoxPlots)
            addBoxPlots();      
        
        // Yellow-blue coloring is on only when the scheme equals Constants.YELLOW_BLUE_COLORING;
        // any other value leaves it off.
        preprocMatrix.setUseYellowBlue(inMatrixColorScheme==Constants.YELLOW_BLUE_COLORING);
        rawMatrix.setUseYellowBlue(inMatrixColorScheme==Constants.YELLOW_BLUE_COLORING);
                
        // Left null unless the detection-call branch below creates them; later code uses these
        // nulls to skip detection-call work.
        preprocCondDetPanel = null;
        rawCondDetPanel = null;
        
        rightPanel.addTab("Raw Expression Matrix", rawMatrix);
        rightPanel.addTab("Preprocessed Expression Matrix", preprocMatrix);
        
        this.setBackground(Color.WHITE);
        // -----------------------------------------------------
        // created data tables parallel to raw data and preprocessed data:
        if(data.isDetectionCallInStudyFile()) {
        	// One row per condition: its title, then the percentages of P, M and A calls.
        	String[] detTiltles = {"Condition", "%P", "%M", "%A"};
        	// Tables start empty. The raw table is filled at once below; the preprocessed one is
        	// filled later by updatePreprocView.
        	Object[][] rawDetCallContents = new Object[0][4];
        	Dimension prefTableSize = new Dimension(400, 280);
        	rawCondDetPanel = new SortableTablePanel(detTiltles, rawDetCallContents, null, 0, true);
        	rawCondDetPanel.setPreferredSize(prefTableSize);
        	rawCondDetPanel.setMaximumSize(prefTableSize);
        	rawCondDetPanel.setOpaque(true);
        	// Needs rawCondDetPanel assigned just above, because it writes straight into that
        	// table.
        	updateRawDetectionCalls();        	
        	detCallStatPanel = new ComplexedTextPanel();
        	
        	
        	Object[][] preprocDetCallContents = new Object[0][4];
        	preprocCondDetPanel = new SortableTablePanel(detTiltles, preprocDetCallContents, null, 0, true);;
        	preprocCondDetPanel.setPreferredSize(prefTableSize);
        	preprocCondDetPanel.setMaximumSize(prefTableSize);
        	preprocCondDetPanel.setOpaque(false);        	
        	
        	// Stacks the tables vertically: raw heading and table, then preprocessed heading and
        	// table.
        	detCallStatPanel.setLayout(new BoxLayout(detCallStatPanel, BoxLayout.Y_AXIS));
        	infoTxtDetCallRaw = new TextPanel();
        	infoTxtDetCallRaw.addRow("Detection Call Statistics of Raw Data", 0, 0);
        	detCallStatPanel.addText(infoTxtDetCallRaw);
        	detCallStatPanel.addPanel(rawCondDetPanel, "Center");
        	infoTxtDetCallPreproc =  new TextPanel();
        	infoTxtDetCallPreproc.addRow("Detection Call Statistics of Preprocessed Data", 0, 0);
            detCallStatPanel.addText(infoTxtDetCallPreproc);
            detCallStatPanel.addPanel(preprocCondDetPanel, "Center");
            rightPanel.addTab("Detection Calls Statistics", detCallStatPanel);
        }
        
        //----------------------
        updateRawDataView();
        updatePreprocView();
        // The tabbed panel is added last, at grouping position {1}.
        super.addView(rightPanel,null,"Data visualization view",rightPanelPos,false);   
    }
    
    /**
     * Fills the raw data detection calls table with the per condition percentages.
     */
    private void updateRawDetectionCalls() {
    	// Turns the per-condition call fractions into table rows, e.g. fractions {0.25, 0.1, 0.65}
    	// become 25.0, 10.0 and 65.0.
    	String[] condTitles = data.getRawData().getConditionTitles();
    	float [][]condDetCalls = data.getRawDetectionCallsCondSum();
    	// One row per raw condition title, so getRawDetectionCallsCondSum must return at least
    	// that many rows, each with P, M and A in columns 0 to 2.
    	Object[][] rawDetCallContents = new Object[condTitles.length][4];

    	for (int i = 0; i < condTitles.length; i++) {    		
            rawDetCallContents[i][0] = (Object)condTitles[i];
            // Scales to percent, formats with two decimals, then parses back to Float so the
            // column sorts as numbers rather than text.
            rawDetCallContents[i][1] = Float.parseFloat(StringOps.floatToStr(condDetCalls[i][0] * 100.0f, 2));
            rawDetCallContents[i][2] = Float.parseFloat(StringOps.floatToStr(condDetCalls[i][1] * 100.0f, 2));
            rawDetCallContents[i][3] = Float.parseFloat(StringOps.floatToStr(condDetCalls[i][2] * 100.0f, 2));
        }

    	rawCondDetPanel.setData(rawDetCallContents);
    }
    
    /**
     * Builds the same P/M/A percentage table as the raw version, but from the preprocessed
     * conditions and getDetCallsCondStat.
     */
    private void updatePreprocDetectionCalls() {
    	if(!data.isPreprocessed()) {
    		preprocCondDetPanel.setData(new Object[0][4]);   		
	    }
    	
    	String[] condTitles = data.getConditionTitles();
    	Object[][] preprocDetCallContents = new Object[condTitles.length][4];   
    	float[][] condDetCalls = data.getDetCallsCondStat();
        
    	// Loops to sizeConditions while the array is sized by the condition titles, so the two
    	// counts must agree or the titles must be the larger.
    	for (int cond_i = 0; cond_i < data.sizeConditions(); cond_i++) {    		
            preprocDetCallContents[cond_i][0] = (Object)condTitles[cond_i];
            preprocDetCallContents[cond_i][1] = Float.parseFloat(StringOps.floatToStr(condDetCalls[cond_i][0] * 100.0f, 2));
            preprocDetCallContents[cond_i][2] = Float.parseFloat(StringOps.floatToStr(condDetCalls[cond_i][1] * 100.0f, 2));
            preprocDetCallContents[cond_i][3] = Float.parseFloat(StringOps.floatToStr(condDetCalls[cond_i][2] * 100.0f, 2));
        }

    	preprocCondDetPanel.setData(preprocDetCallContents);
    }
    
    /**
     * Creates the box plots and adds them as a tab of the right panel.
     */
    private void addBoxPlots(){                
        // Builds the raw and preprocessed box plots, places raw at (0,0) and preprocessed at (1,0)
        // of one chart panel, and adds it in a scroll pane as the "Box Plots" tab; rightPanel must
        // already exist.
        rawBoxPlot = new BoxPlotPanel(RAW_BOX_PLOT_TITLE,RAW_BOX_PLOT_TITLE);
        rawBoxPlot.setYAxisTitleVert(true);
        rawBoxPlot.setHeadingTxtAlignment(0);
                
        preprocBoxPlot = new BoxPlotPanel(PREPROC_BOX_PLOT_TITLE,PREPROC_BOX_PLOT_TITLE);
        preprocBoxPlot.setYAxisTitleVert(true);
        preprocBoxPlot.setHeadingTxtAlignment(0);
        boxPlotsPanel = new MultiChartPanel(2,2,1);
        boxPlotsPanel.setHighlightOnClick(false);
        boxPlotsPanel.addChart(rawBoxPlot,0,0,false);
        boxPlotsPanel.addChart(preprocBoxPlot,1,0,false);
        boxPlotsPanel.updateView();        
        JScrollPane boxPlotsPane = new JScrollPane(boxPlotsPanel);
        
        rightPanel.addTab("Box Plots",boxPlotsPane);               
    }
    
    /**
     * Updates the view of the preprocessed data.
     */
    @SuppressWarnings("unchecked")
    private void updatePreprocView(){
    	// Only OutOfMemoryError is caught. After a failure a message is shown, and the
    	// differential expression tab below is still rebuilt.
    	try{
	        // The matrix is cleared first, so stale preprocessed values vanish even when the data
	        // is no longer preprocessed and no new matrix is set.
	        preprocMatrix.clear();
	        preprocMatrix.repaint();
	        if(preprocCondDetPanel!=null) {
	        	preprocCondDetPanel.setData(new Object[0][4]);
	        	preprocCondDetPanel.repaint();
		        detCallStatPanel.repaint();	
	        }
	     
	        // Keeps the title and blank rows (0 and 1) and drops all earlier preprocessing lines
	        // before adding the current ones.
	        preprocDataInfo.removeRows(2,preprocDataInfo.countRows()-1);
	        
	        String preprocInfo[] = data.getPreprocInfo();
	        // Every info line gets style 1, the same as in the raw panel.
	        int styles[] = new int[preprocInfo.length];
	        for(int i=0;i<preprocInfo.length;i++)
	            styles[i] = 1;
	        
	        preprocDataInfo.addRows(preprocInfo,styles,2);
	        if(rawBoxPlot!=null){
	            int colWidth = rawBoxPlot.getColumnWidth();        
	            preprocBoxPlot.setColumnWidth(colWidth);
	        }
	        if(boxPlotsPanel!=null){
	        	// Emptied even when the data is not preprocessed, so in that case the plot stays
	        	// blank.
	        	preprocBoxPlot.removeAllItems();	//clears the preprocessed box plot
	            if(data.isPreprocessed()){
		            //values that are not ratios and not already in log scale are shown in log scale, unless negatives were found
		            boolean logScale = ((data.getExpDataType()!=Constants.RELATIVE_VALS_DATA)&&
		                                (data.getDataScale()!=Constants.LOG2_DATA))
		                                &&(!data.getNegativesFound());
		            
		            // Null when the data has no probes or conditions, or when the calculation
		            // fails; no items are added then.
		            BoxPlotData[] preprocBoxPlotElems = calcBoxPlots(logScale,data);	//min, max, median and quartiles per condition
		            if(preprocBoxPlotElems != null){
		                for(int i=0;i<preprocBoxPlotElems.length;i++){                               
		                    BoxPlotData elem_i = preprocBoxPlotElems[i];
		                    preprocBoxPlot.addDataItem(elem_i.min, elem_i.max, elem_i.median, 
		                    		elem_i.upperQuar, elem_i.lowerQuar,elem_i.name);
		                }
		            }
		            String yAxisTitle = "GE value after preprocessing";
		            if(logScale)
		                yAxisTitle = "log2 "+yAxisTitle;
		            preprocBoxPlot.setAxisTitles("",yAxisTitle);
	            }
	            
	            boxPlotsPanel.setPreferredSize(boxPlotsPanel.getPreferredSize());	//force it to relayout
	            boxPlotsPanel.repaint();
	        }
	        // The matrix is drawn only for non-empty preprocessed data; otherwise it stays cleared
	        // from above.
	        if(data.isPreprocessed() && (data.sizeProbes()>0) && (data.sizeConditions()>0) ){
	            int scale = data.getDataScale();
	            // Sets the default color range, which depends on the applied solutions and on the
	            // scale and type of the data.
	            setDefaultExtVals(preprocMatrix, scale, data.getExpDataType());
	            preprocMatrix.setMatrix(data,SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex()); // draw matrix
	            preprocMatrix.setMeasurementAnnotationSupplier(data);
	            
	        	//updates the  preprocCondDetPanel according to the values.
	        	if(data.isDetectionCallInStudyFile() && !data.isDataMerged()) {
	        		//updates the detection calls matrix	        	
	        		AttributeMatrix attMat = data.updateDetectionCallsPercents();
	        		// The detection-call matrix is inserted at index 0 only when
	        		// updateDetectionCallsPercents returns one.
	        		if(attMat!=null)
	        			preprocMatrix.insertMatrix(0,attMat,SimpleMatrixDataViewer.DefaultColorType.DETECTION_CALL.getIndex());
	       	
	        		// Called only inside the isPreprocessed branch, so the table is filled from
	        		// current preprocessed conditions.
	        		updatePreprocDetectionCalls();
			        detCallStatPanel.repaint();
	                
	        	}
	        }
    	} catch (java.lang.OutOfMemoryError e) {
    		e.printStackTrace();
    		JOptionPane.showMessageDialog(this.getParent(), "Failed updateing data view, not enough memory");
    	}
        
        // The old tab is removed before the search, so repeated updates never pile up result tabs.
        if(diffExpResPanel!=null){
            rightPanel.remove(diffExpResPanel);
            diffExpResPanel = null;
        }
        ArrayList<Solution> preprocSols = data.getPreprocSols();
        int numOfSols = preprocSols.size();
        // Scans from the end of the solution list, so the last t-test or SAM solution in it
        // supplies the table.
        for(int i=numOfSols-1;i>=0; i--){
            Solution sol_i = preprocSols.get(i);
            int solType = sol_i.getType();
            switch(solType){
                case Constants.TTEST_SOL:
                case Constants.SAM_SOL:
                    // Both maps are keyed by probe ID; one gives fold change and the other
                    // significance.
                    Map<String,Float> survs2ratio = ((DiffExpSol)sol_i).getSurvsToRatio();       //returns map with the probe ID as Key and FC as Value
                    Map<String,Double> survs2score = ((DiffExpSol)sol_i).getSurvsToSig();
                    // With no URL map the table gets a null URL. Otherwise it uses the URL of the
                    // first key in insertion order, and the whole map feeds the popup.
                    String geneDBUrl = null;
                    if(geneDBUrls != null) {
                    	//the URL of the first DB is used for the table
                    	geneDBUrl = geneDBUrls.get(geneDBUrls.getOrderedKeys().get(0));
                    }
                    diffExpResPanel = createGeneListTable(survs2score,survs2ratio,solType,geneDBUrl);    //show this table
                    diffExpResPanel.setPopUpUrls(geneDBUrls);
                    rightPanel.addTab("Differential Expression Filter results",diffExpResPanel);
                    break;
                 default:
                     break;
           }
           // Leaves the scan once a table has been built; other solution types fall through and
           // the scan goes on.
           if(diffExpResPanel!=null)    //stop the search at the last differential expression filter
               break;
        }                    
    }
    /**
     * Setting default scale to matrice (scale according to the data)
     */
    private void setDefaultExtVals(SimpleMatrixDataViewer inMatrixView,int inScale,int inDataType){
        // For the preprocessed matrix, the first standardization solution in the list fixes the
        // range: mean-0/std-1 gives -2 to 2, fixed norm gives -1 to 1, and the method returns.
        if(inMatrixView == preprocMatrix){
           ArrayList preprocSols = data.getPreprocSols();
           
           for(Iterator iter=preprocSols.iterator(); iter.hasNext(); ){
               Solution sol_i = (Solution)iter.next();
               if(sol_i.getType() == Constants.STANDARDIZATION_MEAN0_STD1_SOL){
                   inMatrixView.setDefaultTopGEVal(2f);
                   inMatrixView.setDefaultBottomGEVal(-2);
                   return;
               }
               else if(sol_i.getType() == Constants.STANDARDIZATION_FIXED_NORM_SOL){
                   inMatrixView.setDefaultTopGEVal(1f);
                   inMatrixView.setDefaultBottomGEVal(-1);
                   return;
               }
           }
        }
        // Without a standardization solution the range comes from scale and type. Scale 0 gives -2
        // to 2. Type 1 gives 5.3 to 10 at scale 1, else 40 to 1000. Other types give -3.2 to 3.2
        // at scale 1, else 0 to 10.
        if(inScale == 0){
            inMatrixView.setDefaultTopGEVal(2f);
            inMatrixView.setDefaultBottomGEVal(-2);            
        }
        else{
            if(inDataType == 1){
                if(inScale == 1){
                    inMatrixView.setDefaultTopGEVal(10);
                    inMatrixView.setDefaultBottomGEVal(5.3f);                 
                }
                else{
                    inMatrixView.setDefaultTopGEVal(1000);
                    inMatrixView.setDefaultBottomGEVal(40);                                    
                }
            }
            else{
                if(inScale == 1){
                    inMatrixView.setDefaultTopGEVal(3.2f);
                    inMatrixView.setDefaultBottomGEVal(-3.2f);                    
                }
                else{
                    inMatrixView.setDefaultTopGEVal(10);
                    inMatrixView.setDefaultBottomGEVal(0);            
                }            
            }
        }
    }
    /**
     * Updates the view of the raw data.
     */
    private void updateRawDataView(){
        
        try{

        // Keeps the title and blank rows and replaces all later raw info lines.
        rawDataInfo.removeRows(2,rawDataInfo.countRows()-1);
        
        AbstractList<String> rows = data.getRawDataInfo();
        int styles[] = new int[rows.size()];
        for(int i=0;i<styles.length;i++)
            styles[i] = 1;
        
        rawDataInfo.addRows(rows.toArray(),styles,2);
                
        MatrixDataStudy rawData = data.getRawData();
        // With no raw probes or conditions, nothing is drawn: no matrix, no detection calls and no
        // box plot update.
        if((rawData.sizeProbes()>0)&&(rawData.sizeConditions()>0)){
            int scale = rawData.getDataScale();
            setDefaultExtVals(rawMatrix,scale,rawData.getExpDataType());
            rawMatrix.setMatrix(rawData,SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex());
            rawMatrix.setMeasurementAnnotationSupplier(rawData);
            //create box plots:
            boolean logScale = ((rawData.getExpDataType()!=Constants.RELATIVE_VALS_DATA)&&
                                                (rawData.getDataScale()!=Constants.LOG2_DATA))
                                                &&(!rawData.getNegativesFound());
            // The raw detection-call percentages join the matrix at index 0 and get their own
            // color type.
            if(data.isDetectionCallInStudyFile()) {
            	//Add the detection calls matrix to the color scheme of the matrix:
            	rawMatrix.insertMatrix(0,rawData.getDetectionCallsPercentagesMatrix(),SimpleMatrixDataViewer.DefaultColorType.DETECTION_CALL.getIndex());
            }
            // Without box plots the method ends here.
            if(boxPlotsPanel == null)
                return;
            
            // Raw data is known to be non-empty here, so a null result can only come from a failed
            // calculation.
            BoxPlotData[] rawBoxPlotElems = calcBoxPlots(logScale,rawData);
            //remove current data:
            rawBoxPlot.removeAllItems();
            //add data items:
            for(int i=0;i<rawBoxPlotElems.length;i++){                                
                // Adds items in condition order, one box per condition.
                BoxPlotData elem_i = rawBoxPlotElems[i];
                rawBoxPlot.addDataItem(elem_i.min, elem_i.max, elem_i.median, 
                		elem_i.upperQuar, elem_i.lowerQuar,elem_i.name);
            }
            String yAxisTitle = "GE value";
            if(logScale)
                yAxisTitle = "log2 "+yAxisTitle;            
            rawBoxPlot.setAxisTitles("",yAxisTitle);
            // Setting the preferred size to its current value forces the chart panel to lay out
            // again after the items change.
            boxPlotsPanel.setPreferredSize(boxPlotsPanel.getPreferredSize());	//force it to relayout
            boxPlotsPanel.repaint();
        }
        } catch (java.lang.OutOfMemoryError e) {
    		e.printStackTrace();
    		JOptionPane.showMessageDialog(this.getParent(), "Failed updateing data view, not enough memory");
    	}
    }
    /**
     * creating the data for the box plots.
     * @return list of box plot data elements.
     */
    private BoxPlotData[] calcBoxPlots(boolean inLogOpFlag, MatrixData inData) {
    	// Runs BoxPlotCalc on the matrix and returns one BoxPlotData per condition. Empty data or
    	// a failed calculation returns null.
    	if((inData.sizeProbes()==0)||(inData.sizeConditions()==0))
            return null;
        //create operator:
        BoxPlotCalc calc = new BoxPlotCalc();
        // The matrix goes in through the operator's input storage under the parameter name "Matrix
        // data".
        IOStorage input = calc.getInputStorage();
        input.setParamVal("Matrix data",inData);
        //calculate:
        if(!calc.operate())
            return null;
        //extract values:
        float[] minVals = calc.getMinVals();
        float[] maxVals = calc.getMaxVals();
        float[] medianVals = calc.getMedianVals();
        float[] upperQuars = calc.getUpperQuarVals();
        float[] lowerQuars = calc.getLowerQuarVals();
        //check for zero values if log operation is needed
        if(inLogOpFlag){
            // Before the log, each zero statistic is replaced by 1 so its log2 becomes 0 instead
            // of negative infinity; a median of 8 becomes 3, a zero median becomes 0.
            for(int i=0;i<minVals.length;i++){
                float epsilon = 1;
                if(minVals[i] == 0)
                    minVals[i] = epsilon;
                if(maxVals[i] == 0)
                    maxVals[i] = epsilon;
                if(medianVals[i] == 0)
                    medianVals[i] = epsilon;
                if(upperQuars[i] == 0)
                    upperQuars[i] = epsilon;
                if(lowerQuars[i] == 0)
                    lowerQuars[i] = epsilon;
            }
            minVals = VecCalc.logVec(minVals,2.0);
            maxVals = VecCalc.logVec(maxVals,2.0);
            medianVals = VecCalc.logVec(medianVals,2.0);
            upperQuars = VecCalc.logVec(upperQuars,2.0);
            lowerQuars = VecCalc.logVec(lowerQuars,2.0);
        }
        //create names of elements:
        String[] names = inData.getConditionTitles();
        //create return list:
        BoxPlotData[] res = new BoxPlotData[minVals.length];
        // Names come from the condition titles by the same index, so the result has one entry per
        // condition.
        for(int i=0;i<res.length;i++)
            res[i] = new BoxPlotData(names[i],minVals[i],maxVals[i],
                                     medianVals[i],upperQuars[i],lowerQuars[i]);
        return res;
    }
    /**
     * Getter method for property matrixTopGEVal.
     * @return Value of property matrixTopGEVal.
     */
    public float getMatrixTopGEVal() {
        // The preprocessed matrix's range is used once it holds data; otherwise the raw matrix's
        // range is returned.
        if((preprocMatrix!=null)&&(!preprocMatrix.isEmpty()))
            return preprocMatrix.getTopGEVal();            
        return rawMatrix.getTopGEVal();
    }    
    /**
     * Getter method for property matrixBottomGEVal.
     * @return Value of property matrixBottomGEVal.
     */
    public float getMatrixBottomGEVal() {
        if((preprocMatrix!=null)&&(!preprocMatrix.isEmpty()))
            return preprocMatrix.getBottomGEVal();            
        return rawMatrix.getBottomGEVal();
    }
    

    
    /**
     * Marks ids in the raw and preproc matrices.
     * @param inIDStrs ids of probes to mark.
     * @return number of probes marked.
     */
    public int highlight(Set inIDStrs){
        // The count is the sum over both matrices, so a probe marked in both is counted twice.
        int res=0;
        res+=rawMatrix.highlight(inIDStrs);
        if(preprocMatrix!=null)
            res+=preprocMatrix.highlight(inIDStrs);
        return res;
    }
    /**
     * resets all marked probes in the raw and preproc matrices.
     */
    public void resetMarks(){
        rawMatrix.resetMarks();
        if(preprocMatrix!=null)
            preprocMatrix.resetMarks();
    }    
    /**
     * Sets the marking color.
     * @param inColor color to be used for marking.
     */
    public void setMarkingColor(Color inColor){
        rawMatrix.setMarkingColor(inColor);
        if(preprocMatrix!=null)
            preprocMatrix.setMarkingColor(inColor);        
    }
    /**
     * Does nothing; selection needs no refresh in this view.
     */
    public void refreshSelection(){
    }

	public final static int GE_RANGE_CTRL = 1;
	public final static int EXT_VALS_CTRL = 0;
    /**
     * Implements GEDataChangeListener.
     * @param inEvent describes the data change.
     */
    public void dataChanged(GEDataChangedEvent inEvent){
        // Runs the preprocessed update first, then the raw one, with each wrapped in its own
        // OutOfMemoryError handler.
        updatePreprocView();
        updateRawDataView();                        
    }

	private int matrixColorScheme;

	//DB names mapped to their URL addresses.
	private OrderedHash<String, String> geneDBUrls;
    
    
    
    /**
	 * This creates a SortableTablePanel with the Map idToFoldChange as FC column and Map idToPVal as p-value column.
	 * @param idToPVal
	 * @param idToFoldChange
	 * @param foldChangeAnalType
	 * @param inOrgDBURL
	 * @return the table panel.
	 */
	protected SortableTablePanel createGeneListTable(Map<String,Double> idToPVal, Map<String,Float> idToFoldChange, int foldChangeAnalType, String inOrgDBURL) {
		// One row for every study probe, not only those in the maps. The columns are ID and gene
		// symbol, then fold change when that map is given, then the significance column.
		ProbeList probes = data.getStudyProbes();
		String[] tableColHeaders = SingleDiffExpGroupPanel.COL_HEADERS_GENES_WITH_FC;
		//a mechanism to allow diff tables if the values aren't available (such as t-score)
		if(idToFoldChange == null){
			tableColHeaders = SingleDiffExpGroupPanel.COL_HEADERS_GENES_NO_FC;
		}
		if (foldChangeAnalType == Constants.SAM_SOL) {
			// The header array is cloned before the last column is renamed "q-value" for SAM, so
			// the shared static headers stay unchanged.
			tableColHeaders = tableColHeaders.clone();
			tableColHeaders[tableColHeaders.length-1]="q-value";
		}
        
        int clustSize = probes.size();
        
        int size = clustSize;
		// This local array hides the field named data; data[i][0] below is the probe ID, which
		// serves as the key into both maps.
		Object[][] data = new Object[size][tableColHeaders.length];
		for (int i = 0; i < clustSize; i++) {
                    ProbeData probe_i = probes.get(i);
                    int col=0;
			data[i][col++] = probe_i.getID();
				data[i][col++] = probe_i.getGeneSymbol();
				
			if (idToFoldChange != null) {
				// The fold change is rounded to three decimals through a string and stored as a
				// Double. Each probe must have an entry, or the unboxing on get fails.
				data[i][col++] = new Double(StringOps.doubleToStr(idToFoldChange.get(data[i][0]).floatValue(), 3));
			}
			if (idToPVal != null) {
				// col is not advanced here, because the significance value always fills the last
				// column.
				data[i][col] = new Double(StringOps.doubleToStr(idToPVal.get(data[i][0]).doubleValue(), 3));
			}
        }
        
        // The URL and the 0 and true flags go to SortableTablePanel in the same form as the
        // detection-call tables use.
        SortableTablePanel res = new SortableTablePanel(tableColHeaders, data,inOrgDBURL,0,true);
		return res;
	}

}
