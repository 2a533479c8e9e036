// Stand-in for the maker's library class edu.tau.compbio.gui.display.SimilarityMatrixViewer: the members this program calls.
package edu.tau.compbio.gui.display;

/**
 * A viewer of a similarity matrix as coloured cells.
 */
public class SimilarityMatrixViewer {

	/**
	 * The tools of the viewer's tool bar.
	 */
	public enum ToolBarItem {
		FIT_FRAME_TOOL, HIGHLIGHT_TOOL, SAVE_IMAGE_TOOL
	}
}
