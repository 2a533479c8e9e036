/*
 * Builds a JFreeChart bar chart inside a Swing panel. The first dataset is drawn upward, and a
 * second dataset can be drawn below it on an inverted axis that shares the same category axis. The
 * constructor calls createDataset, which turns each Double[] into a dataset and records each row's
 * maximum, and then createChart, which uses those maxima and the bar count to build colors,
 * renderers and axes before wrapping the chart in chartPanel. The mouse wheel, the toolbar
 * buttons, zoomIn and zoomOut all change the shared scale field and then resize chartPanel through
 * getPreferredSize. createDisplay wraps this panel in a scroll pane under a toolbar.
 */
package expander.gui.display;

import edu.tau.compbio.gui.display.DisplayPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.labels.IntervalCategoryItemLabelGenerator;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.TextAnchor;

/**
 * Bar chart panel with an optional mirrored second plot below the first
 *
 */
public class barChart extends DisplayPanel{
	
	/**
	 * Passed to MyBarRenderer to choose the bright colorsUp palette rather than the darker
	 * colorsDown palette.
	 */
	public static final boolean UP_MIRROR_BAR = true;
	public static final boolean DOWN_MIRROR_BAR = false;
	
	/**
	 * createToolBar checks only RESET_TOOL, ZOOM_OUT_TOOL and ZOOM_IN_TOOL against
	 * _hiddenToolBarItems; each constant just stores the index it is given.
	 */
	public static enum ToolBarItem{
		/**
		 * Reset the chart size
		 */
		RESET_TOOL(0),

		/**
		 * Save chart to image
		 */
		SAVE_IMAGE_TOOL(7),

		/**
		 * Zoom in the chart
		 */
		ZOOM_IN_TOOL(1),

		/**
		 * Zoom out the chart
		 */
		ZOOM_OUT_TOOL(2),
		
		VIEW_STRAND(12);
		
		
		private int ind=-1;
		private ToolBarItem(int ind){
			this.ind=ind;
		}
		
		public int getIndex(){
			return ind;
		}
	}
	
	/**
	 * Base size at scale 1. getPreferredSize multiplies it by scale, and the reset button assigns
	 * it back unchanged.
	 */
	private Dimension  preferredSize = new Dimension(770, 620);
	/**
	 * One Double[] per plot, where element j is the bar for categories[j]. createChart draws the
	 * first row, and draws the second only when exactly two rows are given.
	 */
	private List<Double[]> values ;
	private String[] categories;
	/**
	 * Row k holds {min, max} for plot k's range axis. The max also divides the values in the
	 * tooltips.
	 */
	private int[][] yAxisInterval;
	private String[] yAxisLabel;
	/**
	 * Overwritten by createDataset with the number of bars in the first row.
	 */
	private int num_colors = 20;
	private int colorSpace = 20;
	private List<Color> colorsUp = new ArrayList<Color>();
	private int numOfitems = 0;
	/**
	 * Largest value of each row, starting from 0, so a row of only negative values records 0.
	 */
	private List<Double> maxValue = new ArrayList<Double>();
	/**
	 * Indexed by column; a negative entry is labelled "NA" instead of a number.
	 */
	private Double[] pvals;
	private String title = "";
	private String[] seriesLabel;
	private String categoryTitle = "";
	private List<Color> colorsDown = new ArrayList<Color>();
	/**
	 * Fixed multiplier used only by the upper plot's tooltips; totalGenome plays the same role for
	 * the lower plot.
	 */
	private int totalHits;
	private double totalGenome ;
	private int defaultTitleSize = 25;
	private int defaultAxisLabelSize = 15;
	private int defaultBarLabelSize = 11;
	private org.jfree.chart.ChartPanel chartPanel;
	/**
	 * The wheel and zoomOut clamp scale to at least 1.0, while zoomIn keeps growing it.
	 */
	private float scale = 1.0f;	//zoom factor
	private JToolBar _toolBar;
	protected String imageDir = "/images/";
	private HashSet<ToolBarItem> _hiddenToolBarItems = new HashSet<ToolBarItem>();
	
