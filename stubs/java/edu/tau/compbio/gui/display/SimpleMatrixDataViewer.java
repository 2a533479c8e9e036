// Stand-in for the maker's library class edu.tau.compbio.gui.display.SimpleMatrixDataViewer: the members this program calls.
package edu.tau.compbio.gui.display;

/**
 * A viewer of an expression matrix as coloured cells.
 */
public class SimpleMatrixDataViewer {

	/**
	 * The tools of the viewer's tool bar.
	 */
	public enum ToolBarItem {
		FIT_FRAME_TOOL, SWITCH_PAT_TOOL, SAVE_IMAGE_TOOL, EXT_VALS_TOOL, COLOR_THRESHOLDS_TOOL
	}
}
