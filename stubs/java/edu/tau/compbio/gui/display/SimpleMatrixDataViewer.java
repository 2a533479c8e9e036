// Stand-in for the maker's library class edu.tau.compbio.gui.display.SimpleMatrixDataViewer: the members this program calls.
package edu.tau.compbio.gui.display;

import edu.tau.compbio.ds.AttributeMatrix;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.expression.ds.MeasurementAnnotationSupplier;
import edu.tau.compbio.gui.display.expTable.ColorRange;
import edu.tau.compbio.gui.display.expTable.GradientColorRange;
import edu.tau.compbio.gui.display.expTable.MDVColorLookUpTable;
import edu.tau.compbio.gui.display.expTable.MatrixDataViewer;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Scrollable;

/**
 * Colour-map view of a matrix (rows = probes, columns = conditions) beside the attribute matrices
 * inserted (their rows matched by probe ID), with a colour scale and a toolbar; marks rows by probe
 * ID. Expression values run from the green (or blue) bottom value through black to the red (or
 * yellow) top value; missing values are grey. By default the matrix is fitted to the viewer;
 * with the scroll flag its cells keep a readable size and the viewer scrolls.
 */
public class SimpleMatrixDataViewer extends DisplayPanel implements ItemMarker {

	/** Colour scheme kinds of inserted matrices. */
	public enum DefaultColorType {
		EXPRESSION, GO, TF, DETECTION_CALL;

		/** Index of the colour type in the colour lookup table. */
		public int getIndex() {
			return ordinal();
		}
	}

	/** Toolbar buttons that can be hidden. */
	public enum ToolBarItem {
		FIT_FRAME_TOOL, SWITCH_PAT_TOOL, SAVE_IMAGE_TOOL, EXT_VALS_TOOL, COLOR_THRESHOLDS_TOOL
	}

	private static final int CELL_W = 16;
	private static final int CELL_H = 12;
	private static final int MIN_LABELED_CELL = 9;
	private static final int ROW_LABEL_W = 120;
	private static final int STRIP_W = 8;
	private static final int HEADER_H = 90;

	private final JFrame owner;
	private final MDVColorLookUpTable colorTable = new MDVColorLookUpTable();
	/** The shown matrices, left to right: the MatrixData set and the AttributeMatrix objects inserted. */
	private final ArrayList<Object> blocks = new ArrayList<Object>();
	private final ArrayList<Integer> blockTypes = new ArrayList<Integer>();
	private final ArrayList<HashMap<String, Integer>> blockRows = new ArrayList<HashMap<String, Integer>>();
	private final ArrayList<Integer> blockWidths = new ArrayList<Integer>();
	private MatrixData matrix;
	private List probeOrder;
	/** Matrix row of each shown row. */
	private int[] order = new int[0];
	private int[] colTypes = new int[0];
	private String[] colTitles = new String[0];
	private int maxCacheSize = 10000;
	private float[][] cache;
	private int memoRow = -1;
	private float[] memoVals;
	private boolean useYellowBlue;
	private boolean fit = true;
	private boolean extVals;
	private float defTop = 2;
	private float defBottom = -2;
	private float top;
	private float bottom;
	private Hashtable probeColors;
	private final Set<String> marked = new HashSet<String>();
	private Color markColor = Color.RED;
	private MeasurementAnnotationSupplier annotations;
	private final Canvas canvas = new Canvas();
	private final ColorScale scale = new ColorScale();
	private final JToolBar toolBar = new JToolBar();
	private final EnumMap<ToolBarItem, JButton> tools = new EnumMap<ToolBarItem, JButton>(ToolBarItem.class);

