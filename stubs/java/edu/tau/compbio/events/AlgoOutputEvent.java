// Stand-in for the maker's library class edu.tau.compbio.events.AlgoOutputEvent: the members this program calls.
package edu.tau.compbio.events;

/**
 * A line of text an algorithm reports while it runs.
 */
public class AlgoOutputEvent {

	private String text;

	public AlgoOutputEvent(String inText) {
		text = inText;
	}

	public String getText() {
		return text;
	}
}
