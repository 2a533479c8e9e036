package expander.gui.display;

import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.TextPanel;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.InteractionType;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JScrollPane;

/**
 * Read-only summary of an interaction map: its source and its node and interaction counts by type.
 */
public class NetworkView extends DisplayPanel {

    static final String INFO_TITLE = "Network Info:";

    /** Interaction map whose content is displayed */
    private InteractionMap im;

    /** File path from which the network was loaded (can be also a DB URL; may
     * be null if the network was not loaded at all */
    private String networkFilePath;

    /** Main informational panel */
    private TextPanel infoPanel;

    /** Constructor */
    public NetworkView(InteractionMap inMap, String inFilePath) {
        super();

        /* Store current network in this view */
        im = inMap;
        setLayout(new BorderLayout());

        networkFilePath = inFilePath;

        setBackground(Color.white); /* Use white as background color */
        infoPanel = new TextPanel();
        // Not opaque, so the panel does not paint over the white background set above.
        infoPanel.setOpaque(false);
        JScrollPane scroll = new JScrollPane(infoPanel);

        infoPanel.addRow(INFO_TITLE, 0);
        infoPanel.addRow("", 0);
        // The source row appears only when a path was given.
        if (networkFilePath != null)
            infoPanel.addRow("Loaded from: "+networkFilePath, 1);

        // im must not be null, since every count below reads from it.
        infoPanel.addRow("Total nodes: "+im.sizeInteractors(), 1);
        infoPanel.addRow("Total interactions: "+im.sizeInteractions(), 1);
        infoPanel.addRow("Protein-Protein interactions: "+im.sizeInteractions(InteractionType.PROTEIN_PROTEIN), 1);
        infoPanel.addRow("Protein-DNA interactions: "+im.sizeInteractions(InteractionType.PROTEIN_DNA), 1);
        infoPanel.addRow("Adjacent reaction interactions: "+im.sizeInteractions(InteractionType.ADJACENT_REACTION), 1);
        infoPanel.addRow("Synthetic lethal interactions: "+im.sizeInteractions(InteractionType.GENETIC_LETHAL), 1);
        infoPanel.addRow("Synthetic sick interactions: "+im.sizeInteractions(InteractionType.GENETIC_SICK), 1);
        infoPanel.addRow("Unclassified interactions: "+im.sizeInteractions(InteractionType.UNKNOWN), 1);

        int[] loc = new int[1];
        loc[0] = 1;


        add(scroll, BorderLayout.CENTER);
    }
}
