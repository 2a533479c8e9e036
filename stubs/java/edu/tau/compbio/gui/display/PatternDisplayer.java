// Stand-in for the maker's library class edu.tau.compbio.gui.display.PatternDisplayer: the members this program calls.
package edu.tau.compbio.gui.display;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;

/**
 * Line chart of expression patterns over conditions (one point per condition, y between the given
 * bounds), optionally with error bars and split into segments. A click near a pattern highlights
 * it (a click elsewhere clears the highlight).
 */
public class PatternDisplayer extends DisplayPanel {

	private static final int MAX_LABEL_LENGTH = 12;
	private static final Color HIGHLIGHT_COLOR = new Color(0, 0, 200);

	private final float yMin;
	private final float yMax;
	private final int numOfPoints;
	private final String[] xLabels;
	private final String heading;
	private final ArrayList<float[]> values = new ArrayList<float[]>();
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<float[]> errBars = new ArrayList<float[]>();
	private final ArrayList<boolean[]> connects = new ArrayList<boolean[]>();
	private final ArrayList<Color> colors = new ArrayList<Color>();
	private Color defaultColor = Color.BLUE;
	private boolean markZero;
	private boolean drawErrBars;
	private boolean showOnlyHighlighted;
	private String highlighted;
	/** Condition (0-based) marked by a vertical band, -1 for none. */
	int highlightedX = -1;

	/** Longest condition label shown. */
	public static int getMAX_LABEL_LENGTH() {
		return MAX_LABEL_LENGTH;
	}

