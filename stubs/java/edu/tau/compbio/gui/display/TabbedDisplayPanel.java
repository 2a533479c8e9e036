// Stand-in for the maker's library class edu.tau.compbio.gui.display.TabbedDisplayPanel: the members this program calls.
package edu.tau.compbio.gui.display;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import javax.swing.JTabbedPane;

/**
 * A display panel holding views in tabs (the tabs fill the centre of its BorderLayout).
 */
public class TabbedDisplayPanel extends DisplayPanel {

	private final JTabbedPane tabs = new JTabbedPane();

	public TabbedDisplayPanel() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		add(tabs, BorderLayout.CENTER);
	}

	public void addTab(String inTitle, Component inTab) {
		tabs.addTab(inTitle, inTab);
	}

	public JTabbedPane getTabCtrl() {
		return tabs;
	}

	public int getSelectedTab() {
		return tabs.getSelectedIndex();
	}

	/** Selects the tab, if there is one at the index. */
	public void setSelectedTab(int inTab) {
		if (inTab >= 0 && inTab < tabs.getTabCount())
			tabs.setSelectedIndex(inTab);
	}

	/** Removes the tab holding the component (or, for another component, that child of the panel). */
	public void remove(Component inComp) {
		if (tabs.indexOfComponent(inComp) >= 0)
			tabs.remove(inComp);
		else
			super.remove(inComp);
	}
}
