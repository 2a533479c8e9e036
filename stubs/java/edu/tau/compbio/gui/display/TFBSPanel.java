// Stand-in for the maker's library class edu.tau.compbio.gui.display.TFBSPanel: the members this program calls.
package edu.tau.compbio.gui.display;

import edu.tau.compbio.ds.Promoter;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Draws promoters (one row each, a line over positions relative to the TSS) with their TF binding
 * sites (boxes in the TF's colour, above the line on '+', below on '-'; bases written when zoomed
 * in far enough), with a ruler, a names panel and a colour scale panel.
 */
public class TFBSPanel extends DisplayPanel {

	private static final Color[] PALETTE = {Color.RED, Color.BLUE, new Color(0, 150, 0), Color.ORANGE, Color.MAGENTA,
			Color.CYAN.darker(), new Color(140, 70, 20), Color.PINK.darker(), Color.GRAY, new Color(120, 0, 160)};
	private static final int MARGIN = 20;

	private final ArrayList<Promoter> proms = new ArrayList<Promoter>();
	private Hashtable colors = new Hashtable();
	private boolean allToMaxLength;
	private double scale = 1;
	private int rowH = 30;
	private Color marginalBg = new Color(235, 235, 235);
	private final RulerPanel ruler = new RulerPanel(this);
	private final JComponent names = new JComponent() {
		public Dimension getPreferredSize() {
			return new Dimension(110, TFBSPanel.this.getPreferredSize().height);
		}

		protected void paintComponent(Graphics inG) {
			inG.setColor(marginalBg);
			inG.fillRect(0, 0, getWidth(), getHeight());
			inG.setColor(Color.BLACK);
			for (int i = 0; i < proms.size(); i++)
				inG.drawString(proms.get(i).getGeneId(), 4, rowY(i) + inG.getFontMetrics().getAscent() / 2);
		}
	};
	private final DisplayPanel scalePanel = new DisplayPanel();

	public TFBSPanel() {
		setBackground(Color.WHITE);
		setToolTipText("");
		scalePanel.setLayout(new BoxLayout(scalePanel, BoxLayout.Y_AXIS));
		scalePanel.setBorder(new EmptyBorder(6, 6, 6, 6));
		scalePanel.setBackground(Color.WHITE);
	}

	/** TF name to colour (TFs not in it get colours of their own). */
	public void setColorTable(Hashtable inColors) {
		colors = inColors;
		repaint();
	}

	public void addPromoter(Promoter inPromoter) {
		proms.add(inPromoter);
	}

	/** Draws every promoter's line over the whole range shown (else over its own sites and sequence). */
	public void setAllDispPromsToMaxLength() {
		allToMaxLength = true;
	}

	public RulerPanel getRulerPanel() {
		return ruler;
	}

	/** The promoters' gene IDs, level with their rows. */
	public JComponent getNamesPanel() {
		return names;
	}

	/** The colour scale panel: the TFs with their colours. */
	public DisplayPanel getRightPanel() {
		return scalePanel;
	}

	public void updateDisplay() {
		revalidate();
		repaint();
		ruler.revalidate();
		ruler.repaint();
		names.revalidate();
		names.repaint();
	}

	/** Builds the colour scale of the TFs shown, in the order they first appear. */
	public void setCScaleTFBSs() {
		LinkedHashSet<String> tfs = new LinkedHashSet<String>();
		for (Promoter p : proms)
			for (int i = 0; i < p.getNumOfTFBSs(); i++)
				tfs.add(p.getTFBSName(i));
		setCScaleTFBSs(tfs.toArray(new String[tfs.size()]));
	}

	/** Builds the colour scale of the given TFs, in the given order. */
	public void setCScaleTFBSs(String[] inTFOrder) {
		scalePanel.removeAll();
		JLabel title = new JLabel("Transcription factors");
		scalePanel.add(title);
		for (String tf : inTFOrder) {
			Color c = colorOf(tf);
			JLabel l = new JLabel(tf, new javax.swing.Icon() {
				public void paintIcon(java.awt.Component inComp, Graphics inG, int inX, int inY) {
					inG.setColor(c);
					inG.fillRect(inX, inY, 12, 12);
				}

				public int getIconWidth() {
					return 12;
				}

				public int getIconHeight() {
					return 12;
				}
			}, JLabel.LEFT);
			scalePanel.add(l);
		}
		scalePanel.revalidate();
		scalePanel.repaint();
	}

	/** The TF's colour, from the colour table or else the next colour of the palette (then kept). */
	@SuppressWarnings("unchecked")
	private Color colorOf(String inTF) {
		Object c = colors.get(inTF);
		if (!(c instanceof Color)) {
			c = PALETTE[colors.size() % PALETTE.length];
			colors.put(inTF, c);
		}
		return (Color)c;
	}

