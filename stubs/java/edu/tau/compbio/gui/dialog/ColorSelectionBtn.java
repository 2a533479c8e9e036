// Stand-in for the maker's library class edu.tau.compbio.gui.dialog.ColorSelectionBtn: the members this program calls.
package edu.tau.compbio.gui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button showing a selected colour as a swatch.
 */
public class ColorSelectionBtn extends JButton {

	private Color color;

	public ColorSelectionBtn(Color inColor) {
		color = inColor;
		setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(color);
				g.fillRect(x, y, getIconWidth(), getIconHeight());
				g.setColor(Color.BLACK);
				g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
			}
			public int getIconWidth() { return 30; }
			public int getIconHeight() { return 14; }
		});
	}

	public Color getSelectedColor() {
		return color;
	}

	public void setSelectedColor(Color inColor) {
		color = inColor;
		repaint();
	}
}
