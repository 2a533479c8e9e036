package expander.util;

import edu.tau.compbio.events.AlgoOutputEvent;
import edu.tau.compbio.events.AlgoOutputListener;

/**
 * This class prints to the standard output any input 
 * received from the associated algorithm ...
 * 
 */
public class SimpleAlgoListener implements AlgoOutputListener {

	@Override
	public void onOutput(AlgoOutputEvent e) {
		// Each event becomes one line on standard output, with nothing filtered.
		System.out.println(e.getText());
	}

}
