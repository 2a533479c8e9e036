/*
 * Immutable record of one gene-set selection: the source component, the set, its index, and the
 * solution key.
 */
package expander.events;

import edu.tau.compbio.ds.GeneSet;

import javax.swing.JComponent;

public class SetSelectedEvent {

	private GeneSet set; 
	private int index;
	private JComponent source;
	private String solKey;
	
	/**
	 * Stores each argument as given, without null or range checks.
	 */
	public SetSelectedEvent(JComponent inSource, GeneSet inSet, int inSetInd, String inSolKey) {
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
