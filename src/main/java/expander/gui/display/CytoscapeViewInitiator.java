/*
 * Declares the single callback for showing a tabbed panel's interactions in Cytoscape.
 */
package expander.gui.display;

import edu.tau.compbio.gui.display.TabbedDisplayPanel;

public interface CytoscapeViewInitiator {
        
    void viewInteractionsInCytoscape(TabbedDisplayPanel inSource);
    
}
