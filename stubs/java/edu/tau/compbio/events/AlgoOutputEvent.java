// Stand-in for the maker's library class edu.tau.compbio.events.AlgoOutputEvent: the members this program calls.
package edu.tau.compbio.events;

/**
 * A line of text an algorithm reports while it runs, possibly marking its start or end.
 */
public class AlgoOutputEvent {

	private String text;
	private boolean started = false;
	private boolean finished = false;

	public AlgoOutputEvent(String inText) {
		text = inText;
	}

	public String getText() {
		return text;
	}

	public void setStarted(boolean inStarted) {
		started = inStarted;
	}

	public void setFinished(boolean inFinished) {
		finished = inFinished;
	}
}