	public PatternDisplayer(float inYMin, float inYMax, int inNumOfPoints, String[] inXLabels, String inHeading, String inName) {
		yMin = inYMin;
		yMax = inYMax;
		numOfPoints = inNumOfPoints;
		xLabels = inXLabels;
		heading = inHeading;
		setName(inName);
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(Math.max(260, 70 + 16 * inNumOfPoints), 250));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent inEvent) {
				highlighted = nearestPattern(inEvent.getX(), inEvent.getY());
				repaint();
			}
		});
	}

	/** @param inErrBars may be null; @param inConnect whether each pair of adjacent points is joined (null: all) */
	public void addPattern(float[] inVals, String inName, float[] inErrBars, boolean[] inConnect) {
		values.add(inVals);
		names.add(inName);
		errBars.add(inErrBars);
		connects.add(inConnect);
		colors.add(null);
		repaint();
	}

	public int countPatterns() {
		return values.size();
	}

	/** The values of the pattern with the given (0-based) index, as drawn. */
	public float[] getPatternVals(int inInd) {
		return values.get(inInd);
	}

	public void setMarkYEqualsZeroLine(boolean inMark) {
		markZero = inMark;
		repaint();
	}

	public void setDrawErrBars(boolean inDraw) {
		drawErrBars = inDraw;
		repaint();
	}

	/** Gives every pattern added so far the colour. */
	public void colorPatterns(Color inColor) {
		for (int i = 0; i < colors.size(); i++)
			colors.set(i, inColor);
		repaint();
	}

	/** While a pattern is highlighted, shows only it. */
	public void setShowOnlyHighlightedPat(boolean inShowOnly) {
		showOnlyHighlighted = inShowOnly;
		repaint();
	}

	/** Colour of the patterns not given one by colorPatterns. */
	public void setDefaultPatColor(Color inColor) {
		defaultColor = inColor;
		repaint();
	}

	public String getHighlitedPatName() {
		return highlighted;
	}

	/** Highlights the pattern with the name (none if there is no such pattern). */
	public void setSelectedPattern(String inName) {
		highlighted = names.contains(inName) ? inName : null;
		repaint();
	}

	private Rectangle plotArea() {
		FontMetrics fm = getFontMetrics(getFont());
		int labelLen = 0;
		if (xLabels != null)
			for (String l : xLabels)
				labelLen = Math.max(labelLen, fm.stringWidth(l));
		return new Rectangle(50, 24, Math.max(10, getWidth() - 62), Math.max(10, getHeight() - 24 - 12 - labelLen));
	}

	private int xOf(Rectangle inPlot, int inPoint) {
		return inPlot.x + (numOfPoints <= 1 ? inPlot.width / 2 : inPlot.width * inPoint / (numOfPoints - 1));
	}

	private int yOf(Rectangle inPlot, float inVal) {
		if (!(yMax > yMin))
			return inPlot.y + inPlot.height / 2;
		return toPixel(inVal, yMin, yMax, inPlot.y + inPlot.height, -inPlot.height);
	}

	private boolean isShown(int inPat) {
		return !showOnlyHighlighted || highlighted == null || highlighted.equals(names.get(inPat));
	}

	private String nearestPattern(int inX, int inY) {
		Rectangle plot = plotArea();
		String res = null;
		double best = 5;
		for (int p = 0; p < values.size(); p++) {
			float[] v = values.get(p);
			for (int i = 0; isShown(p) && i < v.length; i++) {
				if (Float.isNaN(v[i]))
					continue;
				int j = (i + 1 < v.length && !Float.isNaN(v[i + 1]) && joined(p, i)) ? i + 1 : i;
				double d = Line2D.ptSegDist(xOf(plot, i), yOf(plot, v[i]), xOf(plot, j), yOf(plot, v[j]), inX, inY);
				if (d <= best) {
					best = d;
					res = names.get(p);
				}
			}
		}
		return res;
	}

	private boolean joined(int inPat, int inPoint) {
		boolean[] c = connects.get(inPat);
		return c == null || (inPoint < c.length && c[inPoint]);
	}

	protected void paintComponent(Graphics inG) {
		super.paintComponent(inG);
		Graphics2D g = (Graphics2D)inG.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle plot = plotArea();
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.BLACK);
		if (heading != null)
			g.drawString(heading, Math.max(2, (getWidth() - fm.stringWidth(heading)) / 2), fm.getAscent() + 4);
		if (highlightedX >= 0 && highlightedX < numOfPoints) {
			g.setColor(new Color(255, 240, 160));
			g.fillRect(xOf(plot, highlightedX) - 4, plot.y, 9, plot.height);
		}
		drawAxis(g, plot, yMin, yMax, true);
		g.setColor(Color.BLACK);
		g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
		for (int i = 0; i < numOfPoints; i++) {
			int x = xOf(plot, i);
			g.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 3);
			if (xLabels != null && i < xLabels.length)
				drawUpwards(g, xLabels[i], x + fm.getAscent() / 2 - 1, plot.y + plot.height + 6 + fm.stringWidth(xLabels[i]));
		}
		if (markZero && yMin < 0 && yMax > 0) {
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(plot.x, yOf(plot, 0), plot.x + plot.width, yOf(plot, 0));
		}
		g.clip(new Rectangle(plot.x - 3, plot.y - 3, plot.width + 7, plot.height + 7));
		int hl = names.indexOf(highlighted);
		for (int p = 0; p < values.size(); p++)
			if (p != hl && isShown(p))
				drawPattern(g, plot, p, colors.get(p) != null ? colors.get(p) : defaultColor, 1.2f);
		if (hl >= 0)
			drawPattern(g, plot, hl, HIGHLIGHT_COLOR, 2.5f);
		g.dispose();
	}

	private void drawPattern(Graphics2D g, Rectangle inPlot, int inPat, Color inColor, float inWidth) {
		float[] v = values.get(inPat);
		float[] err = errBars.get(inPat);
		g.setColor(inColor);
		g.setStroke(new BasicStroke(inWidth));
		for (int i = 0; i < v.length; i++) {
			if (Float.isNaN(v[i]))
				continue;
			int x = xOf(inPlot, i);
			int y = yOf(inPlot, v[i]);
			if (i + 1 < v.length && !Float.isNaN(v[i + 1]) && joined(inPat, i))
				g.drawLine(x, y, xOf(inPlot, i + 1), yOf(inPlot, v[i + 1]));
			g.fillOval(x - 2, y - 2, 5, 5);
			if (drawErrBars && err != null && i < err.length && !Float.isNaN(err[i])) {
				int up = yOf(inPlot, v[i] + err[i]);
				int down = yOf(inPlot, v[i] - err[i]);
				g.drawLine(x, up, x, down);
				g.drawLine(x - 3, up, x + 3, up);
				g.drawLine(x - 3, down, x + 3, down);
			}
		}
	}
}
