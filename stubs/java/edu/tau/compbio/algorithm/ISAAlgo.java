// Stand-in for the maker's library class edu.tau.compbio.algorithm.ISAAlgo: the members this program calls.
package edu.tau.compbio.algorithm;

import edu.tau.compbio.ds.MatrixData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Iterative Signature Algorithm biclustering of "Matrix data", run in R: the matrix goes to a
 * file in a fresh work folder, R runs the script ISA.R of the scripts folder on it
 * (R --vanilla --slave -f ISA.R --args matrix result) and the biclusters are read back from the
 * result file (robustness, then the 0-based row and column indices, comma-separated, tab between).
 * The script needs base R only, so there are no packages to install.
 */
public class ISAAlgo extends Algorithm {

	private static final String MATRIX = "Matrix data";

	private String scriptsDir, rPath;
	private MatrixData matrix;
	private float[] scores = new float[0];
	private ArrayList<Integer>[] probes, conds;

	/** @param inScriptsDir folder of the R scripts; @param inRPath the R executable; @param inAutoInstall install missing R packages */
	public ISAAlgo(String inScriptsDir, String inRPath, boolean inAutoInstall) {
		scriptsDir = inScriptsDir;
		rPath = inRPath;
	}

	protected void defineInputConstraints() {
		input.setGeneralParam(MATRIX, true);
	}

	protected boolean extractInput() {
		if (!(input.getVal(MATRIX) instanceof MatrixData)) {
			errMsg = "No expression matrix given";
			return false;
		}
		matrix = (MatrixData)input.getVal(MATRIX);
		return true;
	}

	public boolean operate() {
		if (!super.operate())
			return false;
		try {
			File dir = Files.createTempDirectory("isa").toFile();
			tempFileNames.add(dir.getPath());
			File in = new File(dir, "matrix.txt"), out = new File(dir, "biclusters.txt");
			try (FileWriter w = new FileWriter(in)) {
				for (int i = 0; i < matrix.sizeProbes(); i++) {
					StringBuilder line = new StringBuilder();
					for (float v : matrix.getDataRow(i))
						line.append(line.length() == 0 ? "" : "\t").append(Float.isNaN(v) ? "NA" : Float.toString(v));
					w.write(line.append('\n').toString());
				}
			}
			fireOutStreamText("ISA: running R on " + matrix.sizeProbes() + " probes, " + matrix.sizeConditions() + " conditions");
			Process p = new ProcessBuilder(rPath, "--vanilla", "--slave", "-f", new File(scriptsDir, "ISA.R").getPath(), "--args",
					in.getPath(), out.getPath()).start();
			ExternalProcessHandler handler = new ExternalProcessHandler(p);
			handler.setCancelled(getCancelledFlag());
			handler.setOutStreamListeners(outStreamListeners);
			if (!handler.monitor(null)) {
				errMsg = getCancelledFlag().getValue() ? "Operation cancelled" : "R failed running " + scriptsDir + "ISA.R";
				return false;
			}
			return readResult(out);
		}
		catch (IOException e) {
			errMsg = "ISA failed: " + e.getMessage();
			return false;
		}
		finally {
			deleteTmpFiles();
		}
	}

	@SuppressWarnings("unchecked")
	private boolean readResult(File inFile) throws IOException {
		ArrayList<String> lines = new ArrayList<String>(Files.readAllLines(inFile.toPath()));
		lines.removeIf(String::isEmpty);
		scores = new float[lines.size()];
		probes = new ArrayList[lines.size()];
		conds = new ArrayList[lines.size()];
		for (int i = 0; i < scores.length; i++) {
			String[] f = lines.get(i).split("\t");
			scores[i] = Float.parseFloat(f[0]);
			probes[i] = indices(f[1]);
			conds[i] = indices(f[2]);
		}
		return true;
	}

	private static ArrayList<Integer> indices(String inList) {
		ArrayList<Integer> res = new ArrayList<Integer>();
		for (String s : inList.split(","))
			res.add(Integer.valueOf(s));
		return res;
	}

	public float[] getScores() {
		return scores;
	}

	/** Row indices of each bicluster. */
	public ArrayList<Integer>[] getBicToProbesMap() {
		return probes;
	}

	/** Column indices of each bicluster. */
	public ArrayList<Integer>[] getBicToCondsMap() {
		return conds;
	}
}
