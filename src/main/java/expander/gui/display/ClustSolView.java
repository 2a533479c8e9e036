/*
 * Builds a Swing view of one clustering solution. It has an info tab with summary text and a table
 * of clusters, and a "Mean patterns" tab with a grid of charts, one per cluster, plus extra tabs
 * for any auxiliary solutions. A cluster can be selected by clicking a chart or a table row;
 * setSelectedCluster keeps both in step and sends a ClusterSelectedEvent to the registered
 * listeners. Highlighted probes and the marking color are stored so that a single-group panel
 * installed later starts with the same marks. When the solution reports a data change, the views
 * are rebuilt and the earlier selection is applied again.
 */
package expander.gui.display;

import edu.tau.compbio.events.DataChangeEvent;
import edu.tau.compbio.events.DataListener;
import edu.tau.compbio.gui.display.ComplexedTextPanel;
import edu.tau.compbio.gui.display.ItemMarker;
import edu.tau.compbio.gui.display.MultiChartPanel;
import edu.tau.compbio.gui.display.PatternDisplayer;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.display.TextPanel;
import edu.tau.compbio.gui.events.TableRowSelectionListener;
import edu.tau.compbio.math.PercentileCalc;
import edu.tau.compbio.math.VecCalc;
import edu.tau.compbio.util.StringOps;

import expander.ds.ClusteringSol;
import expander.ds.DiffExpGroupingSol;
import expander.ds.NetworkClustSol;
import expander.ds.PreprocGEData;
import expander.ds.ProbeCluster;
import expander.events.ClusterSelectedEvent;
import expander.events.SetSelectedEventListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * contains a bunch of charts that display a clustering solution of the expression data
 */
public class ClustSolView extends GroupingView implements MouseListener, TableRowSelectionListener, ItemMarker, DataListener{

  /**
   * Layout arrays handed unchanged to the GroupingView constructor.
   */
  static final int []VIEW_MAP = {2, 1, 0, 0, 0, 0};
  private final static double[] VIEW_DEV_MAP = {0.4, 0.7};

  /**
   * Position passed to addView when the single-cluster panel is installed.
   */
  static final int []CLUST_VIEW_POS = { 1 };

  /**
   * A DiffExpGroupingSol gets the column set without homogeneity, so its table rows have three
   * cells and the fourth is never filled.
   */
  static final String[] TABLE_COLS_WITH_HOM = {"ID", "Name", "Size", "Homogeneity"};
  static final String[] TABLE_COLS_NO_HOM = {"ID", "Name", "Size"};

  private ComplexedTextPanel clustInfoPanel;
  private TabbedDisplayPanel patternsView;
  private TabbedDisplayPanel clustInfoView;
  private MultiChartPanel mainPatternsView;
  protected SortableTablePanel clusteringInfoTable;
  protected SortableTablePanel condsListPanel;

  /**
   * -1 means no cluster is selected; refreshSelection does nothing in that state.
   */
  private int selectedCluster = -1;

  private ClusteringSol clustSol;
  private PreprocGEData study;

  /**
   * if not null, will display this cluster's view
   */
  private SingleGroupPanel clusterPanel;

  /**
   * holds data sets expressed using the same set of probes as in the cluster soultion clustSol.
   * it is possible that there are several probes mapping to the same clustable reporter.
   */
  private ArrayList<ClusteringSol> auxilarySols = new ArrayList<> ();

  /**
   * Stored without a type; each entry is cast to SetSelectedEventListener when a selection is sent
   * out.
   */
  private ArrayList clustSelectedListeners = new ArrayList ();

  /**
   * Condition titles of cluster 0, cut to the displayer's maximum label length; every pattern
   * chart uses them as axis labels.
   */
  private String[] condLabels;

  /**
   * whether the y = 0 line is marked in each pattern chart
   */
  private boolean horizZeroViz = true;
  /**
   * true iff patterns are split between condition series
   */
  private boolean splitPat = false;

  /**
   * holds all probe IDs that should be highlighted in any sub-view
   */
  private HashSet highlightedProbes = new HashSet();

  /**
   * Kept so that each single-group panel installed later gets the current color.
   */
  private Color itemMarkingColor = Color.red;
  /**
   * whether all cluster patterns are displayed with one common min-max range or not.
   */
  private boolean commoScale; //if true, uses the min and max over all cluster patterns. Otherwise, uses the min and max
                          //of each cluster's pattern.

