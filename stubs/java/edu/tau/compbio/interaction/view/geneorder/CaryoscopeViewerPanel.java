// Stand-in for the maker's library class edu.tau.compbio.interaction.view.geneorder.CaryoscopeViewerPanel (a Caryoscope genome view): the members this program calls.
package edu.tau.compbio.interaction.view.geneorder;

import edu.stanford.genomics.domain.Dataset;
import edu.tau.compbio.geneorder.SimpleValuesDataset;
import edu.tau.compbio.geneorder.SysbioAnnotatedGenome;
import edu.tau.compbio.geneorder.TrivialDataset;
import edu.tau.compbio.gui.display.ItemMarker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Genome view: one row per chromosome of the genome, drawn to scale (up to its last gene), with one track per dataset beneath it. A
 * gene of a dataset is a tick at its position: genes of a plain dataset in their paint-scheme
 * colour (black by default), valued genes red (above 0) or green (below), stronger with the
 * value. Marked genes get a triangle over their chromosome.
 */
public class CaryoscopeViewerPanel extends JPanel implements ItemMarker {

	private static final int LEFT = 110, TRACK = 8, GAP = 14;

	private SysbioAnnotatedGenome genome;
	/** Chromosome to its length (the end of its last gene). */
	private final HashMap<String, Double> chromLengths = new HashMap<String, Double>();
	private List<Dataset> datasets = new ArrayList<Dataset>();
	private ColorMapPaintScheme scheme = new ColorMapPaintScheme();
	private final HashSet<String> marked = new HashSet<String>();
	private Color markingColor = Color.RED;

	/** The drawing, scrolled. */
	private final JComponent canvas = new JComponent() {
		@Override
		public Dimension getPreferredSize() {
			return new Dimension(700, 30 + (genome == null ? 1 : chromosomes().size()) * rowHeight());
		}

		@Override
		protected void paintComponent(Graphics g) {
			paintGenome(g, getWidth(), getHeight());
		}
	};

	public CaryoscopeViewerPanel() {
		setLayout(new BorderLayout());
		add(new JScrollPane(canvas), BorderLayout.CENTER);
	}

	public void setAnnotatedGenome(SysbioAnnotatedGenome inGenome, List<Dataset> inDatasets) {
		genome = inGenome;
		datasets = inDatasets;
		chromLengths.clear();
		for (String[] pos : genome.getPositions().values())
			chromLengths.merge(pos[0], Double.parseDouble(pos[2]), Math::max);
		canvas.revalidate();
		repaint();
	}

	public void setPaintScheme(ColorMapPaintScheme inScheme) {
		scheme = inScheme;
		repaint();
	}

	private int rowHeight() {
		return GAP + 10 + datasets.size() * TRACK;
	}

	/** The chromosomes, in natural order (numbered ones first, by number). */
	private List<String> chromosomes() {
		ArrayList<String> res = new ArrayList<String>(chromLengths.keySet());
		res.sort(Comparator.comparingInt((String c) -> {
			String num = c.replaceFirst("^chr", "");
			return num.matches("\\d+") ? Integer.parseInt(num) : Integer.MAX_VALUE;
		}).thenComparing(c -> c));
		return res;
	}

	/** {chromosome, middle position} of the gene, or null. */
	private Object[] locate(String inGeneId) {
		String[] pos = genome == null ? null : genome.getPositions().get(inGeneId);
		if (pos == null)
			return null;
		return new Object[] {pos[0], (Double.parseDouble(pos[1]) + Double.parseDouble(pos[2])) / 2};
	}

	private void paintGenome(Graphics g, int inWidth, int inHeight) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, inWidth, inHeight);
		if (genome == null)
			return;
		StringBuilder tracks = new StringBuilder();
		for (Dataset ds : datasets)
			tracks.append(tracks.length() > 0 ? ", " : "").append(ds instanceof TrivialDataset ? ((TrivialDataset) ds).getName() : ((SimpleValuesDataset) ds).getName());
		g.setColor(Color.BLACK);
		g.drawString("Tracks under each chromosome: " + tracks + (datasets.size() > 1 ? " (values: red above 0, green below)" : ""), 5, 15);
		List<String> chroms = chromosomes();
		double maxLen = 1;
		for (String c : chroms)
			maxLen = Math.max(maxLen, chromLengths.get(c));
		double scale = (inWidth - LEFT - 20) / maxLen;
		for (int r = 0; r < chroms.size(); r++) {
			int y = 20 + r * rowHeight() + GAP;
			g.setColor(Color.BLACK);
			g.drawString(chroms.get(r), 5, y + 9);
			g.setColor(new Color(210, 210, 230));
			g.fillRect(LEFT, y, (int) (chromLengths.get(chroms.get(r)) * scale), 8);
			for (int d = 0; d < datasets.size(); d++) {
				int ty = y + 10 + d * TRACK;
				Dataset ds = datasets.get(d);
				if (ds instanceof TrivialDataset) {
					for (String id : ((TrivialDataset) ds).getGeneIds()) {
						Color col = scheme.getColor(id);
						tick(g, chroms.get(r), id, col != null ? col : Color.BLACK, ty, scale);
					}
				}
				else if (ds instanceof SimpleValuesDataset) {
					for (Map.Entry<String, Float> e : ((SimpleValuesDataset) ds).getValues().entrySet()) {
						float v = Float.isNaN(e.getValue()) ? 0 : Math.max(-1, Math.min(1, e.getValue() / 2));
						int s = (int) (255 * Math.abs(v));
						tick(g, chroms.get(r), e.getKey(), v >= 0 ? new Color(s, 0, 0) : new Color(0, s, 0), ty, scale);
					}
				}
			}
			g.setColor(markingColor);
			for (String id : marked) {
				Object[] loc = locate(id);
				if (loc != null && loc[0].equals(chroms.get(r))) {
					int x = LEFT + (int) (((Number) loc[1]).doubleValue() * scale);
					g.fillPolygon(new int[] {x - 4, x + 4, x}, new int[] {y - 8, y - 8, y - 1}, 3);
				}
			}
		}
	}

	private void tick(Graphics g, String inChrom, String inGeneId, Color inColor, int inY, double inScale) {
		Object[] loc = locate(inGeneId);
		if (loc == null || !loc[0].equals(inChrom))
			return;
		int x = LEFT + (int) (((Number) loc[1]).doubleValue() * inScale);
		g.setColor(inColor);
		g.fillRect(x, inY, 2, TRACK - 1);
	}

	/** Marks the genes of the given IDs that lie on the genome; returns their number. */
	public int highlight(Set inIDs) {
		int hits = 0;
		for (Object id : inIDs) {
			if (genome != null && locate(id.toString()) != null) {
				marked.add(id.toString());
				hits++;
			}
		}
		repaint();
		return hits;
	}

	public void resetMarks() {
		marked.clear();
		repaint();
	}

	public void setMarkingColor(Color inColor) {
		markingColor = inColor;
		repaint();
	}
}
