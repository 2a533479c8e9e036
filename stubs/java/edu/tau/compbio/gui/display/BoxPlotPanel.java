// Stand-in for the maker's library class edu.tau.compbio.gui.display.BoxPlotPanel: the members this program calls.
package edu.tau.compbio.gui.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import javax.swing.SwingConstants;

/**
 * Box plot chart: one box (lower to upper quartile, with the median) and whiskers (min to max) per item.
 */
public class BoxPlotPanel extends DisplayPanel {

	private static final Color BOX_COLOR = new Color(150, 180, 230);
	/** x of the first column */
	private static final int PLOT_X = 70;

	private final String heading;
	private int headingAlignment = SwingConstants.CENTER;
	private boolean yTitleVert;
	private String xTitle = "";
	private String yTitle = "";
	private int columnWidth = 40;
	/** Per item: min, max, median, upper quartile, lower quartile. */
	private final ArrayList<float[]> items = new ArrayList<float[]>();
	private final ArrayList<String> names = new ArrayList<String>();

	public BoxPlotPanel(String inHeading, String inName) {
		heading = inHeading;
		setName(inName);
		setBackground(Color.WHITE);
		setToolTipText("");
	}

	/** The name and values of the item under the mouse. */
	public String getToolTipText(MouseEvent inEvent) {
		int i = (inEvent.getX() - PLOT_X) / columnWidth;
		if (inEvent.getX() < PLOT_X || i >= items.size())
			return null;
		float[] it = items.get(i);
		return names.get(i) + ": min " + it[0] + ", lower quartile " + it[4] + ", median " + it[2] + ", upper quartile " + it[3]
				+ ", max " + it[1];
	}

	/** Whether the y axis title is written upwards beside the axis (else above it). */
	public void setYAxisTitleVert(boolean inVert) {
		yTitleVert = inVert;
		repaint();
	}

	/** @param inAlignment SwingConstants.CENTER, LEFT or RIGHT */
	public void setHeadingTxtAlignment(int inAlignment) {
		headingAlignment = inAlignment;
		repaint();
	}

	public void setAxisTitles(String inXTitle, String inYTitle) {
		xTitle = inXTitle;
		yTitle = inYTitle;
		repaint();
	}

	public void removeAllItems() {
		items.clear();
		names.clear();
		revalidate();
		repaint();
	}

	public void addDataItem(float inMin, float inMax, float inMedian, float inUpperQuartile, float inLowerQuartile, String inName) {
		items.add(new float[]{inMin, inMax, inMedian, inUpperQuartile, inLowerQuartile});
		names.add(inName);
		revalidate();
		repaint();
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int inWidth) {
		columnWidth = inWidth;
		revalidate();
		repaint();
	}

	private int labelSpace() {
		FontMetrics fm = getFontMetrics(getFont());
		int res = 0;
		for (String n : names)
			res = Math.max(res, fm.stringWidth(n));
		return Math.min(res, 150);
	}

	public Dimension getPreferredSize() {
		return new Dimension(90 + Math.max(3, items.size()) * columnWidth, 250 + labelSpace());
	}

	protected void paintComponent(Graphics inG) {
		super.paintComponent(inG);
		Graphics2D g = (Graphics2D)inG.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		FontMetrics fm = g.getFontMetrics();
		int top = 2 * fm.getHeight() + 8;
		Rectangle plot = new Rectangle(PLOT_X, top, Math.max(columnWidth, items.size() * columnWidth),
				Math.max(20, getHeight() - top - labelSpace() - 12 - fm.getHeight()));
		g.setColor(Color.BLACK);
		if (heading != null) {
			int w = fm.stringWidth(heading);
			int x = headingAlignment == SwingConstants.LEFT ? 4 : headingAlignment == SwingConstants.RIGHT ? getWidth() - w - 4 : (getWidth() - w) / 2;
			g.drawString(heading, Math.max(2, x), fm.getAscent() + 2);
		}
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;
		for (float[] it : items) {
			for (float v : it) {
				if (!Float.isNaN(v) && !Float.isInfinite(v)) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
		}
		if (min > max) {
			min = 0;
			max = 1;
		}
		float pad = (max > min) ? (max - min) * 0.05f : 1;
		min -= pad;
		max += pad;
		drawAxis(g, plot, min, max, true);
		g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
		if (yTitleVert)
			drawUpwards(g, yTitle, fm.getAscent(), plot.y + plot.height / 2 + fm.stringWidth(yTitle) / 2);
		else
			g.drawString(yTitle, 4, top - 6);
		g.drawString(xTitle, plot.x + (plot.width - fm.stringWidth(xTitle)) / 2, getHeight() - 4);
		int bottom = plot.y + plot.height;
		for (int i = 0; i < items.size(); i++) {
			float[] it = items.get(i);
			int cx = plot.x + i * columnWidth + columnWidth / 2;
			int half = Math.max(2, columnWidth / 3);
			int yMin = toPixel(it[0], min, max, bottom, -plot.height);
			int yMax = toPixel(it[1], min, max, bottom, -plot.height);
			int yMed = toPixel(it[2], min, max, bottom, -plot.height);
			int yUp = toPixel(it[3], min, max, bottom, -plot.height);
			int yLow = toPixel(it[4], min, max, bottom, -plot.height);
			g.setColor(Color.BLACK);
			g.drawLine(cx, yMax, cx, yMin);
			g.drawLine(cx - half / 2, yMax, cx + half / 2, yMax);
			g.drawLine(cx - half / 2, yMin, cx + half / 2, yMin);
			g.setColor(BOX_COLOR);
			g.fillRect(cx - half, yUp, 2 * half, Math.max(1, yLow - yUp));
			g.setColor(Color.BLACK);
			g.drawRect(cx - half, yUp, 2 * half, Math.max(1, yLow - yUp));
			g.setColor(Color.RED);
			g.drawLine(cx - half, yMed, cx + half, yMed);
			g.setColor(Color.BLACK);
			drawUpwards(g, names.get(i), cx + fm.getAscent() / 2 - 1, bottom + 6 + fm.stringWidth(names.get(i)));
		}
		g.dispose();
	}
}