  public ClustSolView(JFrame inOwner, ClusteringSol inSol, PreprocGEData inData,
      boolean inCommonScale, boolean inHorizZeroShown, boolean inSplitPat){
    super(inOwner, VIEW_MAP, VIEW_DEV_MAP);
    clustSol = inSol;
    // Registers for change events so that dataChanged can rebuild the view when the solution
    // changes.
    clustSol.addChangeListener(this);
    study = inData;
    splitPat = inSplitPat;
    horizZeroViz = inHorizZeroShown;
    commoScale = inCommonScale;
    // The solution must have at least one cluster, and cluster 0's condition titles are taken as
    // shared by all clusters.
    ProbeCluster clust_0 = clustSol.getClust(0);
    String [] condTitles = clust_0.getConditionTitles();
    condLabels = new String[condTitles.length];
    int maxLabelLength = PatternDisplayer.getMAX_LABEL_LENGTH();
    for (int i = 0; i < condTitles.length; i++) {
      if (condTitles[i].length() > maxLabelLength) {
        // For example, with a maximum of 10 the title "time_point_12" becomes "time_point".
        condLabels[i] = condTitles[i].substring(0, maxLabelLength); //substring to keep display small enough
      } else {
        condLabels[i] = condTitles[i];
      }
    }
    // Runs last because building the charts reads commoScale, splitPat, horizZeroViz and
    // condLabels.
    initView();
  }

  private void initView(){
    clustInfoView = new TabbedDisplayPanel();
    // Passing true makes createInfoPanel store this table in clusteringInfoTable, which selection
    // and highlighting depend on.
    clustInfoPanel = createInfoPanel(clustSol, true);
    clustInfoView.addTab("Info",clustInfoPanel);
    int[] pos = new int[2];
    // The info tab goes at {0,2}; the same array is then changed to {0,3} and reused for the
    // patterns tab.
    pos[1] = 2;
    super.addView(clustInfoView, null, "Clustering Info", pos, true);
    pos[1] = 3;
    patternsView = new TabbedDisplayPanel();
    MultiChartPanel patternsPanel = createClustersPatternView(clustSol, commoScale);
    mainPatternsView = patternsPanel;
    patternsView.addTab("Mean Patterns",patternsPanel);
    patternsPanel.addMouseListenerToView(this);
    // At construction this list is still empty, so auxiliary tabs appear only when initView runs
    // again from dataChanged.
    for(ClusteringSol auxSol : auxilarySols){
      patternsPanel = createClustersPatternView(auxSol, commoScale);
      patternsView.addTab(new StringBuilder().append("Mean Patterns of").append(
          auxSol.getName()).toString(), patternsPanel);
      JPanel auxInfoPanel = createInfoPanel(auxSol, false);
      auxInfoPanel.setFocusable(false);
      clustInfoView.addTab(auxSol.getName(), auxInfoPanel);
      // Auxiliary chart panels get no mouse listener and no click highlight, so only
      // mainPatternsView drives selection.
      patternsPanel.setHighlightOnClick(false);
    }

    super.addView(patternsView, null, "Mean patterns", pos, true);
  }

  /**
   * implicitly assume inData's reporters have translations to elements in clusteringSols probes
   * @param inData
   */
  public void addAuxilaryData(PreprocGEData inData){
    ClusteringSol sol = clustSol.getProjectedSol(inData, true);
    // A null projection is dropped, so no tab is created for that data set.
    if(sol != null){
      auxilarySols.add(sol);
    }
  }

