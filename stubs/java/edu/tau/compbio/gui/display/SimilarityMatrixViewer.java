// Stand-in for the maker's library class edu.tau.compbio.gui.display.SimilarityMatrixViewer: the members this program calls.
package edu.tau.compbio.gui.display;

import edu.tau.compbio.ds.SimilarityMatrix;
import edu.tau.compbio.gui.display.expTable.GradientColorRange;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Colour-map view of a similarity matrix, rows and columns in a given order. Values in [-1, 1]
 * (correlations) run from the low colour at -1 through white to the high colour at 1; other
 * values from the low colour at their minimum to the high colour at their maximum. Full-size cells
 * in a scrolled view, or fitted to the view (the fit tool).
 */
public class SimilarityMatrixViewer extends DisplayPanel implements Scrollable {

	/** Toolbar buttons that can be hidden. */
	public enum ToolBarItem {
		FIT_FRAME_TOOL, HIGHLIGHT_TOOL, SAVE_IMAGE_TOOL
	}

	private static final int CELL = 12;
	private static final int MIN_LABELED_CELL = 9;
	private static final int LABEL_W = 110;

	private SimilarityMatrix matrix;
	private int[] rowOrder = new int[0];
	private int[] colOrder = new int[0];
	private GradientColorRange range = new GradientColorRange(-1, 1, Color.BLUE, Color.WHITE, Color.RED);
	private Collection hiddenItems = new HashSet();
	private boolean suppressPainting;
	private boolean fit;
	private boolean highlightOn;
	private int hoverRow = -1;
	private int hoverCol = -1;
	private int memoRow = -1;
	private float[] memoVals;

