/*
 * Pairs a central probe view, drawn by the subclass, with a side panel holding a clustering
 * chooser and a colour legend. Both constructors fill clustMaps and the combo together, with
 * "None" first, so the combo index minus one is a clustMaps index. Choosing an entry rebuilds the
 * legend and hands the chosen map and one colour per cluster to setCentralViewScheme; "None" hands
 * over nulls.
 */
package expander.gui.display;

import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.ClusteringSol;
import expander.ds.Solution;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Base of views whose central view (at path {0}, left) colours probes by a clustering the user
 * chooses on the right, where a legend gives each cluster's colour.
 */
public abstract class ProbeColoringByClustView extends ComplexedView {

	/**
	 * Layout arrays passed unchanged to ComplexedView's constructor.
	 */
	private static final int[] VIEW_MAP = {2, 0, 0};
	private static final double[] VIEW_DEV_MAP = {0.8};
	private static final String NONE = "None";

	private final List<OrderedHash<String, String>> clustMaps = new ArrayList<OrderedHash<String, String>>();
	private final JComboBox<String> solCombo = new JComboBox<String>();
	private final Box legend = Box.createVerticalBox();

	/** Offers the given clustering solutions (those that are clusterings). */
	public ProbeColoringByClustView(JFrame owner, List<Solution> inClustSols) {
		// toMaps and toNames apply the same ClusteringSol filter in the same order, so the n-th
		// name labels the n-th map.
		this(owner, toMaps(inClustSols), toNames(inClustSols));
	}

	/** Offers the given probe-to-cluster maps under the given names. */
	public ProbeColoringByClustView(JFrame owner, List<OrderedHash<String, String>> inClustSolMaps, String[] inMapNames) {
		super(owner, VIEW_MAP, VIEW_DEV_MAP);
		solCombo.addItem(NONE);
		// inMapNames needs at least as many entries as there are maps; any extra names are
		// ignored.
		for (int i = 0; i < inClustSolMaps.size(); i++) {
			clustMaps.add(inClustSolMaps.get(i));
			solCombo.addItem(inMapNames[i]);
		}
		// The listener is added after the items, so filling the combo never runs applyClustering
		// from this constructor.
		solCombo.addActionListener(e -> applyClustering(solCombo.getSelectedIndex() - 1));
		DisplayPanel selPanel = new DisplayPanel();
		selPanel.setLayout(new BorderLayout());
		Box top = Box.createVerticalBox();
		top.add(new JLabel("Color by clustering:"));
		top.add(solCombo);
		selPanel.add(top, BorderLayout.NORTH);
		selPanel.add(new JScrollPane(legend), BorderLayout.CENTER);
		addView(selPanel, null, "Clusterings", new int[] {RIGHT}, false);
	}

	private static List<OrderedHash<String, String>> toMaps(List<Solution> inSols) {
		List<OrderedHash<String, String>> res = new ArrayList<OrderedHash<String, String>>();
		for (Solution sol : inSols)
			if (sol instanceof ClusteringSol)
				res.add(((ClusteringSol) sol).getClustMap());
		return res;
	}

	private static String[] toNames(List<Solution> inSols) {
		List<String> res = new ArrayList<String>();
		for (Solution sol : inSols)
			if (sol instanceof ClusteringSol)
				res.add(sol.getName());
		return res.toArray(new String[0]);
	}

	/** Colours the central view by the clustering of the given index (-1: none) and fills the legend. */
	private void applyClustering(int inInd) {
		legend.removeAll();
		if (inInd < 0) {
			setCentralViewScheme(null, null);
		}
		else {
			OrderedHash<String, String> map = clustMaps.get(inInd);
			// colors[i] belongs to clusts.get(i), so the subclass must read the two in the same
			// order.
			ArrayList<String> clusts = map.getOrderedValues();
			Color[] colors = new Color[clusts.size()];
			for (int i = 0; i < colors.length; i++) {
				// The hue steps by 0.618034 and wraps, which spreads neighbouring clusters apart:
				// cluster 0 gets hue 0, 1 gets 0.618, 2 gets 0.236, 3 gets 0.854.
				colors[i] = Color.getHSBColor((i * 0.618034f) % 1, 0.85f, 0.9f);
				// Each legend row shows the cluster name followed by the number of probes mapped
				// to it.
				legend.add(new JLabel(clusts.get(i) + " (" + map.getKeysOf(clusts.get(i)).size() + ")", colorIcon(colors[i]), JLabel.LEFT));
			}
			legend.add(new JLabel("Not clustered", colorIcon(getDefaultColor()), JLabel.LEFT));
			setCentralViewScheme(map, colors);
		}
		// The legend's children changed after layout, so it must be laid out and painted again.
		legend.revalidate();
		legend.repaint();
	}

	/**
	 * A 12-by-12 square of the colour, painted at the position the icon is given.
	 */
	private static Icon colorIcon(final Color inColor) {
		return new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(inColor);
				g.fillRect(x, y, 12, 12);
			}

			public int getIconWidth() {
				return 12;
			}

			public int getIconHeight() {
				return 12;
			}
		};
	}

	/** Colours the central view by the probe-to-cluster map (null: no colouring), one colour per cluster. */
	protected abstract void setCentralViewScheme(OrderedHash<String, String> inClustSolMap, Color[] inColorArr);

	/** Colour of probes outside every cluster. */
	protected abstract Color getDefaultColor();
}
