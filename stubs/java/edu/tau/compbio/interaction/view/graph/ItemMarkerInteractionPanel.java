// Stand-in for the maker's library class edu.tau.compbio.interaction.view.graph.ItemMarkerInteractionPanel: the members this program calls.
package edu.tau.compbio.interaction.view.graph;

import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.genedb.GeneDBEntry;
import edu.tau.compbio.gui.display.ItemMarker;
import edu.tau.compbio.interaction.SimpleInteractorSet;
import edu.tau.compbio.interaction.view.InteractionPerspectiveView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToolBar;

/**
 * Draws the interaction graph of a perspective view (force-directed layout, nodes labelled by
 * gene symbol where the gene DB has one), with a toolbar; nodes can be marked by gene ID.
 */
public class ItemMarkerInteractionPanel extends InteractionsPanel implements ItemMarker {

	private static final int NODE = 14;

	private final InteractionPerspectiveView view;
	private final MarkerInteractorColorHandler nodeColors;
	private final InteractionColorHandler edgeColors;
	private final List<String> nodes;
	private final HashMap<String, String> labels = new HashMap<String, String>();
	private final double[][] pos;
	private final JToolBar toolBar = new JToolBar();

	/** @param inOwner not used; @param inSet the interactors whose perspective is drawn */
	public ItemMarkerInteractionPanel(JFrame inOwner, SimpleInteractorSet inSet, InteractionPerspectiveView inView, GeneDB inGeneDB, MarkerInteractorColorHandler inNodeColors, InteractionColorHandler inEdgeColors) {
		view = inView;
		nodeColors = inNodeColors;
		edgeColors = inEdgeColors;
		nodes = inView.getNodes();
		for (String id : nodes) {
			GeneDBEntry entry = inGeneDB == null ? null : inGeneDB.getEntry(id);
			labels.put(id, entry != null && entry.getName() != null ? entry.getName() : id);
		}
		pos = computeLayout();
		setLayout(new BorderLayout());
		toolBar.setVisible(false);
		add(toolBar, BorderLayout.NORTH);
		add(new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				paintGraph((Graphics2D) g, getWidth(), getHeight());
			}
		}, BorderLayout.CENTER);
		setPreferredSize(new Dimension(500, 450));
		setBackground(Color.WHITE);
	}

	/** Fruchterman-Reingold layout in the unit square, started from a circle. */
	private double[][] computeLayout() {
		int n = nodes.size();
		HashMap<String, Integer> ind = new HashMap<String, Integer>();
		double[][] p = new double[n][2];
		for (int i = 0; i < n; i++) {
			ind.put(nodes.get(i), i);
			p[i][0] = 0.5 + 0.4 * Math.cos(2 * Math.PI * i / n);
			p[i][1] = 0.5 + 0.4 * Math.sin(2 * Math.PI * i / n);
		}
		double k = Math.sqrt(1.0 / Math.max(n, 1)), t = 0.1;
		for (int iter = 0; iter < 150; iter++, t *= 0.97) {
			double[][] d = new double[n][2];
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++) {
					if (i == j)
						continue;
					double dx = p[i][0] - p[j][0], dy = p[i][1] - p[j][1], dist = Math.max(Math.hypot(dx, dy), 0.01);
					d[i][0] += dx / dist * k * k / dist;
					d[i][1] += dy / dist * k * k / dist;
				}
			}
			for (String[] e : view.getEdges()) {
				int u = ind.get(e[0]), v = ind.get(e[1]);
				double dx = p[u][0] - p[v][0], dy = p[u][1] - p[v][1], dist = Math.max(Math.hypot(dx, dy), 0.01), f = dist * dist / k;
				d[u][0] -= dx / dist * f;
				d[u][1] -= dy / dist * f;
				d[v][0] += dx / dist * f;
				d[v][1] += dy / dist * f;
			}
			for (int i = 0; i < n; i++) {
				double len = Math.max(Math.hypot(d[i][0], d[i][1]), 1e-9), step = Math.min(len, t);
				p[i][0] = Math.min(1, Math.max(0, p[i][0] + d[i][0] / len * step));
				p[i][1] = Math.min(1, Math.max(0, p[i][1] + d[i][1] / len * step));
			}
		}
		return p;
	}

	private void paintGraph(Graphics2D g, int inWidth, int inHeight) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, inWidth, inHeight);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.BLACK);
		g.drawString(view.getTitle(), 5, 15);
		int m = 40, w = Math.max(inWidth - 2 * m, 1), h = Math.max(inHeight - 2 * m, 1);
		List<String[]> edges = view.getEdges();
		for (int i = 0; i < edges.size(); i++) {
			int u = nodes.indexOf(edges.get(i)[0]), v = nodes.indexOf(edges.get(i)[1]);
			g.setColor(edgeColors.getInteractionColor(view.getEdgeTypes().get(i)));
			g.drawLine(m + (int) (pos[u][0] * w), m + (int) (pos[u][1] * h), m + (int) (pos[v][0] * w), m + (int) (pos[v][1] * h));
		}
		for (int i = 0; i < nodes.size(); i++) {
			int x = m + (int) (pos[i][0] * w) - NODE / 2, y = m + (int) (pos[i][1] * h) - NODE / 2;
			g.setColor(nodeColors.getInteractorColor(nodes.get(i)));
			g.fillOval(x, y, NODE, NODE);
			g.setColor(Color.DARK_GRAY);
			g.drawOval(x, y, NODE, NODE);
			g.drawString(labels.get(nodes.get(i)), x + NODE + 2, y + NODE - 2);
		}
	}

	/** Background colour of the given nodes. */
	public void setBgColor(Collection<String> inNodeIds, Color inColor) {
		nodeColors.setBgColor(inNodeIds, inColor);
		repaint();
	}

	public void addExtrenalBtnToToolbar(JButton inButton) {
		toolBar.add(inButton);
	}

	public void showToolBar(boolean inShow) {
		toolBar.setVisible(inShow);
	}

	/** Marks the nodes of the given gene IDs; returns how many of them are nodes. */
	public int highlight(Set inIDs) {
		HashSet<String> found = new HashSet<String>();
		for (Object id : inIDs)
			if (nodes.contains(id.toString()))
				found.add(id.toString());
		nodeColors.mark(found);
		repaint();
		return found.size();
	}

	public void resetMarks() {
		nodeColors.resetMarks();
		repaint();
	}

	public void setMarkingColor(Color inColor) {
		nodeColors.setMarkingColor(inColor);
		repaint();
	}
}
