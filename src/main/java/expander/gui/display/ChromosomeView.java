/*
 * Panel that draws chromosome bars whose heights scale with their lengths, centromere bands, and
 * hit ticks, optionally separated by strand. The setters only store lists whose entries share an
 * index with the lengths, and paintComponent reads them. createDisplay wraps the panel in a scroll
 * pane under a toolbar, whose zoom buttons resize the panel through setZoom.
 */
package expander.gui.display;

import edu.tau.compbio.gui.display.DisplayPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Draws the chromosomes to scale, their centromeres, and ticks at the positions of hits (e.g.
 * genes near ChIP-seq peaks): plus-strand hits right of the chromosome, minus-strand ones left,
 * or all on both sides when strands are not told apart.
 */
public class ChromosomeView extends DisplayPanel {

	private static final int COL_WIDTH = 60, BAR_WIDTH = 14, MARGIN = 30, HEIGHT = 400;

	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Double> centromers = new ArrayList<Double>();
	private ArrayList<Double> lengths = new ArrayList<Double>();
	private ArrayList<ArrayList<Double[]>> locations = new ArrayList<ArrayList<Double[]>>();
	private int taxId;
	private double zoom = 1;
	private boolean showStrands = true;

	public ChromosomeView() {
		setBackground(Color.WHITE);
	}

	public void setChrsNames(ArrayList<String> inNames) {
		names = inNames;
	}

	public void setChromsCentromers(ArrayList<Double> inCentromers) {
		centromers = inCentromers;
	}

	public void setTotalLengthChroms(ArrayList<Double> inLengths) {
		lengths = inLengths;
	}

	/** The organism (taxon ID) whose chromosomes are drawn; shown in the view's caption. */
	public void setCMbyOrgId(int inTaxId) {
		taxId = inTaxId;
	}

	/** Per chromosome: {position, strand (1 or -1)} of each hit. */
	public void setLocations(ArrayList<ArrayList<Double[]>> inLocations) {
		locations = inLocations;
	}

	@Override
	public Dimension getPreferredSize() {
		// The width is one column per chromosome and at least one. With 3 chromosomes at zoom 1
		// that is 60 + 180 = 240. The height is 60 + 400 + 20 = 480, where the extra 20 leaves
		// room for the names under the bars.
		return new Dimension((int) (2 * MARGIN + Math.max(1, lengths.size()) * COL_WIDTH * zoom), (int) (2 * MARGIN + HEIGHT * zoom) + 20);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// A floor of 1 keeps the scale finite when there are no lengths or they are all zero.
		double maxLen = 1;
		for (Double len : lengths)
			maxLen = Math.max(maxLen, len);
		// The longest chromosome gets the full 400 pixels times the zoom. With lengths 250 and 125
		// at zoom 1 the scale is 1.6, giving bars of 400 and 200 pixels.
		double scale = HEIGHT * zoom / maxLen;
		g.setColor(Color.BLACK);
		g.drawString("Chromosomes" + (taxId != 0 ? " (taxon " + taxId + ")" : ""), MARGIN, 15);
		int colWidth = (int) (COL_WIDTH * zoom);
		for (int i = 0; i < lengths.size(); i++) {
			// Centres the bar in its column. At zoom 1, x is 30 + 60i + 30 - 7 = 53 + 60i.
			int x = MARGIN + i * colWidth + colWidth / 2 - BAR_WIDTH / 2;
			int h = (int) (lengths.get(i) * scale);
			g.setColor(new Color(210, 210, 230));
			g.fillRoundRect(x, MARGIN, BAR_WIDTH, h, BAR_WIDTH, BAR_WIDTH);
			g.setColor(Color.DARK_GRAY);
			g.drawRoundRect(x, MARGIN, BAR_WIDTH, h, BAR_WIDTH, BAR_WIDTH);
			// The lengths list alone sets the number of columns. Centromeres, names and hits are
			// drawn only where their shorter lists have an entry.
			if (i < centromers.size()) {
				int cy = MARGIN + (int) (centromers.get(i) * scale);
				g.fillRect(x, cy - 1, BAR_WIDTH, 3);
			}
			if (i < names.size())
				g.drawString(names.get(i), x, MARGIN + h + 15);
			if (i >= locations.size())
				continue;
			for (Double[] loc : locations.get(i)) {
				int y = MARGIN + (int) (loc[0] * scale);
				boolean plus = loc[1] > 0;
				// A strand value above 0 counts as plus and gets a red tick on the right, anything
				// else a blue tick on the left. With strands not split, every hit is red on both
				// sides.
				g.setColor(plus || !showStrands ? Color.RED : Color.BLUE);
				if (plus || !showStrands)
					g.drawLine(x + BAR_WIDTH, y, x + BAR_WIDTH + 8, y);
				if (!plus || !showStrands)
					g.drawLine(x - 8, y, x, y);
			}
		}
	}

	/** The view in a scroll pane under a toolbar: zoom in, zoom out, reset, strands apart or not. */
	public DisplayPanel createDisplay() {
		DisplayPanel res = new DisplayPanel();
		res.setLayout(new BorderLayout());
		final JScrollPane scroll = new JScrollPane(this);
		JToolBar bar = new JToolBar();
		JButton in = new JButton("Zoom in"), out = new JButton("Zoom out"), reset = new JButton("Reset");
		final JToggleButton strands = new JToggleButton("Strands apart", true);
		// Zooming multiplies or divides by 1.5, so zooming in and then out returns to the same
		// scale.
		in.addActionListener(e -> setZoom(zoom * 1.5));
		out.addActionListener(e -> setZoom(zoom / 1.5));
		reset.addActionListener(e -> setZoom(1));
		strands.addActionListener(e -> {
			showStrands = strands.isSelected();
			repaint();
		});
		bar.add(in);
		bar.add(out);
		bar.add(reset);
		bar.add(strands);
		res.add(bar, BorderLayout.NORTH);
		res.add(scroll, BorderLayout.CENTER);
		return res;
	}

	private void setZoom(double inZoom) {
		zoom = inZoom;
		// revalidate makes the scroll pane take up the new preferred size, so the scroll bars
		// match the zoom.
		revalidate();
		repaint();
	}
}
