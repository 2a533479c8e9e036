// Stand-in for the maker's library class edu.tau.compbio.gui.display.expTable.MatrixDataViewer: the members this program calls.
package edu.tau.compbio.gui.display.expTable;

/**
 * Matrix table viewer; here only its colour scale placement.
 */
public class MatrixDataViewer {

	/** Where the colour scale is shown (a side of the viewer's BorderLayout). */
	public enum ColorScaleLocation {
		EAST
	}
}
