/*
 * A label whose HTML anchor only gives it link styling; the mouse listener does the opening, and
 * the tooltip shows the address.
 */
package expander.gui.display;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A label, drawn as a link, that opens its URL in the browser when clicked.
 */
public class URLLabel extends JLabel {

	public URLLabel(final String inUrl, String inText) {
		super("<html><a href=\"\">" + inText + "</a></html>");
		setToolTipText(inUrl);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					Desktop.getDesktop().browse(new URI(inUrl));
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(URLLabel.this, "Cannot open a browser; the address is:\n" + inUrl);
				}
			}
		});
	}
}
