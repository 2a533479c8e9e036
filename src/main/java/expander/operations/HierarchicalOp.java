/*
 * Builds a hierarchical clustering of a matrix by running one HierarchicalAlgo up to twice: first
 * over probes (Direction 1), then over conditions (Direction 0). A direction whose flag is off is
 * skipped and given the identity order instead. extractInput reads the linkage type and matrix
 * that defineInputConstraints declared. doYourThing passes them to the algorithm with Pearson
 * correlation as the only similarity, then stores both orders and trees in a HierarchicalSol named
 * by getSolName.
 */
package expander.operations;

import edu.tau.compbio.algorithm.HierarchicalAlgo;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.SimilarityMatrix;
import edu.tau.compbio.ds.TreeNode;
import edu.tau.compbio.io.IOStorage;

import expander.ds.HierarchicalSol;
import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.ds.Solution;
import expander.util.SerialNumberGenerator;

import java.util.ArrayList;

/**
 * An operation that performs hierarchical clustering.
 *
 */
public class HierarchicalOp extends ExpanderOp {
	/**
	 * The method to comapare cluster. can be complete, single or average link.
	 */
	private int linkageType;
	/** The name of the linkage input. */
	public static final String LINKAGE_INPUT = "Linkage type";
	/** The name of the matrix input. */
	public static final String MATRIX_INPUT = "Matrix data";
	/** Complete linkage */
	public static final int COMPLETE_LINKAGE = 0;
	/** Average linkage */
	public static final int AVERAGE_LINKAGE = 2;
	/** Single linkage */
	public static final int SINGLE_LINKAGE = 1;

	/**
	 * Both directions are clustered by default; turning one off leaves its order as 0..n-1 and its
	 * tree null.
	 */
	private boolean operateOnConditions = true;
	private boolean operateOnProbes = true;
	
	private MatrixData matrix;

	public HierarchicalOp(MainData inData) {
		super(inData, true);
		
	}

	/**
	 * Returns current solution.
	 * 
	 * @return current solution.
	 */
	public Solution getSolution() {
		return sol;
	}