	public SimilarityMatrixViewer() {
		setBackground(Color.WHITE);
		setToolTipText("");
		addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent inEvent) {
				if (!highlightOn)
					return;
				int[] cell = cellAt(inEvent.getX(), inEvent.getY());
				hoverRow = cell[0];
				hoverCol = cell[1];
				repaint();
			}
		});
	}

	public void setMatrix(SimilarityMatrix inMatrix) {
		setMatrix(inMatrix, identity(inMatrix.sizeProbes()), null, null);
	}

	private static int[] identity(int inSize) {
		int[] res = new int[inSize];
		for (int i = 0; i < inSize; i++)
			res[i] = i;
		return res;
	}

	/**
	 * Shows the matrix with rows and columns in the given order (colours null: blue and red); the
	 * columns of a matrix that is not square keep their own order.
	 */
	public void setMatrix(SimilarityMatrix inMatrix, int[] inOrder, Color inLowColor, Color inHighColor) {
		matrix = inMatrix;
		rowOrder = inOrder;
		int cols = inMatrix.sizeConditions() > 0 ? inMatrix.sizeConditions() : inMatrix.sizeProbes();
		colOrder = (cols == inMatrix.sizeProbes()) ? inOrder : identity(cols);
		memoRow = -1;
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;
		for (int r = 0; r < inMatrix.sizeProbes(); r++) {
			for (float v : inMatrix.getDataRow(r)) {
				if (!Float.isNaN(v)) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
		}
		Color low = (inLowColor != null) ? inLowColor : Color.BLUE;
		Color high = (inHighColor != null) ? inHighColor : Color.RED;
		if (min >= -1 && max <= 1)
			range = new GradientColorRange(-1, 1, low, Color.WHITE, high);
		else
			range = new GradientColorRange(min, max, low, null, high);
		revalidate();
		repaint();
	}

	/** The colour the shown cell (rows and columns in the shown order) is painted with. */
	public Color getCellColor(int inRow, int inCol) {
		if (memoRow != inRow) {
			memoVals = matrix.getDataRow(rowOrder[inRow]);
			memoRow = inRow;
		}
		return range.getColor(memoVals[colOrder[inCol]]);
	}

	/** Toolbar items (ToolBarItem) to hide. */
	public void setHiddenToolBarItems(Collection inItems) {
		hiddenItems = inItems;
	}

	/** A toolbar with the items not hidden. */
	public JToolBar createToolBar() {
		JToolBar res = new JToolBar();
		res.setFloatable(false);
		addTool(res, ToolBarItem.FIT_FRAME_TOOL, "Fit", () -> {
			fit = !fit;
			revalidate();
			repaint();
		});
		addTool(res, ToolBarItem.HIGHLIGHT_TOOL, "Highlight", () -> {
			highlightOn = !highlightOn;
			hoverRow = hoverCol = -1;
			repaint();
		});
		addTool(res, ToolBarItem.SAVE_IMAGE_TOOL, "Save", () -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION
					&& !saveImageToFile(chooser.getSelectedFile().getPath(), 100, 0))
				JOptionPane.showMessageDialog(this, "Saving the image failed");
		});
		return res;
	}

	private void addTool(JToolBar inBar, ToolBarItem inItem, String inLabel, Runnable inAction) {
		if (hiddenItems.contains(inItem))
			return;
		JButton btn = new JButton(inLabel);
		btn.addActionListener(e -> inAction.run());
		inBar.add(btn);
	}

	/** While set, nothing is painted (for building the view). */
	public void setSuppressPainting(boolean inSuppress) {
		suppressPainting = inSuppress;
		repaint();
	}

	private int rows() {
		return (matrix == null) ? 0 : rowOrder.length;
	}

	private int cols() {
		return (matrix == null) ? 0 : colOrder.length;
	}

	private String colName(int inCol) {
		return (matrix.sizeConditions() > 0) ? matrix.getConditionTitle(colOrder[inCol]) : matrix.getProbeId(colOrder[inCol]);
	}

	/** x and y of the first cell, cell size, names shown (1/0). */
	private double[] geometry() {
		if (!fit)
			return new double[]{LABEL_W, LABEL_W, CELL, 1};
		double cell = Math.min((getWidth() - LABEL_W - 2) / (double)Math.max(1, cols()), (getHeight() - LABEL_W - 2) / (double)Math.max(1, rows()));
		if (cell >= MIN_LABELED_CELL)
			return new double[]{LABEL_W, LABEL_W, cell, 1};
		cell = Math.min((getWidth() - 4) / (double)Math.max(1, cols()), (getHeight() - 4) / (double)Math.max(1, rows()));
		return new double[]{2, 2, Math.max(0.1, cell), 0};
	}

	private int[] cellAt(int inX, int inY) {
		double[] geo = geometry();
		int r = (int)Math.floor((inY - geo[1]) / geo[2]);
		int c = (int)Math.floor((inX - geo[0]) / geo[2]);
		return (r >= 0 && r < rows() && c >= 0 && c < cols()) ? new int[]{r, c} : new int[]{-1, -1};
	}

	public String getToolTipText(MouseEvent inEvent) {
		int[] cell = cellAt(inEvent.getX(), inEvent.getY());
		if (cell[0] < 0)
			return null;
		return matrix.getProbeId(rowOrder[cell[0]]) + " / " + colName(cell[1]) + ": "
				+ matrix.getDataRow(rowOrder[cell[0]])[colOrder[cell[1]]];
	}

	public Dimension getPreferredSize() {
		if (fit)
			return new Dimension(300, 300);
		return new Dimension(LABEL_W + CELL * cols() + 4, LABEL_W + CELL * rows() + 4);
	}

	protected void paintComponent(Graphics inG) {
		super.paintComponent(inG);
		if (suppressPainting || rows() == 0 || cols() == 0)
			return;
		Graphics2D g = (Graphics2D)inG.create();
		double[] geo = geometry();
		int x0 = (int)geo[0];
		int y0 = (int)geo[1];
		double cell = geo[2];
		paintCells(g, x0, y0, cell, cell, rows(), cols(), (r, c) -> getCellColor(r, c));
		FontMetrics fm = g.getFontMetrics();
		if (geo[3] > 0) {
			Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(getSize());
			g.setColor(Color.BLACK);
			Graphics2D labels = (Graphics2D)g.create();
			labels.clipRect(0, 0, x0 - 2, getHeight());
			for (int i = 0; i < Math.max(rows(), cols()); i++) {
				int p = (int)Math.round((i + 0.5) * cell);
				if (i < rows() && y0 + p >= clip.y - cell && y0 + p <= clip.y + clip.height + cell)
					labels.drawString(matrix.getProbeId(rowOrder[i]), 2, y0 + p + fm.getAscent() / 2 - 1);
				if (i < cols() && x0 + p >= clip.x - cell && x0 + p <= clip.x + clip.width + cell)
					drawUpwards(g, colName(i), x0 + p + fm.getAscent() / 2 - 1, y0 - 4);
			}
		}
		if (highlightOn && hoverRow >= 0) {
			g.setColor(Color.BLACK);
			g.drawRect(x0, y0 + (int)Math.round(hoverRow * cell), (int)Math.round(cols() * cell), (int)Math.max(1, Math.round(cell)));
			g.drawRect(x0 + (int)Math.round(hoverCol * cell), y0, (int)Math.max(1, Math.round(cell)), (int)Math.round(rows() * cell));
		}
		g.dispose();
	}

	public Dimension getPreferredScrollableViewportSize() {
		return new Dimension(Math.min(600, getPreferredSize().width), Math.min(600, getPreferredSize().height));
	}

	public int getScrollableUnitIncrement(Rectangle inVisible, int inOrientation, int inDirection) {
		return CELL;
	}

	public int getScrollableBlockIncrement(Rectangle inVisible, int inOrientation, int inDirection) {
		return Math.max(CELL, inOrientation == SwingConstants.VERTICAL ? inVisible.height : inVisible.width);
	}

	public boolean getScrollableTracksViewportWidth() {
		return fit;
	}

	public boolean getScrollableTracksViewportHeight() {
		return fit;
	}
}