	/**
	 * yAxisLabel and yAxisInterval need one entry per drawn plot, and pvals needs one entry per
	 * category for the upper labels.
	 */
	public barChart(String title, List<Double[]> values, String[] categories, String categoryTitle, 
			String[] seriesLabel, Double[] pvals,int[][] yAxisInterval, String[] yAxisLabel,boolean addMouseWheelListener){
		
		this.title = title;
		this.yAxisLabel = yAxisLabel;
		this.values = values;
		this.categories = categories;
		this.seriesLabel = seriesLabel;
		this.categoryTitle = categoryTitle;
		this.yAxisInterval = yAxisInterval;
		this.pvals = pvals;
		totalHits = 1830;
		totalGenome = 3200000000.0;
		
		// Must run before createChart, because it fills maxValue and num_colors, which createChart
		// reads.
		List<CategoryDataset> datasets = createDataset();
		JFreeChart chartUp = createChart(datasets);
		chartPanel = new ChartPanel(chartUp);
		chartPanel.setPreferredSize(preferredSize);
		add(chartPanel,BorderLayout.CENTER);
		setBackground(Color.WHITE);
		setAutoscrolls(true);
		chartPanel.setMouseZoomable(true);
		
		// Each wheel notch changes scale by 0.05. For example, at scale 1.0 a rotation of -1 gives
		// 0.95, which is clamped to 1.0, and a rotation of +2 gives 1.10.
		if(addMouseWheelListener){
			this.addMouseWheelListener(new MouseAdapter(){
				@Override
				public void mouseWheelMoved(MouseWheelEvent e){
					float delta = (float)0.05*e.getWheelRotation();
					if(scale+delta<1.0f){
						scale = 1.0f;
					}else {
						scale+=delta;
					}
					// Uses this panel's scaled getPreferredSize; revalidate lets the enclosing
					// scroll pane see the new size.
					chartPanel.setPreferredSize(barChart.this.getPreferredSize());
					chartPanel.revalidate();
					chartPanel.repaint();
				}
			});
		}
	}
	
	 public DisplayPanel createDisplay() { 
		 // FlowLayout keeps chartPanel at its preferred size instead of stretching it, so zooming
		 // changes what the scroll pane has to scroll.
		 setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		 

	        JScrollPane panel = new JScrollPane(this);

			// The toolbar is built here, so the hidden-item set is read at this point and not
			// later.
			_toolBar = createToolBar();
			_toolBar.setVisible(true);
			_toolBar.setAlignmentX(JToolBar.LEFT_ALIGNMENT);
			
			DisplayPanel res = new DisplayPanel();

	        res.setLayout(new BorderLayout());
			res.add(_toolBar, BorderLayout.NORTH);
	        res.add(panel, BorderLayout.CENTER);
	 		res.setBackground(Color.WHITE);
	 		res.canFitToFrame();
	        
	        return res;
	    }
	