	public SimpleMatrixDataViewer(JFrame inOwner) {
		owner = inOwner;
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		colorTable.setColorByType(DefaultColorType.GO.getIndex(), new GradientColorRange(0, 1, Color.WHITE, null, new Color(0, 0, 160)));
		colorTable.setColorByType(DefaultColorType.TF.getIndex(), new GradientColorRange(0, 1, Color.WHITE, null, new Color(128, 0, 128)));
		colorTable.setColorByType(DefaultColorType.DETECTION_CALL.getIndex(), new GradientColorRange(0, 1, Color.WHITE, null, new Color(0, 110, 0)));
		updateRange();
		JScrollPane scroll = new JScrollPane(canvas);
		scroll.getViewport().setBackground(Color.WHITE);
		add(scroll, BorderLayout.CENTER);
		toolBar.setFloatable(false);
		addTool(ToolBarItem.FIT_FRAME_TOOL, "Fit", "Fit the matrix to the frame, or show full-size cells", () -> {
			fit = !fit;
			canvas.revalidate();
			canvas.repaint();
		});
		addTool(ToolBarItem.SWITCH_PAT_TOOL, "Palette", "Switch between red-green and yellow-blue", () -> setUseYellowBlue(!useYellowBlue));
		addTool(ToolBarItem.SAVE_IMAGE_TOOL, "Save", "Save as an image", this::showSaveDlg);
		addTool(ToolBarItem.EXT_VALS_TOOL, "Extremes", "Colour range from the matrix extreme values, or the default range", () -> {
			extVals = !extVals;
			updateRange();
		});
		addTool(ToolBarItem.COLOR_THRESHOLDS_TOOL, "Range", "Set the bottom and top values of the colour range", this::showRangeDlg);
		add(toolBar, BorderLayout.NORTH);
	}

	private void addTool(ToolBarItem inItem, String inLabel, String inTip, Runnable inAction) {
		JButton btn = new JButton(inLabel);
		btn.setToolTipText(inTip);
		btn.addActionListener(e -> inAction.run());
		tools.put(inItem, btn);
		toolBar.add(btn);
	}

