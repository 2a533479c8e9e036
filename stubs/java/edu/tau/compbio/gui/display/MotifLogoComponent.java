// Stand-in for the maker's library class edu.tau.compbio.gui.display.MotifLogoComponent: the members this program calls.
package edu.tau.compbio.gui.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import javax.swing.JComponent;

/**
 * Sequence logo of motifs (one row per motif): at each position the letters are stacked, smallest
 * at the bottom, each as tall as its frequency times the position's information content (2 bits
 * full height).
 */
public class MotifLogoComponent extends JComponent {

	private static final String LETTERS = "ACGT";
	private static final Color[] LETTER_COLORS = {new Color(0, 160, 0), new Color(0, 0, 220), new Color(240, 160, 0), new Color(220, 0, 0)};
	private static final int POS_W = 18;
	private static final int ROW_H = 60;

	private final ArrayList<float[][]> motifs = new ArrayList<float[][]>();

	public MotifLogoComponent() {
		setBackground(Color.WHITE);
		setOpaque(true);
	}

	/** Adds a motif as a position weight matrix (rows = positions, columns A, C, G, T). */
	public void addMotif(float[][] inPwm) {
		motifs.add(inPwm);
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize() {
		int len = 0;
		for (float[][] m : motifs)
			len = Math.max(len, m.length);
		return new Dimension(8 + len * POS_W, 8 + Math.max(1, motifs.size()) * (ROW_H + 6));
	}

	protected void paintComponent(Graphics inG) {
		Graphics2D g = (Graphics2D)inG.create();
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, 40);
		for (int m = 0; m < motifs.size(); m++) {
			float[][] pwm = motifs.get(m);
			int base = 4 + (m + 1) * (ROW_H + 6) - 6;
			for (int p = 0; p < pwm.length; p++) {
				float sum = 0;
				for (float f : pwm[p])
					sum += Math.max(0, f);
				if (sum <= 0)
					continue;
				float[] freq = new float[4];
				double info = 2;
				for (int l = 0; l < 4; l++) {
					freq[l] = Math.max(0, pwm[p][l]) / sum;
					if (freq[l] > 0)
						info += freq[l] * Math.log(freq[l]) / Math.log(2);
				}
				Integer[] byFreq = {0, 1, 2, 3};
				Arrays.sort(byFreq, Comparator.comparingDouble(l -> freq[l]));
				double y = base;
				for (int l : byFreq) {
					double h = freq[l] * info / 2 * ROW_H;
					if (h < 0.5)
						continue;
					Shape glyph = font.createGlyphVector(g.getFontRenderContext(), LETTERS.substring(l, l + 1)).getOutline();
					Rectangle2D b = glyph.getBounds2D();
					AffineTransform t = new AffineTransform();
					t.translate(4 + p * POS_W, y - h);
					t.scale(POS_W / b.getWidth(), h / b.getHeight());
					t.translate(-b.getX(), -b.getY());
					g.setColor(LETTER_COLORS[l]);
					g.fill(t.createTransformedShape(glyph));
					y -= h;
				}
			}
			g.setColor(Color.GRAY);
			g.drawLine(4, base, 4 + pwm.length * POS_W, base);
		}
		g.dispose();
	}
}