	/**
	 * Defines the input set to contain parameters for: matrix, linkage type and study name.
	 */
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		input.setGeneralParam(MATRIX_INPUT, true);
		// The numeric arguments are COMPLETE_LINKAGE (0) and AVERAGE_LINKAGE (2), the lowest and
		// highest linkage codes, so SINGLE_LINKAGE (1) falls between them.
		input.setIntegerParam(LINKAGE_INPUT, COMPLETE_LINKAGE, AVERAGE_LINKAGE, true);
		input.setStringParam("study name", 0, 1000, false);
	}

	/**
	 * Extracts the input.
	 */
	protected boolean extractInput() {
		if (!super.extractInput()){
			return false;
		}
		linkageType = input.getIntVal(LINKAGE_INPUT);
		matrix = (MatrixData) input.getVal(MATRIX_INPUT);
		return true;
	}

	/**
	 * Returns the description of the run in a printable form.
	 * 
	 * @return description of the run in a printable form.
	 */
	public ArrayList getInfo() {
		ArrayList res = new ArrayList();
		if (res == null) {
			res = new ArrayList();
		}
		// Any linkage value other than 1 or 2 is reported as Complete. The similarity line is
		// fixed because doYourThing always passes Pearson correlation.
		String linkage = "Complete";
		if (linkageType == SINGLE_LINKAGE) {
			linkage = "Single";
		} else if (linkageType == AVERAGE_LINKAGE) {
			linkage = "Average";
		}
		res.add("Linkage type: " + linkage);
		res.add("Similarity mesurement: Pearson Correlation");
		return res;
	}

	public boolean doYourThing() {

		HierarchicalAlgo algo = new HierarchicalAlgo();

		// Holds the algorithm's own cancellation flag object, so this operation and the algorithm
		// refer to the same flag.
		cancelled = algo.getCancelledFlag();
		
		IOStorage algoInput = algo.getInputStorage();
		if (!algoInput.setParamVal("Matrix data", matrix)) {
			errMsg = " could not set input field  Matrix data";
			return false;
		}
		
		if (!algoInput.setParamVal("Similarity measurement", HierarchicalAlgo.SimMeasurement.PEARSON_CORRELATION)) {
			errMsg = " could not set input field  Similarity measurement";
			return false;
		}
		if (!algoInput.setParamVal("Linkage",
				new Integer(linkageType))) {
			errMsg = " could not set input field  Linkage";
			return false;
		}
		// A tree stays null for any direction that is skipped.
		TreeNode probesResTree = null;
		TreeNode condsResTree = null;
		int[] probesOrder;
		if (!operateOnProbes) {
			probesOrder = new int[matrix.sizeProbes()];
			for (int i = 0; i < probesOrder.length; i++) {
				probesOrder[i] = i;
			}
		} else {
			// This pass's result becomes the probe order. The same algo and input storage are
			// reused for the conditions pass with only Direction changed, so the matrix,
			// similarity and linkage set above apply to both passes.
			if (!algoInput.setParamVal("Direction",
					new Integer(1))) {
				errMsg = " could not set input field  Direction";
				return false;
			}
			if (!algo.operate()) {
				errMsg = algo.getErrMsg();
				return false;
			}
			// The leaf order is followed by the singletons. For example, leaves [3,0,2] and
			// singletons [1] give the order [3,0,2,1].
			probesOrder = algo.getLeafsOrder();
			int[] singletons = algo.getSingletons();
			probesOrder = merge(probesOrder, singletons);
			probesResTree = algo.getResTree();
		}
		int[] condsOrder;
		if (!operateOnConditions) {
			condsOrder = new int[matrix.sizeConditions()];
			for (int i = 0; i < condsOrder.length; i++) {
				condsOrder[i] = i;
			}
		} else {
			if (!algoInput.setParamVal("Direction",
					new Integer(0))) {
				errMsg = " could not set input field  Direction";
				return false;
			}
			if (!algo.operate()) {
				errMsg = algo.getErrMsg();
				return false;
			}
			condsOrder = algo.getLeafsOrder();
			int[] singletons = algo.getSingletons();
			condsOrder = merge(condsOrder, singletons);
			condsResTree = algo.getResTree();
		}
		sol = new HierarchicalSol(getSolName(), getInfo(), input, probesOrder,
				condsOrder, probesResTree, condsResTree);
		((HierarchicalSol)sol).setSimMatrixBased(matrix instanceof SimilarityMatrix);
		
		return true;
	}

	/**
	 * Returns vec1 followed by vec2 in a new array. If either input is null or empty, the other
	 * array object is returned as is, so two null inputs give null.
	 */
	private static int[] merge(int[] vec1, int[] vec2) {
		if (vec1 == null || vec1.length == 0) {
			return vec2;
		}
		if (vec2 == null || vec2.length == 0) {
			return vec1;
		}

		int[] res = new int[vec1.length + vec2.length];
		for (int i = 0; i < vec1.length; i++) {
			res[i] = vec1[i];
		}
		for (int i = vec1.length; i < res.length; i++) {
			res[i] = vec2[i - vec1.length];
		}
		return res;
	}

	protected String getSolName() {
		PreprocGEData study = null;

		// A study gets its index plus a counter keyed by its unique ID and "Hierarchical", for
		// example "Hierarchical 2.3". Any other matrix gets a counter keyed by its name, but the
		// name is not in the result, for example "Hierarchical .1".
		String addition = matrix.getName();
		if (matrix instanceof PreprocGEData) {
			study = (PreprocGEData) matrix;
			SerialNumberGenerator sng = store.getSerialNumberGenerator(study
					.getUniqueID()
					+ "Hierarchical");
			addition = study.getInd() + "." + sng.getNextNumber();
		} else {
			SerialNumberGenerator sng = store.getSerialNumberGenerator(matrix
					.getName()
					+ "Hierarchical");
			addition = "." + sng.getNextNumber();
		}
		return "Hierarchical " + addition;
	}

	public void setOperateOnConditions(boolean operateOnConditions) {
		this.operateOnConditions = operateOnConditions;
	}

	public void setOperateOnProbes(boolean operateOnProbes) {
		this.operateOnProbes = operateOnProbes;
	}

	@Override
	public String getName() {

		return "Hierarchical";
	} 
	
	
	/**
	 * Needs extractInput to have set matrix first; before that, matrix is null.
	 */
	public String getDataName() {
		return matrix.getName();
	}


}
