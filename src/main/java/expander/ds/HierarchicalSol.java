package expander.ds;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.TreeNode;
import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

import java.util.ArrayList;

/**
 * Solution of hierarchical clustering. It holds the leaf orderings and trees for probes and for
 * conditions.
 */
public class HierarchicalSol extends GeneralSolution {

	private int[] probesOrder;
	private int[] condsOrder;
	private TreeNode probesHierTree;
	private TreeNode condsHierTree;

	/**
	 * Stays false unless setSimMatrixBased is called, because no constructor sets it.
	 */
	private boolean isSimMatrixBased = false;
			
	public HierarchicalSol(String inSolName,ArrayList inOpInfo,IOStorage inInput,int[] inProbesOrder,
							int[] inCondsOrder,TreeNode inProbesResTree,	TreeNode inCondsResTree)
	{
		// The solution type passed to the superclass is fixed at 13 for every instance.
		super(Constants.HIERARCHICAL_CLUSTERING_SOL,inSolName, inOpInfo, inInput);
		condsOrder = inCondsOrder;
		probesOrder = inProbesOrder;
		condsHierTree = inCondsResTree;
		probesHierTree= inProbesResTree;
	}
	
	/****************************************************************************************
	 * public String getStudyID()
	 * Get the ID (name) of the study this solution was created from
	 ****************************************************************************************/	
	@Override
	public String getStudyID()
	{
		// Without an operation input there is no study to name, so null is returned.
		IOStorage opInput = getOpInput();
		if (opInput == null)
			return null;
		else
			return ((MatrixData)opInput.getVal("Matrix data")).getName();
	}

	public TreeNode getCondsHierTree() {
		return condsHierTree;
	}

	public int[] getCondsOrder() {
		return condsOrder;
	}

	public TreeNode getProbesHierTree() {
		return probesHierTree;
	}

	public int[] getProbesOrder() {
		return probesOrder;
	}

	/********************************************************************
	 * public boolean isSimMatrixBased()
	 * Check if the hierarchical clustering is based on a similarity matrix.
	 ********************************************************************/
	public boolean isSimMatrixBased() {
		return isSimMatrixBased;
	}

	/********************************************************************
	 * public void setSimMatrixBased(boolean isSimMatrixBased) 
	 * Set whether the hierarchical clustering is based on a similarity matrix.
	 * If this is the case, the original data matrix on which the
	 * clustering was performed contained probe pair correlations rather than
	 * expression data
	 ********************************************************************/
	public void setSimMatrixBased(boolean isSimMatrixBased) {
		this.isSimMatrixBased = isSimMatrixBased;
	}

	
}
