/*
 * Holds a gene-set selection: the Swing component it came from, the chosen set, its index and a
 * solution key, all fixed at construction.
 */
package expander.gui.events;

import edu.tau.compbio.ds.GeneSet;

import javax.swing.JComponent;

public class SetSelectedEvent {
	
	private GeneSet set;
	private int index;
	private JComponent source;
	private String solKey;
	
	public SetSelectedEvent(JComponent inSource, 
		GeneSet inSet, int inSetInd, String inSolKey) {
		set = inSet;
		index = inSetInd;
		source = inSource;
		solKey = inSolKey;
	}
	
	public GeneSet getSet() {
		return set;
	}
	
	public int getIndex() {
		return index;
	}
	
	public JComponent getSource() {
		return source;
	}
	
	public String getSolKey() {
		return solKey;
	}
}
