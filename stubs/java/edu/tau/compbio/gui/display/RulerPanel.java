// Stand-in for the maker's library class edu.tau.compbio.gui.display.RulerPanel: the members this program calls.
package edu.tau.compbio.gui.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.JComponent;

/**
 * Position ruler shown above a promoter display: ticks at round positions (relative to the TSS)
 * over the range its TFBSPanel shows, at the panel's scale.
 */
public class RulerPanel extends JComponent {

	private final TFBSPanel owner;

	RulerPanel(TFBSPanel inOwner) {
		owner = inOwner;
		setOpaque(true);
	}

	public Dimension getPreferredSize() {
		return new Dimension(owner.getPreferredSize().width, 28);
	}

	protected void paintComponent(Graphics inG) {
		Graphics2D g = (Graphics2D)inG.create();
		g.setColor(owner.getMarginalBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		int from = owner.viewStart();
		int to = owner.viewEnd();
		int bottom = getHeight() - 1;
		g.setColor(Color.BLACK);
		g.drawLine(owner.xOf(from), bottom, owner.xOf(to), bottom);
		FontMetrics fm = g.getFontMetrics();
		int step = Math.max(1, (int)DisplayPanel.niceStep(80.0 * (to - from) / Math.max(1, owner.xOf(to) - owner.xOf(from))));
		for (int pos = (int)Math.ceil(from / (double)step) * step; pos <= to; pos += step) {
			int x = owner.xOf(pos);
			g.drawLine(x, bottom - 6, x, bottom);
			String s = Integer.toString(pos);
			g.drawString(s, x - fm.stringWidth(s) / 2, bottom - 8);
		}
		g.dispose();
	}
}
