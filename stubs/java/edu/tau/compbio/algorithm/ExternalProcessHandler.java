// Stand-in for the maker's library class edu.tau.compbio.algorithm.ExternalProcessHandler: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.events.AlgoOutputEvent;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.util.Flag;
import edu.tau.compbio.util.ProgressListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches a started external process: passes each line it writes (standard output and error) to
 * the output listeners, destroys it when the cancel flag is set, and waits for its end.
 */
public class ExternalProcessHandler {

	private Process process;

	private Flag cancelled = new Flag(false);

	/** After the process ends, how many 100 ms waits its output readers get to finish. */
	private int readTrials = 10;

	private List<AlgoOutputListener> listeners = new ArrayList<AlgoOutputListener>();

	public static boolean isWinOS() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	public ExternalProcessHandler(Process inProcess) {
		process = inProcess;
	}

	public void setCancelled(Flag inCancelled) {
		cancelled = inCancelled;
	}

	public void setNumberOfStreamReadTrials(int inTrials) {
		readTrials = inTrials;
	}

	public void setOutStreamListeners(List<AlgoOutputListener> inListeners) {
		listeners = inListeners;
	}

	/**
	 * Waits for the process. Each output line also goes to inProgress (if given) as text.
	 * @return true iff the process ended by itself with exit code 0
	 */
	public boolean monitor(ProgressListener inProgress) {
		Thread out = drain(process.getInputStream(), inProgress);
		Thread err = drain(process.getErrorStream(), inProgress);
		try {
			while (process.isAlive()) {
				if (cancelled.getValue()) {
					process.destroyForcibly();
					return false;
				}
				Thread.sleep(100);
			}
			for (int i = 0; i < readTrials && (out.isAlive() || err.isAlive()); i++)
				Thread.sleep(100);
			return !cancelled.getValue() && process.exitValue() == 0;
		}
		catch (InterruptedException e) {
			process.destroyForcibly();
			return false;
		}
	}

	private Thread drain(final InputStream inStream, final ProgressListener inProgress) {
		Thread t = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(inStream))) {
				String line;
				while ((line = in.readLine()) != null) {
					AlgoOutputEvent e = new AlgoOutputEvent(line);
					for (int i = 0; i < listeners.size(); i++) {
						if (listeners.get(i) != null)
							listeners.get(i).onOutput(e);
					}
					if (inProgress != null)
						inProgress.txtUpdated(line);
				}
			}
			catch (Exception e) {
				// the stream closes when the process is destroyed
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}
}
