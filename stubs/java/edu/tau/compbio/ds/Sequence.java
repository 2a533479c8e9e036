// Stand-in for the maker's library class edu.tau.compbio.ds.Sequence: the members this program calls.
package edu.tau.compbio.ds;

/**
 * A DNA sequence.
 */
public class Sequence {

	private final char[] bases;

	public Sequence(char[] inSeq) {
		bases = inSeq.clone();
	}

	public int length() {
		return bases.length;
	}

	@Override
	public String toString() {
		return new String(bases);
	}
}