  protected ComplexedTextPanel createInfoPanel(ClusteringSol inSol, boolean inAllowClustSelection){
    ComplexedTextPanel res = new ComplexedTextPanel();

    TextPanel topInfo = res.addText(new TextPanel());
    if((inSol instanceof NetworkClustSol) || (inSol instanceof DiffExpGroupingSol)){
      topInfo.addRow("Grouping Info:", 0, 0);
    } else {
      topInfo.addRow("Clustering Info:", 0, 0);
    }
    topInfo.addRow(inSol.getOpInfo(), 1, 1);
    float meanHom = inSol.getMeanHomogeneity();
    // The overall homogeneity line is left out when the mean is NaN.
    if(!Float.isNaN(meanHom)){
      String formattedMeanHomStr = StringOps.floatToStr(meanHom, 3);
      topInfo.addRow("Overall Average Homogeneity: " + formattedMeanHomStr, 1,2);
    }
    int numOfClusts = inSol.countSets();
    if (inSol instanceof DiffExpGroupingSol) {
      topInfo.addRow( "Number of groups: " + numOfClusts , 1, 4);
      String commentsStr = ((DiffExpGroupingSol)inSol).getComments();
      if(commentsStr != null){
        commentsStr = new StringBuilder("Comments: ").append(commentsStr).toString();
        topInfo.addRow(commentsStr, 5);
      }
    } else {
      float meanSep = inSol.getMeanSeperation();
      String formattedMeanSepStr = StringOps.floatToStr(meanSep, 3);
      // Separation is shown only when there are at least two clusters.
      if(numOfClusts >=2 ){
        topInfo.addRow("Overall Average Separation: " + formattedMeanSepStr, 1,3);
      }
      topInfo.addRow( "Number of clusters: " + numOfClusts , 1, 4);
      topInfo.addRow( "Number of singletons: " + inSol.getNumOfSingletons() , 1, 5);
    }

    SortableTablePanel table = createClustsInfoTable(inSol, inAllowClustSelection);
    // Only the selectable table is kept, so clusteringInfoTable always refers to the table of the
    // main solution.
    if(inAllowClustSelection)
      clusteringInfoTable = table;
    res.addPanel(table, "West");

    return res;
  }

  private float getMaxGE(){
    return study.getMaxVal();
  }

  private float getMinGE(){
    return study.getMinVal();
  }

  /**
   * 95th percentile of the study's values, recomputed on each selection and sent in the
   * ClusterSelectedEvent with the 5th percentile and the min and max.
   */
  private float getMatrixTopVal(){
    return PercentileCalc.calcPercentile(95, study, false);
  }

  private float getMatrixBottomVal(){
    return PercentileCalc.calcPercentile(5,study, false);
  }

  private ComplexedTextPanel createCondList(ClusteringSol inSol){
    ComplexedTextPanel res = new ComplexedTextPanel();

    TextPanel text = new TextPanel();
    text.addRow("Study Conditions:", 0, 0);
    res.addText(text);

    String []colNames = {"Condition"};
    // The row count comes from inSol's cluster 0 while the labels come from condLabels, so inSol
    // must have no more conditions than the main solution.
    String []condNames = inSol.getClust(0).getConditionTitles();
    Object[][] contents = new Object[condNames.length][1];
    for(int i = 0; i < condNames.length; i++){
      contents[i][0] = condLabels[i];
    }
    condsListPanel = new SortableTablePanel(colNames, contents, null, 0, false);
    condsListPanel.setMaximumSize(condsListPanel.getPreferredSize());
    condsListPanel.setOpaque(false);
    condsListPanel.setBackground(Color.WHITE);
    // Row selections here reach the condition branch of SelectionChanged.
    condsListPanel.addRowSelectionListener(this);
    res.addPanel(condsListPanel, "West");

    return res;
  }

  public void addClustSelectedListener(SetSelectedEventListener inListener){
    clustSelectedListeners.add(inListener);
  }

  /**
   * Size shown both in the table's Size column and in each chart title; subclasses can override
   * it.
   */
  protected int getDispClustSize(ClusteringSol inSol, int inClustInd){
    ProbeCluster clust = inSol.getClust(inClustInd);
    return clust.size();
  }

