// Stand-in for the maker's library class edu.tau.compbio.gui.display.DisplayPanel: the members this program calls.
package edu.tau.compbio.gui.display;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiFunction;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JPanel;

/**
 * Base panel of the library's views: printable (one page, scaled to fit), savable as an image, and
 * a holder of item-marking components. Also holds the small drawing helpers of the library's charts.
 */
public class DisplayPanel extends JPanel implements Printable {

	/** Names of the supported image formats (the format type is the index). */
	public static final String[] FORMAT_NAMES = {"PNG", "JPEG"};

	public DisplayPanel() {
	}

	/** Code of the image format with the given name (PNG when unknown). */
	public static int getFormatType(String inFormatName) {
		for (int i = 0; i < FORMAT_NAMES.length; i++)
			if (FORMAT_NAMES[i].equalsIgnoreCase(inFormatName))
				return i;
		return 0;
	}

	/**
	 * Saves the panel as an image; the format's extension is added to the name when missing.
	 * A panel not laid out yet is laid out at its preferred size first.
	 * @param inQuality in percent (JPEG only)
	 */
	public boolean saveImageToFile(String inFileName, int inQuality, int inFormatType) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			setSize(getPreferredSize());
			layoutTree(this);
		}
		BufferedImage img = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		printAll(g);
		g.dispose();
		boolean jpeg = inFormatType == 1;
		String ext = jpeg ? ".jpg" : ".png";
		File file = new File(inFileName.toLowerCase().endsWith(ext) ? inFileName : inFileName + ext);
		try {
			if (!jpeg)
				return ImageIO.write(img, "png", file);
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(Math.max(0, Math.min(100, inQuality)) / 100f);
			file.delete();
			try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
				writer.setOutput(out);
				writer.write(null, new IIOImage(img, null, null), param);
			}
			writer.dispose();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void layoutTree(Component inComp) {
		if (!(inComp instanceof Container))
			return;
		((Container)inComp).doLayout();
		for (Component child : ((Container)inComp).getComponents())
			layoutTree(child);
	}

	/** Lets the panel be shrunk below its preferred size to fit its frame. */
	public void canFitToFrame() {
		setMinimumSize(new Dimension(0, 0));
	}

	/** The ItemMarker components inside the panel (an ItemMarker's own inner markers are its business). */
	public Set getItemMarkerComps() {
		Set<Component> res = new LinkedHashSet<Component>();
		collectMarkers(this, res);
		return res;
	}

	private static void collectMarkers(Container inCont, Set<Component> inRes) {
		for (Component child : inCont.getComponents()) {
			if (child instanceof ItemMarker)
				inRes.add(child);
			else if (child instanceof Container)
				collectMarkers((Container)child, inRes);
		}
	}

	public int getNumberOfPages() {
		return 1;
	}

	/** Prints the panel on one page, shrunk to the imageable area when larger. */
	public int print(Graphics inGraphics, PageFormat inPageFormat, int inPageIndex) throws PrinterException {
		if (inPageIndex >= getNumberOfPages())
			return NO_SUCH_PAGE;
		Graphics2D g = (Graphics2D)inGraphics;
		g.translate(inPageFormat.getImageableX(), inPageFormat.getImageableY());
		double scale = Math.min(1, Math.min(inPageFormat.getImageableWidth() / Math.max(1, getWidth()),
				inPageFormat.getImageableHeight() / Math.max(1, getHeight())));
		g.scale(scale, scale);
		printAll(g);
		return PAGE_EXISTS;
	}

	// ---- drawing helpers of the library's charts

	/** Pixel of a value on an axis from inOrigin (the pixel of inMin) over inLength pixels (negative: upwards). */
	protected static int toPixel(double inVal, double inMin, double inMax, int inOrigin, int inLength) {
		return inOrigin + (int)Math.round((inVal - inMin) / (inMax - inMin) * inLength);
	}

	/** Draws a value axis with about five round ticks along the left (vertical) or bottom edge of the plot. */
	protected static void drawAxis(Graphics2D g, Rectangle inPlot, double inMin, double inMax, boolean inVertical) {
		g.setColor(Color.BLACK);
		FontMetrics fm = g.getFontMetrics();
		int bottom = inPlot.y + inPlot.height;
		if (inVertical)
			g.drawLine(inPlot.x, inPlot.y, inPlot.x, bottom);
		else
			g.drawLine(inPlot.x, bottom, inPlot.x + inPlot.width, bottom);
		if (!(inMax > inMin))
			return;
		double step = niceStep((inMax - inMin) / 5);
		int decimals = Math.max(0, (int)Math.ceil(-Math.log10(step) - 1e-9));
		for (double v = Math.ceil(inMin / step) * step; v <= inMax + step * 1e-6; v += step) {
			String s = String.format("%." + decimals + "f", Math.abs(v) < step * 1e-6 ? 0.0 : v);
			if (inVertical) {
				int y = toPixel(v, inMin, inMax, bottom, -inPlot.height);
				g.drawLine(inPlot.x - 4, y, inPlot.x, y);
				g.drawString(s, inPlot.x - 6 - fm.stringWidth(s), y + fm.getAscent() / 2 - 1);
			} else {
				int x = toPixel(v, inMin, inMax, inPlot.x, inPlot.width);
				g.drawLine(x, bottom, x, bottom + 4);
				g.drawString(s, x - fm.stringWidth(s) / 2, bottom + 5 + fm.getAscent());
			}
		}
	}

	/** The round step (1, 2 or 5 times a power of ten) nearest above about the given one. */
	protected static double niceStep(double inRaw) {
		double mag = Math.pow(10, Math.floor(Math.log10(inRaw)));
		double f = inRaw / mag;
		return mag * (f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10);
	}

	/** Draws the text turned a quarter left, read upwards, starting at (inX, inY). */
	protected static void drawUpwards(Graphics2D g, String inText, int inX, int inY) {
		AffineTransform saved = g.getTransform();
		g.rotate(-Math.PI / 2, inX, inY);
		g.drawString(inText, inX, inY);
		g.setTransform(saved);
	}

	/**
	 * Paints the part inside the clip of a grid of inRows x inCols cells of inCellW x inCellH pixels
	 * whose top-left corner is (inX, inY), with the colours given by (row, column). Cells thinner
	 * than a pixel are sampled, one per pixel.
	 */
	protected static void paintCells(Graphics2D g, int inX, int inY, double inCellW, double inCellH, int inRows, int inCols,
			BiFunction<Integer, Integer, Color> inColors) {
		Rectangle clip = g.getClipBounds();
		if (clip == null)
			clip = new Rectangle(inX, inY, (int)Math.ceil(inCols * inCellW), (int)Math.ceil(inRows * inCellH));
		int[][] rows = cellSpans(clip.y - inY, clip.y + clip.height - inY, inCellH, inRows);
		int[][] cols = cellSpans(clip.x - inX, clip.x + clip.width - inX, inCellW, inCols);
		for (int[] r : rows) {
			for (int[] c : cols) {
				g.setColor(inColors.apply(r[0], c[0]));
				g.fillRect(inX + c[1], inY + r[1], c[2] - c[1], r[2] - r[1]);
			}
		}
	}

	/** The cells (index, first pixel, end pixel) of a line of inCount cells of inSize pixels that meet the pixels [inFrom, inTo). */
	private static int[][] cellSpans(int inFrom, int inTo, double inSize, int inCount) {
		ArrayList<int[]> res = new ArrayList<int[]>();
		int from = Math.max(0, inFrom);
		int to = Math.min(inTo, (int)Math.ceil(inCount * inSize));
		if (inSize >= 1) {
			for (int i = (int)(from / inSize); i < inCount && (int)Math.round(i * inSize) < to; i++)
				res.add(new int[]{i, (int)Math.round(i * inSize), (int)Math.round((i + 1) * inSize)});
		} else {
			for (int p = from; p < to; p++)
				res.add(new int[]{Math.min(inCount - 1, (int)(p / inSize)), p, p + 1});
		}
		return res.toArray(new int[res.size()][]);
	}
}
