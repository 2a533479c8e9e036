// Stand-in for the maker's library class edu.tau.compbio.interaction.view.graph.InteractionsPanel: the members this program calls.
package edu.tau.compbio.interaction.view.graph;

import javax.swing.JPanel;

/**
 * A panel drawing an interaction network (the type of the library's graph panels).
 */
public class InteractionsPanel extends JPanel {
}
