// Stand-in for the maker's library class edu.tau.compbio.events.AlgoOutputEvent: the members this program calls.
package edu.tau.compbio.events;

/**
 * A line of text an algorithm reports while it runs; it may also mark the start or the end of a
 * run made on its own thread.
 */
public class AlgoOutputEvent {

	private String text;

	private boolean started;

	private boolean finished;

	public AlgoOutputEvent(String inText) {
		text = inText;
	}

	public String getText() {
		return text;
	}

	public void setStarted(boolean inStarted) {
		started = inStarted;
	}

	public boolean isStarted() {
		return started;
	}

	public void setFinished(boolean inFinished) {
		finished = inFinished;
	}

	public boolean isFinished() {
		return finished;
	}
}
