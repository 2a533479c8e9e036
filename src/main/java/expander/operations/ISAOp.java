/*
 * Runs ISA biclustering through an ISAAlgo that is given an R scripts directory, an R executable
 * path and an auto-install choice. preRun resolves and checks the R path before doYourThing uses
 * it. doYourThing passes the study in, forwards this operation's output listeners, runs the
 * algorithm, and turns the scores and per-bicluster probe and condition lists into a solution.
 */
package expander.operations;

import edu.tau.compbio.algorithm.ExternalProcessHandler;
import edu.tau.compbio.algorithm.ISAAlgo;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class ISAOp extends BiclusteringOp {
	/**
	 * This table is static and keyed by study, so ISA numbering goes on across all ISAOp instances
	 * in the process. For example, a study with index 2 gets "ISA 2.1", then "ISA 2.2".
	 */
	private static Hashtable<PreprocGEData, SerialNumberGenerator> serialNumGeneratorsHash = 
		new Hashtable<PreprocGEData, SerialNumberGenerator>();
	
	private String rLoc;
	private boolean auto_install;

	public ISAOp(MainData inData) {
		super(inData);
	}
	
	@Override
	protected String getSolName(){
		SerialNumberGenerator sng = serialNumGeneratorsHash.get(study);
		if (sng == null) {
			sng = new SerialNumberGenerator();
			serialNumGeneratorsHash.put(study, sng);
		}
		return "ISA " + study.getInd() + "." + sng.getNextNumber();
	}
	
	public boolean doYourThing() {
		// rLoc and auto_install are the values set by preRun.
		ISAAlgo algo = new ISAAlgo(".//RScripts/", rLoc, auto_install);
		
		
		cancelled = algo.getCancelledFlag();
		
		IOStorage input = algo.getInputStorage();

		if (!input.setParamVal("Matrix data", study)) {
			return false;
		}
		
		// register all the listeners for the output of the algo to my own list
		// of listeners
		int numOfListeners = outStreamListeners.size();
		for (int i = 0; i < numOfListeners; i++) {
			AlgoOutputListener listener_i = outStreamListeners
					.get(i);
			algo.registerOutStreamListener(listener_i);

		}
		if (!algo.operate()) {
			// An existing "Operation cancelled" message is kept instead of the algorithm's error.
			if (!errMsg.equals("Operation cancelled"))
				errMsg = algo.getErrMsg();
			return false;
		}
		float[] bicScores = algo.getScores();
		
		ArrayList[] bicToProbesMaps = algo.getBicToProbesMap();
		ArrayList[] bicToCondsMaps = algo.getBicToCondsMap();
		if (!generateSolution(getName(), algo.getInfo(),null, bicScores, bicToProbesMaps, bicToCondsMaps)) {
			errMsg = "Failed generating solution";
			return false;
		}
		return true;
	}
	
	@Override
	public String getName() {
		return "ISA";
	}
	
	@Override
	protected boolean preRun(){
		if (!super.preRun()){
			return false;
		}
		String RfileName = "R.exe";
		boolean windows;
		windows = ExternalProcessHandler.isWinOS();
		if (!windows) {
			RfileName = "R";
		}
		// check if R location is specified (as aparam)
		if (rLoc != null) {
			if (!new File(rLoc).exists()) {
				errMsg = rLoc + " - file was not found in the specified path.";
				rLoc = null;
			} else {
				// check that the file is named correctly
				if (!rLoc.endsWith(RfileName)) {
					errMsg = "Invalid path for  R file: " + rLoc;
					rLoc = null;
				}
			}
		}
		// Outside Windows, a missing or dropped path falls back to /usr/bin/R, so the detector and
		// the install prompt are used only on Windows.
		if (!windows && rLoc == null) {
			rLoc = "/usr/bin/R";
		}
		
		if (rLoc == null) {
			// get R location from the file detector

			if (fileDetector == null) {
				errMsg = "Could not find " + RfileName;
				return false;
			}
			rLoc = fileDetector.getPathOf(RfileName, null);
			// auto_install is set to the user's answer only when the path comes from the file
			// detector.
			auto_install = msgMoover
					.confirm("Automatically install R required packages (eisa,samr,affy,impute)?");

		}

		// The final checks apply to every source of the path: the given one, the fallback and the
		// detected one.
		if (rLoc == null || rLoc.equals("")) {
			return false;
		}
		// check that the file is named correctly
		if (!rLoc.endsWith(RfileName)) {
			errMsg = "Invalid path for  R file: " + rLoc;
			return false;
		}
		File rFile = new File(rLoc);
		if (!rFile.exists()) {
			errMsg = rLoc + " - file was not found in the specified path.";
			return false;
		}
		return true;
	
	}
}