	public void zoomIn() {
		scale *= 1.5;
		updateDisplay();
	}

	public void zoomOut() {
		scale /= 1.5;
		updateDisplay();
	}

	public void zoomInVert() {
		rowH = (int)Math.round(rowH * 1.25);
		updateDisplay();
	}

	public void zoomOutVert() {
		rowH = Math.max(12, (int)Math.round(rowH / 1.25));
		updateDisplay();
	}

	/** Background of the ruler and the names panel. */
	public Color getMarginalBackground() {
		return marginalBg;
	}

	public void setMarginalBackground(Color inColor) {
		marginalBg = inColor;
		updateDisplay();
	}

	public Color getCScaleBackground() {
		return scalePanel.getBackground();
	}

	public void setCScaleBackground(Color inColor) {
		scalePanel.setBackground(inColor);
	}

	/** First and end positions of a promoter: its sites and its sequence. */
	private static int[] extent(Promoter inProm) {
		int from = Integer.MAX_VALUE;
		int to = Integer.MIN_VALUE;
		for (int i = 0; i < inProm.getNumOfTFBSs(); i++) {
			from = Math.min(from, inProm.getTFBSStart(i));
			to = Math.max(to, inProm.getTFBSEnd(i));
		}
		if (inProm.getSeq() != null) {
			from = Math.min(from, inProm.getSeqStart());
			to = Math.max(to, inProm.getSeqStart() + inProm.getSeq().length());
		}
		return new int[]{from, to};
	}

	int viewStart() {
		int res = Integer.MAX_VALUE;
		for (Promoter p : proms)
			res = Math.min(res, extent(p)[0]);
		return proms.isEmpty() ? 0 : res;
	}

	int viewEnd() {
		int res = Integer.MIN_VALUE;
		for (Promoter p : proms)
			res = Math.max(res, extent(p)[1]);
		return proms.isEmpty() ? 0 : res;
	}

	int xOf(int inPos) {
		return MARGIN + (int)Math.round((inPos - viewStart()) * scale);
	}

	private int rowY(int inRow) {
		return MARGIN / 2 + inRow * rowH + rowH / 2;
	}

	public Dimension getPreferredSize() {
		return new Dimension(2 * MARGIN + (int)Math.ceil((viewEnd() - viewStart()) * scale), MARGIN + proms.size() * rowH);
	}

	public String getToolTipText(MouseEvent inEvent) {
		int row = (inEvent.getY() - MARGIN / 2) / rowH;
		if (row < 0 || row >= proms.size())
			return null;
		Promoter p = proms.get(row);
		for (int i = 0; i < p.getNumOfTFBSs(); i++)
			if (inEvent.getX() >= xOf(p.getTFBSStart(i)) && inEvent.getX() <= Math.max(xOf(p.getTFBSEnd(i)), xOf(p.getTFBSStart(i)) + 2))
				return p.getTFBSName(i) + " " + p.getTFBSStart(i) + ".." + (p.getTFBSEnd(i) - 1) + " (" + p.getTFBSStrand(i) + ")";
		return p.getGeneId();
	}

	protected void paintComponent(Graphics inG) {
		super.paintComponent(inG);
		Graphics2D g = (Graphics2D)inG.create();
		FontMetrics fm = g.getFontMetrics();
		int half = Math.max(3, rowH / 3);
		for (int r = 0; r < proms.size(); r++) {
			Promoter p = proms.get(r);
			int y = rowY(r);
			int[] ext = allToMaxLength ? new int[]{viewStart(), viewEnd()} : extent(p);
			g.setColor(Color.DARK_GRAY);
			g.drawLine(xOf(ext[0]), y, xOf(ext[1]), y);
			for (int i = 0; i < p.getNumOfTFBSs(); i++) {
				int x = xOf(p.getTFBSStart(i));
				int w = Math.max(2, xOf(p.getTFBSEnd(i)) - x);
				g.setColor(colorOf(p.getTFBSName(i)));
				g.fillRect(x, p.getTFBSStrand(i) == '-' ? y : y - half, w, half);
			}
			if (p.getSeq() != null && scale >= fm.charWidth('W') + 1) {
				String seq = p.getSeq().toString();
				g.setColor(Color.BLACK);
				for (int i = 0; i < seq.length(); i++)
					g.drawString(seq.substring(i, i + 1), xOf(p.getSeqStart() + i) + 1, y + half + fm.getAscent());
			}
		}
		g.dispose();
	}
}