  protected SortableTablePanel createClustsInfoTable(ClusteringSol inSol, boolean inAllowSelection){
    int numOfClusts = inSol.getSize();
    String []colNames = TABLE_COLS_WITH_HOM;
    if (inSol instanceof DiffExpGroupingSol) {
      colNames = TABLE_COLS_NO_HOM;
    }
    Object[][] contents = new Object[numOfClusts][colNames.length];
    for(int i = 0; i < numOfClusts; i++){
      // Column 0 holds the 1-based cluster index; every reader subtracts 1 to get the index back.
      contents[i][0] = new Integer(i+1);
      ProbeCluster clust_i = inSol.getClust(i);
      String clustLabel = clust_i.getName();
      // Names that parse as integers are stored as Integer values, so the Name column holds
      // numbers for those rows.
      if (StringOps.isParsableToInt(clustLabel)) {
        contents[i][1] = Integer.valueOf(clustLabel);
      } else {
        contents[i][1] = clustLabel;
      }
      // An empty name is replaced by the position, so index 2 shows "Cluster 3".
      if (contents[i][1] == null || contents[i][1].equals("")) {
        contents[i][1] = new StringBuilder().append("Cluster ").append(i + 1).toString();
      }
      contents[i][2] = getDispClustSize(inSol, i);
      if(contents[i].length > 3){
        contents[i][3] = StringOps.floatToStr(clust_i.getHomogeneity(), 3);
      }
    }
    SortableTablePanel tablePanel = new SortableTablePanel(colNames, contents, null, 0, false);
    tablePanel.setOpaque(false);
    JTable table = tablePanel.getTable();
    // Auxiliary tables are disabled, so only the main table accepts selections and edits.
    table.setEnabled(inAllowSelection);
    tablePanel.addRowSelectionListener(this);
    Dimension tableDim = new Dimension(tablePanel.getPreferredSize());
    tablePanel.setMaximumSize(tableDim);
    // The Name column is editable; edits come back through the model listener below.
    tablePanel.setEditableColumn(1);
    table.addMouseListener(this);
    table.getModel().addTableModelListener (new TableModelListener(){
                                             public void tableChanged(TableModelEvent evt){
                                               // Only cell updates count as renames; inserts and
                                               // deletes are ignored.
                                               if(evt.getType() != TableModelEvent.UPDATE)
                                                 return;
                                               int row = evt.getFirstRow();
                                               JTable table = clusteringInfoTable.getTable();
                                               // Column 0's 1-based ID is turned into a cluster
                                               // index, so a row showing ID 4 renames cluster 3.
                                               int clustInd = ((Integer)table.getModel().getValueAt(row, 0)).intValue() -1;
                                               String newName = table.getModel().getValueAt(row, 1).toString();
                                               updateClustName(clustInd, newName);
                                             }
                                           });
    return tablePanel;
  }

  private void updateClustName(int inClustInd, String inClustName){
    ProbeCluster clust = clustSol.getClust(inClustInd);
    String curName = clust.getName();
    // setName is not called when the edited name equals the current one.
    if(inClustName.equals(curName))
      return; //nothing to do..
    clust.setName(inClustName);
  }

  /**
   * assuming inSol's solution is based in clustSol
   * @param inSol :ClusteringSol
   * @param inCommonScale boolean: if true, all cluster patterns will be plotted with the same min-max range.
   * Otherwise, each cluster's pattern will be plotted with its minimum and maximum value within the cluster
   * @return MultiChartPanel
   */
  private MultiChartPanel createClustersPatternView(ClusteringSol inSol, boolean inCommonScale){

    int numOfPanels = inSol.getSize();
    // The grid is the floor of sqrt(n) squared, with rows added until it fits: for n = 10, 3x3 = 9
    // is too small, so the grid becomes 4 rows by 3 columns.
    int rows = (int) Math.sqrt(numOfPanels);
    int cols = rows;
    while(rows*cols < numOfPanels)
      rows++;

    float max = Float.NEGATIVE_INFINITY;
    float min = Float.POSITIVE_INFINITY;

    float [][]patterns = new float[numOfPanels][];
    float[][] errBars = new float[numOfPanels][];
    float []minVals = new float[numOfPanels];
    float []maxVals = new float[numOfPanels];
    for(int i = 0; i < numOfPanels; i++){
      ProbeCluster clust_i = inSol.getClust(i);
      patterns[i] = clust_i.getMeanPattern();
      errBars[i] = clust_i.getStds();
      // Each range is widened by the largest std on both sides: a mean of 1..5 with a largest std
      // of 0.5 gives 0.5..5.5.
      float maxErr_i = VecCalc.getMax(errBars[i]);
      float min_i = VecCalc.getMin(patterns[i]) -  maxErr_i;
      float max_i = VecCalc.getMax(patterns[i]) + maxErr_i;

      minVals[i] = min_i;
      maxVals[i] = max_i;

      // Without a common scale each chart keeps its own range, and the global min and max stay
      // infinite and unused.
      if(!inCommonScale)
        continue;
      if(min_i < min)
        min = min_i;
      if(max_i > max)
        max = max_i;
    }

    // With a common scale every chart gets the widest range found over all clusters.
    if(inCommonScale){
      Arrays.fill(minVals, min);
      Arrays.fill(maxVals, max);
    }

    MultiChartPanel panel = new MultiChartPanel(numOfPanels, rows, cols);

    PatternDisplayer disp_i;
    String title_i;
    ProbeCluster clust_0 = inSol.getClust(0);
    String []condTitles = clust_0.getConditionTitles();
    boolean []connectivityInfo = null;
    // Flag j is true when conditions j and j+1 are in the same series, so lines break between
    // series: series A,A,B gives [true,false]. The array stays null unless splitting is on and the
    // conditions are serialized.
    if (splitPat && clust_0.areCondsSerialized()) {
      connectivityInfo = new boolean[condTitles.length - 1];
      String prevCondSeries = clust_0.getConditionSeries(condTitles[0]);
      for(int j = 0; j < connectivityInfo.length; j++){
        String nextCondSer = clust_0.getConditionSeries(condTitles[j+1]);
        connectivityInfo[j] = nextCondSer != null && nextCondSer.equals(prevCondSeries);
        prevCondSeries = nextCondSer;
      }
    }
    for(int i = 0; i < numOfPanels; i++){
      ProbeCluster clust_i = inSol.getClust(i);
      clust_i.size();
      title_i = clust_i.getName() + " (" + getDispClustSize(inSol, i);
      if ( clust_i.isGeneBased()) {
        title_i += " genes)";
      } else {
        title_i += " probes)";
      }
      disp_i = new PatternDisplayer(minVals[i], maxVals[i],
                                    patterns[i].length, condLabels, title_i, title_i);

      disp_i.setMarkYEqualsZeroLine(horizZeroViz);
      disp_i.setDrawErrBars(true);
      // Chart i goes to row i/cols and column i%cols; with 3 columns, chart 7 lands at row 2,
      // column 1.
      panel.addChart(disp_i, i / cols, i % cols, false);
      disp_i.addPattern(patterns[i], "", errBars[i], connectivityInfo);
      disp_i.colorPatterns(Color.red);
    }

    panel.updateView();
    return panel;
  }