	/**
	 * get actual size of bar chart, using for scrolling
	 */
	public Dimension getPreferredSize(){
		// For example, at scale 1.1 the base 770x620 becomes 847x682.
		Dimension size = new Dimension(preferredSize.width, preferredSize.height);		//avoid changing preferredSize accidentally
		
		size.width = Math.round(size.width * scale);
		size.height = Math.round(size.height * scale);
		
		return size;
	}
	
	
    /**
	 * Create & return toolbar.
	 * 
	 * @return a tool bar object
	 */
	public JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false); 
		
		
		// reset the chart to its default size
		 if (!_hiddenToolBarItems.contains(ToolBarItem.RESET_TOOL)){
			JButton resetBtn = (JButton) toolBar.add(new JButton(new ImageIcon(getClass().getResource(imageDir + "reset.gif"))));
			resetBtn.setToolTipText("Reset Size");
			resetBtn.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Sets scale back to 1.0 and assigns the base size directly, which equals
					// getPreferredSize at that scale.
					scale = 1.0f;
					chartPanel.setPreferredSize(preferredSize);
					chartPanel.revalidate();
					chartPanel.repaint();
					
				}
			});
		}
		
		if (!_hiddenToolBarItems.contains(ToolBarItem.ZOOM_OUT_TOOL)){
			JButton zoomInBtn = (JButton)toolBar.add(new JButton(new ImageIcon(getClass().getResource(imageDir + "zoomout.gif"))));
			zoomInBtn.setToolTipText("Zoom Out");
			zoomInBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e){
					zoomOut();
				}
			});
		}
		
		if (!_hiddenToolBarItems.contains(ToolBarItem.ZOOM_IN_TOOL)){
			JButton zoomOutBtn = (JButton)toolBar.add(new JButton(new ImageIcon(getClass().getResource(imageDir + "zoomin.gif"))));
			zoomOutBtn.setToolTipText("Zoom In");
			zoomOutBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e){
					zoomIn();
				}
			});
		}
		return toolBar;
	}
	
	public void zoomIn(){
		// Multiplies scale by 1.05 on each call, so it goes 1.0, then 1.05, then 1.1025.
		scale*=1.05f;
		chartPanel.setPreferredSize(this.getPreferredSize());
		chartPanel.revalidate();
		chartPanel.repaint();
	}
	
	public void zoomOut(){
		// Clamps at 1.0. For example, 1.03 / 1.05 ≈ 0.981, so scale becomes 1.0 instead.
		if(scale/(1.05f)<1.0f) scale = 1.0f;
		else scale/=(1.05f);
		chartPanel.setPreferredSize(this.getPreferredSize());
		chartPanel.revalidate();
		chartPanel.repaint();
	}
	
	/**
	 * Each row i becomes its own dataset holding one series, keyed by seriesLabel[i] or by the
	 * index as a string. Columns are keyed by categories[j], so categories must be at least as
	 * long as every row.
	 */
	private List<CategoryDataset> createDataset(){
		List<CategoryDataset> Up_Down_dataset = new ArrayList<CategoryDataset>();

		for (int i=0; i<values.size(); i++){
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			Double[] vals = values.get(i);
			double maxVal = 0.0;
			for (int j=0; j<vals.length; j++){
				if(seriesLabel==null)
					dataset.addValue(vals[j], Integer.toString(i), categories[j]);
				else
					dataset.addValue(vals[j], seriesLabel[i], categories[j]);
				maxVal = maxVal<vals[j]? vals[j]:maxVal;
			}
			maxValue.add(maxVal);
			Up_Down_dataset.add(dataset);
		}
		
		// The color count comes from the first row, and the renderers look colors up by column
		// index.
		numOfitems = values.get(0).length;
		num_colors = numOfitems;
		
		return Up_Down_dataset;
	}
	
	private JFreeChart createChart(List<CategoryDataset> Up_Down_dataset) {
		// spread hues by the golden ratio so neighbouring bars get distinct colors
		float phi = (1+(float) Math.sqrt(5.0))/2;
		for(int i=0; i<num_colors; i++){
			// For example, i=1 gives hue 0.618 and i=2 gives 1.236 - 1 = 0.236.
			float hue = i*phi - (float)Math.floor(i*phi);
			Color myRGBColor = Color.getHSBColor (hue,1.0f,1.0f);
			colorsUp.add(myRGBColor);
			// Same hue at brightness 0.6, used for the lower plot.
			myRGBColor = Color.getHSBColor (hue,1.0f,0.6f);
			colorsDown.add(myRGBColor);
		}
		
		Font fontAxisLabel = new Font ("Dialog",Font.PLAIN,defaultAxisLabelSize);
		Font fontBarLabel = new Font ("Dialog",Font.PLAIN,defaultBarLabelSize);
		
		// Range axes show only whole-number ticks.
		TickUnitSource tick = NumberAxis.createIntegerTickUnits();
		
		// Set before the renderers are constructed so that they pick up the flat painter.
		BarRenderer.setDefaultBarPainter(new StandardBarPainter()); 
		
		MyBarRenderer renderer1 = new MyBarRenderer(UP_MIRROR_BAR);
		renderer1.setSeriesToolTipGenerator(0,new MyFirstStandardCategoryToolTipGenerator());
		renderer1.setBaseItemLabelGenerator(new MyFirstIntervalCategoryItemLabelGenerator());
		renderer1.setBaseItemLabelsVisible(true);
		renderer1.setBaseItemLabelPaint(Color.BLACK);
		renderer1.setShadowVisible(false); 
		renderer1.setItemLabelFont(fontAxisLabel);
		// Places the upper labels just above each bar's top.
		ItemLabelPosition outsidePosition = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER);
		renderer1.setBasePositiveItemLabelPosition(outsidePosition);
		renderer1.setPositiveItemLabelPositionFallback(outsidePosition);
		renderer1.setItemLabelAnchorOffset(1.0);	
		
		CategoryAxis xAxis = new CategoryAxis(categoryTitle);	
		NumberAxis hitAxis = new NumberAxis(yAxisLabel[0]);
		hitAxis.setStandardTickUnits(tick); 
		// Upper bound is max + (intervalMax - max)/4, leaving headroom for labels. For example,
		// with an interval max of 100 and a data max of 60, the bound is 60 + 10 = 70.
		hitAxis.setRange(yAxisInterval[0][0], (yAxisInterval[0][1]-maxValue.get(0))/4+maxValue.get(0));
		
		CategoryPlot plot1 = new CategoryPlot(Up_Down_dataset.get(0), xAxis, hitAxis, renderer1); 
		plot1.getDomainAxis().setTickLabelsVisible(false);
		
		plot1.getDomainAxis().setLabelFont(fontAxisLabel);
		plot1.getRangeAxis().setLabelFont(fontAxisLabel);	
		plot1.getRangeAxis().setTickLabelFont(fontAxisLabel);
			
		// Both plots share xAxis with equal weight, so the bars line up column for column.
		CombinedDomainCategoryPlot plot = new CombinedDomainCategoryPlot(xAxis);
		plot.add(plot1,1);
		
		
		// The lower plot is built only when exactly two datasets exist.
		if(Up_Down_dataset.size()==2){
			MyBarRenderer renderer2 = new MyBarRenderer(DOWN_MIRROR_BAR);
			renderer2.setSeriesToolTipGenerator(0,new MySecondStandardCategoryToolTipGenerator());
			renderer2.setBaseItemLabelGenerator(new MySecondIntervalCategoryItemLabelGenerator());
			renderer2.setBaseItemLabelsVisible(true);
			renderer2.setBaseItemLabelPaint(Color.BLACK);
			renderer2.setShadowVisible(false); 
			renderer2.setItemLabelFont(fontAxisLabel);
			// Puts labels inside the bar end, with a negative offset; the inverted axis makes
			// these bars hang downward from the shared edge.
			ItemLabelPosition insidePosition = new ItemLabelPosition(ItemLabelAnchor.INSIDE6, TextAnchor.TOP_CENTER);
			renderer2.setBasePositiveItemLabelPosition(insidePosition);
			renderer2.setPositiveItemLabelPositionFallback(insidePosition);
			renderer2.setItemLabelAnchorOffset(-1.0);
			
			NumberAxis genomeAxis = new NumberAxis(yAxisLabel[1]); 
			genomeAxis.setStandardTickUnits(tick); 
			genomeAxis.setRange(yAxisInterval[1][0], (yAxisInterval[1][1]-maxValue.get(1))/4+maxValue.get(1));  
			genomeAxis.setInverted(true);
			CategoryPlot plot2 = new CategoryPlot(Up_Down_dataset.get(1), xAxis, genomeAxis, renderer2);
			plot2.getDomainAxis().setTickLabelsVisible(false);
			
			plot2.getDomainAxis().setLabelFont(fontAxisLabel);
			plot2.getRangeAxis().setLabelFont(fontAxisLabel);	
			plot2.getRangeAxis().setTickLabelFont(fontAxisLabel);
			
			plot.add(plot2,1);
			// Zero gap lets the two plots meet, so the lower bars mirror the upper ones.
			plot.setGap(0.0);
	    }
	
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		
		// Domain tick labels are hidden, so category names appear only through the lower plot's
		// labels and through the tooltips.
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setTickLabelsVisible(false);
		
 
        // The last argument turns the legend off.
        JFreeChart chart = new JFreeChart(
            title, 
            new Font("SansSerif", Font.BOLD, 12),
            plot,
            false
        );

        chart.setBackgroundPaint(Color.white);
        chart.getCategoryPlot().getDomainAxis().setTickLabelsVisible(false);
        Font fontBarTitle = new Font ("Dialog",Font.BOLD,defaultTitleSize);
        chart.getTitle().setFont(fontBarTitle);
        
        
		return chart;
	}

	/**
	 * Colors bars by column index and ignores the series, so each category keeps one hue, bright
	 * above and darker below.
	 */
	class MyBarRenderer extends BarRenderer{
		private boolean up;

		public MyBarRenderer(boolean up){
			this.up = up;
		}

		public Paint getItemPaint(int series, int item){
			if(up){
				return colorsUp.get(item);
			}
			else{
				return colorsDown.get(item);
			}
		}
	}

	class MyFirstIntervalCategoryItemLabelGenerator extends IntervalCategoryItemLabelGenerator{
		public String generateRowLabel(CategoryDataset dataset, int row){
			return dataset.getRowKey(row).toString();
		}

		public String generateColumnLabel(CategoryDataset dataset, int column){
			return dataset.getColumnKeys().get(column).toString();
		}
		/**
		 * Ignores the bar value and shows pvals[column] in scientific form; for example, 0.000123
		 * is shown as "1.23E-4".
		 */
		public String generateLabel(CategoryDataset dataset, int row, int column){
			NumberFormat formatter = new DecimalFormat("0.##E0");
			
			if(pvals[column]>=0){
				return formatter.format(pvals[column]);
			}
			else{	
				return "NA";
			}
			
		}
	}

	class MySecondIntervalCategoryItemLabelGenerator extends IntervalCategoryItemLabelGenerator{
		public String generateRowLabel(CategoryDataset dataset, int row){
			return dataset.getRowKey(row).toString();
		}

		public String generateColumnLabel(CategoryDataset dataset, int column){
			return dataset.getColumnKeys().get(column).toString();
		}
		/**
		 * Labels each lower bar with its category name.
		 */
		public String generateLabel(CategoryDataset dataset, int row, int column){
			return dataset.getColumnKeys().get(column).toString();
		}
	}
	
	
		
	class MyFirstStandardCategoryToolTipGenerator extends StandardCategoryToolTipGenerator{
		public String generateRowLabel(CategoryDataset dataset, int row){
			return dataset.getRowKey(row).toString();
		}

		public String generateColumnLabel(CategoryDataset dataset, int column){
			NumberFormat formatter = new DecimalFormat("#");
			// Shows the category name and values[0][column] / intervalMax * totalHits, rounded to
			// a whole number. For example, 50 / 100 * 1830 is shown as "915".
			return dataset.getColumnKeys().get(column).toString()+" "+formatter.format((values.get(0)[column]/yAxisInterval[0][1])*totalHits);
		}

		/**
		 * The tooltip ignores the row and returns only the column text.
		 */
		public String generateToolTip(CategoryDataset dataset, int row, int column){
			return this.generateColumnLabel(dataset,column);
		}
	}
	
	class MySecondStandardCategoryToolTipGenerator extends StandardCategoryToolTipGenerator{
		public String generateRowLabel(CategoryDataset dataset, int row){
			return dataset.getRowKey(row).toString();
		}
		public String generateColumnLabel(CategoryDataset dataset, int column){
			NumberFormat formatter = new DecimalFormat("0.##E0");
			// Same idea with totalGenome in scientific form; for example, 25 / 100 * 3.2e9 is
			// shown as "8E8".
			return dataset.getColumnKeys().get(column).toString()+" "+formatter.format((values.get(1)[column]/yAxisInterval[1][1])*totalGenome);
		}
		
		public String generateToolTip(CategoryDataset dataset, int row, int column){
			return this.generateColumnLabel(dataset,column);
		}
	}
	
	
}