	private void showSaveDlg() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION
				&& !saveImageToFile(chooser.getSelectedFile().getPath(), 100, 0))
			JOptionPane.showMessageDialog(this, "Saving the image failed");
	}

	private void showRangeDlg() {
		Object in = JOptionPane.showInputDialog(owner, "Bottom and top values of the colour range:", bottom + " " + top);
		if (in == null)
			return;
		String[] vals = in.toString().trim().split("[\\s,]+");
		try {
			float b = Float.parseFloat(vals[0]);
			float t = Float.parseFloat(vals[1]);
			if (t > b) {
				defBottom = b;
				defTop = t;
				extVals = false;
				updateRange();
				return;
			}
		} catch (RuntimeException e) {
			// reported below
		}
		JOptionPane.showMessageDialog(owner, "Two numbers are needed, the bottom below the top");
	}

	/** Rebuilds the expression colour range from the settings. */
	private void updateRange() {
		top = defTop;
		bottom = defBottom;
		if (extVals && matrix != null) {
			float min = Float.POSITIVE_INFINITY;
			float max = Float.NEGATIVE_INFINITY;
			for (int r = 0; r < matrix.sizeProbes(); r++) {
				for (float v : matrix.getDataRow(r)) {
					if (!Float.isNaN(v)) {
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
				}
			}
			if (min < max) {
				bottom = min;
				top = max;
			}
		}
		colorTable.setColorByType(DefaultColorType.EXPRESSION.getIndex(), new GradientColorRange(bottom, top,
				useYellowBlue ? Color.BLUE : Color.GREEN, Color.BLACK, useYellowBlue ? Color.YELLOW : Color.RED));
		canvas.repaint();
		scale.repaint();
	}

	/** Colours expression values blue to yellow instead of green to red. */
	public void setUseYellowBlue(boolean inUse) {
		useYellowBlue = inUse;
		updateRange();
	}

	/** Matrices of up to this many cells keep their shown values in memory (bigger ones are read row by row). */
	public void setMaxSizeForCaching(int inSize) {
		maxCacheSize = inSize;
		rebuild();
	}

	public void setDefaultTopGEVal(float inVal) {
		defTop = inVal;
		updateRange();
	}

	public void setDefaultBottomGEVal(float inVal) {
		defBottom = inVal;
		updateRange();
	}

	/** The value shown in the top colour (and above). */
	public float getTopGEVal() {
		return top;
	}

	/** The value shown in the bottom colour (and below). */
	public float getBottomGEVal() {
		return bottom;
	}

	/** Toolbar items (ToolBarItem) to hide. */
	public void setHiddenToolBarItems(Collection inItems) {
		boolean any = false;
		for (ToolBarItem item : tools.keySet()) {
			tools.get(item).setVisible(!inItems.contains(item));
			any |= !inItems.contains(item);
		}
		toolBar.setVisible(any);
	}

	public void setColorScaleLoc(MatrixDataViewer.ColorScaleLocation inLoc) {
		remove(scale);
		add(scale, BorderLayout.EAST);
		revalidate();
	}

	/** Shows the matrix, coloured by the colour type's range (attribute matrices inserted before are dropped). */
	public void setMatrix(MatrixData inMatrix, int inColorType) {
		blocks.clear();
		blockTypes.clear();
		blocks.add(inMatrix);
		blockTypes.add(inColorType);
		matrix = inMatrix;
		updateRange();
		rebuild();
	}

	/** Puts an attribute matrix at the position among the shown matrices (0: leftmost). */
	public void insertMatrix(int inPos, AttributeMatrix inMatrix, int inColorType) {
		int pos = Math.max(0, Math.min(inPos, blocks.size()));
		blocks.add(pos, inMatrix);
		blockTypes.add(pos, inColorType);
		rebuild();
	}

	/** Supplies the annotations shown in the tool tips of the matrix cells. */
	public void setMeasurementAnnotationSupplier(MeasurementAnnotationSupplier inSupplier) {
		annotations = inSupplier;
	}

	public void clear() {
		blocks.clear();
		blockTypes.clear();
		matrix = null;
		rebuild();
	}

	public boolean isEmpty() {
		return matrix == null;
	}

	/** The matrix shown (set by setMatrix; null: none). */
	public MatrixData getMatrix() {
		return matrix;
	}

	/** Whether the cells keep a readable size in a scrolled view (else the matrix is fitted to the viewer). */
	public void setScrollFlag(boolean inScroll) {
		fit = !inScroll;
		canvas.revalidate();
		canvas.repaint();
	}

	/** Shows the rows of the listed probes first, in the list's order, then the others (null: the matrix order). */
	public void setProbeOrder(int inMatrixInd, List inProbeIds) {
		probeOrder = inProbeIds;
		rebuild();
	}

	/** Probe ID to the colour of the strip left of its row (null: none). */
	public void setProbeColors(Hashtable inColors) {
		probeColors = inColors;
		canvas.repaint();
	}

	public MDVColorLookUpTable getColorLookupTable() {
		return colorTable;
	}

	/** Recomputes the shown rows and columns after a change of the matrices or of the order. */
	private void rebuild() {
		int rows = (matrix == null) ? 0 : matrix.sizeProbes();
		order = new int[rows];
		int n = 0;
		if (probeOrder != null && matrix != null) {
			boolean[] taken = new boolean[rows];
			for (Object id : probeOrder) {
				int r = matrix.getProbeIndex(id.toString());
				if (r >= 0 && !taken[r]) {
					taken[r] = true;
					order[n++] = r;
				}
			}
			for (int r = 0; r < rows; r++)
				if (!taken[r])
					order[n++] = r;
		} else {
			for (int r = 0; r < rows; r++)
				order[r] = r;
		}
		ArrayList<Integer> types = new ArrayList<Integer>();
		ArrayList<String> titles = new ArrayList<String>();
		blockRows.clear();
		blockWidths.clear();
		for (int b = 0; b < blocks.size(); b++) {
			HashMap<String, Integer> rowOf = null;
			int width = 0;
			if (blocks.get(b) instanceof MatrixData) {
				for (String t : ((MatrixData)blocks.get(b)).getConditionTitles()) {
					titles.add(t);
					types.add(blockTypes.get(b));
				}
			} else {
				AttributeMatrix att = (AttributeMatrix)blocks.get(b);
				rowOf = new HashMap<String, Integer>();
				for (int r = 0; r < att.sizeProbes(); r++)
					rowOf.put(att.getProbeId(r), r);
				for (int r = 0; r < att.sizeProbes() && width == 0; r++)
					width = (att.getDataRow(r) != null) ? att.getDataRow(r).length : 0;
				for (int j = 0; j < width; j++) {
					titles.add(att.getDataType() + " " + (j + 1));
					types.add(blockTypes.get(b));
				}
			}
			blockRows.add(rowOf);
			blockWidths.add(width);
		}
		colTitles = titles.toArray(new String[titles.size()]);
		colTypes = new int[types.size()];
		for (int c = 0; c < colTypes.length; c++)
			colTypes[c] = types.get(c);
		memoRow = -1;
		cache = null;
		if ((long)rows * colTypes.length <= maxCacheSize) {
			float[][] all = new float[rows][];
			for (int r = 0; r < rows; r++)
				all[r] = rowValues(r);
			cache = all;
		}
		canvas.revalidate();
		canvas.repaint();
	}

	/** The values of the shown row, over all shown columns (missing attribute values NaN). */
	private float[] rowValues(int inRow) {
		if (cache != null)
			return cache[inRow];
		if (inRow == memoRow)
			return memoVals;
		float[] res = new float[colTypes.length];
		String id = matrix.getProbeId(order[inRow]);
		int c = 0;
		for (int b = 0; b < blocks.size(); b++) {
			float[] vals;
			if (blocks.get(b) instanceof MatrixData) {
				vals = ((MatrixData)blocks.get(b)).getDataRow(order[inRow]);
			} else {
				AttributeMatrix att = (AttributeMatrix)blocks.get(b);
				Integer r = blockRows.get(b).get(id);
				float[] row = (r != null) ? att.getDataRow(r) : null;
				vals = new float[blockWidths.get(b)];
				for (int j = 0; j < vals.length; j++)
					vals[j] = (row != null && j < row.length) ? row[j] : Float.NaN;
			}
			for (int j = 0; j < vals.length && c < res.length; j++)
				res[c++] = vals[j];
		}
		memoRow = inRow;
		memoVals = res;
		return res;
	}

	/** Number of shown rows (probes). */
	private int rows() {
		return order.length;
	}

	/** The value of the shown cell (rows in the shown order, columns left to right over all shown matrices). */
	public float getCellValue(int inRow, int inCol) {
		return rowValues(inRow)[inCol];
	}

	/** The colour the shown cell is painted with: its column's colour range (getColorLookupTable) applied to its value. */
	public Color getCellColor(int inRow, int inCol) {
		ColorRange range = colorTable.getColorByType(colTypes[inCol]);
		float val = rowValues(inRow)[inCol];
		return (range != null) ? range.getColor(val) : GradientColorRange.MISSING_COLOR;
	}

	/** Marks the rows of the probes with the given IDs. @return the number of rows marked */
	public int highlight(Set<String> inIDs) {
		int hits = 0;
		for (int r = 0; r < rows(); r++) {
			String id = matrix.getProbeId(order[r]);
			if (inIDs.contains(id)) {
				marked.add(id);
				hits++;
			}
		}
		canvas.repaint();
		return hits;
	}

	public void resetMarks() {
		marked.clear();
		canvas.repaint();
	}

	public void setMarkingColor(Color inColor) {
		markColor = inColor;
		canvas.repaint();
	}

	/** The painted cell matrix with its row labels, column titles and the probe-colour and mark strips. */
	private class Canvas extends JComponent implements Scrollable {

		Canvas() {
			setToolTipText("");
		}

		/** x and y of the first cell, cell width and height, row labels and column titles shown (1/0). */
		private double[] geometry() {
			int rows = Math.max(1, rows());
			int cols = Math.max(1, colTypes.length);
			if (!fit)
				return new double[]{ROW_LABEL_W + STRIP_W, HEADER_H, CELL_W, CELL_H, 1, 1};
			boolean rowLabels = (getHeight() - HEADER_H) / (double)rows >= MIN_LABELED_CELL;
			int x0 = (rowLabels ? ROW_LABEL_W : 0) + STRIP_W;
			double cw = Math.max(0.1, (getWidth() - x0 - STRIP_W - 2) / (double)cols);
			boolean headers = cw >= MIN_LABELED_CELL;
			int y0 = headers ? HEADER_H : 2;
			double ch = Math.max(0.1, (getHeight() - y0 - 2) / (double)rows);
			return new double[]{x0, y0, cw, ch, rowLabels ? 1 : 0, headers ? 1 : 0};
		}

		public Dimension getPreferredSize() {
			if (fit)
				return new Dimension(300, 300);
			return new Dimension(ROW_LABEL_W + 2 * STRIP_W + 4 + CELL_W * colTypes.length, HEADER_H + 4 + CELL_H * rows());
		}

		public String getToolTipText(MouseEvent inEvent) {
			double[] geo = geometry();
			int r = (int)Math.floor((inEvent.getY() - geo[1]) / geo[3]);
			int c = (int)Math.floor((inEvent.getX() - geo[0]) / geo[2]);
			if (r < 0 || r >= rows() || c < 0 || c >= colTypes.length)
				return null;
			String id = matrix.getProbeId(order[r]);
			String symbol = matrix.getSymbol(order[r]);
			String res = id + ((symbol != null && !symbol.isEmpty()) ? " (" + symbol + ")" : "") + ", " + colTitles[c] + ": " + rowValues(r)[c];
			String note = (annotations != null && colTypes[c] == DefaultColorType.EXPRESSION.getIndex()) ? annotations.getMeasurementAnnotation(id, colTitles[c]) : null;
			return (note != null) ? res + " [" + note + "]" : res;
		}

		protected void paintComponent(Graphics inG) {
			Graphics2D g = (Graphics2D)inG.create();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.BLACK);
			if (rows() == 0 || colTypes.length == 0) {
				g.drawString("No data", 10, 20);
				g.dispose();
				return;
			}
			double[] geo = geometry();
			int x0 = (int)geo[0];
			int y0 = (int)geo[1];
			double cw = geo[2];
			double ch = geo[3];
			paintCells(g, x0, y0, cw, ch, rows(), colTypes.length, (r, c) -> getCellColor(r, c));
			FontMetrics fm = g.getFontMetrics();
			Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(getSize());
			int first = Math.max(0, (int)((clip.y - y0) / ch));
			int last = Math.min(rows(), (int)((clip.y + clip.height - y0) / ch) + 1);
			int right = x0 + (int)Math.round(colTypes.length * cw);
			for (int r = first; r < last; r++) {
				String id = matrix.getProbeId(order[r]);
				int y = y0 + (int)Math.round(r * ch);
				int h = Math.max(1, y0 + (int)Math.round((r + 1) * ch) - y);
				Object pc = (probeColors != null) ? probeColors.get(id) : null;
				if (pc instanceof Color) {
					g.setColor((Color)pc);
					g.fillRect(x0 - STRIP_W, y, STRIP_W - 1, h);
				}
				boolean mark = marked.contains(id);
				if (mark) {
					g.setColor(markColor);
					g.fillRect(right + 1, y, STRIP_W - 1, h);
				}
				if (geo[4] > 0) {
					String symbol = matrix.getSymbol(order[r]);
					String label = (symbol != null && !symbol.isEmpty()) ? id + " " + symbol : id;
					Graphics2D lg = (Graphics2D)g.create();
					lg.clipRect(0, y, x0 - STRIP_W - 2, h);
					lg.setColor(mark ? markColor : Color.BLACK);
					lg.drawString(label, 2, y + (h + fm.getAscent()) / 2 - 1);
					lg.dispose();
				}
			}
			if (geo[5] > 0) {
				g.setColor(Color.BLACK);
				for (int c = 0; c < colTitles.length; c++)
					drawUpwards(g, colTitles[c], x0 + (int)Math.round((c + 0.5) * cw) + fm.getAscent() / 2 - 1, y0 - 4);
			}
			g.dispose();
		}

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle inVisible, int inOrientation, int inDirection) {
			return CELL_H;
		}

		public int getScrollableBlockIncrement(Rectangle inVisible, int inOrientation, int inDirection) {
			return Math.max(CELL_H, inOrientation == javax.swing.SwingConstants.VERTICAL ? inVisible.height : inVisible.width);
		}

		public boolean getScrollableTracksViewportWidth() {
			return fit;
		}

		public boolean getScrollableTracksViewportHeight() {
			return fit;
		}
	}

	/** The expression colour range as a vertical bar, top value at the top. */
	private class ColorScale extends JComponent {

		public Dimension getPreferredSize() {
			return new Dimension(70, 200);
		}

		protected void paintComponent(Graphics inG) {
			Graphics2D g = (Graphics2D)inG.create();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			ColorRange range = colorTable.getColorByType(DefaultColorType.EXPRESSION.getIndex());
			int y0 = 20;
			int h = Math.max(10, Math.min(getHeight() - 40, 300));
			for (int i = 0; i < h; i++) {
				g.setColor(range.getColor(top - (top - bottom) * i / (float)(h - 1)));
				g.drawLine(6, y0 + i, 20, y0 + i);
			}
			g.setColor(Color.BLACK);
			g.drawRect(6, y0, 14, h);
			FontMetrics fm = g.getFontMetrics();
			g.drawString(String.format("%.2f", top), 24, y0 + fm.getAscent() / 2);
			g.drawString(String.format("%.2f", (top + bottom) / 2), 24, y0 + h / 2 + fm.getAscent() / 2);
			g.drawString(String.format("%.2f", bottom), 24, y0 + h + fm.getAscent() / 2);
			g.dispose();
		}
	}
}