  public void refreshSelection(){
    if(selectedCluster < 0)
      return;
    // setSelectedCluster returns when the index equals the stored one, so the stored value is
    // moved off by one: with 2 selected it becomes 3, and setSelectedCluster(2) runs in full
    // again.
    selectedCluster++; //so it won't be ==
    setSelectedCluster(selectedCluster - 1);
  }

/**
 * selects the cluster in the patterns view and in the info table, and notifies the listeners
 * @param inClustNum int
 */
  public void setSelectedCluster(int inClustNum){
    // Nothing is sent when the index is unchanged, which stops chart, table and listener updates
    // from calling back into each other.
    if (inClustNum == selectedCluster) {
      return;
    }
    // Stored before the chart and table are updated, so a row listener fired by changeSelection
    // sees the new value in SelectionChanged and returns.
    selectedCluster = inClustNum;
    if (mainPatternsView.getSelectedChart() != inClustNum) {
      mainPatternsView.setSelectedChart(inClustNum);
    }
    JTable clustTable = clusteringInfoTable.getTable();
    // The table can be sorted, so row order is not cluster order; the 1-based ID in column 0 is
    // compared instead.
    int selectedRow = clustTable.getSelectedRow();
    int curClustSelInTable = -1;
    if(selectedRow >= 0){
      curClustSelInTable = ((Integer)clustTable.getValueAt(selectedRow,0)).intValue() - 1;
    }
    if(curClustSelInTable != inClustNum){
      TableModel model = clustTable.getModel();
      int row = -1;
      int rows = model.getRowCount();
      // The model is searched for the row whose ID matches; if none matches, the table selection
      // is left as it is.
      for (int i = 0; i < rows; i++) {
        int clustNum = ( (Integer) model.getValueAt(i, 0)).intValue() - 1;
        if (clustNum == inClustNum) {
          row = i;
          break;
        }
      }
      if (row >= 0) {
        clustTable.changeSelection(row, 0, false, false);
      }
    }

    ProbeCluster clust = clustSol.getClust(inClustNum);
    ClusterSelectedEvent cse = new ClusterSelectedEvent(this, clust, inClustNum, clustSol.getKey(),
                                                        getMaxGE(), getMinGE(),
                                                        getMatrixTopVal(), getMatrixBottomVal());
    // Auxiliary clusters are looked up by the same index and added in the order of auxilarySols.
    for(ClusteringSol auxSol : auxilarySols){
      ProbeCluster auxClust = auxSol.getClust(inClustNum);
      cse.addAuxilaryCluster(auxClust);
    }

    int numOfListeners = clustSelectedListeners.size();
    // Listeners are called in the order they were added.
    for(int i = 0; i < numOfListeners; i++){
      SetSelectedEventListener listener_i = (SetSelectedEventListener)clustSelectedListeners.get(i);
      listener_i.onSetSelected(cse);
    }
  }

