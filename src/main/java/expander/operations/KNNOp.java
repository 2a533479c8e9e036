/*
 * Runs MatrixDataKNN with by-mean imputation on the study's raw data, forwarding this operation's
 * output listeners. It reports failure through the return value and errMsg, and builds no solution
 * object itself.
 */
package expander.operations;

import edu.tau.compbio.algorithm.MatrixDataKNN;
import edu.tau.compbio.ds.MatrixDataStudy;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;

public class KNNOp extends StudyOp {

	public KNNOp(MainData inStore) {
		super(inStore, true);
	}

	@Override
	public boolean doYourThing() {

		try {
			MatrixDataKNN algo = new MatrixDataKNN(
					MatrixDataKNN.ImputationMethod.BY_MEAN);
			cancelled = algo.getCancelledFlag();

			IOStorage input = algo.getInputStorage();
			// The raw data, not the preprocessed study, is what gets passed in.
			MatrixDataStudy rawData = study.getRawData();
			if (!input
					.setParamVal("Matrix data", rawData))
				return false;

			// register all the listeners for the output of the algo to my own
			// list
			// of listeners
			int numOfListeners = outStreamListeners.size();
			for (int i = 0; i < numOfListeners; i++) {
				AlgoOutputListener listener_i = outStreamListeners
						.get(i);
				algo.registerOutStreamListener(listener_i);

			}
			if (!algo.operate()) {
				errMsg = algo.getErrMsg();
				return false;
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
			errMsg = e.toString();
			return false;
		}

		return true;
	}

	@Override
	public String getName() {
		return "KNN missing value estimation";
	}

}
