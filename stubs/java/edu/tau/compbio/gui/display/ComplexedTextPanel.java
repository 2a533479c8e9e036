// Stand-in for the maker's library class edu.tau.compbio.gui.display.ComplexedTextPanel: the members this program calls.
package edu.tau.compbio.gui.display;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A panel combining text panels with other components (e.g. tables). With its own BorderLayout the
 * texts stack at the top; under a layout set by the caller they are added in turn like any child.
 */
public class ComplexedTextPanel extends DisplayPanel {

	private JPanel texts;

	public ComplexedTextPanel() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
	}

	/** Adds the text panel and returns it. */
	public TextPanel addText(TextPanel inText) {
		if (!(getLayout() instanceof BorderLayout)) {
			add(inText);
			return inText;
		}
		if (texts == null) {
			texts = new JPanel();
			texts.setLayout(new BoxLayout(texts, BoxLayout.Y_AXIS));
			texts.setOpaque(false);
			add(texts, BorderLayout.NORTH);
		}
		texts.add(inText);
		return inText;
	}

	/** Adds a component at the BorderLayout position. */
	public void addPanel(Component inPanel, String inBorderConstraint) {
		add(inPanel, inBorderConstraint);
	}
}