  public void setSingleClusterPanel(SingleGroupPanel inPanel){
    // A replacement panel keeps the tab the previous panel had selected.
    if(clusterPanel != null)
      inPanel.setSelectedTab(clusterPanel.getSelectedTab());
    clusterPanel = inPanel;
    inPanel.setMarkingColor(itemMarkingColor);
    // The stored marks and color are applied so the new panel matches the rest of the view.
    inPanel.highlight(highlightedProbes);
    super.addView(inPanel, null,"Selected cluster view",CLUST_VIEW_POS,false);
    inPanel.revalidate();
  }

//----- implementing MouseListener
  public void mouseClicked(MouseEvent me){
    Component source = (Component)me.getSource();
    int clust = -1;
    // The info table has this listener too, but it sits outside patternsView, so table clicks stop
    // here and go through SelectionChanged instead.
    if(!patternsView.isAncestorOf(source)){
      return; // ignore clicks outside the patterns view
    }
    // The chart panel updates its own selected chart on click, so the index is read back from it.
    clust = mainPatternsView.getSelectedChart();
    if(selectedCluster == clust)
      return;
    setSelectedCluster(clust);
  }

  public void mouseEntered(MouseEvent event) {}

  public void mouseExited(MouseEvent event) {}

  public void mousePressed(MouseEvent event) {}

  public void mouseReleased(MouseEvent event) {}
//----- end of MouseListener implementation

//----- implementing RowListener
  public void SelectionChanged(Object[][] selectedSegment, JTable source){
    if(source.equals(clusteringInfoTable.getTable())){ //a cluster was selected in the table
      // Rows of the cluster table carry the 1-based ID in column 0.
      int clustNum = ((Integer)selectedSegment[0][0]).intValue() -1;
      if(clustNum == selectedCluster)
        return;
      setSelectedCluster(clustNum);
    } else{  //a condition was selected. highlight represented condition in clustSol if any
      String selectedLabel = null;
      // A null selection, such as a cleared selection, is ignored.
      if(selectedSegment != null){
        selectedLabel = selectedSegment[0][0].toString();
        int pos = study.getConditionIndex(selectedLabel);
        pos++; //since clust solutions have 1 less in pos
        mainPatternsView.highlightValue(pos, 0);
      }
    }
  }
//----- end of RowListener implementation

  public void setHorizZeroViz(boolean horizZeroViz) {
    this.horizZeroViz = horizZeroViz;
  }

  public int getSelectedCluster() {
    return selectedCluster;
  }

  /**
   * highlights all items with the input IDs
   * @param inIDStrs Set: should contain only Strings
   * @return int: number of hits (i.e., probes clustered by the clustering)
   */
  public int highlight(Set inIDStrs){
    // Probes are counted as hits and stored only when getClustNumber returns a value above 0.
    int hits = 0;
    HashSet highlightedClusts = new HashSet();
    Iterator iter = inIDStrs.iterator();
    while(iter.hasNext()){
      String idStr = iter.next().toString();
      int clustInd = clustSol.getClustNumber(idStr);
      if(clustInd <= 0)
        continue;
      hits++;
      highlightedProbes.add(idStr);
      // Cluster numbers are collected as strings and passed to the table's highlight method.
      String clustStr = Integer.toString(clustInd);
      if(!highlightedClusts.contains(clustStr)){
        highlightedClusts.add(clustStr);
      }
    }

    // The table is only told which clusters to mark; the probe IDs are kept in highlightedProbes,
    // which grows across calls until resetMarks.
    clusteringInfoTable.highlight(highlightedClusts);

    if(clusterPanel != null)
      clusterPanel.highlight(inIDStrs);

    return hits;
  }

  public void resetMarks(){
    // Clearing the stored set means a panel installed later starts with no marks.
    highlightedProbes.clear();
    clusteringInfoTable.resetMarks();
    if(clusterPanel != null)
      clusterPanel.resetMarks();
  }

  public void setMarkingColor(Color inColor){
    // Stored so that a single-group panel installed later uses the same color.
    itemMarkingColor = inColor;
    clusteringInfoTable.setMarkingColor(inColor);
    if(clusterPanel != null)
      clusterPanel.setMarkingColor(inColor);
  }

  //-- Implmenting DataListener
  public void dataChanged(DataChangeEvent inEvent) {
    // The views are rebuilt, which is the point where auxiliary solutions added since the last
    // build get their tabs.
    initView();
    int selClust = getSelectedCluster();
    // Set to -1 so the earlier index no longer counts as "unchanged" and the selection is sent
    // again; if nothing was selected, setSelectedCluster(-1) returns at once.
    selectedCluster = -1;
    setSelectedCluster(selClust);
    revalidate();
  }

}
