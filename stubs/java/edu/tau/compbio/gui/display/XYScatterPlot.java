// Stand-in for the maker's library class edu.tau.compbio.gui.display.XYScatterPlot: the members this program calls.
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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Scatter plot of named points (row 0 x, row 1 y), colourable by point name, with optional lines
 * y = slope * x + intercept; marks points by name. The tool tip names the point under the mouse.
 */
public class XYScatterPlot extends DisplayPanel implements ItemMarker {

	/** Default point colour. */
	public static final Color DEF_COLOR = Color.BLUE;

	/** Colouring scheme with every point in DEF_COLOR (any other scheme colours by name). */
	private static final int UNIFORM_COLORING = 1;

	private final float[][] points;
	private final String[] names;
	private String heading;
	private String xTitle;
	private String yTitle;
	private boolean yTitleVert;
	private int scheme = UNIFORM_COLORING;
	private Hashtable colors;
	private final ArrayList<float[]> lines = new ArrayList<float[]>();
	private final ArrayList<Color> lineColors = new ArrayList<Color>();
	private final Set<String> marked = new HashSet<String>();
	private Color markColor = Color.RED;
	private final float xMin, xMax, yMin, yMax;

	public XYScatterPlot(float[][] inPoints, String[] inPointNames, String inHeading, String inName, String inXTitle, String inYTitle) {
		points = inPoints;
		names = inPointNames;
		heading = inHeading;
		xTitle = inXTitle;
		yTitle = inYTitle;
		setName(inName);
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(520, 480));
		setToolTipText("");
		float[] xr = range(inPoints[0]);
		float[] yr = range(inPoints[1]);
		xMin = xr[0];
		xMax = xr[1];
		yMin = yr[0];
		yMax = yr[1];
	}

	/** The finite values' range, widened by 5% on each side. */
	private static float[] range(float[] inVals) {
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;
		for (float v : inVals) {
			if (!Float.isNaN(v) && !Float.isInfinite(v)) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		if (min > max)
			return new float[]{0, 1};
		float pad = (max > min) ? (max - min) * 0.05f : 1;
		return new float[]{min - pad, max + pad};
	}

	/** Sets the colouring scheme (1: every point in DEF_COLOR; other: by the point-to-colour map) with its map (null: none). */
	public void setColoringScheme(int inScheme, Hashtable inColors) {
		scheme = inScheme;
		colors = inColors;
		repaint();
	}

	/** Colours points by name (points not in the map get DEF_COLOR). */
	public void setColoringScheme(Hashtable inColors) {
		setColoringScheme(0, inColors);
	}

	/** The colour the point with the index is drawn with (the marking colour when marked). */
	public Color getPointColor(int inInd) {
		if (marked.contains(names[inInd]))
			return markColor;
		Object c = (scheme != UNIFORM_COLORING && colors != null) ? colors.get(names[inInd]) : null;
		return (c instanceof Color) ? (Color)c : DEF_COLOR;
	}

	public void addLine(float inSlope, float inIntercept, Color inColor) {
		lines.add(new float[]{inSlope, inIntercept});
		lineColors.add(inColor);
		repaint();
	}

	public void setAxisTitles(String inXTitle, String inYTitle) {
		xTitle = inXTitle;
		yTitle = inYTitle;
		repaint();
	}

	public void setHeadingTxt(String inText) {
		heading = inText;
		repaint();
	}

	/** Whether the y axis title is written upwards beside the axis (else above it). */
	public void setYAxisTitleVert(boolean inVert) {
		yTitleVert = inVert;
		repaint();
	}

	/** Marks the points with the given names. @return the number of points marked */
	public int highlight(Set<String> inIDs) {
		int hits = 0;
		for (String n : names) {
			if (inIDs.contains(n)) {
				marked.add(n);
				hits++;
			}
		}
		repaint();
		return hits;
	}

	public void resetMarks() {
		marked.clear();
		repaint();
	}

	public void setMarkingColor(Color inColor) {
		markColor = inColor;
		repaint();
	}

	private Rectangle plotArea() {
		int h = getFontMetrics(getFont()).getHeight();
		return new Rectangle(60, 2 * h + 10, Math.max(10, getWidth() - 80), Math.max(10, getHeight() - 4 * h - 26));
	}

	private int px(Rectangle inPlot, float inX) {
		return toPixel(inX, xMin, xMax, inPlot.x, inPlot.width);
	}

	private int py(Rectangle inPlot, float inY) {
		return toPixel(inY, yMin, yMax, inPlot.y + inPlot.height, -inPlot.height);
	}

	public String getToolTipText(MouseEvent inEvent) {
		Rectangle plot = plotArea();
		for (int i = names.length - 1; i >= 0; i--)
			if (Math.abs(px(plot, points[0][i]) - inEvent.getX()) <= 3 && Math.abs(py(plot, points[1][i]) - inEvent.getY()) <= 3)
				return names[i];
		return null;
	}

	protected void paintComponent(Graphics inG) {
		super.paintComponent(inG);
		Graphics2D g = (Graphics2D)inG.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		FontMetrics fm = g.getFontMetrics();
		Rectangle plot = plotArea();
		g.setColor(Color.BLACK);
		if (heading != null)
			g.drawString(heading, Math.max(2, (getWidth() - fm.stringWidth(heading)) / 2), fm.getAscent() + 4);
		drawAxis(g, plot, xMin, xMax, false);
		drawAxis(g, plot, yMin, yMax, true);
		if (xTitle != null)
			g.drawString(xTitle, plot.x + (plot.width - fm.stringWidth(xTitle)) / 2, plot.y + plot.height + 2 * fm.getHeight() + 8);
		if (yTitle != null) {
			if (yTitleVert)
				drawUpwards(g, yTitle, fm.getAscent(), plot.y + (plot.height + fm.stringWidth(yTitle)) / 2);
			else
				g.drawString(yTitle, 4, plot.y - 6);
		}
		g.clip(plot);
		for (int i = 0; i < lines.size(); i++) {
			float[] l = lines.get(i);
			g.setColor(lineColors.get(i));
			g.drawLine(px(plot, xMin), py(plot, l[0] * xMin + l[1]), px(plot, xMax), py(plot, l[0] * xMax + l[1]));
		}
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < names.length; i++) {
				boolean mark = marked.contains(names[i]);
				if (mark != (pass == 1) || Float.isNaN(points[0][i]) || Float.isNaN(points[1][i]))
					continue;
				g.setColor(getPointColor(i));
				int r = mark ? 4 : 2;
				g.fillOval(px(plot, points[0][i]) - r, py(plot, points[1][i]) - r, 2 * r + 1, 2 * r + 1);
			}
		}
		g.dispose();
	}
}
