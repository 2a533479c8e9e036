package expander.gui.display;

/**
 * Marks the views that can be the active view of the main window (a data set, ChIP-seq data).
 */
public interface PotentiallyActiveView {
}
