// Stand-in for the maker's library class edu.tau.compbio.algorithm.Algorithm: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.events.AlgoOutputEvent;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOMgr;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.util.Flag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the library's algorithms and of the program's operations. The constructor creates the
 * input store and lets the subclass declare its parameters (defineInputConstraints); the caller
 * sets their values, then operate() checks them, reads them into fields (extractInput) and runs
 * preRun. Subclasses override operate(), call it first, then compute.
 */
public abstract class Algorithm {

	protected IOMgr input;

	/** Reason of the last failure, "" while there is none. */
	protected String errMsg = "";

	protected List<AlgoOutputListener> outStreamListeners = new ArrayList<AlgoOutputListener>();

	/** Files and folders deleteTmpFiles removes. */
	protected List<String> tempFileNames = new ArrayList<String>();

	protected boolean memTrace;

	private Flag cancelledFlag = new Flag(false);

	public Algorithm() {
		input = new IOMgr();
		defineInputConstraints();
	}

	/** Checks the input, extracts it and runs preRun; false (errMsg set) on failure. */
	public boolean operate() {
		if (!input.isInputReady()) {
			errMsg = "Missing or invalid input parameters";
			return false;
		}
		return extractInput() && preRun();
	}

	protected void defineInputConstraints() {
	}

	protected boolean extractInput() {
		return true;
	}

	protected boolean preRun() {
		return true;
	}

	/** The matrix set as the named input, or null (errMsg set) when the value is not a matrix. */
	protected MatrixData matrixInput(String inName) {
		Object val = input.getVal(inName);
		if (!(val instanceof MatrixData)) {
			errMsg = "\"" + inName + "\" is not a matrix";
			return null;
		}
		return (MatrixData)val;
	}

	/** Lines describing the run; a new list each call that the caller may add to. */
	public ArrayList<String> getInfo() {
		return new ArrayList<String>();
	}

	/** The live input store: values set on it are the ones operate() reads. */
	public IOStorage getInputStorage() {
		return input;
	}

	/** Takes the given store as this algorithm's input (a store got from getInputStorage). */
	public boolean setInputValues(IOStorage inInput) {
		if (!(inInput instanceof IOMgr)) {
			errMsg = "Unsupported input store";
			return false;
		}
		input = (IOMgr)inInput;
		return true;
	}

	public String getErrMsg() {
		return errMsg;
	}

	/** Set it to cancel the run; the algorithm polls it. */
	public Flag getCancelledFlag() {
		return cancelledFlag;
	}

	public void registerOutStreamListener(AlgoOutputListener inListener) {
		outStreamListeners.add(inListener);
	}

	protected void fireOutStreamText(String inText) {
		AlgoOutputEvent e = new AlgoOutputEvent(inText);
		for (int i = 0; i < outStreamListeners.size(); i++) {
			AlgoOutputListener l = outStreamListeners.get(i);
			if (l != null)
				l.onOutput(e);
		}
	}

	/** Deletes every registered file and folder (with its content); false if one stays. */
	protected boolean deleteTmpFiles() {
		boolean res = true;
		for (String path : tempFileNames)
			res &= delete(new File(path));
		tempFileNames.clear();
		return res;
	}

	private static boolean delete(File inFile) {
		File[] content = inFile.listFiles();
		if (content != null) {
			for (File f : content)
				delete(f);
		}
		return inFile.delete() || !inFile.exists();
	}

	public void setMemTrace(boolean inMemTrace) {
		memTrace = inMemTrace;
	}
}
