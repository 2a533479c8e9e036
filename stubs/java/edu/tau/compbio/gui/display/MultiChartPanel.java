// Stand-in for the maker's library class edu.tau.compbio.gui.display.MultiChartPanel: the members this program calls.
package edu.tau.compbio.gui.display;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A grid of charts (pattern or box-plot displays); chart (row, col) has the index row * cols + col.
 * A click on a chart selects it (framed), before the view's mouse listeners hear the click.
 */
public class MultiChartPanel extends DisplayPanel {

	private final int cols;
	private final DisplayPanel[] charts;
	private final Component[] slots;
	private final ArrayList<MouseListener> viewListeners = new ArrayList<MouseListener>();
	private boolean highlightOnClick = true;
	private int selected = -1;
	private final MouseListener selector = new MouseAdapter() {
		public void mouseClicked(MouseEvent inEvent) {
			if (!highlightOnClick)
				return;
			for (int i = 0; i < charts.length; i++)
				if (charts[i] == inEvent.getSource())
					setSelectedChart(i);
		}
	};

	public MultiChartPanel(int inNumOfCharts, int inRows, int inCols) {
		cols = inCols;
		charts = new DisplayPanel[Math.max(inNumOfCharts, inRows * inCols)];
		slots = new Component[charts.length];
		setLayout(new GridLayout(inRows, inCols, 6, 6));
		setBackground(Color.WHITE);
	}

	/** Puts the chart at (row, col), in a scroll pane if asked; shown after updateView. */
	public void addChart(DisplayPanel inChart, int inRow, int inCol, boolean inScroll) {
		int ind = inRow * cols + inCol;
		charts[ind] = inChart;
		slots[ind] = inScroll ? new JScrollPane(inChart) : inChart;
		inChart.addMouseListener(selector);
		for (MouseListener l : viewListeners)
			inChart.addMouseListener(l);
	}

	/** The chart with the index (null for an empty cell of the grid). */
	public DisplayPanel getChart(int inInd) {
		return charts[inInd];
	}

	/** Lays out the charts added. */
	public void updateView() {
		removeAll();
		int last = slots.length - 1;
		while (last > 0 && slots[last] == null)
			last--;
		for (int i = 0; i <= last; i++) {
			if (slots[i] != null) {
				add(slots[i]);
			} else {
				JPanel blank = new JPanel();
				blank.setOpaque(false);
				add(blank);
			}
		}
		revalidate();
		repaint();
	}

	/** The listener hears the mouse on every chart. */
	public void addMouseListenerToView(MouseListener inListener) {
		viewListeners.add(inListener);
		for (DisplayPanel chart : charts)
			if (chart != null)
				chart.addMouseListener(inListener);
	}

	/** Whether a click selects the chart clicked. */
	public void setHighlightOnClick(boolean inHighlight) {
		highlightOnClick = inHighlight;
	}

	/** The index of the selected chart, -1 for none. */
	public int getSelectedChart() {
		return selected;
	}

	public void setSelectedChart(int inChart) {
		selected = inChart;
		repaint();
	}

	/** Marks the (1-based) x position (condition) in the chart with the index, when it is a pattern chart. */
	public void highlightValue(int inXPos, int inChart) {
		if (inChart >= 0 && inChart < charts.length && charts[inChart] instanceof PatternDisplayer) {
			((PatternDisplayer)charts[inChart]).highlightedX = inXPos - 1;
			charts[inChart].repaint();
		}
	}

	public void paint(Graphics inG) {
		super.paint(inG);
		if (selected < 0 || selected >= slots.length || slots[selected] == null || slots[selected].getParent() != this)
			return;
		Graphics2D g = (Graphics2D)inG.create();
		Rectangle r = SwingUtilities.convertRectangle(slots[selected].getParent(), slots[selected].getBounds(), this);
		g.setColor(new Color(0, 0, 200));
		g.setStroke(new BasicStroke(3));
		g.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
		g.dispose();
	}
}
